/*
 * Lets the user change their profile picture, either by picking a gallery image or by tapping an
 * avatar from a grid the presenter loads, and then sends that choice through the presenter.
 * onCreate wires the views, shows the stored current image and requests the avatar list, which
 * comes back through onAvatarsLoaded. The imagePath field is the shared selection: after a gallery
 * pick it holds a local file path, and after a grid tap it holds an avatar name. On API 23 and
 * above, storage permission is requested through Dexter before the picker opens, and the picker's
 * result arrives in handlePickResult. onUpdateResponse saves the returned image reference in
 * preferences and finishes with RESULT_OK.
 */
package com.welvodor.updateprofile

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.ArrayMap
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.ValueCallback
import app.adapters.AvatarAdapter
import app.api2.RestApi
import contract.UpdateProfileView
import presenter.UpdateProfilePresenter
import org.json.JSONObject
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream

@Suppress("DEPRECATION")
class UpdateProfileActivity : AppCompatActivity(), UpdateProfileView {

    /**
     * The launcher is created in a field initializer so it is registered before the activity
     * reaches STARTED, which AndroidX requires for registerForActivityResult.
     */
    private val pickImageLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { activityResult -> handlePickResult(activityResult) }

    lateinit var updateProfilePresenter: UpdateProfilePresenter

    private var avatarList: List<String>? = null
    /**
     * An empty value means nothing is selected yet. uploadImageOrAvatar uses the form of this
     * value to choose which request key it is sent under.
     */
    var imagePath: String = ""

    private var avatarAdapter: AvatarAdapter? = null

