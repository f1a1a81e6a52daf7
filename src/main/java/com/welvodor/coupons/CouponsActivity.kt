/*
 * Shows a list of coupons fetched from the server and returns the one the user gets accepted to
 * the calling screen. onCreate reads the cart figures and plan id from the intent into the adapter
 * and this activity, then requests the public coupon list. onItemsLoaded sorts the list and hands
 * it to the adapter. A tap on a row, or the apply button with a typed code, goes through
 * sendApplyCoupon, and onResultReceived either finishes with RESULT_OK or shows the server's
 * message. selectedPosition links the two steps: it must be set before each request, because the
 * response handler reads it to decide where the code came from.
 */
package com.welvodor.coupons

import app.coupons.CouponAdapter
import android.annotation.SuppressLint
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.ArrayMap
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.api2.RestApi
import app.ui.binding.CouponExpiryLayoutBinding
import callbacks3.JsonResultListener as ResultCallback
import app.presenter4.CouponPresenter
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import app.ids.ViewIds
import org.json.JSONObject
import java.util.LinkedHashMap

class CouponsActivity : AppCompatActivity(), ResultCallback {
    private var presenter: CouponPresenter? = null
    private var couponList: List<JSONObject>? = null
    var adapter: CouponAdapter? = null
        private set
    /**
     * Keyed by coupon_code exactly as received and rebuilt in sortCoupons; it stays null until the
     * first list arrives.
     */
    private var couponMap: ArrayMap<String, JSONObject>? = null
    /**
     * Copied from the bag_total extra; compared against each coupon's min_cart_value and always
     * sent as bag_total.
     */
    private var bagTotal = 0
    lateinit var couponExpiryDialog: BottomSheetDialog
    lateinit var couponBinding: CouponExpiryLayoutBinding
    /**
     * Filled lazily by findCachedView, one entry per id that resolved to a view.
     */
    private val viewCache = LinkedHashMap<Int, View>()
    /**
     * -1 means the code came from the text input; any other value is an index into couponList
     * after sorting.
     */
    var selectedPosition=-1
    var planId=""
        private set
    private var bannerStatus="";

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_coupons)
        // The token and id come from preferences, and this activity receives the presenter's
        // results.
        presenter = CouponPresenter(
            RestApi.create(
                PrefsHelper.getInstance().getString(this, "api_tokenn"),
                PrefsHelper.getInstance().getString(this, "id")
            ), this
        )

        (findCachedView(ViewIds.couponRecycler) as RecyclerView?)?.layoutManager = LinearLayoutManager(this)
        // Created before the intent is parsed, because the parsed values are stored on the
        // adapter.
        adapter = CouponAdapter(this, mutableListOf())


        // A missing extra throws through !!, and a non-numeric one through toInt. The catch shows
        // a toast and returns, so the recycler gets no adapter and no coupons are fetched, though
        // the activity stays open.
        try {
            val i = intent
            if (i.hasExtra("applied_coupon")
            ) {
                adapter!!.appliedCode = i.getStringExtra("applied_coupon")!!
            }
            adapter!!.cartValue = i.getStringExtra("bag_total")!!.toInt()
            bagTotal=adapter!!.cartValue

            // Kept as savedAmount; this is what sendApplyCoupon later sends as cart_value.
            adapter!!.savedAmount = i.getStringExtra("cart_value")!!.toInt()

            Log.e("coupon","bagTotal: $bagTotal cart_value: "+adapter!!.savedAmount)

            planId=i.getStringExtra("plan_id")!!

        } catch (e: Exception) {
            Toast.makeText(
                applicationContext,
                "Send cart_value,bag_total and plan_id in intent",
                Toast.LENGTH_LONG
            ).show()
            return
        }

        (findCachedView(ViewIds.couponRecycler) as RecyclerView?)?.adapter = adapter
        findCachedView(ViewIds.backButton)?.setOnClickListener { view: View -> this.onBackClicked(view) }

        // The JSON passed in must carry "position" and "coupon_code". The position is stored
        // before the request so that onResultReceived can find the tapped coupon.
        adapter?.itemClickListener = (object : ValueCallback<JSONObject?> {
            override fun accept(t: JSONObject?) {
                selectedPosition=t!!.getInt("position")
                sendApplyCoupon(planId, adapter?.savedAmount.toString(),  t!!.getString("coupon_code"))
            }
        })


        findCachedView(ViewIds.applyButton)?.let {
            it.setOnClickListener { view: View -> this.onApplyClicked(view)
            }
        }

        // Read once here; onItemsLoaded uses it to decide whether the list is shown.
        bannerStatus = PrefsHelper.getInstance().getString(this, "banner_showed")
        Log.e("banner","Banner status: $bannerStatus")

        fetchPublicCoupons()
    }

    /**
     * Only cartValue comes from the caller; bag_total is always the activity field.
     */
    private fun sendApplyCoupon(planId: String, cartValue: String, couponCode: String) {
            val m= ArrayMap<String,String>()
        m["user_id"]=PrefsHelper.getInstance().getString(this,"id")
        m["plan_id"]=planId
        m["cart_value"]=cartValue
        m["bag_total"]=bagTotal.toString()
        m["coupon_code"]=couponCode

        Log.e("coupon","apply coupon: $m")
        presenter?.loadObject("apply_new_coupon",m)
    }

    private fun fetchPublicCoupons() {
        val m= ArrayMap<String,String>()
        m["user_id"]=PrefsHelper.getInstance().getString(this,"id")

        presenter?.loadArray("get_public_coupon_list",m)
    }

    /**
     * Never returns null. With no list loaded the result is "coupon_not_found". A known code
     * passes if bagTotal is at least its min_cart_value; for example, a min of "500" with bagTotal
     * 450 gives "less_min_cart_value". An unknown code returns "valid_coupon", so the server
     * decides. The lookup uppercases the input, so only keys stored in uppercase can match.
     */
    private fun validateCoupon(couponCode: String): String? {
        if (couponMap==null){
            return "coupon_not_found"
        }
        return if (couponMap!![couponCode.uppercase()]!=null) {
            val min_value=couponMap!![couponCode.uppercase()]!!.getString("min_cart_value")
            if (bagTotal>=min_value.toInt()){
                "valid_coupon"
            }else{
                "less_min_cart_value"
            }
        } else {
            "valid_coupon"
        }
    }


    private fun onBackClicked(view: View) {
        finish()
    }


        private fun onApplyClicked(view: View) {
        // The cast assumes the view exists. On the apply path selectedPosition is reset to -1, so
        // the result handler reads the code back from this input.
        val code=(findCachedView(ViewIds.couponCodeInput) as EditText).text.toString()
        if (code.isEmpty()) {
            Toast.makeText(this, "Please enter a valid code", Toast.LENGTH_SHORT).show()
        } else if (validateCoupon(code) == "less_min_cart_value") {
            Toast.makeText(this, "Cart value is not sufficient", Toast.LENGTH_SHORT).show()
        } else if (validateCoupon(code) == "coupon_not_found") {
            Toast.makeText(this, "Coupon is not available", Toast.LENGTH_SHORT).show()
        } else {
            findCachedView(ViewIds.applyProgress)?.visibility=View.VISIBLE
            selectedPosition=-1
            sendApplyCoupon(planId, adapter?.savedAmount.toString(),  code)
        }
    }

    /**
     * Splits couponList into coupons the current bagTotal reaches and those it does not, then
     * sorts each group with sortJsonList on discount_value. The reachable group comes first. With
     * bagTotal 1000, a coupon with min 500 lands in the first group and one with min 1500 in the
     * second.
     */
    private fun sortCoupons() {
        val okCoupons: MutableList<JSONObject> = java.util.ArrayList()
        val wrongCoupons: MutableList<JSONObject> = java.util.ArrayList()
        // The map is reused once it exists and is cleared, so codes from an earlier list do not
        // linger.
        val map =couponMap ?: ArrayMap<String, JSONObject>().also { couponMap = it }
        map.clear()
        couponList!!.indices.forEach {
            val coupon=couponList!![it]
            map[coupon.getString("coupon_code")] = coupon
            Log.e("coupon","adding coupon "+map[coupon.getString("coupon_code")])

            val min_value=couponList!![it].getString("min_cart_value")

            if (min_value.toInt()>bagTotal) {
                wrongCoupons.add(couponList!![it])
            }else{
                okCoupons.add(couponList!![it])
            }
        }

        // The casts hold because both lists are built as java.util.ArrayList above.
        val sortedWrong=AppController.getInstance().sortJsonList(okCoupons as java.util.ArrayList<JSONObject>, "discount_value")
        sortedWrong.addAll(AppController.getInstance().sortJsonList(wrongCoupons as java.util.ArrayList<JSONObject>, "discount_value"))

        couponList=sortedWrong
    }

    /**
     * Builds a new dialog on every call and reassigns both lateinit fields. onDialogCloseClicked
     * relies on this having run first.
     */
    private fun showExpiryDialog(message: String) {
        couponExpiryDialog = BottomSheetDialog(this)
        couponExpiryDialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        couponExpiryDialog.window!!.setGravity(Gravity.BOTTOM)
        couponExpiryDialog.setCanceledOnTouchOutside(true)

        couponBinding=CouponExpiryLayoutBinding.inflate(LayoutInflater.from(this))

        couponExpiryDialog.setContentView( couponBinding.root)

        couponExpiryDialog.window!!
            .setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)

        couponExpiryDialog.setOnShowListener(BottomSheetShowListener())

        couponBinding.title.setText(message)
        couponBinding.ok.setOnClickListener { view: View? -> onDialogCloseClicked(view!!) }
        couponExpiryDialog.show()
    }

    private fun onDialogCloseClicked(v: View) {
        couponExpiryDialog.dismiss()
    }

    /**
     * When the sheet appears, finds the material bottom-sheet container, makes its background
     * transparent, expands it and sets the peek height to its measured height. It then asks the
     * coordinator's parent to lay out again.
     */
    class BottomSheetShowListener : DialogInterface.OnShowListener {
        override fun onShow(di: DialogInterface) {
            val dialog = di as BottomSheetDialog
            val bottomSheetInternal = dialog.findViewById<View>(R.id.design_bottom_sheet) as FrameLayout?
            val parent = (bottomSheetInternal!!.parent as CoordinatorLayout)
            val bottomSheetBehavior: BottomSheetBehavior<*> = BottomSheetBehavior.from(bottomSheetInternal)
            bottomSheetInternal.setBackgroundResource(R.color.transparent)
            bottomSheetBehavior.state = BottomSheetBehavior.STATE_EXPANDED
            bottomSheetBehavior.peekHeight = bottomSheetInternal.height
            parent.parent.requestLayout()
        }
    }

    /**
     * The progress indicator is hidden first, whatever the outcome. Status is compared with "true"
     * ignoring case.
     */
    override fun onResultReceived(response: JSONObject) {
        findCachedView(ViewIds.applyProgress)?.visibility=View.GONE


        Log.e("coupon","onCouponApplied: $response")
        if (response.getString("status").equals("true",true)){
            val i= Intent()
            if (selectedPosition==-1){
                i.putExtra("coupon_code",(findCachedView(ViewIds.couponCodeInput) as EditText).text.toString())

            }else{
                // selectedPosition indexes couponList, which is the same sorted list given to the
                // adapter in onItemsLoaded. Tapped coupons also return their min_cart_value as
                // min_value.
                i.putExtra("coupon_code",couponList!![selectedPosition].getString("coupon_code"))
                i.putExtra("min_value",couponList!![selectedPosition].getString("min_cart_value"))
            }
            setResult(RESULT_OK,i)
            finish()
        }else{
            // A typed code reports its failure in a dialog. A tapped coupon instead gets an
            // "error" field written into its JSON, and only that row is refreshed.
            if (selectedPosition==-1){
                showExpiryDialog(response.getString("message"))
            }else{
                couponList!![selectedPosition].put("error",response.getString("message"))
                adapter?.notifyItemChanged(selectedPosition)
            }
        }
    }

    /**
     * An empty result shows the no-coupons text. Otherwise the banner status picks the visibility:
     * "banner_hidden" hides the list and shows the no-coupons text even though coupons arrived,
     * and any other value shows the list. Sorting happens before the adapter receives the list, so
     * row positions match the sorted order.
     */
    @SuppressLint("NotifyDataSetChanged")
    override fun onItemsLoaded(result: List<JSONObject>) {
        couponList = result
        if (couponList!!.isEmpty()){
            findCachedView(ViewIds.noCouponsText)?.visibility=View.VISIBLE
            findCachedView(ViewIds.listProgress)?.visibility=View.GONE

        }else{//sorting and checking banner status
            if (bannerStatus.equals("banner_showing")){
                findCachedView(ViewIds.noCouponsText)?.visibility=View.GONE
                findCachedView(ViewIds.couponRecycler)?.visibility=View.VISIBLE
            }else if (bannerStatus.equals("banner_hidden")){
                findCachedView(ViewIds.listProgress)?.visibility=View.GONE
                findCachedView(ViewIds.noCouponsText)?.visibility=View.VISIBLE
                findCachedView(ViewIds.couponRecycler)?.visibility=View.GONE
            }else{
                findCachedView(ViewIds.noCouponsText)?.visibility=View.GONE
                findCachedView(ViewIds.couponRecycler)?.visibility=View.VISIBLE
            }

            sortCoupons()
            adapter?.coupons = couponList!!
            adapter?.notifyDataSetChanged()

            findCachedView(ViewIds.listProgress)?.visibility=View.GONE
        }

    }

    // Looks up a view by id, caching found views.
    fun findCachedView(i: Int): View? {
        // Only views that were found are cached, so an id with no view is looked up again on each
        // call.
        var view = viewCache.get(i)
        if (view == null) {
            view = findViewById(i)
            if (view != null) {
                viewCache.put(i, view)
            }
        }
        return view
    }

}
