/*
 * Copies a chosen position into the jump adapter's selection, then passes it on to the fragment's
 * page-change listener if it exists.
 */
package practice

import app.modules.QuestionJumpAdapter
import com.welvodor.utils.ValueCallback
import practice.PracticeFragment as NewPracticeFragment

class ProgressSeekListener(
    private val adapter: QuestionJumpAdapter,
    private val fragment: NewPracticeFragment
) :
    ValueCallback<Int> {
    override fun accept(position: Int) {
        onProgressChanged(position);
    }

    /**
     * accept delegates here, so both entry points update the adapter and notify the listener in
     * the same order.
     */
    fun onProgressChanged(position: Int) {
        adapter.selectedPosition = position;
        fragment.pageChangeListener?.accept(position);
    }
}
