/*
 * A fragment in the sign-in flow where the user picks a profile image, either from a four-column
 * grid of avatars or from the device gallery. Both routes write to selectedImagePath: an avatar
 * tap stores the avatar's "name", and a gallery pick stores the local file path that
 * SignInActivity reports through the imageCallback installed in onViewCreated. The gallery route
 * runs from a tap, through a storage permission check on API 23 and above, to openImagePicker, and
 * then back through the activity's imagePickLauncher. Next hands the current selection to
 * pictureCallback and puts the button into a loading state, which resetProgress or hiding the
 * fragment undoes.
 */
package app.examtype

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.signature.ObjectKey
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.signin.SignInActivity
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.ValueCallback

import app.adapters.AvatarAdapter
import app.ids.ViewIds

import com.bumptech.glide.request.RequestOptions

import org.json.JSONObject

import java.io.File
import java.io.IOException

/**
 * Must be attached to a SignInActivity: several handlers cast the activity to it without checking.
 */
class ProfilePictureFragment : Fragment() {
    private var nextButton: Button? = null
    private var progressBar: ProgressBar? = null
    private var errorText: TextView? = null
    /**
     * Supplied by the host through setPictureCallback. While it is null, Next only shows the
     * loading state.
     */
    private var pictureCallback: ValueCallback<String>? = null
    private var avatarPaths: MutableList<String>? = null
    /**
     * Empty until the user picks something. It then holds either an avatar name from the adapter
     * or an absolute file path, depending on which route was used last.
     */
    var selectedImagePath = ""

