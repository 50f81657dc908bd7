/*
 * Lets the user draw a signature and returns it to the caller as a PNG file. The pad's listener
 * enables Clear and Save only while something is drawn, and it locks the screen orientation once
 * drawing starts. Saving scales the drawing and writes it under a Signature folder in the public
 * Pictures directory with a time-based name. It then sets the file path as the OK result and
 * finishes. On an IOException the user gets a toast and stays on the screen.
 */
package com.elralix.android.tracker.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import app.tracker.DeviceIdFormatter
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.github.gcacace.signaturepad.views.SignaturePad
import com.lacak.mobile.R
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SignActivity : AppCompatActivity() {
    @BindView(R.id.saveButton)
    lateinit var saveButton: Button
    @BindView(R.id.clearButton)
    lateinit var clearButton: Button
    @BindView(R.id.signaturePad)
    lateinit var signaturePad: SignaturePad

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)
        ButterKnife.bind(this)

        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onStartSigning() {
                // Keep the current orientation while the user is signing
                requestedOrientation = if (resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE)
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                else
                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }

            override fun onSigned() {
                clearButton.isEnabled = true
                saveButton.isEnabled = true
            }

            override fun onClear() {
                clearButton.isEnabled = false
                saveButton.isEnabled = false
            }
        })
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after onCreate, so the toolbar from the layout already exists. If the layout has
        // none, the default action bar is left unchanged.
        setupToolbar()
    }

    protected fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // Tablets only get the primary colour on the title. Phones get the title and the Up
            // button, which onOptionsItemSelected turns into a back press.
            if (DeviceIdFormatter.isTablet(this)) {
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.tracker_primary))
            } else {
                supportActionBar!!.setDisplayShowTitleEnabled(true)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    @OnClick(R.id.clearButton) internal fun onClearClick() {
        signaturePad.clear()
    }

    @OnClick(R.id.saveButton) internal fun onSaveClick() {
        val signatureBitmap = signaturePad.getTransparentSignatureBitmap(false)
        val folder = getAlbumDir("Signature")
        // For example a timestamp of 12345 milliseconds gives Signature_12345.png.
        val file = File(folder, String.format(NAME_FORMAT, System.currentTimeMillis()))
        try {
            saveBitmap(signatureBitmap, file)
        } catch (e: IOException) {
            Log.e("SignaturePad", "Signature not saved", e)
            Toast.makeText(this, R.string.signSaveError, Toast.LENGTH_LONG).show()
        }
    }

    private fun saveBitmap(bitmap: Bitmap, file: File) {
        // Always 711 by 400 pixels, which stretches the drawing if its aspect ratio differs.
        val scaledBitmap = Bitmap.createScaledBitmap(bitmap, 711, 400, true)
        val canvas = Canvas(scaledBitmap)
        canvas.drawBitmap(scaledBitmap, 0f, 0f, null)
        val fileOutputStream = FileOutputStream(file)
        // PNG is lossless, so the quality value 80 has no effect.
        scaledBitmap.compress(Bitmap.CompressFormat.PNG, 80, fileOutputStream)
        fileOutputStream.close()
         val result = Intent()
        result.putExtra(RESULT_PATH, file.absolutePath)
        // The caller reads the absolute path from the SIGN_PATH extra.
        setResult(RESULT_OK, result)
        finish()
    }

    private val NAME_FORMAT = "Signature_%d.png"
    private val RESULT_PATH = "SIGN_PATH"

    fun getAlbumDir(albumName: String): File {
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName)
        // mkdirs also returns false when the folder already exists, so this log alone does not
        // mean saving will fail. The folder is returned either way.
        if (!storageDir.mkdirs())
            Log.e("SignaturePad", "Directory not created")
        return storageDir
    }


    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
