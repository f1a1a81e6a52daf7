/*
 * Callback that converts a numeric value into a page index and moves the activity's pager to that
 * page.
 */
package com.welvodor.assesmenttest

import app.ids.ViewIds
import com.welvodor.utils.ValueCallback
import com.welvodor.utils.WrapContentViewPager

class PageSwitchListenerD(private val activity: AssessmentTestActivity) :
    ValueCallback<Any> {
    /**
     * If the pager view is not found, the safe call skips the page change.
     */
    fun setCurrentPage(pageNumber: Int) {
        (activity.findViewById<WrapContentViewPager>(ViewIds.pager) as WrapContentViewPager?)?.currentItem =
            pageNumber
    }

    override fun accept(result: Any) {
        // A non-Number value throws here; fractional numbers are truncated.
        setCurrentPage((result as Number).toInt())
    }
}
