/*
 * Shows a PDF that is downloaded from a link in the launching intent, in a layout that switches
 * between a portrait top bar and landscape side panels. onCreate sizes the side panels, wires the
 * buttons and asks for storage permission. Only once permission is granted does it call loadPdf,
 * which downloads the file with PRDownloader into the app's storage folder and hands it to the
 * PDFView through a FileProvider URI. The activity is itself the PDFView's load, page-change and
 * page-error listener, and those callbacks only log. Orientation state is applied both in onCreate
 * and in onConfigurationChanged, which toggle the same set of views and the window's fullscreen
 * flag.
 */
package com.welvodor.explorechapter

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import com.github.barteksc.pdfviewer.PDFView
import com.google.android.material.textview.MaterialTextView
import com.welvodor.R
import com.welvodor.utils.PermissionHelper
import com.welvodor.utils.RotationListener


import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener
import com.github.barteksc.pdfviewer.listener.OnPageErrorListener

import java.io.File

import app.ids.ViewIds

import com.downloader.Error as DownloadError
import com.downloader.OnDownloadListener as DownloadListener
import com.downloader.PRDownloader as PdfDownloader

/**
 * Implements the PDFView listener interfaces so that it can pass itself to onLoad, onPageChange
 * and onPageError in loadPdf.
 */
class NewPdfActivity : AppCompatActivity() , OnLoadCompleteListener, OnPageErrorListener, OnPageChangeListener  {

    /**
     * Set from the "link" extra in loadPdf and used only as the download URL.
     */
    private var downloadLink = ""
    /**
     * Used both as the saved file's name and as the title text, so the downloaded file and the
     * file opened later resolve to the same path. Only this class can assign it.
     */
    var pdfFileName: String = ""
        private set
    private var renamedFileName = ""

    /**
     * Records the layout applied most recently: true after the portrait branch, false after the
     * landscape branch, in both onCreate and onConfigurationChanged.
     */
    private var isPortrait = true

    /**
     * Kept in a field so that onDestroy can disable the sensor listener it enabled.
     */
    private var rotationListener: RotationListener? = null

    private fun setupOrientationListener() {
        val orientationEventListener = object : RotationListener(this@NewPdfActivity) {
            override fun onOrientationStateChanged(orientationFrom: Int, orientationTo: Int) {
            }
        }

        rotationListener = orientationEventListener
        // The listener is enabled only when the device can report orientation; otherwise it stays
        // stored but idle.
        if (orientationEventListener.canDetectOrientation()) {
            orientationEventListener.enable()
        }
    }

    private fun computeSidePanelWidth(screenHeight: Int): Int {
        // Divides before multiplying, so the remainder is dropped first: a height of 2345 gives 23
        // * 10 = 230 pixels, which is roughly 10% of the height.
        return (screenHeight / 100) * 10
    }

    private fun getScreenHeight(activity: Activity): Int {
        // Both branches fill a DisplayMetrics from the default display and return its
        // heightPixels, measured in the orientation current at the time of the call.
        val displayMetrics: DisplayMetrics = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val dm = DisplayMetrics()
            val display = activity.windowManager.defaultDisplay
            display.getMetrics(dm)
            dm
        } else {
            val dm = DisplayMetrics()
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.getMetrics(dm)
            dm
        }

