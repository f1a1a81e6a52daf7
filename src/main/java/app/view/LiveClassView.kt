/*
 * Screen contract that receives LiveClass items already split into three lists, or one of two
 * message strings.
 */
package app.view

import app.model.LiveClass

interface LiveClassView {

    fun showGroupedLists(
        lexicalList: MutableList<LiveClass>,
        grammarList: MutableList<LiveClass>,
        writingList: MutableList<LiveClass>
    )

    fun showEmptyMessage(message: String)

    fun showListError(message: String)
}
