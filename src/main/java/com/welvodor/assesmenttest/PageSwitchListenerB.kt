/*
 * Callback that converts a numeric value into a page index and moves the activity's pager to that
 * page.
 */
package com.welvodor.assesmenttest

import app.ids.ViewIds
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager

class PageSwitchListenerB(private val activity: AssessmentTestActivity) : ValueCallback<Any> {
    override fun accept(result: Any) {
        // A non-Number value throws here; fractional numbers are truncated by toInt.
        setCurrentPage((result as Number).toInt())
    }

    fun setCurrentPage(pageNumber: Int) {
        // If the pager view is not found, no page change happens.
        val viewPager = activity.findViewById<WrapContentViewPager>(ViewIds.pager) as WrapContentViewPager?
        viewPager?.currentItem = pageNumber
    }
}
