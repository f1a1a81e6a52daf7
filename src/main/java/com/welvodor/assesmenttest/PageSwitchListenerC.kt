/*
 * Callback that converts a numeric value into a page index and moves the activity's pager to that
 * page.
 */
package com.welvodor.assesmenttest

import app.ids.ViewIds
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager

class PageSwitchListenerC(private val activity: AssessmentTestActivity) : ValueCallback<Any> {
    fun setCurrentPage(pageNumber: Int) {
        // If the pager view is not found, the lookup gives null and nothing changes.
        val viewPager =
            activity.findViewById<WrapContentViewPager>(ViewIds.pager) as WrapContentViewPager?
        viewPager?.currentItem = pageNumber
    }

    override fun accept(t: Any) {
        // A non-Number value throws here; fractional numbers are truncated.
        setCurrentPage((t as Number).toInt())
    }
}
