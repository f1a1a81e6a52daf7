/*
 * Shows the assignment modules held in assignments as a vertical list and opens the course
 * assignment screen for a tapped item. The list is handed to the adapter once, in setUpAdapter
 * called from onViewCreated, so the field must be set before the view is created; assigning it
 * later does not change what is shown. Taps reach openAssignment through the adapter's module
 * callback, and openAssignment launches through the host RecommendationsActivity's launcher, so
 * the fragment only works inside that activity. Messages raised by the adapter appear as short
 * toasts.
 */
package app.recommendations

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.ids.ViewIds
import app.model.Module
import app.modules.adapters.AssignmentListAdapter
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.courseassignment.CourseAssignmentActivity
import com.welvodor.recommendations.RecommendationsActivity
import com.welvodor.utils.PrefsHelper
import com.welvodor.utils.ValueCallback

class AssignmentsFragment : Fragment(), AssignmentListAdapter.OnPermanentLockClickListener {
    companion object AssignmentsFactory {
        fun create(): AssignmentsFragment {
            return AssignmentsFragment()
        }
    }

    /**
     * Read only when setUpAdapter runs, so replacing the list afterwards leaves the visible rows
     * unchanged.
     */
    var assignments: List<Module>? = null
    private var adapter: AssignmentListAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_assignments, container, false)
    }

    override fun onResume() {
        super.onResume()
        // Set again on every resume so the shared title is restored when this screen comes back to
        // the front; with no listener registered the call is skipped.
        RecommendationsActivity.getCreatedListener()?.setTitle("Assignments")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        Log.e("check_assignment_list", "AssignmentsFragment-: ${assignments}")
        setUpAdapter()
    }


    private fun setUpAdapter() {
        view?.findViewById<RecyclerView?>(ViewIds.assignmentsRecycler)?.layoutManager =
            LinearLayoutManager(requireActivity())
        // Each new view gets its own adapter, and this fragment is passed in as the permanent-lock
        // listener.
        adapter = AssignmentListAdapter(this)
        view?.findViewById<RecyclerView?>(ViewIds.assignmentsRecycler)?.adapter = adapter
        Log.e("check_assignment_list", "AssignmentsFragment setUpAdapter->> ${Gson().toJson(assignments)}")
        adapter?.submitList(assignments)
        adapter?.setModuleClickListener(object : ValueCallback<Module> {
            override fun accept(t: Module) {
                openAssignment(t)
            }
        })
        adapter?.setMessageCallback(object : ValueCallback<String> {
            override fun accept(t: String) {
                Toast.makeText(requireActivity(), t, Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun openAssignment(t: Module) {
        AppController.getInstance().logAnalyticsEvent("mel_start_recommend_assignment")
        val intent = Intent(requireActivity(), CourseAssignmentActivity::class.java)
        intent.putExtra("journey_id", PrefsHelper.getInstance().getString(requireActivity(), "journey_id"))
        // Throws NullPointerException when the module has no name, before anything is launched;
        // the cast on the next line throws ClassCastException if the host is not
        // RecommendationsActivity.
        intent.putExtra("assignment_name", t.moduleName!!)
        (requireActivity() as RecommendationsActivity).getAssignmentLauncher().launch(intent)
    }

    override fun onDestroyView() {
        super.onDestroyView()

    }

    override fun onPermanentLockClick() {
    }
}
