/*
 * Coordinator behaviour that moves a ConstraintLayout vertically as a sibling AppBarLayout moves,
 * scaling the child's translation by how far the bar has travelled.
 */
package com.welvodor.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.appbar.AppBarLayout
import com.welvodor.AppController

class BottomNavigationBehaviour @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?
) : CoordinatorLayout.Behavior<ConstraintLayout?>(context, attrs) {
    /**
     * Pixel distance equal to 95dp, set once in init, that counts as one full unit of app bar
     * travel.
     */
    private var offsetPx = 0
    override fun layoutDependsOn(
        parent: CoordinatorLayout,
        child: ConstraintLayout,
        dependency: View
    ): Boolean {
        return dependency is AppBarLayout
    }

    override fun onDependentViewChanged(
        parent: CoordinatorLayout,
        child: ConstraintLayout,
        dependency: View
    ): Boolean {
        if (dependency is AppBarLayout) {
            val lp = child.layoutParams as CoordinatorLayout.LayoutParams
            val fabBottomMargin = lp.bottomMargin
            val distanceToScroll = child.height + fabBottomMargin
            // The ratio is not clamped. With offsetPx 285 and bar y -142.5, the ratio is -0.5; a
            // child 150 tall with margin 10 then gets translationY 80, which moves it down.
            val ratio = dependency.y / offsetPx.toFloat()
            child.translationY = -distanceToScroll * ratio
        }
        // Returning true tells CoordinatorLayout the child's position was changed.
        return true
    }

    init {
        offsetPx = AppController.getInstance().dpToPx(95f).toInt()
    }
}
