package com.welvodor.journey

import com.google.gson.Gson as e_2

/**
 * Each call returns a new instance rather than a shared one.
 */
object GsonFactory : () -> e_2 {
    override fun invoke() = e_2()
}
