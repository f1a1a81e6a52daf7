/*
 * Lets the user photograph or pick a question image, read its text with the ML Kit recognizer, and
 * choose a topic before opening the results screen. onCreate wires the buttons and requests camera
 * permission, then CameraX binds a preview and an ImageCapture. A capture is saved, compressed off
 * the main thread and sent to the crop screen. A gallery pick goes to crop, or straight to the
 * dialog when the picker returns no uri. A successful crop opens a bottom-sheet dialog that runs
 * OCR on imageUri, unless photoPath is set, and lists subjects and their topics from cached JSON,
 * which is fetched through the presenter into onResponse when absent.
 */
package com.welvodor.doubtpick

import android.Manifest
import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.text.Editable
import android.text.TextWatcher
import android.util.ArrayMap
import android.util.DisplayMetrics
import android.util.Log
import android.util.SparseIntArray
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.Toast
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.common.util.concurrent.ListenableFuture
import com.google.gson.Gson
import com.google.mlkit.vision.common.InputImage
import com.google.mlkit.vision.text.Text
import com.google.mlkit.vision.text.TextRecognition
import com.google.mlkit.vision.text.latin.TextRecognizerOptions
import com.karumi.dexter.Dexter
import com.karumi.dexter.MultiplePermissionsReport
import com.karumi.dexter.PermissionToken
import com.karumi.dexter.listener.PermissionRequest
import com.karumi.dexter.listener.multi.CompositeMultiplePermissionsListener
import com.karumi.dexter.listener.multi.DialogOnAnyDeniedMultiplePermissionsListener
import com.karumi.dexter.listener.multi.MultiplePermissionsListener
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.cropimage.CropImageActivity
import com.welvodor.doubtresults.DoubtResultsActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.ResultCallback
import com.welvodor.utils.ValueCallback
import app.adapters2.SubjectAdapter
import app.adapters2.TopicAdapter
import app.api2.RestApi
import app.ids.ViewIds
import app.model.StreamType
import app.model.TaggedSubject
import app.presenter.DataPresenter
import app.ui.binding.TopicSelectionDialogBinding
import responses.JsonCallback
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Locale
import org.json.JSONObject

/**
 * Implements JsonCallback so the DataPresenter built in onCreate delivers the topic fetch result
 * back into onResponse.
 */
class DoubtPickActivity : AppCompatActivity(), JsonCallback {
    /**
     * Assigned in onCreate; fetchClassSubjectTopics calls it, so topic loading only works after
     * onCreate has run.
     */
    lateinit var doubtPickPresenter: DataPresenter
    /**
     * Null until bindCameraUseCases runs, and replaced on every bind; takePhoto returns early
     * while it is null, so capture taps before the camera is bound do nothing.
     */
    private var cameraUseCase: ImageCapture? = null
    /**
     * Both are rebuilt on each showDoubtPickDialog call; loadStreams, setupTopicList, the search
     * watcher and onResponse all read the binding, so they need a dialog to have been built first.
     */
    lateinit var doubtPickDialog: BottomSheetDialog
    lateinit var topicDialogBinding: TopicSelectionDialogBinding
    /**
     * Created once in setupTopicList and then reused; later lists are pushed into it with
     * setTopics or updateTopics.
     */
    private var topicAdapter: TopicAdapter? = null
    /**
     * Keyed by topic id and never cleared, so across subject changes and refetches only the first
     * object seen for an id is kept.
     */
    private var topicsById: ArrayMap<String, JSONObject>? = null
    private var allTopics: ArrayList<JSONObject>? = null
    /**
     * Holds the topics of the current subject; search filtering narrows a copy of this list, so
     * clearing the search shows the whole subject again.
     */
    private var filteredTopics: ArrayList<JSONObject>? = null
    private var tempImageFile: File? = null
    var imageUri: Uri? = null
    /**
     * Set only when recognition returns non-empty text, so a failed or empty pass keeps the
     * previous value.
     */
    var ocrText = ""
    /**
     * Maps Surface rotation constants to degrees, e.g. Surface.ROTATION_90 gives 90.
     */
    private val rotationMap: SparseIntArray = SparseIntArray().apply {
        append(Surface.ROTATION_0, 0)
        append(Surface.ROTATION_90, 90)
        append(Surface.ROTATION_180, 180)
        append(Surface.ROTATION_270, 270)
    }

