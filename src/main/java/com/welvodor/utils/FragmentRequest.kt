/*
 * Bundles a Fragment, two tag strings and a no-history flag into one value.
 */
package com.welvodor.utils

import androidx.fragment.app.Fragment

class FragmentRequest(
    val fragment: Fragment, val tag: String, val screenTag: String,
    val noHistory: Boolean
)