        return displayMetrics.heightPixels
    }

    private fun loadPdf() {
        // The spinner is shown before any extras are read. The download callbacks below hide it.
        findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.VISIBLE
        if (this.intent.hasExtra("link")) {
            // getStringExtra returns null for a missing key, and Kotlin's toString on null gives
            // the text "null", so a missing extra becomes that literal string.
            downloadLink = this.intent.getStringExtra("link").toString()
            pdfFileName = this.intent.getStringExtra("fileName").toString()
            findViewById<MaterialTextView>(ViewIds.titleText)!!.text = pdfFileName
            renamedFileName = this.intent.getStringExtra("newFileName").toString()
            // The same getStoragePath result is computed again in onDownloadComplete to rebuild
            // the saved file's path.
            val storagePath = getStoragePath(this)

            findViewById<PDFView>(ViewIds.pdfView)!!.setBackgroundColor(Color.LTGRAY)

            val downloadPath = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), pdfFileName)
            // PRDownloader writes the file to storagePath/pdfFileName and reports the result
            // through the DownloadListener passed to start.
            PdfDownloader.download(
                downloadLink,
                storagePath,
                pdfFileName
            ).build()
                .setOnStartOrResumeListener {

                }
                .setOnPauseListener {

                }
                .setOnCancelListener { }
                .setOnProgressListener { _ ->

                }
                .start(object : DownloadListener {
                    override fun onDownloadComplete() {
                        try {
                            // This must match the directory and name given to download above, or
                            // the viewer would open a different path.
                            val file = File(getStoragePath(this@NewPdfActivity), pdfFileName)
                            findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
                            // getUriForFile throws IllegalArgumentException when the file is
                            // outside the paths configured for this authority; the catch below
                            // handles that case.
                            val fileUri = FileProvider.getUriForFile(applicationContext, "${packageName}.provider", file)
                            // Opens at the first page with 10 units of spacing between pages.
                            // Load, page-change and page-error events come back to this activity.
                            findViewById<PDFView>(ViewIds.pdfView)!!.fromUri(fileUri)
                                .defaultPage(0)
                                .onPageChange(this@NewPdfActivity)
                                .enableAnnotationRendering(true)
                                .onLoad(this@NewPdfActivity)
                                .spacing(10)
                                .onPageError(this@NewPdfActivity)
                                .load()

                        } catch (e: Exception) {
                            // Any failure is only printed, so the screen stays without a document.
                            e.printStackTrace()
                        }
                    }

                    // On a failed download only the spinner is hidden, and the user sees no
                    // message.
                    override fun onError(error: DownloadError) {
                        findViewById<ProgressBar>(ViewIds.progressBar)!!.visibility = View.GONE
                    }
                })
        }

    }

    /**
     * Passing true clears FLAG_FULLSCREEN and passing false adds it. The portrait branches pass
     * true and the landscape branches pass false.
     */
    private fun setFullscreen(fullscreen: Boolean) {
        if (fullscreen) {
            @Suppress("DEPRECATION")
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        }
    }

    /**
     * Only logs the page count once the document has finished loading.
     */
    override fun loadComplete(nbPages: Int) {
        Log.e("check_pdf", "loadComplete $nbPages")
    }

    /**
     * Uses the first app-specific external files directory when external storage is mounted, and
     * the internal filesDir otherwise.
     */
    fun getStoragePath(context: Context): String {
        return if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            val file: File = ContextCompat.getExternalFilesDirs(context.applicationContext, null)[0]
            file.absolutePath
        } else {
            context.applicationContext.filesDir.absolutePath
        }
    }

    /**
     * A page that fails to render is only logged, with the message of the throwable if there is
     * one.
     */
    override fun onPageError(page: Int, t: Throwable?) {
        Log.e("check_pdf", "onPageError " + page + ", error " + t?.message)


    }


    /**
     * Runs only when the activity handles orientation changes itself. Otherwise the activity is
     * recreated and the matching branch at the end of onCreate applies the same visibility and
     * fullscreen state.
     */
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        Log.e("check_orientation", "1111")

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.e("check_orientation", "LANDSCAPE")
            findViewById<ConstraintLayout>(ViewIds.topBar)?.visibility = View.GONE
            findViewById<View>(ViewIds.topBarDivider)?.visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.leftPanel)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.rightPanel)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.portraitButton)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.landscapeBackButton)?.visibility = View.VISIBLE
            isPortrait = false
            setFullscreen(false)
        } else {
            Log.e("check_orientation", "PORTRAIT")
            findViewById<ConstraintLayout>(ViewIds.topBar)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.topBarDivider)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.leftPanel)?.visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.rightPanel)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.portraitButton)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.landscapeBackButton)?.visibility = View.GONE
            isPortrait = true
            setFullscreen(true)
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_pdf)
        Log.e("check_screen", "NewPdfActivity")

        // The panel width is computed once, from the height in the orientation at creation.
        val screenHeight = getScreenHeight(this)
        val sidePanelWidth = computeSidePanelWidth(screenHeight)

        val leftPanel = findViewById<LinearLayout>(ViewIds.leftPanel)
        // The cast requires both panels to sit directly inside a ConstraintLayout, since their
        // layout params must be ConstraintLayout.LayoutParams.
        val leftLayoutParams = leftPanel?.layoutParams as ConstraintLayout.LayoutParams
        leftLayoutParams.width = sidePanelWidth
        leftPanel?.layoutParams = leftLayoutParams
        leftPanel?.requestLayout()

        // Set right side panel width
        val rightPanel = findViewById<LinearLayout>(ViewIds.rightPanel)
        val rightLayoutParams = rightPanel?.layoutParams as ConstraintLayout.LayoutParams
        rightLayoutParams.width = sidePanelWidth
        rightPanel?.layoutParams = rightLayoutParams
        rightPanel?.requestLayout()

        findViewById<ImageView>(ViewIds.backButton)?.setOnClickListener {
            finish()
        }
        // The landscape back button closes the activity just as the top-bar back button does.
        findViewById<ImageView>(ViewIds.landscapeBackButton)?.setOnClickListener {
            finish()
        }
        // Setting requestedOrientation fixes the screen in that orientation until the other button
        // changes it again. The resulting configuration change runs onConfigurationChanged or a
        // recreation.
        findViewById<ImageView>(ViewIds.landscapeButton)?.setOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }

        findViewById<ImageView>(ViewIds.portraitButton)?.setOnClickListener {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }


        // loadPdf runs only from the granted branch, so nothing is downloaded without storage
        // permission.
        PermissionHelper.requestStoragePermission(this) { isGranted ->
            if (isGranted) {
                loadPdf()
            } else {
                // When the dialog reports that settings should be opened, the app's system details
                // page is launched so that the user can grant the permission there.
                PermissionHelper.showPermissionDialog(
                    this,
                    storage = true,
                    requestPermission = { shouldOpenSettings ->
                        // Opens this app's system settings page
                        if (shouldOpenSettings) {
                            val intent = Intent().apply {
                                action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
                                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                                // Builds a URI of the form "package:<packageName>", which the
                                // details-settings action needs to pick this app.
                                data = Uri.fromParts("package", this@NewPdfActivity.packageName, null)
                            }
                            startActivity(intent)
                        }
                    }
                )
            }
        }

        // Registered after the permission request; its callback does nothing, so it only runs
        // between enable here and disable in onDestroy.
        setupOrientationListener()

        // Applies the same view visibility, isPortrait value and fullscreen call as
        // onConfigurationChanged, for whichever orientation the activity starts in.
        if(this.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.e("check_orientation", "Open PORTRAIT")
            findViewById<ConstraintLayout>(ViewIds.topBar)?.visibility = View.VISIBLE
            findViewById<View>(ViewIds.topBarDivider)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.leftPanel)?.visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.rightPanel)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.portraitButton)?.visibility = View.GONE
            findViewById<ImageView>(ViewIds.landscapeBackButton)?.visibility = View.GONE
            isPortrait = true
            setFullscreen(true)
        }else {
            findViewById<ConstraintLayout>(ViewIds.topBar)?.visibility = View.GONE
            findViewById<View>(ViewIds.topBarDivider)?.visibility = View.GONE
            findViewById<LinearLayout>(ViewIds.leftPanel)?.visibility = View.VISIBLE
            findViewById<LinearLayout>(ViewIds.rightPanel)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.portraitButton)?.visibility = View.VISIBLE
            findViewById<ImageView>(ViewIds.landscapeBackButton)?.visibility = View.VISIBLE
            setFullscreen(false)
            isPortrait = false
            Log.e("check_orientation", "Open LANDSCAPE")
        }


    }

    override fun onPageChanged(page: Int, pageCount: Int) {
        // Logs only the total page count, not the current page.
        Log.e("check_pdf", "onPageChanged $pageCount")
    }

    override fun onDestroy() {
        // The sensor listener is disabled before super.onDestroy so that it stops delivering
        // events once the activity is gone.
        rotationListener?.disable()
        rotationListener = null
        super.onDestroy()
    }
}
