/*
 * Fragment that lists LiveClassLecture items in a RecyclerView through LectureAdapter. Callers set
 * lectureList, selectedIndex and listener before the view is created, because setupRecycler reads
 * them. setupRecycler builds a new adapter from those fields each time it runs. updateLectureList
 * changes only the data of the adapter that already exists.
 */
package app.ui.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.comment.LectureAdapter
import app.ids.ViewIds
import app.model.LiveClassLecture
import com.welvodor.R
import com.welvodor.utils.ValueCallback

class LectureListFragment : Fragment() {

    /**
     * Stays null until setupRecycler runs, so updateLectureList called earlier only stores the
     * list.
     */
    private var adapter: LectureAdapter? = null
    var lectureList: List<LiveClassLecture>? = null
    var selectedIndex: Int = 0
    var listener: ValueCallback<LiveClassLecture>? = null

    companion object {
        fun create(): LectureListFragment {
            return LectureListFragment()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupRecycler() {

        // When the view does not exist yet, the safe calls skip the RecyclerView, but the adapter
        // is still built.
        this.view?.findViewById<RecyclerView>(ViewIds.lectureRecyclerView)?.apply {
            layoutManager = LinearLayoutManager(requireActivity()) }
        adapter = LectureAdapter(lectureList!!)
        adapter!!.setSelectedPosition(selectedIndex)



            adapter!!.setSelectionListener(listener)


        this.view?.findViewById<RecyclerView>(ViewIds.lectureRecyclerView)?.apply {
            // Inside apply, a bare "adapter" would mean the RecyclerView's own property, so the
            // fragment's field is named through its label.
            adapter = this@LectureListFragment.adapter
        }
        adapter!!.notifyDataSetChanged()

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_lecture_list, container, false)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (!isVisibleToUser) {
            setupRecycler()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecycler()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateLectureList(lectureList: List<LiveClassLecture>) {
        Log.e("LectureList", "updateLectureList")
        // The field is stored so that a later setupRecycler builds its adapter from this list.
        this.lectureList = lectureList
        adapter?.setLectures(lectureList)
        adapter?.notifyDataSetChanged()


    }
}
