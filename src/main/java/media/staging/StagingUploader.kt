/*
 * Builds Facebook Graph POST requests that upload an image to "me/staging_resources" as a single
 * "file" parameter labelled "image/png". stageUri picks the route by URI scheme. A file URI with a
 * path goes to stageFile, which opens the file read-only as a ParcelFileDescriptor. A content URI
 * is attached directly, and any other URI throws FacebookException. The requests are only built
 * and returned; the caller runs them.
 */
package media.staging

import android.net.Uri
import android.os.Bundle
import android.os.ParcelFileDescriptor
import java.io.File
import java.io.FileNotFoundException
import com.facebook.AccessToken
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.HttpMethod
import com.facebook.internal.Utility

object StagingUploader {
    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun stageUri(
        accessToken: AccessToken?,
        imageUri: Uri,
        callback: GraphRequest.Callback?
    ): GraphRequest {
        val initPath = imageUri.path
        // A file URI whose path is null is not a content URI either, so it ends in the
        // FacebookException branch.
        return if (Utility.isFileUri(imageUri) && initPath != null) stageFile(
            accessToken, File(initPath), callback
        )
        else if (Utility.isContentUri(imageUri)) {
            val attachment = GraphRequest.ParcelableResourceWithMimeType(imageUri, "image/png")
            val parameters = Bundle(1)
            parameters.putParcelable("file", attachment)
            GraphRequest(
                accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback
            )
        } else throw FacebookException("The image Uri must be either a file:// or content:// Uri")
    }

    @JvmStatic
    @Throws(FileNotFoundException::class)
    fun stageFile(
        accessToken: AccessToken?,
        file: File?,
        callback: GraphRequest.Callback?
    ): GraphRequest {
        // Throws FileNotFoundException if the file cannot be opened, before any request exists.
        val descriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY)
        val attachment = GraphRequest.ParcelableResourceWithMimeType(descriptor, "image/png")
        val parameters = Bundle(1)
        parameters.putParcelable("file", attachment)
        return GraphRequest(
            accessToken, "me/staging_resources", parameters, HttpMethod.POST, callback
        )
    }
}
