/*
 * Feeds a ViewPager2 two pages, with allTestListFragment at position 0 and
 * attemptedTestListFragment at position 1. Both fragments are lateinit, so they must be assigned
 * before the pager first asks for a page, or createFragment throws.
 */
package app.ui.adapter3

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import fragment.SpeedTestListFragment

class TestPagerAdapter(
    supportFragmentManager: FragmentManager,
    lifeCycle: Lifecycle
) : FragmentStateAdapter(supportFragmentManager, lifeCycle) {

    lateinit var allTestListFragment: SpeedTestListFragment
    lateinit var attemptedTestListFragment: SpeedTestListFragment

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            allTestListFragment
        } else {
            attemptedTestListFragment
        }
    }

    override fun getItemCount(): Int {
        return 2
    }
}