    private val cameraIdKey = "camera_id"
    /**
     * Cached class/subject/topic JSON text; it is read from prefs only while empty, so after
     * onResponse stores a fresh response the next createTopicList picks it up from prefs.
     */
    private var classSubjectData = ""

    private val gson = Gson()
    var subjectName = ""
    /**
     * Keeps its previous value when subjectName matches none of the known names; it starts empty,
     * which lets no topic through.
     */
    private var subjectIdFilter = ""


    /**
     * Case-insensitive substring match on each topic's "name" over filteredTopics. For example,
     * "mot" keeps "Motion" but drops "Waves". The result goes only to the adapter and
     * filteredTopics is not changed. It needs createTopicList to have run, and getString throws if
     * a topic has no "name".
     */
    @SuppressLint("NotifyDataSetChanged")
    fun filterTopics(text: String) {
        val filtered = ArrayList<JSONObject>()
        filteredTopics!!.forEach {
            val topicName = it.getString("name")
            if (topicName.contains(text, ignoreCase = true)) {
                filtered.add(it)
            }
        }

        topicAdapter?.updateTopics(filtered)
    }

    /**
     * Attaches filteredTopics to the recycler and resets the tap listener on every call. A tap
     * stores the OCR text in prefs and passes the topic's class_id, id and subject_id as extras.
     * getString throws if any of those keys is missing.
     */
    private fun setupTopicList() {
        topicDialogBinding.topicsRecycler.layoutManager = LinearLayoutManager(this)
        if (topicAdapter == null) {
            topicAdapter = TopicAdapter(filteredTopics!!)
        }
        topicAdapter?.setTopics(filteredTopics!!)
        topicDialogBinding.topicsRecycler.adapter = topicAdapter
        topicAdapter?.setListener(object : ValueCallback<JSONObject> {
            override fun accept(t: JSONObject) {
                val classId = t.getString("class_id")
                val topicId = t.getString("id")
                val subjectId = t.getString("subject_id")
                // Written before startActivity, so the text is in prefs by the time the next
                // screen starts.
                PrefsHelper.getInstance().putString(this@DoubtPickActivity, "ocr_text", ocrText)
                val intent = Intent(
                    this@DoubtPickActivity,
                    DoubtResultsActivity::class.java
                )
                intent.putExtra("class_id", classId)
                intent.putExtra("topic_id", topicId)
                intent.putExtra("subject_id", subjectId)
                startActivity(intent)
            }
        })
    }

    /**
     * Parses the "selected_stream" prefs JSON into a StreamType via Gson. It shows the grouped
     * subjects in a three-column grid. The JSONObject constructor throws if the pref is empty or
     * not valid JSON, and taggedsubject must be non-null. Picking a subject rebuilds the topic
     * list for that subject.
     */
    private fun loadStreams() {
        val streamData = PrefsHelper.getInstance()
            .getString(this, "selected_stream")
        val jsonObj = JSONObject(streamData)
        val streamType = gson.fromJson(jsonObj.toString(), StreamType::class.java)
        Log.e("learn", "streamType: $streamType")
        val list: List<TaggedSubject> =
            AppController.getInstance().groupSubjects(streamType.taggedsubject!!)
        topicDialogBinding.subjectsRecycler.layoutManager = GridLayoutManager(this, 3)
        val subjectAdapter = SubjectAdapter(list)
        subjectAdapter.setListener(object : ValueCallback<TaggedSubject> {
            override fun accept(t: TaggedSubject) {
                // subjectName must be non-null here; createTopicList then maps it to the subject
                // id filter.
                subjectName = t.subjectName!!
                createTopicList()
                setupTopicList()
            }
        })
        topicDialogBinding.subjectsRecycler.adapter = subjectAdapter
    }

    /**
     * Builds a new dialog on each call, in a loading state that hides mainLayout until OCR yields
     * text, then loads subjects and defaults to the Physics topic list before showing.
     */
    private fun showDoubtPickDialog() {
        doubtPickDialog = BottomSheetDialog(this@DoubtPickActivity)
        // requestFeature has to come before setContentView, or the window throws once content is
        // set.
        doubtPickDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        doubtPickDialog.window!!.setGravity(Gravity.BOTTOM)
        doubtPickDialog.setCanceledOnTouchOutside(true)
        topicDialogBinding = TopicSelectionDialogBinding.inflate(
            LayoutInflater.from(
                this
            )
        )
        doubtPickDialog.setContentView(topicDialogBinding.root)
        // Applied after setContentView so the sheet window fills the screen instead of wrapping
        // its content.
        doubtPickDialog.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )

