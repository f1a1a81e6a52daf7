/*
 * Supplies a two-page ViewPager2, with the exam-update fragment at position 0 and the newsletter
 * fragment at every other position.
 */
package selsatra

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import content.ContentFragment

class ExamPagerAdapter(supportFragmentManager: FragmentManager, lifeCycle: Lifecycle)
    : FragmentStateAdapter(supportFragmentManager, lifeCycle) {
    /**
     * Both must be assigned before the pager asks for pages, or createFragment throws
     * UninitializedPropertyAccessException.
     */
    lateinit var newsletterFragment: ContentFragment
    lateinit var examUpdateFragment: ContentFragment

    override fun createFragment(position: Int): Fragment =
        if (position == 0) examUpdateFragment else newsletterFragment

    override fun getItemCount(): Int = 2
}
