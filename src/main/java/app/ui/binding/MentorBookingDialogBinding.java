/*
 * Binds the mentor_booking_dialog layout, whose root is a RelativeLayout, to one final field for
 * each of its eighteen required child views, among them two RecyclerViews, two CardViews, a
 * ProgressBar and a Button. There are three entry points. The one-argument inflate uses no parent,
 * the three-argument inflate may attach the result to a parent, and both finish by calling bind.
 * bind checks the IDs in alphabetical order of their names, which is also the order in which the
 * first absent one is found and reported.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

/** A view binding class for the layout <code>{@link R.layout#mentor_booking_dialog}</code>. */
public final class MentorBookingDialogBinding {
    /**
     * Returned by getRoot; bottomLayout and topLayout are found as descendants of this root, so no
     * other field refers to the root itself.
     */
    @NonNull
    private final android.widget.RelativeLayout rootView;

    @NonNull
    public final android.widget.Button bookSession;

    @NonNull
    public final android.widget.RelativeLayout bottomLayout;

    @NonNull
    public final androidx.cardview.widget.CardView classCard;

    @NonNull
    public final android.widget.ImageView classExpand;

    @NonNull
    public final android.widget.ImageView classLine;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView classRecycler;

    @NonNull
    public final android.widget.TextView classTitle;

    @NonNull
    public final android.widget.ProgressBar filterProgress;

    @NonNull
    public final android.widget.TextView filterTitle;

    @NonNull
    public final android.widget.ImageView prepModeExpand;

    @NonNull
    public final android.widget.ImageView prepModeLine;

    @NonNull
    public final androidx.recyclerview.widget.RecyclerView prepModeRecycler;

    @NonNull
    public final android.widget.TextView prepModeTitle;

    @NonNull
    public final androidx.cardview.widget.CardView questionTypeCard;

    @NonNull
    public final android.widget.TextView selectedClass;

    @NonNull
    public final android.widget.TextView selectedPrepMode;

    @NonNull
    public final android.widget.ImageView topHandle;

    @NonNull
    public final android.widget.RelativeLayout topLayout;

    /**
     * Takes the root plus eighteen child views in the same order as the lookups in bind; only bind
     * calls it.
     */
    private MentorBookingDialogBinding(@NonNull android.widget.RelativeLayout rootView,
        @NonNull android.widget.Button bookSession, @NonNull android.widget.RelativeLayout bottomLayout,
        @NonNull androidx.cardview.widget.CardView classCard, @NonNull android.widget.ImageView classExpand,
        @NonNull android.widget.ImageView classLine, @NonNull androidx.recyclerview.widget.RecyclerView classRecycler,
        @NonNull android.widget.TextView classTitle, @NonNull android.widget.ProgressBar filterProgress,
        @NonNull android.widget.TextView filterTitle, @NonNull android.widget.ImageView prepModeExpand,
        @NonNull android.widget.ImageView prepModeLine,
        @NonNull androidx.recyclerview.widget.RecyclerView prepModeRecycler,
        @NonNull android.widget.TextView prepModeTitle, @NonNull androidx.cardview.widget.CardView questionTypeCard,
        @NonNull android.widget.TextView selectedClass, @NonNull android.widget.TextView selectedPrepMode,
        @NonNull android.widget.ImageView topHandle, @NonNull android.widget.RelativeLayout topLayout) {
        this.rootView = rootView;
        this.bookSession = bookSession;
        this.bottomLayout = bottomLayout;
        this.classCard = classCard;
        this.classExpand = classExpand;
        this.classLine = classLine;
        this.classRecycler = classRecycler;
        this.classTitle = classTitle;
        this.filterProgress = filterProgress;
        this.filterTitle = filterTitle;
        this.prepModeExpand = prepModeExpand;
        this.prepModeLine = prepModeLine;
        this.prepModeRecycler = prepModeRecycler;
        this.prepModeTitle = prepModeTitle;
        this.questionTypeCard = questionTypeCard;
        this.selectedClass = selectedClass;
        this.selectedPrepMode = selectedPrepMode;
        this.topHandle = topHandle;
        this.topLayout = topLayout;
    }

