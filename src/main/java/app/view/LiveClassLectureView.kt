/*
 * LiveClassLecturePresenter calls exactly one of these per request: the sorted lectures, or the
 * error text.
 */
package app.view

import app.model.LiveClassLecture

interface LiveClassLectureView {
    /**
     * The lectures of one live class, oldest first.
     */
    fun showLiveLectures(liveLectureList: List<LiveClassLecture>)

    fun showError(message: String)
}
