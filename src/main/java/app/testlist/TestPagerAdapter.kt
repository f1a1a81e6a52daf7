/*
 * Supplies a two-page ViewPager2: page 0 returns upcomingTestListFragment and page 1 returns
 * pastTestListFragment.
 */
package app.testlist

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import testlist.TestListFragment

class TestPagerAdapter (supportFragmentManager: FragmentManager,lifeCycle: Lifecycle) :
    FragmentStateAdapter(supportFragmentManager,lifeCycle) {

    /**
     * Both must be assigned before the pager requests a page, or createFragment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var upcomingTestListFragment: TestListFragment
    lateinit var pastTestListFragment: TestListFragment

    override fun getItemCount(): Int {
        return 2
    }

    override fun createFragment(position: Int): Fragment {
        return if (position == 0) {
            upcomingTestListFragment
        } else {
            pastTestListFragment
        }
    }

}
