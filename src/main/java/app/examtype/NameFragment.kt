/*
 * Registration screen where the user types a name, picks the engineering or medical stream and
 * chooses an avatar from a snapping carousel. onViewCreated binds the views, publishes the
 * fragment as the static vatarListners, wires the listeners and resets the sign-in form. The
 * avatar list arrives through onLiveClassesLoaded, which fills the adapter; each snap then
 * rewrites classLevel and the preview image. The register button saves the name and passes name,
 * classLevel, stream and exam to SignInActivity.signInListener.showDialog.
 */
package app.examtype

import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatEditText
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import app.adapters.AddOnAdapter
import app.model2.AvatarData
import viewcallbacks.LiveClassListView
import com.bumptech.glide.Glide
import com.google.android.material.imageview.ShapeableImageView
import com.welvodor.R
import com.welvodor.signin.SignInActivity
import com.welvodor.snapingRecyclerView.SnappingRecyclerView
import com.welvodor.utils.AppUtils
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class NameFragment : Fragment(), LiveClassListView, AddOnAdapter.AddOnClickHandler {
    companion object {
        fun newInstance() = NameFragment()

        /**
         * Holds the fragment whose view was created most recently, and callers reach
         * onLiveClassesLoaded through it. Reading it before any onViewCreated throws
         * UninitializedPropertyAccessException.
         */
        lateinit var vatarListners: LiveClassListView
    }


    lateinit var ivEngineering:ShapeableImageView
    lateinit var ivMedical:ShapeableImageView
    lateinit var llMedical:LinearLayout
    lateinit var viewMedical:View
    lateinit var llEngineering:LinearLayout
    lateinit var viewEngineering:View
    lateinit var etName: AppCompatEditText
    lateinit var btnRegister: Button
    lateinit var ivAvatar:ShapeableImageView
    lateinit var rvAvatar: SnappingRecyclerView
    lateinit var ivCricle:ImageView
    private val adapter by lazy { AddOnAdapter() }

    private var active = true
    /**
     * Only the two stream tiles change stream, exam and streamId, and they always change all three
     * together. The defaults match the engineering tile, id 1.
     */
    private var stream: String = "ENGINEERING" // ENGINEERING by default
    private var exam: String = "IIT_JEE"       // default submission
    /**
     * Set to the avatarId of the snapped avatar once avatars load. Until then it keeps this
     * initial value, which is what register sends if pressed early.
     */
    var classLevel = "3"

    /**
     * After onLiveClassesLoaded this is the same list object the caller passed in, with extra
     * copies appended to it.
     */
    var items: ArrayList<AvatarData>? = null
     var streamId = 1
    var valueCallback: ValueCallback<String>? = null




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View = inflater.inflate(R.layout.fragment_name, container, false)

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            enableBackExit()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        vatarListners = this // Set the listener before we do anything with the adapter
        adapter.setClickHandler(this)
        Log.e("check_new_register","NameFragment")
        rvAvatar = view.findViewById(R.id.rvAvatar)
        viewEngineering = view.findViewById(R.id.viewEngineering)
        viewMedical = view.findViewById(R.id.viewMedical)
        llMedical = view.findViewById(R.id.llMedical)
        llEngineering = view.findViewById(R.id.llEngineering)
        ivAvatar = view.findViewById(R.id.ivAvatar)
        btnRegister = view.findViewById(R.id.btnRegister)
        etName = view.findViewById(R.id.etName)
        ivEngineering = view.findViewById(R.id.ivEngineering)
        ivMedical = view.findViewById(R.id.ivMedical)
        ivCricle = view.findViewById(R.id.ivCricle)


        setupListeners()

        // Runs on every view creation, so recreating the view clears any earlier form state held
        // by the sign-in listener.
        SignInActivity.signInListener.resetForm()

        enableBackExit()
    }
    private fun setupListeners() {
        etName.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

                // The button is enabled only for text of at least 3 characters that has no . ' " *
                // or % and has at least one ASCII letter. For example, "Ana" passes, "123" fails
                // for lack of a letter, and "Al." fails on the dot.
                if( etName.text.toString().length>=3 && etName.text!!.isNotEmpty() && !etName.text.toString().contains(".") && !etName.text.toString().contains("'")&& !etName.text.toString().contains("\"")
                    && !etName.text.toString().contains("*")
                    && !etName.text.toString().contains("%")&&etName.text.toString().contains(Regex("[a-zA-Z]")) ){
                    btnRegister.isEnabled = true
                    btnRegister.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_new_curved_button_gradient)
                    btnRegister.setTextColor(Color.parseColor("#FFFFFF"))

                }
                else{
                    btnRegister.isEnabled = false
                    btnRegister.background = ContextCompat.getDrawable(requireContext(), R.drawable.bg_button_undisabled)
                    btnRegister.setTextColor(Color.parseColor("#8F8F8F"))
                }

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        })

        // Medical button logic
        llMedical.setOnClickListener {
            stream = "MEDICAL"
            exam="NEET"
            streamId=2
            updateStreamSelection(2)
        }
        llEngineering.setOnClickListener {
            stream = "ENGINEERING"
            exam="IIT_JEE"
            streamId=1
            updateStreamSelection(1)
        }
        btnRegister.setOnClickListener {
            // The progress dialog is not dismissed anywhere in this fragment.
            with(AppUtils) { requireActivity().showProgressDialog() }

            // The name is stored under the "name" key before showDialog is called.
            PrefsHelper.getInstance().putString(requireContext(), "name", etName.text.toString())

            SignInActivity.signInListener.showDialog(etName.text.toString(), classLevel, stream, exam)
        }



    }



    override fun onLiveClassesLoaded(list: ArrayList<AvatarData>) {
        // Clears whatever list items pointed to before, then replaces items with the incoming
        // list.
        items?.clear()
        items = list
        // Appends the list to itself on each of the ten passes, so the carousel receives a
        // repeated sequence of the same avatars.
        for (i in 0..9)
            items!!.addAll(list)
        setUpAdapter()
        activity?.let {
            Glide.with(it) // Safe to use, ensures the activity is available
                .load(items!![rvAvatar.getSelectedPosition()].avatarLink)
                .placeholder(R.drawable.bg_selected_option)
                .error(R.drawable.bg_selected_option)
                .into(ivAvatar)
        }
        // Runs after setUpAdapter, so getSelectedPosition refers to the newly attached data. That
        // index must fall inside items.
        classLevel= items!![rvAvatar.getSelectedPosition()].avatarId
    }


    private fun setUpAdapter() {
        items?.let { adapter.setAddOns(it) } // Use items if available

        rvAvatar.setSnapEnabled(true)
        rvAvatar.adapter = adapter

        // Initial setup with a slight delay
        val coroutineScope = CoroutineScope(Dispatchers.Main)
        coroutineScope.launch {
            // The carousel and its selection circle stay hidden for one second and then snap to
            // index 6. That index needs at least 7 entries in items, which the repeated list
            // normally has.
            delay(1000) // Delay for 1 second
            rvAvatar.visibility = View.VISIBLE // Show the RecyclerView
            ivCricle.visibility = View.VISIBLE
            rvAvatar.snapToPosition(6)
        }

        // Listen for snapping to an item
        rvAvatar.setOnViewSelectedListener(object :
            SnappingRecyclerView.OnViewSelectedListener {
            override fun onViewSelected(view: View, position: Int) {
                // The position is used directly as an index into items. This works because the
                // adapter was given this same list.
                classLevel= items!![position].avatarId
                // Load the avatar image using Glide
                Glide.with(requireContext())
                    .load(items!![position].avatarLink)
                    .placeholder(R.drawable.bg_selected_option)
                    .error(R.drawable.bg_selected_option)
                    .into(ivAvatar)
            }
        })
    }


    /**
     * Left empty: avatar choice is driven by the snap listener in setUpAdapter, not by adapter
     * clicks.
     */
    override fun onAddOnSelected(image: AvatarData) {

    }

    /**
     * 1 means engineering. Any other value, including 2 from the medical tile, takes the medical
     * branch.
     */
    private fun updateStreamSelection(selected: Int) {
        if (selected == 1) {

            llEngineering.background = ContextCompat.getDrawable(requireContext(),  R.drawable.bg_stream_selected)

            llMedical.background = ContextCompat.getDrawable(requireContext(),  R.drawable.bg_stream_unselected)

            viewMedical.visibility  = View.GONE
            viewEngineering.visibility = View.VISIBLE
            ivEngineering.setImageResource(R.drawable.ic_eng_selected)
            ivMedical.setImageResource(R.drawable.ic_medical_unselected)
        } else {

            llEngineering.background = ContextCompat.getDrawable(requireContext(),  R.drawable.bg_stream_unselected)

            llMedical.background = ContextCompat.getDrawable(requireContext(),  R.drawable.bg_stream_selected)



            viewMedical.visibility  = View.VISIBLE
            viewEngineering.visibility = View.GONE
            ivEngineering.setImageResource(R.drawable.ic_eng_unselected)
            ivMedical.setImageResource(R.drawable.ic_medical_selected)
        }
    }
    /**
     * Called from onViewCreated and again when the fragment is shown after being hidden, so the
     * flag is set each time the screen becomes visible. The cast throws ClassCastException if the
     * host is not a SignInActivity.
     */
    private fun enableBackExit() {
        (requireActivity() as SignInActivity).backExitEnabled = true
    }
}
