/*
 * Holds three fragments set by the host and hands those same instances to the pager, so each
 * getter reaches the very fragment shown on its page. Each setter must run before its page is
 * asked for or its getter is used. A lateinit read before it is set throws
 * UninitializedPropertyAccessException.
 */
package explore

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.explore.ExploreLearnFragment
import app.explore.ExplorePracticeFragment
import app.explore.ExploreTestFragment

/**
 * The explore chapter's pages: Learn (0), Mock Test (1) and, when the chapter has study material,
 * Materials (2). The host sets the three fragments before attaching the adapter.
 */
class ExploreChapterPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val isMaterial: Boolean
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    private lateinit var learnFragment: ExploreLearnFragment
    private lateinit var practiceFragment: ExplorePracticeFragment
    private lateinit var testFragment: ExploreTestFragment

    fun setLearnFragment(fragment: ExploreLearnFragment) {
        learnFragment = fragment
    }

    fun getLearnFragment(): ExploreLearnFragment = learnFragment

    fun setPracticeFragment(fragment: ExplorePracticeFragment) {
        practiceFragment = fragment
    }

    fun getPracticeFragment(): ExplorePracticeFragment = practiceFragment

    fun setTestFragment(fragment: ExploreTestFragment) {
        testFragment = fragment
    }

    fun getTestFragment(): ExploreTestFragment = testFragment

    /**
     * With two pages, position 2 is never asked for, so the third fragment appears only for
     * chapters with material.
     */
    override fun getItemCount(): Int = if (isMaterial) 3 else 2

    override fun createFragment(position: Int): Fragment = when (position) {
        0 -> learnFragment
        1 -> practiceFragment
        else -> testFragment
    }
}
