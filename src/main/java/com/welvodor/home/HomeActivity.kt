/*
 * Enriches news items with link previews fetched off the main thread, caches the enriched items in
 * preferences and hands the list to the presenter. Nested helper classes act as callbacks for
 * bottom sheet dialogs, permission results, a device token task, an image save stream and a
 * benefit amount picker. The nested classes keep no state of their own beyond what callers pass
 * in. Shared values such as the chosen amount or the last saved image travel through Ref.ObjectRef
 * holders, so the caller sees each write.
 */
package com.welvodor.home

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import android.util.Log
import android.widget.FrameLayout
import android.widget.TextView
import android.widget.Toast
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.lifecycle.lifecycleScope
import app.dummy.DummyModel
import adapters.BenefitAdapter
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.Lazy
import kotlin.jvm.internal.Ref
import org.json.JSONArray
import org.json.JSONObject
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription

class HomeActivity : MainActivity(), HomeView {

  /**
   * Fetches the link preview of each news item, caches the items that have
   * a title and an image and passes the list on to the presenter.
   *
   * @param jsonObject news items to update
   */
  fun onNewsUpdatesLoaded(jsonObject: List<JSONObject>) {
    // Previews are fetched one item at a time: each withContext call suspends the loop until its
    // IO fetch returns, so items keep their input order and the main thread is not blocked.
    lifecycleScope.launch {
      val list = JSONArray()
      jsonObject.forEach { news ->
        val data: JSONObject = withContext(Dispatchers.IO) {
          AppController.instance.fetchLinkPreview(news.getString("link"))
        }
        // Only items whose preview has no error and has both a title and an image are cached;
        // their image and title are overwritten in place on the input object.
        if (!data.has("error")) {
          if (data.has("title") && data.has("image")) {
            news.put("image", data.getString("image"))
            news.put("title", data.getString("title"))
            list.put(news)
          }
        }
      }
      // The cache holds only qualifying items; if none qualify, the stored string is an empty JSON
      // array, "[]".
      PrefsHelper.getInstance().putString(
        applicationContext,
        "update_list",
        list.toString()
      )
      // The presenter gets the full input list, so items without a usable preview are passed on
      // with their original fields.
      presenter?.updateNewsList(jsonObject)
    }
  }
  /**
   * Follows the same flow as onNewsUpdatesLoaded, but caches under its own key and hands the list
   * to the presenter's Melvano updates handler.
   */
  fun onMelvanoNewsUpdated(jsonObject: List<JSONObject>) {
    lifecycleScope.launch {
      val list = JSONArray()
      jsonObject.forEach { news ->
        val data: JSONObject = withContext(Dispatchers.IO) {
          AppController.instance.fetchLinkPreview(news.getString("link"))
        }
        if (!data.has("error")) {
          if (data.has("image") && data.has("title")) {
            news.put("image", data.getString("image"))
            news.put("title", data.getString("title"))
            list.put(news)
          }
        }

      }
      PrefsHelper.getInstance().putString(
        applicationContext,
        "melvano_update_list",
        list.toString()
      )
      presenter?.updateMelvanoUpdates(jsonObject)
    }
  }
 /**
  * When the dialog is shown, forces its sheet fully open with a transparent background.
  */
 class  BottomSheetShowListener :DialogInterface.OnShowListener{
   override fun onShow(dialog: DialogInterface) {
     val d = dialog as BottomSheetDialog
     val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
      // The double-bang throws if the dialog's layout has no design_bottom_sheet view.
      val parent = bottomSheet!!.parent as CoordinatorLayout
     val behaviour = BottomSheetBehavior.from(bottomSheet)
     bottomSheet.setBackgroundResource(R.color.transparent)
     behaviour.state = BottomSheetBehavior.STATE_EXPANDED
     // Peek height equals the sheet's measured height, so a collapsed sheet still shows at full
     // height.
     behaviour.peekHeight = bottomSheet.height
     // Asks the coordinator's parent to lay out again so the new state and peek height take
     // effect.
     parent.parent.requestLayout()
   }

 }
  /**
   * Permission-result callback: a true result opens this app's details page in system settings;
   * false does nothing.
   */
  class AppSettingsRedirect(private val activity: HomeActivity):(Boolean) ->Unit{
    override fun invoke(isGranted: Boolean) {
        if (isGranted) {
          val intent = Intent()
          intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          val uri = Uri.fromParts("package", activity.packageName, null)
          intent.data = uri
          activity.startActivity(intent)
        }
    }

  }
  /**
   * On success, hands the token string to AppController; on failure it only logs, so no token
   * update happens.
   */
  class  TokenTaskListener :OnCompleteListener<String>{
    override fun onComplete(task: Task<String>) {
      if (task.isSuccessful) {
        AppController.instance.updateDeviceToken(task.result)
      } else {
        Log.e("home", "token operation failed")
      }
    }

  }


