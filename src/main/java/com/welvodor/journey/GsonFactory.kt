/*
 * Usable as a () -> Gson function; each call builds a new Gson.
 */
package com.welvodor.journey

import com.google.gson.Gson

object GsonFactory : () -> Gson {
    override fun invoke() = Gson()
}
