/*
 * Shows one image full screen in a zoomable PhotoView, loading it with Glide from the string URI
 * in the EXTRAS_URI extra. The request listener hides the progress bar in both outcomes and shows
 * the error text only when loading fails. GIFs go to a drawable target and other images go
 * straight into the view. The GIF check prefers an explicit MIME type extra and falls back to the
 * file extension.
 */
package com.elralix.android.tracker.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.view.MenuItem
import android.view.View
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import uk.co.senab.photoview.PhotoView
import com.lacak.mobile.R
import java.io.File

class ImageLookActivity : AppCompatActivity() {

    @BindView(R.id.toolbar)
    internal lateinit var toolbar: Toolbar

    @BindView(R.id.progressBar)
    internal lateinit var progressBar: ProgressBar

    @BindView(R.id.errorTextView)
    internal lateinit var errorTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_image_look)
        ButterKnife.bind(this)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        val photoView = findViewById<PhotoView>(R.id.photoView)
        val imageUri = intent.getStringExtra("EXTRAS_URI")

        Glide.with(this).load(imageUri).listener(object : RequestListener<String, GlideDrawable> {
            override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                errorTextView.visibility = View.VISIBLE
                // Returning false leaves Glide's normal handling of the target in place; the
                // listener only toggles the status views.
                return false
            }

            override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                errorTextView.visibility = View.GONE
                return false
            }
        }).also {
            // GIFs need a drawable target so that the animation plays
            if (isGif(imageUri)) {
                it.into(GlideDrawableImageViewTarget(photoView))
            } else {
                it.into(photoView)
            }
        }
    }

    private fun isGif(uri: String): Boolean {
        // For example a URI ending in "clip.gif" with no MIME extra gives the extension "gif",
        // which MimeTypeMap maps to "image/gif". An unknown extension gives null, so the image is
        // treated as not a GIF.
        var mediaType = intent.getStringExtra("EXTRAS_MIME_TYPE")
        if (mediaType == null) {
            val file = File(uri)
            val fileExtension = file.extension
            mediaType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension)
        }

        return "image/gif".equals(mediaType)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Finishes on the Up button but still passes the item to the superclass and returns
            // its result.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }
}
