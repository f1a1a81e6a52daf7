/*
 * A stateless zero-argument factory whose invoke returns a new PaletteAdapter on each call.
 */
package com.welvodor.fulllengthtest

import app.question.PaletteAdapter
import kotlin.jvm.internal.Lambda

internal object ResultFactory: Lambda<PaletteAdapter>(0), Function0<PaletteAdapter> {

    override fun invoke(): PaletteAdapter {
        return PaletteAdapter()
    }

}
