/*
 * Wraps the item_full_length_test layout, whose root is a CardView, in an object with one final
 * field per required child view. inflate creates the view hierarchy and passes its root to bind.
 * bind looks up twelve IDs in order and stops at the first one that is absent, reporting it by
 * name. Otherwise it calls the private constructor with all of them. Callers reach the card
 * through getRoot and the children through the public fields.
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

import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;
import com.welvodor.customTextView.GradientTextView;

/** A view binding class for the layout <code>{@link R.layout#item_full_length_test}</code>. */
public final class ItemFullLengthTestBinding {
    /**
     * No public field refers to the root, so getRoot is the only way to reach this CardView.
     */
    @NonNull
    private final androidx.cardview.widget.CardView rootView;

    @NonNull
    public final android.widget.ImageView bookImage;

    @NonNull
    public final android.widget.LinearLayout nextLayout;

    @NonNull
    public final android.widget.ImageView retakeImage;

    @NonNull
    public final android.widget.LinearLayout nameLayout;

    @NonNull
    public final android.widget.LinearLayout reportLayout;

    @NonNull
    public final android.widget.LinearLayout restartLayout;

    @NonNull
    public final com.welvodor.customTextView.GradientTextView hashTag;

    @NonNull
    public final com.google.android.material.textview.MaterialTextView machineText;

    @NonNull
    public final android.widget.TextView resultText;

    @NonNull
    public final android.widget.TextView retakeText;

    @NonNull
    public final android.widget.TextView startTestText;

    @NonNull
    public final com.google.android.material.textview.MaterialTextView timeText;

    private ItemFullLengthTestBinding(@NonNull androidx.cardview.widget.CardView rootView,
        @NonNull android.widget.ImageView bookImage, @NonNull android.widget.LinearLayout nextLayout,
        @NonNull android.widget.ImageView retakeImage, @NonNull android.widget.LinearLayout nameLayout,
        @NonNull android.widget.LinearLayout reportLayout, @NonNull android.widget.LinearLayout restartLayout,
        @NonNull com.welvodor.customTextView.GradientTextView hashTag,
        @NonNull com.google.android.material.textview.MaterialTextView machineText,
        @NonNull android.widget.TextView resultText, @NonNull android.widget.TextView retakeText,
        @NonNull android.widget.TextView startTestText,
        @NonNull com.google.android.material.textview.MaterialTextView timeText) {
        this.rootView = rootView;
        this.bookImage = bookImage;
        this.nextLayout = nextLayout;
        this.retakeImage = retakeImage;
        this.nameLayout = nameLayout;
        this.reportLayout = reportLayout;
        this.restartLayout = restartLayout;
        this.hashTag = hashTag;
        this.machineText = machineText;
        this.resultText = resultText;
        this.retakeText = retakeText;
        this.startTestText = startTestText;
        this.timeText = timeText;
    }

    @NonNull
    public androidx.cardview.widget.CardView getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemFullLengthTestBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Because false is passed, the inflater returns the new root here, not parent; when a
        // parent is given, the root still gets layout params generated for it.
        View root = inflater.inflate(R.layout.item_full_length_test, parent, false);
        // Adds the root as the last child of parent; a null parent with attachToParent set to true
        // fails here with a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemFullLengthTestBinding bind(@NonNull View rootView) {
        // Look up each required child view; the first one missing is reported by its ID.
        int id;
        // id is reassigned before each lookup, so after a break it holds exactly the ID whose view
        // was absent; for example, if tvRetake is missing, bookImage through resultText are found
        // and the message names tvRetake.
        missingId: {
            id = R.id.ivBook;
            ImageView bookImage = ViewBindings.findChildViewById(rootView, id);
            if (bookImage == null) {
                break missingId;
            }

            id = R.id.ivNext;
            // The LinearLayout type is taken from the variable, so whatever view carries ivNext
            // must be a LinearLayout or this assignment throws ClassCastException.
            LinearLayout nextLayout = ViewBindings.findChildViewById(rootView, id);
            if (nextLayout == null) {
                break missingId;
            }

            id = R.id.ivRetake;
            ImageView retakeImage = ViewBindings.findChildViewById(rootView, id);
            if (retakeImage == null) {
                break missingId;
            }

            id = R.id.llName;
            LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
            if (nameLayout == null) {
                break missingId;
            }

            id = R.id.report;
            LinearLayout reportLayout = ViewBindings.findChildViewById(rootView, id);
            if (reportLayout == null) {
                break missingId;
            }

            id = R.id.restart;
            LinearLayout restartLayout = ViewBindings.findChildViewById(rootView, id);
            if (restartLayout == null) {
                break missingId;
            }

            id = R.id.tvHashTag;
            GradientTextView hashTag = ViewBindings.findChildViewById(rootView, id);
            if (hashTag == null) {
                break missingId;
            }

            id = R.id.tvMachine;
            MaterialTextView machineText = ViewBindings.findChildViewById(rootView, id);
            if (machineText == null) {
                break missingId;
            }

            id = R.id.tvResult;
            TextView resultText = ViewBindings.findChildViewById(rootView, id);
            if (resultText == null) {
                break missingId;
            }

            id = R.id.tvRetake;
            TextView retakeText = ViewBindings.findChildViewById(rootView, id);
            if (retakeText == null) {
                break missingId;
            }

            id = R.id.tvStartTest;
            TextView startTestText = ViewBindings.findChildViewById(rootView, id);
            if (startTestText == null) {
                break missingId;
            }

            id = R.id.tvTime;
            MaterialTextView timeText = ViewBindings.findChildViewById(rootView, id);
            if (timeText == null) {
                break missingId;
            }

            // The root cast runs only after all twelve lookups succeed; a root that is not a
            // CardView then fails here with ClassCastException.
            return new ItemFullLengthTestBinding((CardView) rootView, bookImage, nextLayout,
                    retakeImage, nameLayout, reportLayout, restartLayout, hashTag, machineText,
                    resultText, retakeText, startTestText, timeText);
        }
        // Reached only through a break; the numeric id is turned into its resource name for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing rather than returning null means callers of bind and inflate never receive a
        // partial binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