    companion object {
        fun newInstance() = ProfilePictureFragment()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_profile_picture, container, false)
    }

    /**
     * When the fragment is hidden, for example by paging away, the loading state and error are
     * cleared, so the button is usable on return. Every lookup is null-safe because the view may
     * not exist yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(!isVisibleToUser){
            view?.findViewById<ProgressBar>(ViewIds.next_progress)?.visibility = View.GONE
            view?.findViewById<Button>(ViewIds.next_button)?.text = "Next"
            view?.findViewById<Button>(ViewIds.next_button)?.isEnabled = true
            view?.findViewById<TextView>(ViewIds.error_text)?.visibility = View.GONE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.e("check_new_register", "ProfilePictureFragment")

        // These three lookups use R.id, while the rest of the file uses ViewIds. Only these fields
        // are exposed through the getters below.
        nextButton = view.findViewById(R.id.next_text)
        progressBar = view.findViewById(R.id.progress)
        errorText = view.findViewById(R.id.error_msg)
        (requireActivity() as SignInActivity).backExitEnabled = true

        // The image and the edit icon start the same flow. From API 23 (M), storage access must be
        // granted at runtime before the picker opens.
        view.findViewById<ImageView>(ViewIds.profile_image).setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestStoragePermission()
            else
                openImagePicker()
        }

        view.findViewById<ImageView>(ViewIds.edit_image)?.setOnClickListener {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                requestStoragePermission()
            else
                openImagePicker()
        }

        if(avatarPaths == null)
            avatarPaths = mutableListOf()

        // The adapter receives the same list instance, so later changes to avatarPaths are visible
        // to it.
        val avatarAdapter = AvatarAdapter(avatarPaths!!, requireActivity())
        if (avatarPaths == null || avatarPaths?.isEmpty() == true) {
            avatarAdapter.selectedPosition = 0
            selectedImagePath = ""
        }
        else {
            avatarAdapter.selectedPosition = 0
            // keep only the part of the path after "avatars/"
            selectedImagePath = avatarPaths!![0].split("avatars/")[1]
            Glide.with(requireActivity()).load(avatarPaths!![0]).apply(RequestOptions.circleCropTransform()).into(requireView().findViewById<ImageView>(ViewIds.profile_image))
        }

        val recyclerView = view.findViewById<RecyclerView>(ViewIds.avatar_list)
        // The avatar grid has 4 columns.
        val layout = GridLayoutManager(requireActivity(), 4)

        recyclerView.layoutManager = layout
        recyclerView.adapter = avatarAdapter

        // Each avatar is described by a JSONObject. Its "name" becomes the selection and its
        // "link" is loaded into the preview. The time-based signature gives each tap a new cache
        // key, so Glide reloads instead of reusing an earlier result.
        avatarAdapter.listener = object : ValueCallback<JSONObject> {
            override fun accept(t: JSONObject) {
                selectedImagePath = t.getString("name")
                Glide.with(requireActivity()).load(t.getString("link")).apply(RequestOptions.circleCropTransform()).signature(ObjectKey(System.currentTimeMillis())).into(requireView().findViewById<ImageView>(ViewIds.profile_image))
            }
        }

        // The spinner is shown, the label blanked and the button disabled so repeated taps don't
        // resubmit. It stays that way until resetProgress runs or the fragment is hidden.
        view.findViewById<Button>(ViewIds.next_button)?.setOnClickListener {
            requireView().findViewById<ProgressBar>(ViewIds.next_progress)?.visibility = View.VISIBLE
            requireView().findViewById<Button>(ViewIds.next_button)?.text = ""
            requireView().findViewById<Button>(ViewIds.next_button)?.isEnabled = false
            requireView().findViewById<TextView>(ViewIds.error_text).visibility = View.GONE

            Log.e("profile", "onNext ${selectedImagePath}")

            // If nothing was chosen, an empty string is passed.
            pictureCallback?.accept(selectedImagePath)

            AppController.instance.logAnalyticsEvent("mel_profile_image_selected")
        }

        view.findViewById<ImageView>(ViewIds.back_button)?.setOnClickListener {
            (requireActivity() as SignInActivity).onBackPressed()
        }

        (activity as SignInActivity).imageCallback = object : ResultCallback<String> {
            // The activity's result is treated as a file path and replaces any avatar choice. The
            // picker always writes to the same temp_file.jpg, so the path alone would hit Glide's
            // cache. Adding the time to the signature forces the new picture to show.
            override fun onSuccess(data: String) {
                requireView().findViewById<TextView>(ViewIds.error_text).visibility = View.GONE
                selectedImagePath = data
                val file = File(selectedImagePath)
                // Skips loading into a destroyed activity, where Glide.with would fail.
                if(!(activity as SignInActivity).isDestroyed) {
                    Glide.with(activity!!).load(file).apply(
                        RequestOptions.circleCropTransform()
                    ).signature(ObjectKey(file.path + System.currentTimeMillis()))
                        .into(requireView().findViewById<ImageView>(ViewIds.profile_image))
                }
            }

            // Shows the error text and leaves the previous selection and preview unchanged.
            override fun onError(errorMessage: String) {
                requireView().findViewById<TextView>(ViewIds.error_text).visibility = View.VISIBLE
            }
        }
    }

    /**
     * Unlike the hidden-fragment reset, this leaves the error text as it is.
     */
    fun resetProgress() {
        view?.findViewById<ProgressBar>(ViewIds.next_progress)?.visibility = View.GONE
        view?.findViewById<Button>(ViewIds.next_button)?.text = "Next"
        view?.findViewById<Button>(ViewIds.next_button)?.isEnabled = true
    }

    /**
     * The composite listener passes the same report to both listeners. The dialog listener
     * explains the need on any denial, and the anonymous listener decides whether to continue.
     */
    private fun requestStoragePermission() {
        val dialogMultiplePermissionsListener: MultiplePermissionsListener = DialogOnAnyDeniedMultiplePermissionsListener.Builder.withContext(context)
                .withTitle("Storage permission")
                .withMessage("Storage permission is needed to select you profile picture")
                .withButtonText("I understand")
                .build()

        val multiplePermissionsListener = CompositeMultiplePermissionsListener(dialogMultiplePermissionsListener, object : MultiplePermissionsListener {
            override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                // The picker opens only when all requested permissions are granted. The dialog listener
                // alone handles any denial.
                if (report?.areAllPermissionsGranted()!!) {
                    openImagePicker()
                }
            }

            // No rationale is shown and the token is not used here.
            override fun onPermissionRationaleShouldBeShown(permissions: List<PermissionRequest>?, token: PermissionToken?) {}
        })


        Dexter.withContext(requireActivity())
                .withPermissions(PermissionHelper.storagePermissions())
                .withListener(multiplePermissionsListener)
                .check()
    }

    /**
     * Uses a fixed name, temp_file.jpg, in the app's own external pictures directory. The file is
     * deleted and recreated so each pick starts from an empty file. Returns null when external
     * storage is not mounted. An IOException is only printed, and the File is still returned.
     */
    private fun createTempImageFile(): File? {
        var file: File? = null;
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED){
            file = File(
                requireActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES)
                    .toString() + "/" +
                        "temp_file.jpg"
            )
            try {
                file.delete()
                file.createNewFile();
            } catch (e: IOException) {
                e.printStackTrace();
            }
        }
        return file;
    }

    private fun getTempImageUri() : Uri {
        return Uri.fromFile(createTempImageFile())
    }

    /**
     * The gallery pick is launched through SignInActivity's imagePickLauncher. The activity then
     * delivers the outcome to the imageCallback set in onViewCreated.
     */
    fun openImagePicker() {
        val imageIntent = Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        // The "crop" and "outputFormat" extras take effect only in picker apps that read them.
        // EXTRA_OUTPUT asks the picker to write its result into the temp file.
        imageIntent.putExtra("crop", "true")
        imageIntent.putExtra(MediaStore.EXTRA_OUTPUT, getTempImageUri())
        imageIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
        // The chooser lets the user choose which gallery app handles the pick.
        val chooser = Intent.createChooser(imageIntent, "Select picture")
        (requireActivity() as SignInActivity).imagePickLauncher.launch(chooser)
    }

    fun getNextButton(): Button? {
        return nextButton
    }

    fun getPictureCallback(): ValueCallback<String>? {
        return pictureCallback
    }

    fun setPictureCallback(pictureCallback: ValueCallback<String>?) {
        this.pictureCallback = pictureCallback
    }

    fun getProgressBar(): ProgressBar? {
        return progressBar
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
