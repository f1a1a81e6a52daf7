/*
 * Compares live classes by their id's score times 100, truncated, so scores 0.871 and 0.879 tie.
 */
package com.welvodor.liveclasseslist

import app.model.LiveClass

// Orders by descending score
class ScoreComparator(private val scores: Map<String, Double>) : Comparator<LiveClass> {

    override fun compare(m: LiveClass, m1: LiveClass): Int {
        return (scores[m1.id]!! * 100).toInt() - (scores[m.id]!! * 100).toInt()
    }
}
