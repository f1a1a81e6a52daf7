/*
 * Supplies two pages to a ViewPager2: page 0 is the session info fragment and page 1 is the
 * lecture list. The caller assigns both fragments through lateinit properties before the pages are
 * created.
 */
package app.comment

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.ui.fragment.LectureListFragment
import app.ui.fragment.SessionInfoFragment

class LecturePagerAdapter(supportFragmentManager: FragmentManager, lifeCycle: Lifecycle) : FragmentStateAdapter(
    supportFragmentManager, lifeCycle
) {
   /**
    * Must be assigned before page 0 is created, or the access throws
    * UninitializedPropertyAccessException.
    */
   lateinit var sessionInfoFragment: SessionInfoFragment
   lateinit var lectureListFragment: LectureListFragment
    private val tabCount:Int=2
    override fun createFragment(position: Int): Fragment {
        // Any position other than 0 returns the lecture list.
        return if (position==0)sessionInfoFragment else lectureListFragment
    }

    override fun getItemCount(): Int {
        return tabCount
    }
}
