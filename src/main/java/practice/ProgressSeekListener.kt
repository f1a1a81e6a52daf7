package practice

import app.modules.QuestionJumpAdapter
import com.welvodor.utils.ValueCallback

class ProgressSeekListener(
    private val adapter: QuestionJumpAdapter,
    private val fragment: NewPracticeFragment
) :
    ValueCallback<Int> {
    override fun accept(position: Int) {
        onProgressChanged(position);
    }

    /**
     * The adapter selection is set first; a null intCallback means only the adapter changes.
     */
    fun onProgressChanged(position: Int) {
        adapter.selectedPosition = position;
        fragment.intCallback?.accept(position);
    }
}
