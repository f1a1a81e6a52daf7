/*
 * Singleton factory that returns a new PaletteAdapter on every invocation.
 */
package com.welvodor.assesmenttest

import app.question.PaletteAdapter

object ModelFactory : () -> PaletteAdapter {
    override fun invoke(): PaletteAdapter {
        return PaletteAdapter()

    }
}
