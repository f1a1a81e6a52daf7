/*
 * Shows a confirm dialog and runs runtime permission requests through Dexter for notifications and
 * image storage, reporting each outcome as a single Boolean callback. The public request methods
 * pass a permission array to requestPermissions. That method checks them with a listener that
 * turns Dexter's report into the Boolean. showPermissionDialog only asks the user whether to
 * proceed, and the caller decides whether to follow up with a request.
 */
package com.welvodor.utils

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.os.Build
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.welvodor.R

object PermissionHelper {

    private fun requestPermissions(
        context: Context,
        permission: Array<String>,
        requestPermission: (Boolean) -> Unit
    ) {
        // Dexter needs an Activity. If context is another kind of Context the cast throws, the
        // exception is only printed, and the callback is never called.
        try {
            Dexter.withContext(context as Activity)
                .withPermissions(*permission)
                .withListener(PermissionsCheckListener(requestPermission))
                .check()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showPermissionDialog(context: Context, storage: Boolean = false, notifications: Boolean = false, requestPermission: (Boolean) -> Unit) {
        val builder = AlertDialog.Builder(context)
        // storage is checked first, so passing both flags gives the storage title.
        when {
            storage -> {
                builder.setTitle(context.getString(R.string.storage_permission_required))
            }
            notifications -> {
                builder.setTitle(context.getString(R.string.notifications_permission_required))
            }
            else -> {
                builder.setTitle("")
            }
        }
        // The dialog is not cancelable, so back and outside taps do not close it, and the callback
        // fires only from one of the two buttons.
        builder.setCancelable(false)
        builder.setPositiveButton(context.getString(R.string.ok)) { di, i ->
            onPositiveClicked(requestPermission, di, i)
        }
        builder.setNegativeButton(context.getString(R.string.cancel)) { di, i ->
            onNegativeClicked(requestPermission, di, i)
        }
        builder.create()
        builder.show()
    }

    private class PermissionsCheckListener(private val callback: (Boolean) -> Unit) :
        MultiplePermissionsListener {
        override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
            // The result is true only when every requested permission was granted, and a null
            // report counts as granted.
            callback(report?.areAllPermissionsGranted() ?: true)
        }

        override fun onPermissionRationaleShouldBeShown(
            permissions: MutableList<PermissionRequest>?,
            token: PermissionToken?
        ) {
            // Continues straight to the system request without showing the user any rationale.
            token?.continuePermissionRequest()
        }
    }

    private fun onPositiveClicked(requestPermission: (Boolean) -> Unit, di: DialogInterface, i: Int) {
        di.dismiss()
        requestPermission(true)
    }
    private fun onNegativeClicked(requestPermission: (Boolean) -> Unit, di: DialogInterface, i: Int) {
        di.cancel()
        requestPermission(false)
    }

    fun requestNotificationPermission(context: Context, approved: (Boolean) -> Unit ) {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so older
        // versions report approval at once without asking.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            approved(true)
            return
        }
        requestPermissions(context, arrayOf(Manifest.permission.POST_NOTIFICATIONS)) { result ->
            approved(result)
        }
    }

    fun requestStoragePermission(context: Context, approved: (Boolean) -> Unit) {
        // Asks only for the read permission from readImagesPermission, not the write one that
        // storagePermissions adds up to API 28.
        requestPermissions(context, arrayOf(readImagesPermission())) { result ->
            approved(result)
        }
    }

    /** The permission that reads the user's pictures: READ_MEDIA_IMAGES from API 33, READ_EXTERNAL_STORAGE before. */
    fun readImagesPermission(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            Manifest.permission.READ_MEDIA_IMAGES
        } else {
            Manifest.permission.READ_EXTERNAL_STORAGE
        }

    /** What a picker that reads and writes storage asks for: the read permission, and WRITE_EXTERNAL_STORAGE up to API 28, as the manifest declares it. */
    fun storagePermissions(): List<String> =
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            listOf(readImagesPermission(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
        } else {
            listOf(readImagesPermission())
        }

}
