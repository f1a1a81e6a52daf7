package com.welvodor.halloffame

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import adapters.HallOfFamePagerAdapter
import com.welvodor.R
import com.rd.animation.type.AnimationType
import kotlinx.android.synthetic.main.activity_hall_of_fame.*

class HallOfFameActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hall_of_fame)
        // This throws if the layout has no toolbar with this id.
        setSupportActionBar(toolbarHallOfFame!!)
        toolbarHallOfFame?.setOnClickListener {
            onBackPressed()
        }

        // The adapter's page count and the indicator count are both 5 and must be changed
        // together.
        vpHallOfFame?.adapter = HallOfFamePagerAdapter(this, 5)
        pageIndicatorViewTest?.count = 5 // specify total count of indicators
        pageIndicatorViewTest?.radius = 4
        pageIndicatorViewTest?.setPadding(4)
        pageIndicatorViewTest?.animationType = AnimationType.WORM
        pageIndicatorViewTest?.selection = 0
    }
}
