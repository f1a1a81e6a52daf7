/*
 * Serves ViewPager2 the fragments in the order they were added, handing back the same instances
 * each time. Both add methods only append, so calling them in the other order swaps the pages.
 * Pages must be added before the pager asks for them.
 */
package adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter

/** The invite screen's two pages, in the order they are added: how to earn, then the earnings' history. */
class EarnsPagerAdapter(
    supportFragmentManager: FragmentManager,
    lifeCycle: Lifecycle
) : FragmentStateAdapter(supportFragmentManager, lifeCycle) {

    private val fragments = ArrayList<Fragment>()

    fun addEarnFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    fun addHistoryFragment(fragment: Fragment) {
        fragments.add(fragment)
    }

    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int = fragments.size
}
