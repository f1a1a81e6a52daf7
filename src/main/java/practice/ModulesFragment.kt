/*
 * Shows a chapter's modules as a timeline and offers a start or finish button for the selected
 * module. The host sets the module list, the selected module and the mode flags through the public
 * setters, and these must be set before the view is created, because onViewCreated calls
 * refreshModules at once. refreshModules labels the main button, builds the status header and the
 * full-list adapter, then calls bindModulePreview. With more than four modules, bindModulePreview
 * shows a four-slot preview and hides the list; otherwise it shows the full list. Button taps go
 * back to the host through the two ValueCallback listeners and through calls into JourneyActivity
 * or CompletedJourneyActivity.
 */
package practice

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.model.Module
import app.modules.TimelineAdapter
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.completedjourney.CompletedJourneyActivity
import com.welvodor.journey.JourneyActivity
import com.welvodor.utils.ValueCallback

class ModulesFragment : Fragment(){
    /**
     * Receives the selected module's mileStoneId when the skip_assignment row is tapped; null
     * means the tap is ignored.
     */
    private var onStartClickListener:ValueCallback<String>? = null
    /**
     * Receives the main button's current label ("Start Assignment", "Start Topic" or "Finish"), so
     * the host can tell which action was chosen.
     */
    private var onFinishClickListener:ValueCallback<String>? = null

    private var showAnimation:Boolean = false
    private var finishMode:Boolean = false
    private var currentModule:Module? = null
    /**
     * Either the four modules in the preview slots, or null when the full list is shown instead;
     * bindModulePreview sets it on every refresh.
     */
    private var visibleModules:List<Module>? = null
    /**
     * Rebuilt on every refreshModules call, and notified again by onToggleViewAll when the list is
     * shown or hidden.
     */
    private var moduleAdapter:TimelineAdapter?= null
    /**
     * Must be non-null and non-empty by the time refreshModules runs, since several reads there
     * use !! and index the last element.
     */
    private var modules:List<Module>? = null
    /**
     * When false, and the selected module is number 1, the header shows the module count instead
     * of the module name.
     */
    private var firstTime:Boolean = false
    private var isActive:Boolean = true

    companion object {

        fun newInstance(): ModulesFragment {
            return ModulesFragment()
        }

    }