    @NonNull
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the root gets no parent-derived layout params and is never attached, because
     * the three-argument form is called with null and false.
     */
    @NonNull
    public static MentorBookingDialogBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static MentorBookingDialogBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // false keeps the inflater returning the new RelativeLayout root instead of parent; bind
        // needs that root, and a parent, when given, only supplies layout params.
        View root = inflater.inflate(R.layout.mentor_booking_dialog, parent, false);
        // This branch never runs when called from the one-argument overload; called with true from
        // the three-argument form, it needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static MentorBookingDialogBinding bind(@NonNull View rootView) {
        // Look up each required child view; the first one missing is reported by its ID.
        int id;
        // A break from any check lands after this block with id naming the failed view; the return
        // is reached only when all eighteen views are found.
        missingId: {
            id = R.id.book_session;
            // The Button type comes from the assignment target, so a view with this ID but another
            // class throws ClassCastException here instead of being reported as missing.
            Button bookSession = ViewBindings.findChildViewById(rootView, id);
            if (bookSession == null) {
                break missingId;
            }

            id = R.id.bottom_layout;
            RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, id);
            if (bottomLayout == null) {
                break missingId;
            }

            id = R.id.class_card;
            CardView classCard = ViewBindings.findChildViewById(rootView, id);
            if (classCard == null) {
                break missingId;
            }

            id = R.id.class_expand;
            ImageView classExpand = ViewBindings.findChildViewById(rootView, id);
            if (classExpand == null) {
                break missingId;
            }

            id = R.id.class_line;
            ImageView classLine = ViewBindings.findChildViewById(rootView, id);
            if (classLine == null) {
                break missingId;
            }

            id = R.id.class_recycler;
            // Only the presence of this RecyclerView is checked; the binding sets no adapter or
            // layout manager on it.
            RecyclerView classRecycler = ViewBindings.findChildViewById(rootView, id);
            if (classRecycler == null) {
                break missingId;
            }

            id = R.id.class_title;
            TextView classTitle = ViewBindings.findChildViewById(rootView, id);
            if (classTitle == null) {
                break missingId;
            }

            id = R.id.filter_progress;
            ProgressBar filterProgress = ViewBindings.findChildViewById(rootView, id);
            if (filterProgress == null) {
                break missingId;
            }

            id = R.id.filter_title;
            TextView filterTitle = ViewBindings.findChildViewById(rootView, id);
            if (filterTitle == null) {
                break missingId;
            }

            id = R.id.prep_mode_expand;
            ImageView prepModeExpand = ViewBindings.findChildViewById(rootView, id);
            if (prepModeExpand == null) {
                break missingId;
            }

            id = R.id.prep_mode_line;
            ImageView prepModeLine = ViewBindings.findChildViewById(rootView, id);
            if (prepModeLine == null) {
                break missingId;
            }

            id = R.id.prep_mode_recycler;
            RecyclerView prepModeRecycler = ViewBindings.findChildViewById(rootView, id);
            if (prepModeRecycler == null) {
                break missingId;
            }

            id = R.id.prep_mode_title;
            TextView prepModeTitle = ViewBindings.findChildViewById(rootView, id);
            if (prepModeTitle == null) {
                break missingId;
            }

            id = R.id.question_type_card;
            CardView questionTypeCard = ViewBindings.findChildViewById(rootView, id);
            if (questionTypeCard == null) {
                break missingId;
            }

            id = R.id.selected_class;
            TextView selectedClass = ViewBindings.findChildViewById(rootView, id);
            if (selectedClass == null) {
                break missingId;
            }

            id = R.id.selected_prep_mode;
            TextView selectedPrepMode = ViewBindings.findChildViewById(rootView, id);
            if (selectedPrepMode == null) {
                break missingId;
            }

            id = R.id.top_handle;
            ImageView topHandle = ViewBindings.findChildViewById(rootView, id);
            if (topHandle == null) {
                break missingId;
            }

            id = R.id.top_layout;
            RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
            if (topLayout == null) {
                break missingId;
            }

            // The root is cast only after every lookup succeeds, so missing views are reported
            // before a wrong root type would be.
            return new MentorBookingDialogBinding((RelativeLayout) rootView, bookSession, bottomLayout,
                    classCard, classExpand, classLine, classRecycler, classTitle, filterProgress,
                    filterTitle, prepModeExpand, prepModeLine, prepModeRecycler, prepModeTitle,
                    questionTypeCard, selectedClass, selectedPrepMode, topHandle, topLayout);
        }
        // For example, if top_handle is absent, the sixteen lookups before it succeed, id holds
        // R.id.top_handle, and its resource name ends the message.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception takes the place of a return value, so callers never hold a binding with a
        // null field.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
