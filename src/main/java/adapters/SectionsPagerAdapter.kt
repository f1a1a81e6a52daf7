/*
 * Hands ViewPager2 the subject result fragments that the report screen sets beforehand through the
 * four setters. The page count and the position-to-fragment map depend only on whether
 * testCategory is exactly "NEET". Any other value, including a lowercase one, gets the three-page
 * layout without zoology. The same fragment instance comes back each time a position is asked for.
 */
package adapters

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.viewpager2.adapter.FragmentStateAdapter
import app.chemistry.result.ChemistryResultFragment
import app.chemistry.result.PhysicsResultFragment
import app.chemistry.result.ResultChartFragment
import app.chemistry.result.ZoologyResultFragment

/**
 * The subject pages of a full-length test report. NEET has four: botany 0, zoology 1, chemistry 2,
 * physics 3; the JEE papers have three: maths 0, chemistry 1, physics 2. The report screen's tabs
 * use the same order.
 */
class SectionsPagerAdapter(
    supportFragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val testCategory: String
) : FragmentStateAdapter(supportFragmentManager, lifecycle) {

    /**
     * All four are lateinit, so createFragment throws UninitializedPropertyAccessException for a
     * page whose setter was never called. NEET needs all four set; the other tests need chart,
     * chemistry and physics.
     */
    private lateinit var resultChartFragment: ResultChartFragment
    private lateinit var zoologyResultFragment: ZoologyResultFragment
    private lateinit var chemistryResultFragment: ChemistryResultFragment
    private lateinit var physicsResultFragment: PhysicsResultFragment

    fun setResultChartFragment(fragment: ResultChartFragment) {
        resultChartFragment = fragment
    }

    fun setZoologyResultFragment(fragment: ZoologyResultFragment) {
        zoologyResultFragment = fragment
    }

    fun setChemistryResultFragment(fragment: ChemistryResultFragment) {
        chemistryResultFragment = fragment
    }

    fun setPhysicsResultFragment(fragment: PhysicsResultFragment) {
        physicsResultFragment = fragment
    }

    override fun getItemCount(): Int {
        return if (testCategory == "NEET") 4 else 3
    }

    override fun createFragment(position: Int): Fragment {
        return if (testCategory == "NEET") {
            when (position) {
                0 -> resultChartFragment
                1 -> zoologyResultFragment
                2 -> chemistryResultFragment
                else -> physicsResultFragment
            }
        } else {
            // Position 0 still gets ResultChartFragment, which picks maths from
            // AppController.selectedClass, not from testCategory.
            when (position) {
                0 -> resultChartFragment
                1 -> chemistryResultFragment
                else -> physicsResultFragment
            }
        }
    }
}