        topicDialogBinding.progressBar.visibility = View.VISIBLE
        topicDialogBinding.loadingText.visibility = View.VISIBLE
        topicDialogBinding.loadingText.text = "Loading..."
        topicDialogBinding.mainLayout.visibility = View.GONE
        doubtPickDialog.setOnShowListener(DialogShowListener())
        topicDialogBinding.searchText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            // Runs on every edit, so each keystroke refilters the current subject's topics from
            // scratch.
            override fun afterTextChanged(s: Editable?) {
                topicDialogBinding.searchProgress.visibility = View.GONE
                filterTopics(topicDialogBinding.searchText.text.toString())
            }
        })

        // An empty photoPath passes null, so recognizeText reads imageUri, the cropped image. The
        // gallery fallback sets photoPath to the temp file, and in that case the file is read
        // instead.
        recognizeText(if (photoPath.isEmpty()) null else File(photoPath), object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                // Do something with the recognized text
                if (data.isEmpty()) {
                    // On empty text the loading message stays visible with a retry prompt,
                    // mainLayout stays hidden and ocrText keeps its previous value.
                    topicDialogBinding.progressBar.visibility = View.INVISIBLE
                    topicDialogBinding.loadingText.text = "No Text data available, Please take picture again"
                } else {
                    ocrText = data
                    topicDialogBinding.progressBar.visibility = View.GONE
                    topicDialogBinding.loadingText.visibility = View.GONE
                    topicDialogBinding.mainLayout.visibility = View.VISIBLE
                }
            }

            // Covers both image-load failures, reported synchronously from recognizeText, and
            // recognizer failures.
            override fun onError(errorMessage: String) {
                Toast.makeText(this@DoubtPickActivity, "Take picture again", Toast.LENGTH_SHORT)
                    .show()
                topicDialogBinding.progressBar.visibility = View.INVISIBLE
                topicDialogBinding.loadingText.text = "Please take picture again"
            }
        })


        // loadStreams needs the binding created above; the default subject is set afterwards, so
        // the first list shown is Physics until the user taps a subject.
        loadStreams()
        subjectName = "Physics"
        // If no class data is cached, this starts a network fetch and leaves filteredTopics empty;
        // setupTopicList then shows an empty list until onResponse rebuilds it.
        createTopicList()
        setupTopicList()

        doubtPickDialog.show()
    }

    /**
     * The listener runs on the main thread once the provider future has completed, so get() in
     * bindCameraUseCases does not block.
     */
    private fun startCamera() {
        val cameraProviderFuture = ProcessCameraProvider.getInstance(this)
        cameraProviderFuture.addListener(
            { bindCameraUseCases(cameraProviderFuture) },
            ContextCompat.getMainExecutor(this)
        )
    }

    /**
     * Binds a back-camera preview and a new ImageCapture to this activity's lifecycle, so CameraX
     * opens and closes the camera with it.
     */
    private fun bindCameraUseCases(cameraProviderFuture: ListenableFuture<ProcessCameraProvider>) {
        val cameraProvider = cameraProviderFuture.get()


        // Used to bind the lifecycle of cameras to the lifecycle owner
        // This eliminates the task of opening and closing the camera since we are using CameraX
        val previewView = findViewById<PreviewView>(ViewIds.previewView)

        // Create a new camera selector each time, enforcing lens facing
        val cameraSelector = CameraSelector.DEFAULT_BACK_CAMERA

        // Create and bind the lifecycle of the preview use case
        val previewUseCase = Preview.Builder().build()
        // If the view is not found, a null provider is passed and no preview is drawn.
        previewUseCase.setSurfaceProvider(previewView?.surfaceProvider)

        cameraUseCase = ImageCapture.Builder().build()

        try {
            // Unbinding first lets repeated calls, from the permission path or from onCameraReady,
            // rebind without stacking use cases.
            cameraProvider.unbindAll()
            cameraProvider.bindToLifecycle(
                this,
                cameraSelector,
                previewUseCase,
                cameraUseCase
            )
        } catch (e: Exception) {
            // A failed bind is only logged; cameraUseCase is still non-null, so a later takePhoto
            // call still goes ahead.
            Log.e("Doubt", "Use case binding failed", e)
        }
    }

    /**
     * Saves a JPEG named from the current time into the app's external pictures directory; the
     * saved or failed result arrives on the main thread in PhotoCaptureCallback.
     */
    private fun takePhoto() {
        // Get a stable reference of the modifiable image capture use caseProvides a reference to the image capture use case
        // that allows us to create and save images in various formats
        val imageCapture = cameraUseCase ?: return

        // Create a timeStamp to name the image
        val timeStamp =
            SimpleDateFormat("dd-mm-yyyy", Locale.US).format(System.currentTimeMillis())

        // Create the photoFile that represents the image that will be captured
        val photoFile = File(
            getExternalFilesDir(Environment.DIRECTORY_PICTURES),
            "$timeStamp.jpg"
        )

        // Create the output file options object which will direct the camera to save the image to the previously created file
        val outputOptions = ImageCapture.OutputFileOptions.Builder(photoFile).build()

        // Capture image
        imageCapture.takePicture(
            outputOptions,
            ContextCompat.getMainExecutor(this),
            PhotoCaptureCallback(photoFile)
        )
    }

    /**
     * Runs on the main executor. After a save it compresses the image on the IO dispatcher, points
     * imageUri at the compressed file and opens the crop screen. The coroutine is tied to
     * lifecycleScope, so it is cancelled if the activity is destroyed.
     */
    inner class PhotoCaptureCallback(private val photoFile: File) :
        ImageCapture.OnImageSavedCallback {
        override fun onImageSaved(output: ImageCapture.OutputFileResults) {
            val savedUri = Uri.fromFile(photoFile)
            val msg = "Photo capture succeeded: $savedUri"
            Toast.makeText(this@DoubtPickActivity, msg, Toast.LENGTH_SHORT).show()
            // photoPath briefly holds the raw capture path, and then the compressed path returned
            // by compressImage.
            photoPath = photoFile.absolutePath
            lifecycleScope.launch(Dispatchers.Main) {
                photoPath = withContext(Dispatchers.IO) {
                    AppController.getInstance().compressImage(photoPath)
                }
                imageUri = Uri.fromFile(File(photoPath))
                // Cleared before cropping so the later OCR reads the cropped imageUri and not this
                // file.
                photoPath = ""
                launchCropActivity(imageUri)
            }
        }

        /**
         * Failures are only logged; the user gets no message and no crop screen opens.
         */
        override fun onError(exc: ImageCaptureException) {
            Log.e("doubt", "Photo capture failed: ${exc.message}", exc)
        }
    }


    /**
     * Rebuilds allTopics and filteredTopics for subjectName from the cached JSON; topicsById
     * persists. If nothing is cached, it requests the data and returns with filteredTopics empty.
     * The JSON must have a "topic" array whose entries carry "subject_id" and "id", or
     * getJSONArray/getString throw.
     */
    private fun createTopicList() {
        Log.e("topic", "createTopicList")

        // Initialize collections lazily
        filteredTopics = ArrayList()
        if (topicsById == null) {
            topicsById = ArrayMap()
        }

        allTopics = ArrayList()

        // Load class_subject_data if not already loaded
        if (classSubjectData.isEmpty()) {
            classSubjectData = PrefsHelper.getInstance()
                .getString(this, "class_subject_data")
        }

        if (classSubjectData.isEmpty()) {
            fetchClassSubjectTopics()
            return
        }

        val jsonObject = JSONObject(classSubjectData)
        val topicArray = jsonObject.getJSONArray("topic")

        // Set subject ID filter based on subject name
        subjectIdFilter = when {
            // Each known subject name maps to a comma-separated id string; any other name leaves
            // subjectIdFilter unchanged.
            subjectName.equals("Physics", ignoreCase = true) -> "38,41"
            subjectName.equals("Chemistry", ignoreCase = true) -> "39,42"
            subjectName.equals("Maths", ignoreCase = true) -> "37,40"
            subjectName.equals("Biology", ignoreCase = true) -> "43,44"
            else -> subjectIdFilter
        }

        val count = topicArray.length()
        var index = 0
        while (index < count) {
            val obj = topicArray.getJSONObject(index)
            val subjectId = obj.getString("subject_id")
            val topicId = obj.getString("id")

            // Add to topics by ID if not exists
            if (!topicsById!!.containsKey(topicId)) {
                topicsById!![topicId] = obj
            }

            allTopics?.add(obj)

            // Filter by subject ID
            if (subjectIdFilter.contains(subjectId)) {
                filteredTopics?.add(obj)
            }
            index++
        }
    }

    /**
     * The uri is sent as text under "uri"; Kotlin turns a null Uri into the string "null".
     */
    private fun launchCropActivity(imageUri: Uri?) {
        // Start cropping activity
        val intent = Intent(this@DoubtPickActivity, CropImageActivity::class.java)
        intent.putExtra("uri", imageUri.toString())
        cropLauncher.launch(intent)
    }

    /**
     * Acts only on RESULT_OK with data; a cancelled crop leaves the camera screen as it was. The
     * "result" extra must be present, otherwise the !! throws. The cropped uri is saved in prefs,
     * and photoPath is cleared so the dialog's OCR reads this uri.
     */
    private fun handleCropResult(result: ActivityResult) {
        Log.e("cropResult", "crop result: $result")
        if (result.resultCode == Activity.RESULT_OK) {
            val data = result.data
            if (data != null) {
                imageUri = Uri.parse(data.getStringExtra("result")!!)
                photoPath = ""
                PrefsHelper.getInstance()
                    .putString(this@DoubtPickActivity, "image_uri", imageUri.toString())
                showDoubtPickDialog()
            }
        }
    }

    /**
     * Uses a file when one is given and imageUri otherwise, and builds a new recognizer client on
     * each call. Load errors are reported through the callback before recognition starts.
     * Recognition results arrive later through the task listeners.
     */
    private fun recognizeText(file: File?, callback: ResultCallback<String>) {
        val recognizer = TextRecognition.getClient(TextRecognizerOptions.DEFAULT_OPTIONS)
        val image: InputImage
        val uri: Uri?

        if (null == file) {
            uri = imageUri
        } else {
            uri = Uri.fromFile(file)
        }

        // Requires imageUri to be non-null whenever no file is passed. A failure to load the
        // image is reported through the callback before recognition starts.
        try {
            // A null uri makes !! throw inside the try, so the callback gets onError with an empty
            // message, because that exception carries none.
            image = InputImage.fromFilePath(this@DoubtPickActivity, uri!!)
        } catch (e: Exception) {
            callback.onError(e.message ?: "")
            return
        }
        recognizer.process(image)
            .addOnSuccessListener { visionText ->
                onTextRecognized(callback, visionText)
            }
            .addOnFailureListener { e ->
                onTextRecognitionFailed(callback, e)
            }
    }

    /**
     * Passes the recognizer's full text, which is empty when nothing was found;
     * showDoubtPickDialog treats that as a retry case.
     */
    private fun onTextRecognized(callback: ResultCallback<String>, visionText: Text) {
        val resultText = visionText.text
        callback.onSuccess(resultText)
    }



    private fun onTextRecognitionFailed(callback: ResultCallback<String>, e: Exception) {
        // Task failed with an exception
        callback.onError(e.message!!)
    }

    /**
     * Registered only on doubtPickDialog, so the cast holds. It looks up the Material sheet
     * container, gives it a transparent background and forces STATE_EXPANDED so the full-height
     * sheet opens fully. It then asks the coordinator's parent to lay out again after the change.
     */
    inner class DialogShowListener : DialogInterface.OnShowListener {
        override fun onShow(dialog: DialogInterface) {
            val bottomSheetDialog = dialog as BottomSheetDialog
            val bottomSheet: View =
                bottomSheetDialog.findViewById<FrameLayout>(R.id.design_bottom_sheet)!!
            val parent = bottomSheet.getParent() as CoordinatorLayout
            val behavior = BottomSheetBehavior.from(bottomSheet)
            bottomSheet.setBackgroundResource(R.color.transparent)
            behavior.state = BottomSheetBehavior.STATE_EXPANDED
            parent.getParent().requestLayout()
        }
    }

    /**
     * Requests the topic data for the stored user id; the presenter reports back through
     * onResponse.
     */
    private fun fetchClassSubjectTopics() {
        val params = ArrayMap<String, String>()
        params["user_id"] = PrefsHelper.getInstance().getString(this, "id")
        doubtPickPresenter.loadData("get_class_subject_topic", params)
    }

    /**
     * A response with an "error" key only shows a toast and leaves the list as it is. Otherwise
     * the whole response is cached in prefs and the list is rebuilt for the current subjectName.
     * createTopicList re-reads prefs because classSubjectData is still empty at this point.
     */
    override fun onResponse(response: JSONObject) {
        if (response.has("error")) {
            Toast.makeText(
                this@DoubtPickActivity,
                "Check your internet connection",
                Toast.LENGTH_SHORT
            ).show()
            return
        }
        PrefsHelper.getInstance().putString(
            this@DoubtPickActivity,
            "class_subject_data",
            response.toString()
        )
        createTopicList()
        setupTopicList()
    }

    /**
     * A fixed name, so each gallery pick deletes and recreates the same file.
     */
    private val tempFileName = "temp_file.jpg"

    /**
     * Returns null when external storage is not mounted, so openGalleryIntent opens nothing. An
     * IOException from createNewFile is only logged, and the File is still returned.
     */
    private fun createImageFile(): File? {
        val image: File?
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            image = File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), tempFileName)
            try {
                if (image.exists()) {
                    image.delete()
                }
                image.createNewFile()
            } catch (e1: IOException) {
                e1.printStackTrace()
            }
        } else {
            image = null
        }

        return image
    }

    /**
     * Registered in a property initializer, so registration happens while the activity is
     * constructed, before it is started, as the Activity Result API requires.
     */
    private val cropLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    )  { result ->
        handleCropResult(result)
    }

    /**
     * Shared by the capture, gallery and dialog paths: a non-empty value makes recognizeText read
     * this file instead of imageUri.
     */
    var photoPath = ""

    /**
     * When the picker returns a content uri, that image goes to the crop screen. Without one, it
     * assumes the picker wrote to the temp file from createImageFile, skips cropping and opens the
     * dialog with imageUri null. Results other than OK are ignored.
     */
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) {result ->
        Log.e("image result", "image picked: $result")
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data?.data != null) {
                imageUri = data.data
                launchCropActivity(imageUri)
            } else {
                photoPath =
                    getExternalFilesDir(Environment.DIRECTORY_PICTURES).toString() + "/" + tempFileName
                imageUri = null
                Log.e("signin", "provider file: ${tempImageFile?.length()}")
                Log.e("signin", "image path: $photoPath")
                Log.e("signin", "image uri: " + data?.data)
                showDoubtPickDialog()
            }
        }
    }

    private val imageCropLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleImagePickResult(result)
    }

    /**
     * Copies the picked content uri into a file on the IO dispatcher and stores its path in
     * photoPath. It does not open the crop screen or the dialog. A copy failure shows a toast and
     * leaves photoPath unchanged.
     */
    private fun handleImagePickResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val data = result.data
            if (data != null && data.data != null) {
                val selectedImage = data.data!!
                GlobalScope.launch(Dispatchers.Main) {
                    try {
                        val file: File = withContext(Dispatchers.IO) {
                            AppController.getInstance().copyUriToFile(applicationContext, selectedImage)
                        }
                        Log.e("signin", "uri: $selectedImage path: $file")

                        photoPath = file.absolutePath
                    } catch (error: Exception) {
                        error.printStackTrace()
                        Toast.makeText(
                            applicationContext, "Please try again",
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            } else {
                Toast.makeText(
                    applicationContext, "Try again with other image",
                    Toast.LENGTH_SHORT
                ).show()
            }
        }
    }

    /**
     * These handlers are used as method references for View.OnClickListener, so they take the
     * clicked View even when they ignore it.
     */
    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onCaptureClicked(view: View) {
        takePhoto()
    }

    /**
     * From Android M the storage permission is requested first, and the gallery opens only when it
     * is granted; older versions open the gallery directly.
     */
    private fun onGalleryClicked(view: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestStoragePermission()
        } else {
            openGalleryIntent()
        }
    }

    private fun onCameraReady() {
        startCamera()
    }

    /**
     * Asks for an image through a chooser and passes a FileProvider uri of the temp file as
     * EXTRA_OUTPUT. getUriForFile throws if no provider is configured for that authority with a
     * path covering the file. Nothing opens when the temp file could not be created.
     */
    private fun openGalleryIntent() {
        val pickIntent = Intent(Intent.ACTION_GET_CONTENT, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
        pickIntent.putExtra("crop", "true")
        tempImageFile = createImageFile()
        if (tempImageFile != null) {
            val providerFile = FileProvider.getUriForFile(
                applicationContext,
                "com.welvodor.provider", tempImageFile!!
            )
            pickIntent.putExtra(MediaStore.EXTRA_OUTPUT, providerFile)
            // setFlags replaces any existing flags with the read and write grants, so the
            // receiving app can write the output uri.
            pickIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
            pickIntent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
            val chooserIntent = Intent.createChooser(pickIntent, "Select picture")
            galleryLauncher.launch(chooserIntent)
        }
    }

    private fun startCameraFromPermission() {
        startCamera()
    }

    /**
     * Combines a listener that continues past rationale prompts and starts the camera once every
     * permission is granted with Dexter's dialog listener, which shows an explanation when any
     * permission is denied.
     */
    private fun requestCameraPermission() {
        val dialogOnAnyDeniedMultiplePermissionsListener: MultiplePermissionsListener =
            DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(this)
                .withTitle("Camera permission")
                .withMessage("Camera permission is needed to click picture.")
                .withButtonText("I understand")
                .build()
        val withNullableListener = CompositeMultiplePermissionsListener(
            object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    list: List<PermissionRequest>?,
                    permissionToken: PermissionToken?
                ) {
                    permissionToken?.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    if (report?.areAllPermissionsGranted()!!) {
                        // Posted on the preview view so the camera starts after the view is
                        // attached; if the view is not found, the camera is not started.
                        findViewById<PreviewView>(ViewIds.previewView)?.post { startCameraFromPermission() }
                    }
                }
            },
            dialogOnAnyDeniedMultiplePermissionsListener
        )
        Dexter.withContext(this)
            .withPermissions(listOf(Manifest.permission.CAMERA))
            .withListener(withNullableListener)
            .check()
    }

    /**
     * Same structure as the camera request, using the permission list from PermissionHelper; a
     * denial shows the dialog and the gallery stays closed.
     */
    private fun requestStoragePermission() {
        val dialogOnAnyDeniedMultiplePermissionsListener: MultiplePermissionsListener =
            DialogOnAnyDeniedMultiplePermissionsListener.Builder
                .withContext(this)
                .withTitle("Storage permission")
                .withMessage(("Storage permission is needed make the experience smoother."))
                .withButtonText("I understand")
                .build()
        val withNullableListener = CompositeMultiplePermissionsListener(
            object : MultiplePermissionsListener {
                override fun onPermissionRationaleShouldBeShown(
                    list: List<PermissionRequest>?,
                    permissionToken: PermissionToken?
                ) {
                    permissionToken?.continuePermissionRequest()
                }

                override fun onPermissionsChecked(report: MultiplePermissionsReport?) {
                    // The gallery opens only if the storage permissions are granted.
                    if (report?.areAllPermissionsGranted()!!) {
                        openGalleryIntent()
                    }
                }
            },
            dialogOnAnyDeniedMultiplePermissionsListener
        )
        Dexter.withContext(this)
            .withPermissions(PermissionHelper.storagePermissions())
            .withListener(withNullableListener)
            .check()
    }

    /**
     * Sets the layout before any findViewById. It builds the presenter from the stored token and
     * user id before any dialog can need it. It then starts the camera, through the permission
     * request from Android M on, or directly on older versions.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_doubt_pick)

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener(::onBackClicked)
        doubtPickPresenter = DataPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(
                    this,
                    "api_tokenn"
                ),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )
        findViewById<ImageView>(ViewIds.captureButton)?.setOnClickListener(::onCaptureClicked)
        val displayMetrics = DisplayMetrics()
        // From Android R the real metrics come from the activity's display; older versions use the
        // deprecated default display.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display?.getRealMetrics(displayMetrics)
        } else {
            @Suppress("DEPRECATION")
            windowManager.defaultDisplay.getMetrics(displayMetrics)
        }

        findViewById<ImageView>(ViewIds.galleryButton)?.setOnClickListener(::onGalleryClicked)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestCameraPermission()
        } else {
            // Before Android M camera permission is granted at install time, so the camera is
            // started once the preview view has been laid out.
            findViewById<PreviewView>(ViewIds.previewView)?.post { onCameraReady() }
        }
    }


    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        for (grantResult in grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                break
            }
        }
    }

}