    /**
     * The file name is fixed, so each copied pick overwrites the previous one.
     */
    private fun getTempPictureFile(): File {
        return File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "tempPicture.jpg")
    }

    /**
     * Copies the stream in 8 KB chunks and returns the temp file, or null for a null stream. The
     * caller owns the input stream and closes it.
     */
    private fun copyStreamToTempFile(stream: InputStream?): File? {
        if (stream == null) return null

        val buffer = ByteArray(8192)
        val file = getTempPictureFile()

        FileOutputStream(file).use { output ->
            var read: Int
            // read returns -1 at end of stream, and also captures the byte count so only the
            // filled part of the buffer is written.
            while ((stream.read(buffer).also { read = it }) != -1) {
                output.write(buffer, 0, read)
            }
            output.flush()
        }

        return file
    }

    private fun loadAvatarList() {
        updateProfilePresenter.fetchAvatarList("get_avatar_list")
    }


    @SuppressLint("NotifyDataSetChanged")
    override fun onAvatarsLoaded(avatarList: List<String>) {
        findViewById<ProgressBar>(R.id.pb_avatars)?.visibility = View.GONE
        findViewById<RecyclerView>(R.id.rv_avatars)?.visibility = View.VISIBLE
        this.avatarList = avatarList
        avatarAdapter?.avatars = avatarList
        avatarAdapter?.notifyDataSetChanged()
    }




    /**
     * Deletes and recreates the file so each picker launch starts with an empty output target.
     * Returns null when external storage is not mounted.
     */
    private fun createTempImageFile(): File? {
        var file: File? = null
        // Checking if the current phone has a sd card on.
        val state = Environment.getExternalStorageState()
        if (Environment.MEDIA_MOUNTED == state) {
            // This path must stay identical to the fallback path in handlePickResult, which reads
            // the crop output from here.
            file = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + "temp_file.jpg")
            try {
                file.delete()
                file.createNewFile()
            } catch (e: IOException) {
                e.printStackTrace()
            }
        }
        return file
    }

    private fun getTempImageUri(): Uri {
        return Uri.fromFile(createTempImageFile())
    }

    /**
     * When the returned intent carries a data URI, its content is copied into tempPicture.jpg and
     * that path is used. Otherwise the picker is assumed to have written into temp_file.jpg, the
     * output target passed by launchImagePicker.
     */
    private fun handlePickResult(result: ActivityResult) {
        // receive the cropped image
        if (result.resultCode == RESULT_OK) {
            if (result.data?.data != null) {
                val destinationUri = result.data?.data!!
                imagePath = getFilePathFromUri(this, destinationUri) ?: ""
            } else {
                imagePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + "temp_file.jpg"
            }
            Log.e("signin", "image path: $imagePath")
            Log.e("signin", "image uri: " + result.data?.data)
            val image = File(imagePath)
            // totalSpace gives the partition size and is 0 when the path does not resolve to one.
            // This branch therefore catches a failed copy or a missing output file.
            if (image.totalSpace == 0L) {
                Toast.makeText(this, "Please use other app to pick or use our avatars", Toast.LENGTH_SHORT).show()
            }
            else {
                val imageFile = File(imagePath)
                // Glide refuses to start a load for a destroyed activity, and the result can
                // arrive after the activity has been torn down.
                if (!isDestroyed) {
                    // The same temp path is reused for every pick, so the timestamp signature
                    // keeps Glide from showing a cached earlier image.
                    Glide.with(this).load(imageFile).apply(RequestOptions.circleCropTransform())
                        .signature(ObjectKey(imageFile.path + System.currentTimeMillis()))
                        .into(findViewById<ImageView>(R.id.iv_profile))
                }
            }
        }
    }


    private fun closeActivity() {
        finish()
    }
    /**
     * Follows the same path as tapping the profile image in onCreate.
     */
    private fun onChooseImageClicked() {
        // check if the Android API is running in marshmallow or higher
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // the sdk version is >= API 23
            // request the READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE permissions
            requestStoragePermission()
        } else {
            // the sdk version is < API 23
            launchImagePicker()
        }
    }

    private fun onCancelClicked() {
        // quit the activity
        finish()
    }

    /**
     * Two listeners are combined: the dialog listener explains the need when any permission is
     * denied, and the anonymous listener opens the picker only when all are granted.
     */
    private fun requestStoragePermission() {
        // open the dialog notifying the user about the external storage permission
        val dialogPermissionListener = DialogOnAnyDeniedMultiplePermissionsListener.Builder.withContext(this).withTitle("Storage permission").withMessage("Storage permission is needed to select you profile picture").withButtonText(
            "I understand"
        ).build()

        // invoke the dexter builder
        Dexter.withContext(this)
            .withPermissions(PermissionHelper.storagePermissions()).withListener(CompositeMultiplePermissionsListener(dialogPermissionListener,object : MultiplePermissionsListener {
                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    // check to see if permission is granted
                    if (report?.areAllPermissionsGranted()!!) {
                        launchImagePicker()
                    }
                }

                override fun onPermissionRationaleShouldBeShown(
                    permissions: MutableList<PermissionRequest>?,
                    token: PermissionToken?
                ) {
                }

            })
            ).check()
    }

    /**
     * Avatar values and local files go under different keys. For example, "Group12.png" or
     * "boy1.xml" is sent as image_name, while "/…/tempPicture.jpg" is sent as imagePath. The
     * "Group" test ignores case.
     */
    private fun uploadImageOrAvatar() {
        val map = ArrayMap<String, String>()
        // The user id comes from the same preference key the presenter was built with in onCreate.
        map["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        if (imagePath.endsWith(".xml") || imagePath.contains("Group", ignoreCase = true))
            map["image_name"] = imagePath
        else map["imagePath"] = imagePath
        updateProfilePresenter.updateProfilePicture("update_profile_picture", map)
    }

    /**
     * Function used to convert content://... uri to /storage/.../file.jpg path
     */
    fun getFilePathFromUri(context: Context, uri: Uri): String? {
        // Rather than resolving the URI to its real location, the method copies the URI's content
        // into the app's temp picture file and returns that path. A URI without an authority, or
        // any open or copy failure, yields null.
        var filePath: String? = null
        if (uri.authority != null) {

            try {
                val stream = context.contentResolver.openInputStream(uri)
                // use closes the stream even if copying throws. A null stream is passed through,
                // and copyStreamToTempFile turns it into a null result.
                stream.use {
                    filePath = copyStreamToTempFile(it)?.path
                }

            } catch (e: FileNotFoundException) {
                e.printStackTrace()

            } catch (e: IOException) {
                e.printStackTrace()
            } catch (e: SecurityException) {
                e.printStackTrace()
            }
        }
        return filePath
    }

    /*
    sends a request to the android intent to select an image from the phones' gallery.
    The selected response is delivered to handlePickResult()
     */
    fun launchImagePicker() {
        // The extras ask a cropping-capable picker to write a JPEG into a freshly emptied
        // temp_file.jpg. When no data URI comes back, handlePickResult reads that file instead.
        val intent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)

        intent.putExtra("crop", "true")
        intent.putExtra("output", getTempImageUri())
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // The chooser lets the user pick which gallery app handles the request. The result goes to
        // pickImageLauncher.
        pickImageLauncher.launch(Intent.createChooser(intent, "Select picture"))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_update_profile)
        // The presenter gets the stored token and user id once, when the activity is created.
        updateProfilePresenter = UpdateProfilePresenter(RestApi.create(PrefsHelper.getInstance().getString(this, "api_tokenn"), PrefsHelper.getInstance().getString(this, "id")), this)
        findViewById<ImageView>(R.id.iv_back)?.setOnClickListener { closeActivity() }
        // Tapping the profile image behaves the same as the edit icon.
        findViewById<ImageView>(R.id.iv_profile).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                    requestStoragePermission()
                else launchImagePicker()
            }
        })
        findViewById<ImageView>(R.id.iv_edit_image)?.setOnClickListener {
            onChooseImageClicked()
        }
        // The adapter starts empty and receives its data in onAvatarsLoaded.
        avatarAdapter = AvatarAdapter(ArrayList(), this)
        val currentUser = PrefsHelper.getInstance().getString(this, "image")
        Log.e("update", "current image: $currentUser")
        // Stored names ending in ".xml" map to bundled drawables, and an unmatched ".xml" name
        // leaves the view unchanged. Any other value is loaded by Glide. A "Group" name without an
        // http prefix is first joined to the avatar base URL.
        if (currentUser.endsWith(".xml")) {
            if (currentUser.endsWith("boy1.xml", ignoreCase = true)) findViewById<ImageView>(R.id.iv_profile)?.setImageResource(
                R.drawable.boy1
            ) else if (currentUser.endsWith("boy2.xml", ignoreCase = true)) findViewById<ImageView>(R.id.iv_profile)?.setImageResource(
                R.drawable.boy2
            ) else if (currentUser.endsWith("girl1.xml", ignoreCase = true)) findViewById<ImageView>(R.id.iv_profile)?.setImageResource(
                R.drawable.girl1
            ) else if (currentUser.endsWith("girl2.xml", ignoreCase = true)) findViewById<ImageView>(R.id.iv_profile)?.setImageResource(
                R.drawable.girl2
            )
        } else {
            var link = currentUser
            if (currentUser.contains("Group", ignoreCase = true)&&!currentUser.startsWith("http"))
                link = "https://media.example/app/avatars/$currentUser"
            Glide.with(this).load(link).apply(RequestOptions.circleCropTransform())
                .into(findViewById<ImageView>(R.id.iv_profile))
        }
        // Clears any selection when no avatars are held yet, so the update button starts with
        // nothing chosen.
        if (avatarList == null || avatarList!!.isEmpty())
            imagePath = ""
        // Four avatars per row.
        findViewById<RecyclerView>(R.id.rv_avatars).layoutManager = GridLayoutManager(this, 4)
        findViewById<RecyclerView>(R.id.rv_avatars).adapter = avatarAdapter
        // A grid tap stores the avatar's name rather than its link. The upload then sends it as
        // image_name, provided it ends in ".xml" or contains "Group". The link is used only for
        // the circular preview.
        avatarAdapter?.listener = object : ValueCallback<JSONObject> {
            override fun accept(t: JSONObject) {
                val name = t.getString("name")
                imagePath = name
                val link = t.getString("link")
                Glide.with(this@UpdateProfileActivity).load(link)
                    .apply(RequestOptions.circleCropTransform())
                    .signature(ObjectKey(System.currentTimeMillis()))
                    .into(findViewById<ImageView>(R.id.iv_profile))
            }

        }

        findViewById<Button>(R.id.btn_update)?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                // While the request runs, the button stays disabled so it cannot send duplicate
                // requests. onUpdateResponse enables it again.
                if (imagePath.isNotEmpty()) {
                    // upload the selected image or avatar
                    findViewById<Button>(R.id.btn_update)?.setEnabled(false)
                    findViewById<ProgressBar>(R.id.pb_update).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_error).visibility = View.GONE
                    uploadImageOrAvatar()
                } else {
                    // the user did not select any image
                    // notify the user about this
                    findViewById<TextView>(R.id.tv_error).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.tv_error)?.setText("Please select either image or avatar")
                }

            }

        })
        findViewById<Button>(R.id.btn_cancel)?.setOnClickListener { onCancelClicked() }
        // The avatar request is sent last, after the adapter and its listener are attached.
        loadAvatarList()
    }

    /**
     * Responses with "error" or without "image" only show the server message and keep the screen
     * open.
     */
    override fun onUpdateResponse(response: JSONObject) {
        findViewById<Button>(R.id.btn_update)?.setEnabled(true)
        findViewById<ProgressBar>(R.id.pb_update).visibility = View.GONE
        Log.e("updateProfile", "resposnse: $response")
        if (response.has("error") || !response.has("image")) {
            findViewById<TextView>(R.id.tv_error)?.setText(response.getString("message"))
        } else {
            val userImage: String
            // The image value is turned into a full reference before saving. For example,
            // "Group3.png" becomes the avatar base URL plus the name, and "me.jpg" becomes the
            // profile-images base URL plus the name.
            userImage = if ((response.getString("image")
                    .startsWith(".xml"))
            ) response.getString("image") else {
                if (response.getString("image")
                        .contains("Group", ignoreCase = true)
                ) "https://media.example/app/avatars/" + response.getString("image") else "https://media.example/app/profile_images/" + response.getString(
                    "image"
                )
            }
            // onCreate reads this same "image" key the next time the screen opens.
            PrefsHelper.getInstance().putString(this, "image", userImage)
            Toast.makeText(this, "Image updated successfully", Toast.LENGTH_SHORT).show()
            // RESULT_OK tells the caller that the picture changed.
            setResult(RESULT_OK)
            finish()
        }
    }
}
