/*
 * Supplies a new QuestionPaletteAdapter each time it is invoked, acting as a zero-argument
 * factory.
 */
package practice

import app.ui.adapter2.QuestionPaletteAdapter

private object DefaultInstanceFactory : Function0<QuestionPaletteAdapter> {
    override fun invoke(): QuestionPaletteAdapter = QuestionPaletteAdapter()
}