    // The preview shows the first three modules and the second-to-last one; with four or fewer modules the full list is shown instead.
    private fun bindModulePreview() {

        // Nullable because setting it to null is how the four-or-fewer case tells the code below
        // to show the full list.
        var previewModules:ArrayList<Module>? = ArrayList()
        val mods = modules!!
        val padding = AppController.instance.dpToPx(5f).toInt()

        // Worked example with six modules: indices 0, 1 and 2 are taken by the loop, then index 4
        // (size minus 2), giving four slots.
        if(mods.size > 4) {
            mods.indices.forEach {
                if(it < 3) {
                    // A list entry whose mileStoneId matches the selected module is replaced by
                    // the currentModule instance, so that slot shows the selected module's own
                    // name and status. If currentModule is null, only entries whose mileStoneId is
                    // null would match.
                    if (mods[it].mileStoneId == currentModule?.mileStoneId) {
                        previewModules!!.add(currentModule as Module)
                    } else
                        previewModules!!.add(mods[it])
                }
            }
            if(mods[mods.size - 2].mileStoneId == currentModule?.mileStoneId){
                previewModules!!.add(currentModule as Module)
            }
            else
                previewModules!!.add(mods[mods.size - 2])
        }
        else
            previewModules = null
        // Written before the view work, so a tap handler that reads visibleModules later sees the
        // same four entries that are drawn.
        this.visibleModules =previewModules

        if(visibleModules != null) {
            requireView().findViewById<View>(R.id.line)?.visibility =View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_view_all)?.visibility =View.VISIBLE
            // onToggleViewAll compares against this exact text, so the first tap after a refresh
            // expands the list.
            requireView().findViewById<Button>(R.id.btn_view_all)?.text = "View all"

            // Only the four-slot preview is visible until View all is tapped.
            requireView().findViewById<RecyclerView>(R.id.recycler_modules)?.visibility =View.GONE

            // Tapping either side of the preview acts exactly like tapping the View all button.
            requireView().findViewById<LinearLayout>(R.id.left_layout)?.setOnClickListener {
                onPreviewLeftClick(it)
            }
            requireView().findViewById<LinearLayout>(R.id.right_layout)?.setOnClickListener {
                onPreviewRightClick(it)
            }

            // The four slots are filled by index, which works because the branch above always adds
            // exactly four modules when it runs.
            requireView().findViewById<TextView>(R.id.module_1_name)?.text =visibleModules!![0].moduleName
            requireView().findViewById<TextView>(R.id.module_2_name)?.text=visibleModules!![1].moduleName
            requireView().findViewById<TextView>(R.id.module_3_name)?.text=visibleModules!![2].moduleName
            requireView().findViewById<TextView>(R.id.module_4_name)?.text=visibleModules!![3].moduleName


            // Each slot is coloured by its module's status: COMPLETED uses the radio_button_green
            // image, STARTED uses radio_button_blue, and NOT_STARTED shows the lock drawn on a
            // radio_button_grey background with extra padding. Any other status string leaves that
            // slot as it was.
            when(visibleModules!![0].status) {
                "COMPLETED" -> {
                    requireView().findViewById<ImageView>(R.id.left_line)?.setBackgroundResource(R.color.new_green)
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.visibility =View.VISIBLE
                    requireView().findViewById<TextView>(R.id.module_1_name)?.setTextColor(Color.parseColor("#5AD8A3"))
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setPadding(0, 0, 0, 0)
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setImageResource(R.drawable.radio_button_green)
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setBackgroundResource(R.color.transparent)

                }
                "STARTED" -> {
                    requireView().findViewById<ImageView>(R.id.left_line)?.setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<TextView>(R.id.module_1_name)?.setTextColor(Color.parseColor("#198afe"))
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setPadding(0, 0, 0, 0)
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setImageResource(R.drawable.radio_button_blue)
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setBackgroundResource(R.color.transparent)
                }

                "NOT_STARTED" -> {
                    // Only the first slot's NOT_STARTED case also recolours right_line; the first
                    // slot's other cases touch left_line alone.
                    requireView().findViewById<ImageView>(R.id.right_line)?.setBackgroundResource(R.color.lightGrey)
                    requireView().findViewById<ImageView>(R.id.left_line)?.setBackgroundResource(R.color.lightGrey)
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.visibility =View.VISIBLE
                    // The padding shrinks the lock icon inside its grey circle, and the other two
                    // cases reset it to zero so a reused view does not keep the inset.
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setPadding(padding, padding, padding, padding)
                    requireView().findViewById<TextView>(R.id.module_1_name)?.setTextColor(Color.parseColor("#666666"))
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setImageResource(R.drawable.lock)
                    requireView().findViewById<ImageView>(R.id.pic_1_green)?.setBackgroundResource(R.drawable.radio_button_grey)
                }
            }



            // The second to fourth slots set both their left and right connector lines, unlike the
            // first slot.
            when(visibleModules!![1].status) {
                "COMPLETED" -> {
                    requireView().findViewById<ImageView>(R.id.right_line1)?.setBackgroundResource(R.color.new_green)
                    requireView().findViewById<ImageView>(R.id.left_line1)?.setBackgroundResource(R.color.new_green)
                    requireView().findViewById<ImageView>(R.id.pic_2)?.visibility =View.VISIBLE
                    requireView().findViewById<TextView>(R.id.module_2_name)?.setTextColor(Color.parseColor("#5AD8A3"))
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setPadding(0,0,0,0)
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setImageResource(R.drawable.radio_button_green)
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setBackgroundResource(R.color.transparent)

                }
                "STARTED" ->{
                    requireView().findViewById<ImageView>(R.id.right_line1)?.setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<ImageView>(R.id.left_line1)?.setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<TextView>(R.id.module_2_name)?.setTextColor(Color.parseColor("#198afe"))
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setPadding(0,0,0,0)
                    requireView().findViewById<ImageView>(R.id.pic_2)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setImageResource(R.drawable.radio_button_blue)
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setBackgroundResource(R.color.transparent)
                }

                "NOT_STARTED" ->{
                    requireView().findViewById<TextView>(R.id.module_2_name)?.setTextColor(Color.parseColor("#666666"))
                    requireView().findViewById<ImageView>(R.id.right_line1)?.setBackgroundResource(R.color.lightGrey)
                    requireView().findViewById<ImageView>(R.id.left_line1)?.setBackgroundResource(R.color.lightGrey)
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setPadding(padding, padding, padding, padding)
                    requireView().findViewById<ImageView>(R.id.pic_2)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setBackgroundResource(R.drawable.radio_button_grey)
                    requireView().findViewById<ImageView>(R.id.pic_2)?.setImageResource(R.drawable.lock)
                }
            }



            when(visibleModules!![2].status){
                "COMPLETED" ->{
                    requireView().findViewById<ImageView>(R.id.right_line2)?.setBackgroundResource(R.color.new_green)
                    requireView().findViewById<ImageView>(R.id.left_line2)?.setBackgroundResource(R.color.new_green)
                    requireView().findViewById<TextView>(R.id.module_3_name)?.setTextColor(Color.parseColor("#5AD8A3"))
                    requireView().findViewById<ImageView>(R.id.pic_3)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setPadding(0,0,0,0)
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setImageResource(R.drawable.radio_button_green)
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setBackgroundResource(R.color.transparent)


                }

                "STARTED" ->{
                    requireView().findViewById<ImageView>(R.id.right_line2)?.setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<ImageView>(R.id.left_line2)?.setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<TextView>(R.id.module_3_name)?.setTextColor(Color.parseColor("#198afe"))
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setPadding(0,0,0,0)
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setImageResource(R.drawable.radio_button_blue)
                    requireView().findViewById<ImageView>(R.id.pic_3)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setBackgroundResource(R.color.transparent)

                }
                "NOT_STARTED" ->{
                    requireView().findViewById<TextView>(R.id.module_3_name)?.setTextColor(Color.parseColor("#666666"))
                    requireView().findViewById<ImageView>(R.id.right_line2)?.setBackgroundResource(R.color.lightGrey)
                    requireView().findViewById<ImageView>(R.id.left_line2)?.setBackgroundResource(R.color.lightGrey)
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setPadding(padding,padding,padding,padding)
                    requireView().findViewById<ImageView>(R.id.pic_3)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setImageResource(R.drawable.lock)
                    requireView().findViewById<ImageView>(R.id.pic_3)?.setBackgroundResource(R.drawable.radio_button_grey)
                }
            }


            when (visibleModules!![3].status) {
                "COMPLETED" -> {
                    requireView().findViewById<ImageView>(R.id.right_line3)?.setBackgroundResource(R.color.new_green)
                    requireView().findViewById<ImageView>(R.id.left_line3)?.setBackgroundResource(R.color.new_green)
                    requireView().findViewById<TextView>(R.id.module_4_name)?.setTextColor(Color.parseColor("#5AD8A3"))
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setPadding(0,0,0,0)
                    requireView().findViewById<ImageView>(R.id.pic_4)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setImageResource(R.drawable.radio_button_green)
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setBackgroundResource(R.color.transparent)

                }

                "STARTED" -> {
                    requireView().findViewById<ImageView>(R.id.right_line3)?.setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<ImageView>(R.id.left_line3)?.setBackgroundResource(R.color.colorPrimary)
                    requireView().findViewById<TextView>(R.id.module_4_name)?.setTextColor(Color.parseColor("#198afe"))
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setPadding(0,0,0,0)
                    requireView().findViewById<ImageView>(R.id.pic_4)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setImageResource(R.drawable.radio_button_blue)
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setBackgroundResource(R.color.transparent)

                }
                "NOT_STARTED" ->{
                    requireView().findViewById<TextView>(R.id.module_4_name)?.setTextColor(Color.parseColor("#666666"))
                    requireView().findViewById<ImageView>(R.id.right_line3)?.setBackgroundResource(R.color.lightGrey)
                    requireView().findViewById<ImageView>(R.id.left_line3)?.setBackgroundResource(R.color.lightGrey)
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setPadding(padding,padding,padding,padding)
                    requireView().findViewById<ImageView>(R.id.pic_4)?.visibility =View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setImageResource(R.drawable.lock)
                    requireView().findViewById<ImageView>(R.id.pic_4)?.setBackgroundResource(R.drawable.radio_button_grey)
                }
            }
        }
        else{
            // Full-list mode: the list is shown directly and the connector line and toggle button
            // are taken away.
            requireView().findViewById<View>(R.id.line)?.visibility =View.GONE
            requireView().findViewById<Button>(R.id.btn_view_all)?.visibility =View.INVISIBLE
            requireView().findViewById<RecyclerView>(R.id.recycler_modules)?.visibility =View.VISIBLE
        }


    }

    private fun onPreviewLeftClick(view: View) {
        // Tapping the preview runs the View all button's own click listener, so both go through
        // onToggleViewAll.
        requireView().findViewById<Button>(R.id.btn_view_all)?.performClick()
    }
    private fun onPreviewRightClick(view: View){
        requireView().findViewById<Button>(R.id.btn_view_all)?.performClick()
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun refreshModules(){
        Log.e("check_assignment_fra","ModulesFragment")
        // Without a selected module nothing below can be drawn, so the user is asked to go back
        // and the view is left as inflated.
        if(currentModule == null){
            Toast.makeText(activity,"Please go back and try again",Toast.LENGTH_LONG).show()
            return
        }

        // Needs button_library inside a RelativeLayout. If the view or the button is missing, the
        // null cannot be cast to the non-null type and the cast throws.
        var params:RelativeLayout.LayoutParams = view?.findViewById<Button>(R.id.button_library)?.layoutParams as RelativeLayout.LayoutParams

        val moduleName = currentModule?.moduleName!!
        // The match ignores case, so for example "Final assignment" also counts. Assignments show
        // the skip row and the main button is placed above it; otherwise the button sits at the
        // parent's bottom.
        if(moduleName.contains("Assignment",true)){
            requireView().findViewById<LinearLayout>(R.id.skip_assignment)?.visibility =View.VISIBLE
            requireView().findViewById<Button>(R.id.button_library)?.text ="Start Assignment"
            params.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.addRule(RelativeLayout.ABOVE, R.id.skip_assignment)
        }
        else{
            requireView().findViewById<Button>(R.id.button_library)?.text ="Start Topic"
            requireView().findViewById<LinearLayout>(R.id.skip_assignment)?.visibility =View.GONE
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            params.removeRule(RelativeLayout.ABOVE)
        }

        // The rules were changed on the existing params object, so reassigning them and requesting
        // a layout makes the new placement take effect.
        requireView().findViewById<Button>(R.id.button_library)?.layoutParams = params
        requireView().findViewById<Button>(R.id.button_library)?.requestLayout()


        requireView().findViewById<LinearLayout>(R.id.skip_assignment)?.setOnClickListener { view ->
            onStartClick(view)
        }


        // moduleNum must contain a space-separated second token, for example "Module 1". Without a
        // space, split(" ")[1] throws IndexOutOfBoundsException.
        val moduleNum = currentModule?.moduleNum!!

        val message: String
        // Example: moduleNum "Module 1", firstTime false and eight modules gives "We have created
        // <b>7 Modules</b> for you in this chapter". Any other case gives, for example, "Let's
        // start <b>Module 3: Basics</b>".
        if(moduleNum.split(" ")[1] == "1" && !firstTime){
            message = "We have created <b>" + (modules!!.size-1)  +" Modules</b> for you in this chapter"
        }
        else
            message = "Let's start <b>" + currentModule?.moduleNum +": " + currentModule?.moduleName+"</b>"

        val sdk: Int = Build.VERSION.SDK_INT
        // From API level N on, fromHtml takes a mode flag; older levels only have the one-argument
        // form. Both render the <b> tags as bold.
        if (sdk >= Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.selected_topic_name)?.text=Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY)
        } else if (sdk < Build.VERSION_CODES.N) {
            requireView().findViewById<TextView>(R.id.selected_topic_name)?.text =Html.fromHtml(message)
        }


        val modules1 = modules!!
        // The header's top marker reflects the last module in the list, whichever module is
        // selected.
        val lastModule = modules1.get(modules1.size - 1)
        if (lastModule.status.equals("COMPLETED")) {
            requireView().findViewById<ImageView>(R.id.pic_top_3)?.setBackgroundResource(R.color.new_green)
            requireView().findViewById<TextView>(R.id.module_top_name)?.setTextColor(Color.parseColor("#5AD8A3"))
            requireView().findViewById<ImageView>(R.id.pic_top_green)?.setPadding(0, 0, 0, 0)
            requireView().findViewById<ImageView>(R.id.pic_top_green)?.setImageResource(R.drawable.radio_button_green);
            requireView().findViewById<ImageView>(R.id.pic_top_green)?.setBackgroundResource(R.color.transparent);
        } else {
            val padding = AppController.instance.dpToPx(5f).toInt()
            requireView().findViewById<TextView>(R.id.module_top_name)?.setTextColor(Color.parseColor("#666666"))
            requireView().findViewById<ImageView>(R.id.pic_top_3)?.setBackgroundResource(R.color.lightGrey)
            requireView().findViewById<ImageView>(R.id.pic_top_green)?.setPadding(padding, padding, padding, padding)

            requireView().findViewById<ImageView>(R.id.pic_top_green)?.visibility =View.VISIBLE
            requireView().findViewById<ImageView>(R.id.pic_top_green)?.setImageResource(R.drawable.lock)
            requireView().findViewById<ImageView>(R.id.pic_top_green)?.setBackgroundResource(R.drawable.radio_button_grey)
        }

        // Finish mode overrides either start label set above, and this is the label that
        // onFinishClick later passes on.
        if(finishMode)
            requireView().findViewById<Button>(R.id.button_library)?.text ="Finish"

        // Every label on the main button, including the start labels, is handled by onFinishClick.
        requireView().findViewById<Button>(R.id.button_library)?.setOnClickListener { view ->  onFinishClick(view) }
        requireView().findViewById<RecyclerView>(R.id.recycler_modules)?.visibility =View.GONE

        // The adapter always receives the full list, not the preview; with four or fewer modules
        // it is the only list view shown.
        moduleAdapter = TimelineAdapter(modules as List<Module>) as TimelineAdapter?

        for (i in modules!!.indices){
            Log.e("modules","modules: ${modules!![i].moduleName}")
        }

        // Set before the adapter is attached to the RecyclerView below.
        moduleAdapter?.layoutMode = "full_mode"
        requireView().findViewById<RecyclerView>(R.id.recycler_modules)?.layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.recycler_modules)?.setHasFixedSize(true)
        requireView().findViewById<RecyclerView>(R.id.recycler_modules)?.adapter = moduleAdapter

        // Must come after the adapter is attached, because bindModulePreview decides whether the
        // RecyclerView stays hidden or becomes visible.
        bindModulePreview()

        // Runs after bindModulePreview, so this rule decides the toggle button's final visibility.
        // With exactly five modules the preview is shown but the button is gone; the preview sides
        // still call its performClick.
        if(modules!!.size > 5){
            requireView().findViewById<Button>(R.id.btn_view_all)?.visibility =View.VISIBLE
        }
        else
            requireView().findViewById<Button>(R.id.btn_view_all)?.visibility =View.GONE

        // The listener is attached even while the button is hidden, so performClick from the
        // preview sides still works.
        requireView().findViewById<Button>(R.id.btn_view_all)?.setOnClickListener { v-> onToggleViewAll(v) }

        // Any host other than JourneyActivity is cast to CompletedJourneyActivity, so a different
        // host activity makes this throw ClassCastException.
        if(activity is JourneyActivity) {
            (activity as JourneyActivity).startAnimation(false)
            (activity as JourneyActivity).toggleLayouts(true)
        }
        else {
            Log.e("modulesFragment","CompletedJourneyActivity hide animation")
            (activity as CompletedJourneyActivity).showProgress(false)
            (activity as CompletedJourneyActivity).scheduleToolbarHide(true)
        }
    }


    private fun onStartClick(view: View) {
        // The !! throws if the selected module, or its mileStoneId, is null at tap time.
        onStartClickListener?.accept(currentModule?.mileStoneId!!)
    }

    private fun onFinishClick(view: View) {
        // The host flag (auto-hide or fullscreen) is set before the listener is called, so the
        // listener already sees it.
        if(activity is JourneyActivity)
            (activity as JourneyActivity).setAutoHideEnabled(true)
        else
            (activity as CompletedJourneyActivity).fullscreenEnabled = true

        // The label passed on is read at tap time, so it is whatever refreshModules last wrote,
        // for example "Finish" in finish mode.
        onFinishClickListener?.accept(requireView().findViewById<Button>(R.id.button_library)?.text!!.toString())

    }

    private fun onToggleViewAll(view: View){
        // The state is kept only in the button's text, so any other code that changes this text
        // changes which branch the next tap takes.
        if(requireView().findViewById<Button>(R.id.btn_view_all)?.text == "View all"){
            requireView().findViewById<View>(R.id.line)?.visibility =View.GONE
            requireView().findViewById<Button>(R.id.btn_view_all)?.text="View less"
            requireView().findViewById<RecyclerView>(R.id.recycler_modules)?.visibility =View.VISIBLE
        }
        else{
            requireView().findViewById<View>(R.id.line)?.visibility =View.VISIBLE
            requireView().findViewById<Button>(R.id.btn_view_all)?.text="View all"
            requireView().findViewById<RecyclerView>(R.id.recycler_modules)?.visibility =View.GONE
        }
        // The adapter is told to rebind after a visibility change, so rows appear with current
        // data when the list becomes visible.
        moduleAdapter?.notifyDataSetChanged()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Only inflates; all binding happens in onViewCreated, once the view can be looked up
        // through requireView.
        val view = inflater.inflate(R.layout.fragment_modules, container, false)
        return view
    }

    /**
     * Refreshes only when the hint turns false. refreshModules calls requireView, which throws if
     * no view exists yet.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if(!isVisibleToUser){
            refreshModules()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This first refresh reads whatever the setters stored, so the setters must be called
        // before the fragment's view is created.
        refreshModules()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
    /**
     * Replaces any earlier listener; null stops the main button from reporting anything.
     */
    fun setOnFinishClickListener(listener:ValueCallback<String>?){
        onFinishClickListener = listener
    }

    /**
     * Only stored here; the screen changes on the next refreshModules call.
     */
    fun setCurrentModule(module:Module?){
        this.currentModule = module
    }

    /**
     * When true, the next refresh labels the main button "Finish" in place of the start label.
     */
    fun setFinishMode(finishMode:Boolean){
        this.finishMode = finishMode
    }

    fun setShowAnimation(showAnimation:Boolean){
        this.showAnimation= showAnimation
    }

    /**
     * The list is kept by reference, and on the next refresh both the adapter and the preview read
     * from it.
     */
    fun setModules(modules:List<Module>?){
        this.modules = modules
    }

    /**
     * Only affects the header text chosen when the selected module is number 1.
     */
    fun setFirstTime(firstTime:Boolean){
        this.firstTime = firstTime
    }
}