 /**
  * Applies the same full-height, transparent sheet setup as BottomSheetShowListener.
  */
 class BottomSheetFullHeightListener:DialogInterface.OnShowListener{
   override fun onShow(dialog: DialogInterface) {
     val d = dialog as BottomSheetDialog
     val bottomSheet = d.findViewById<FrameLayout>(R.id.design_bottom_sheet)
     val parent = bottomSheet!!.parent as CoordinatorLayout
     val behaviour = BottomSheetBehavior.from(bottomSheet)
     bottomSheet.setBackgroundResource(R.color.transparent)
     behaviour.state = BottomSheetBehavior.STATE_EXPANDED
     behaviour.peekHeight = bottomSheet.height
     parent.parent.requestLayout()
   }
 }
 /**
  * Writes each emitted Uri into the shared holder so the caller can read the last saved image.
  */
 class ImageSaveCallback(private val lastImage: Ref.ObjectRef<Uri?>,
                         private val activity: HomeActivity):
   Subscriber<Uri> {
   override fun onSubscribe(s: Subscription?) {
     // Requests unbounded demand, so every emitted Uri is delivered without further requests.
     s?.request(Long.MAX_VALUE)
   }

   override fun onNext(t: Uri?) {
     lastImage.element = t
     // A null Uri is treated as a save blocked by missing permissions.
     if (lastImage.element == null) {
       Toast.makeText(
         activity,
         "Make sure you have required permissions",
         Toast.LENGTH_SHORT
       ).show()
     } else {
       activity.loadingDialog?.dismiss()
       Toast.makeText(activity, "Image saved", Toast.LENGTH_SHORT).show()
     }
   }

   override fun onError(t: Throwable?) {
     activity.loadingDialog?.dismiss()
     Log.e("home", "image save failed", t)
     Toast.makeText(activity, "Image could not be saved", Toast.LENGTH_SHORT).show()
   }

   override fun onComplete() {

   }

 }
  /**
   * Works like AppSettingsRedirect: opens the app details settings only when invoked with true.
   */
  class PermissionSettingsRedirect(private val activity: HomeActivity):(Boolean) ->Unit{
    override fun invoke(isGranted: Boolean) {
        if (isGranted) {
          val intent = Intent()
          intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
          val uri = Uri.fromParts("package", activity.packageName, null)
          intent.data = uri
          activity.startActivity(intent)
        }
    }

  }

 class AmountSelectionListener( private val amountTextView :TextView?,private val
                                amount:Ref.ObjectRef<String>,
                                private val adapter : Lazy<BenefitAdapter>):BenefitAdapter.BenefitClickListener{
   override fun onClick(dummyModel: DummyModel, position: Int) {
     amountTextView?.text = dummyModel.text
     // Maps the four known labels to two-decimal strings, e.g. "500" becomes "500.00"; any other
     // label leaves amount unchanged while the text view still shows that label.
     when (dummyModel.text) {
       "50" -> {
         amount.element = "50.00"
       }
       "100" -> {
         amount.element = "100.00"
       }
       "500" -> {
         amount.element = "500.00"
       }
       "1000" -> {
         amount.element = "1000.00"
       }
     }
     // Marks only the clicked position as selected; the first access to adapter.value creates the
     // adapter.
     for (i in 0 until adapter.value.benefits.size) {
       (adapter.value.benefits[i] as
         DummyModel).isSelected = position == i
     }
     adapter.value.notifyDataSetChanged()
   }

 }
  /**
   * Builds a new BenefitAdapter on every call.
   */
  object OptionsProvider :()-> BenefitAdapter{
    override fun invoke(): BenefitAdapter {
      return BenefitAdapter()
    }
  }
}
