/*
 * Drives fragment navigation inside R.id.nav_container in two modes that share currentTag: a
 * history stack of FragmentRequest entries, and a fixed sequence walked by showNext and
 * showPrevious over parallel fragments and tags lists. The first switch to a tag adds the fragment
 * under that tag. Later switches hide the previous fragment and show the stored one, found by
 * findFragmentByTag, so fragments stay in the manager instead of being replaced. setFragments and
 * setTags must be called before the sequence methods. The methods that change the display return
 * early while blocked is set.
 */
package com.welvodor.utils

import android.util.Log
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import com.welvodor.R
import java.util.Stack

class FragmentNavigator(supportFragmentManager: FragmentManager) {
    private var fragmentManager: FragmentManager? = supportFragmentManager
    /**
     * Tags of the sequence screens: showNext pushes one per forward step and showPrevious pops
     * one, while the history stack does not use it.
     */
    var tagStack: Stack<String>? = Stack()
        private set
    var screenStack: Stack<FragmentRequest>? = Stack()
        private set

    // Screen on top of the stack, or null when the stack is empty
    val currentScreen: FragmentRequest?
        get() {
            if (screenStack != null && !screenStack!!.empty()) {
                return screenStack!!.peek()
            }
            return null
        }
    /**
     * Tag of the fragment now shown, shared by both modes; while it is empty, the next switch adds
     * the fragment without hiding anything.
     */
    var currentTag = ""
        private set
    /**
     * Position in fragments and tags for the sequence mode; -1 means nothing from the sequence has
     * been shown, so the first showNext goes to index 0.
     */
    private var currentIndex = -1
    private var lifecycle: Lifecycle? = null

    private var fragments: List<Fragment>? = null
    private var tags: List<String>? = null
    private var listener: ValueCallback<FragmentRequest>? = null
    private var animated = false
    private var blocked = false
    /**
     * Pops entries until one whose screenTag matches, then shows it through showScreen, which
     * pushes it back unless noHistory. With stack [A, B, C] and C on top, popToScreen("A") pops C,
     * B and A, and showScreen leaves [A]. If nothing matches, the loop stops once the stack is
     * empty and false is returned with the stack left empty.
     */
    fun popToScreen(screenTag: String): Boolean {
        if (blocked) return false
        if (screenStack == null || screenStack!!.empty()) return false
        var poppedScreenRequest: FragmentRequest? = screenStack?.pop()
        while (poppedScreenRequest!!.screenTag != screenTag) {
            if (screenStack!!.isEmpty()) break
            poppedScreenRequest = screenStack?.pop()
        }
        return if (screenStack!!.isEmpty() && poppedScreenRequest!!.screenTag != screenTag) {
            false
        } else if (poppedScreenRequest!!.screenTag == screenTag) {
            showScreen(poppedScreenRequest)
            true
        } else {
            false
        }
    }

