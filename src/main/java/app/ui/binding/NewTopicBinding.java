/*
 * Binds the new_topic_view layout, rooted at a CardView, to the root itself and three children
 * found by ID. inflate builds the hierarchy and delegates to bind, which checks recommend,
 * resume_arrow and topic_name in that order and fails with a NullPointerException naming the first
 * one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

/** A view binding class for the layout <code>{@link R.layout#new_topic_view}</code>. */
public final class NewTopicBinding {
    @NonNull
    private final androidx.cardview.widget.CardView rootView;

    @NonNull
    public final android.widget.LinearLayout recommendLayout;

    @NonNull
    public final android.widget.ImageView resumeArrow;

    /**
     * The root CardView under a second name; bind fills it by a cast, not by a lookup, so it is
     * the same object that getRoot returns.
     */
    @NonNull
    public final androidx.cardview.widget.CardView card;

    @NonNull
    public final android.widget.TextView topicName;

    private NewTopicBinding(@NonNull androidx.cardview.widget.CardView rootView,
        @NonNull android.widget.LinearLayout recommendLayout, @NonNull android.widget.ImageView resumeArrow,
        @NonNull androidx.cardview.widget.CardView card, @NonNull android.widget.TextView topicName) {
        this.rootView = rootView;
        this.recommendLayout = recommendLayout;
        this.resumeArrow = resumeArrow;
        this.card = card;
        this.topicName = topicName;
    }

    @NonNull
    public androidx.cardview.widget.CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static NewTopicBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Returns the inflated CardView rather than parent because false is passed; attachment, if
        // asked for, happens next and requires a non-null parent.
        View root = inflater.inflate(R.layout.new_topic_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static NewTopicBinding bind(@NonNull View rootView) {
        // Look up each required child view; the first one missing is reported by its ID.
        int id;
        missingId: {
            id = R.id.recommend;
            LinearLayout recommendLayout = ViewBindings.findChildViewById(rootView, id);
            if (recommendLayout == null) {
                break missingId;
            }

            id = R.id.resume_arrow;
            ImageView resumeArrow = ViewBindings.findChildViewById(rootView, id);
            if (resumeArrow == null) {
                break missingId;
            }

            // The cast sits between the resume_arrow and topic_name lookups, so a root that is not
            // a CardView throws ClassCastException before topic_name is checked.
            CardView card = (CardView) rootView;

            id = R.id.topic_name;
            TextView topicName = ViewBindings.findChildViewById(rootView, id);
            if (topicName == null) {
                break missingId;
            }

            return new NewTopicBinding((CardView) rootView, recommendLayout, resumeArrow, card,
                    topicName);
        }
        // id still holds the ID that was not found, because it is set just before each lookup; its
        // resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
