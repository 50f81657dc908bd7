/*
 * Requests external-storage write permission at runtime through RxPermissions and runs the
 * caller's callback only once it is granted. A denial produces one of two toasts, depending on
 * whether the system would still show the prompt again.
 */
package app.tracker

import android.Manifest
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.lacak.mobile.R
import com.tbruyelle.rxpermissions.Permission
import com.tbruyelle.rxpermissions.RxPermissions
import rx.Subscriber

class StoragePermissions {
  companion object {
    fun requestStoragePermission(ctx: Context, onGranted: () -> Unit) {
      RxPermissions.getInstance(ctx)
        .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .subscribe(object : Subscriber<Permission>() {
          override fun onNext(permission: Permission) {
            Log.i("Permissions", permission.toString())
            if (permission.granted) {
              onGranted()
            } else if (permission.shouldShowRequestPermissionRationale) {
              Toast.makeText(ctx, R.string.storage_denied_toast, Toast.LENGTH_LONG).show()
            } else {
              Toast.makeText(ctx, R.string.storage_denied_never_ask_toast, Toast.LENGTH_LONG)
                .show()
            }
          }

          override fun onCompleted() {

          }

          override fun onError(e: Throwable) {

          }
        })
    }
  }
}
