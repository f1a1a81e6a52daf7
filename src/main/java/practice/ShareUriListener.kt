/*
 * Reactive Streams subscriber that shares each emitted URI through a chooser together with a post
 * link taken from the fragment's question. It requests unlimited items, stores each URI in the
 * shared Ref, and shows a permission toast for a null URI. Unlike the other share listener, it
 * also needs a non-null activity and fragment.canShare() before sharing; errors and completion are
 * ignored.
 */
package practice

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import kotlin.jvm.internal.Ref
import org.reactivestreams.Subscriber
import org.reactivestreams.Subscription
import practice.PracticeFragment as NewPracticeFragment

class ShareUriListener(
    private val uri: Ref.ObjectRef<Uri?>,
    private val fragment: NewPracticeFragment,
    private val activity: Activity?,
    private val intent: Intent
) : Subscriber<Uri> {
    override fun onSubscribe(subscription: Subscription?) {
        subscription?.request(java.lang.Long.MAX_VALUE);
    }

    override fun onNext(shareUri: Uri?) {
        uri.element = shareUri;

        // null safety check
        if (shareUri == null) {
            Toast.makeText(
                fragment.context,
                "Make sure you have required permissions",
                Toast.LENGTH_SHORT
            ).show();
            return;
        }

        // share the post link along with the stream uri
        if (activity == null || !fragment.canShare())
            return;
        // The question must be non-null, or the !! throws.
        val postId = fragment.question!!.postId;
        val userId = fragment.question!!.userId
        intent.putExtra(Intent.EXTRA_STREAM, uri.element)
        intent.putExtra(
            Intent.EXTRA_TEXT,
            "Check out this post on Learnly \n https://www.learnly.example/post/${postId}=${userId}"
        )
        fragment.hostActivity.startActivity(Intent.createChooser(intent, "Share"))
    }

    override fun onComplete() {}
    override fun onError(e: Throwable?) {}
}
