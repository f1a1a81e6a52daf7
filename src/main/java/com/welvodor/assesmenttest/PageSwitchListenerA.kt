/*
 * Callback that converts a numeric value into a page index and moves the activity's pager to that
 * page.
 */
package com.welvodor.assesmenttest

import app.ids.ViewIds
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager

class PageSwitchListenerA(private val activity: AssessmentTestActivity) :
    ValueCallback<Any> {
    fun setCurrentPage(position: Int) {
        // If the pager view is not found, the lookup gives null and no page change happens.
        val viewPager =
            activity.findViewById<WrapContentViewPager>(ViewIds.pager) as WrapContentViewPager?
        viewPager?.setCurrentItem(position)
    }

    override fun accept(t: Any) {
        // A non-Number value throws here; fractional numbers are truncated by toInt.
        setCurrentPage((t as Number).toInt())
    }
}
