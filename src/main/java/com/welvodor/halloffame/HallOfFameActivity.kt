/*
 * Sets up the hall of fame screen. A click anywhere on the toolbar triggers back navigation. A
 * ViewPager gets HallOfFamePagerAdapter built with the count 5, and a page indicator is configured
 * for five dots with a worm animation, starting on the first.
 */
package com.welvodor.halloffame

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import adapters.HallOfFamePagerAdapter
import com.welvodor.R
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.rd.PageIndicatorView
import com.rd.animation.type.AnimationType

class HallOfFameActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hall_of_fame)
        // The !! requires the layout to contain this toolbar; the later safe calls only guard the
        // other views.
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarHallOfFame)!!)
        findViewById<Toolbar>(R.id.toolbarHallOfFame)?.setOnClickListener {
            onBackPressed()
        }

        findViewById<ViewPager>(R.id.vpHallOfFame)?.adapter = HallOfFamePagerAdapter(this, 5)
        // The count is kept equal to the 5 passed to the adapter so that the dots match the pages.
        findViewById<PageIndicatorView>(R.id.pageIndicatorViewTest)?.count = 5 // specify total count of indicators
        findViewById<PageIndicatorView>(R.id.pageIndicatorViewTest)?.radius = 4
        findViewById<PageIndicatorView>(R.id.pageIndicatorViewTest)?.setPadding(4)
        findViewById<PageIndicatorView>(R.id.pageIndicatorViewTest)?.animationType = AnimationType.WORM
        findViewById<PageIndicatorView>(R.id.pageIndicatorViewTest)?.selection = 0
    }
}
