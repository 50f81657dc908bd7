package app.tracker

import android.Manifest
import android.content.Context
import android.util.Log
import android.widget.Toast
import com.lacak.mobile.R
import com.tbruyelle.rxpermissions.Permission
import com.tbruyelle.rxpermissions.RxPermissions

class StoragePermissions {
  companion object {
    fun requestStoragePermission(ctx: Context, code: () -> Unit) {
      RxPermissions.getInstance(ctx)
        .b(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        .a(object : PermissionObserver<Permission>() {
          override fun onNext(permission: Permission) {
            Log.i("Permissions", permission.toString())
            if (permission.b) {
              code()
            } else if (permission.c) {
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