    /**
     * Removes the top request and shows the screen beneath it. Usually the popped entry is the
     * shown one, since its tag equals currentTag, so the new top is peeked and kept: with [A, B]
     * and B shown, B is popped and A becomes current while staying on the stack. If the popped tag
     * differs, as after a noHistory screen, the popped one itself is shown. Returns false only
     * when the sole entry was the shown one.
     */
    fun popScreen(): Boolean {
        if (blocked) return false
        var fragmentRequest: FragmentRequest?
        var fragment: Fragment
        if (screenStack!!.size > 0) {
            var currentTag: String
            fragmentRequest = screenStack?.pop()
            fragment = fragmentRequest?.fragment!!
            // The local currentTag keeps the tag to hide, while this.currentTag becomes the
            // target.
            currentTag = this.currentTag
            this.currentTag = fragmentRequest!!.tag
            if (this.currentTag == currentTag) {
                if (screenStack!!.size > 0) {
                    fragmentRequest = screenStack?.peek()
                    fragment = fragmentRequest?.fragment!!
                    currentTag = this.currentTag
                    this.currentTag = fragmentRequest!!.tag
                } else {
                    return false
                }
            }
            Log.e(TAG, "stack size: " + screenStack?.size + " add: " + fragmentRequest!!.screenTag)
            val fragmentTransaction = fragmentManager!!.beginTransaction()
            if (animated) fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE) else fragmentTransaction.setTransition(
                FragmentTransaction.TRANSIT_NONE
            )
            listener?.accept(fragmentRequest)
            // An empty previous tag means nothing is on screen, so the fragment is added with no
            // hide.
            if (currentTag.isEmpty()) {
                fragmentTransaction.add(R.id.nav_container, fragment, this.currentTag)
            } else {
                val findFragmentByTagNewFragment = fragmentManager!!.findFragmentByTag(this.currentTag)
                val currentFragment = fragmentManager!!.findFragmentByTag(currentTag)
                if (currentFragment != null) fragmentTransaction.hide(currentFragment)
                // A fragment already under the target tag is reused: the hide is committed, then a
                // second transaction shows it.
                if (findFragmentByTagNewFragment != null) {
                    Log.e(TAG, "hiding current showing new")
                    fragmentTransaction.commit()
                    val addTransaction = fragmentManager!!.beginTransaction()
                    addTransaction.show(findFragmentByTagNewFragment).commit()
                    return true
                }
                Log.e(TAG, "adding first time new fragment")
                fragmentTransaction.add(R.id.nav_container, fragment, this.currentTag)
            }
            fragmentTransaction.commit()
        }
        return true
    }

    /**
     * Makes the request's fragment current and records it in history unless noHistory. currentTag
     * and the stack change before any transaction, so they stay changed even on the early returns
     * below. The listener is called only when a fragment was already shown.
     */
    fun showScreen(screenHolder: FragmentRequest) {
        if (blocked) return
        val fragment = screenHolder.fragment
        val currentTag = currentTag
        this.currentTag = screenHolder.tag
        if (!screenHolder.noHistory) {
            screenStack?.push(screenHolder)
        }
        Log.e(
            TAG,
            "stack size: " + screenStack?.size + " add: " + screenHolder.screenTag + " noHistory: " + screenHolder.noHistory
        )
        val fragmentTransaction = fragmentManager?.beginTransaction()
        if (animated) fragmentTransaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE) else fragmentTransaction?.setTransition(
            FragmentTransaction.TRANSIT_NONE
        )
        if (currentTag.isEmpty()) {
            fragmentTransaction?.add(R.id.nav_container, fragment, this.currentTag)
        } else {
            val findFragmentByTagNewFragment = fragmentManager?.findFragmentByTag(this.currentTag)
            val findFragmentByTagCurrentFragment = fragmentManager?.findFragmentByTag(currentTag)
            listener?.accept(screenHolder)
            // If hiding the old fragment throws, nothing is committed and the new fragment is
            // neither added nor shown.
            if (findFragmentByTagCurrentFragment != null && fragmentTransaction != null) {
                try {
                    fragmentTransaction.hide(findFragmentByTagCurrentFragment)
                } catch (e: Exception) {
                    e.printStackTrace()
                    return
                }
            }
            if (findFragmentByTagNewFragment != null) {
                fragmentTransaction?.commit()
                fragmentManager?.beginTransaction()?.show(findFragmentByTagNewFragment)?.commit()
                return
            }
            Log.e("fragmentNAv", "transaction fragment added")
            fragmentTransaction?.add(R.id.nav_container, fragment, this.currentTag)
        }
        fragmentTransaction?.commit()
    }

    /**
     * Advances one position in the sequence and does nothing at the last index. With three
     * fragments and currentIndex -1, the first call adds index 0, and the next hides tags[0] and
     * shows index 1.
     */
    fun showNext() {
        if (blocked) return
        if (fragments == null || fragments!!.isEmpty()) return
        Log.e(TAG, "innside next")
        val index: Int = currentIndex + 1
        if (index < fragments!!.size) {
            Log.e(TAG, "innside next")
            // currentTag is empty only before the first step, when currentIndex is -1; checking it
            // avoids reading tags[-1].
            val currentFragment =
                if (currentTag.isNotEmpty()) tags!![currentIndex] else ""
            Log.e(TAG, "old fragment :$currentFragment")
            ++currentIndex
            currentTag =
                tags!![currentIndex]
            val fragmentTransaction = fragmentManager!!.beginTransaction()
            if (animated) fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE) else fragmentTransaction.setTransition(
                FragmentTransaction.TRANSIT_NONE
            )
            val fragment = fragments!![currentIndex]
            tagStack?.push(currentTag)
            if (currentFragment.isEmpty()) {
                fragmentTransaction.add(R.id.nav_container, fragment, currentTag)
            } else {
                val findFragmentByTagNewFragment = fragmentManager!!.findFragmentByTag(currentTag)
                val currentFragment1 = fragmentManager!!.findFragmentByTag(currentFragment)
                if (currentFragment1 != null) fragmentTransaction.hide(currentFragment1)
                if (findFragmentByTagNewFragment != null) {
                    fragmentTransaction.commit()
                    val addTransaction = fragmentManager!!.beginTransaction()
                    addTransaction.show(findFragmentByTagNewFragment).commit()
                    return
                }
                fragmentTransaction.add(
                R.id.nav_container,
                fragment,
                currentTag
            )
            }
            fragmentTransaction.commit()
        }
    }

    /**
     * Steps back one position, hiding tags[currentIndex] and showing the entry before it, and
     * stops at index 0 or when tagStack is empty. The earlier fragment was added by a previous
     * showNext, so it is normally found by tag and just shown.
     */
    fun showPrevious() {
        if (blocked) return
        if (tagStack?.size == 0 || currentIndex == 0) return
        val currentFragment =
            tags!![currentIndex]
        --currentIndex
        currentTag =
            tags!![currentIndex]
        Log.e(TAG, "old fragment :$currentFragment")
        Log.e(TAG, "current fragment :$currentFragment")
        val transaction = fragmentManager!!.beginTransaction()
        tagStack?.pop()
        val fragment = fragments!![currentIndex]
        if (currentFragment.isEmpty()) {
            transaction.add(R.id.nav_container, fragment, currentTag)
        } else {
            val findFragmentByTagNewFragment = fragmentManager!!.findFragmentByTag(currentTag)
            val findFragmentByTagCurrentFragment = fragmentManager!!.findFragmentByTag(currentFragment)
            if (findFragmentByTagCurrentFragment != null) transaction.hide(
                findFragmentByTagCurrentFragment
            )
            if (findFragmentByTagNewFragment != null) {
                Log.e("changefrag", "hiding current showing new")
                transaction.commit()
                val addTransaction = fragmentManager!!.beginTransaction()
                addTransaction.show(findFragmentByTagNewFragment).commit()
                return
            }
            Log.e("changefrag", "adding first time new fragment")
            transaction.add(R.id.nav_container, fragment, currentTag)
        }
        transaction.commit()
    }

    /**
     * Drops count entries from history without changing what is shown; a count above the stack
     * size makes Stack.pop throw EmptyStackException, and zero or less pops nothing.
     */
    fun discardScreens(count: Int) {
        if (screenStack == null || screenStack!!.empty()) return
        for (i in 0 until count) screenStack?.pop()
    }

    /**
     * Stores the lifecycle and registers an observer that only logs start, stop and destroy
     * events.
     */
    fun setLifecycle(lifecycle: Lifecycle) {
        this.lifecycle = lifecycle
        lifecycle.addObserver(object : LifecycleObserver {
            @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
            fun onStop() {
                Log.e("fragmentNavigator", "onStop")
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_START)
            fun onStart() {
                Log.e("fragmentNavigator", "onStart")
            }

            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            fun onDestroy() {
                Log.e("fragmentNavigator", "onDestroy")
            }
        })
    }

    fun setFragments(fragments: List<Fragment>?) {
        this.fragments = fragments
    }

    fun setTags(tags: List<String>?) {
        this.tags = tags
    }

    fun setListener(listener: ValueCallback<FragmentRequest>?) {
        this.listener = listener
    }

    fun setAnimated(animated: Boolean) {
        this.animated = animated
    }

    companion object {
        private const val TAG = "FragmentNavigator"
    }
}
