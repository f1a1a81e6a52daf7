/*
 * Binds the live_class_topic_view layout, whose root is a CardView, to thirty-six typed child
 * views. These include a ConstraintLayout named card, a ShimmerFrameLayout, a ProgressBar, a
 * FloatingActionButton, and parallel sets of cards, texts, icons and buttons for ongoing, previous
 * and upcoming classes, each set repeated under a dummy_ prefix. inflate builds the tree detached,
 * attaches it if asked, and calls bind. bind resolves every id in alphabetical order and builds
 * the holder only after all thirty-six are found; the first absent id ends the search with an
 * exception.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.welvodor.R;

public final class LiveClassTopicBinding {

    /**
     * This is the layout root itself and is never looked up by id. bind obtains it by casting
     * rootView, which fails unless the root is a CardView.
     */
    private final CardView rootCard;

    /**
     * Found by R.id.card inside the root, so it is a separate nested view and not the root reused
     * as a container. Changes meant for the whole item should go through getRoot instead.
     */
    public final ConstraintLayout card;

    /**
     * None of these fields carries a nullness annotation. Still, the constructor is private, and
     * its only caller passes values already checked against null, so each field is non-null once
     * an instance exists.
     */
    public final ShimmerFrameLayout classesShimmer;

    public final ImageView crashIcon;

    public final ImageView dummyCrashIcon;

    public final ImageView dummyFoundationIcon;

    /**
     * The dummy_ fields mirror the unprefixed cards, description and title texts, view buttons and
     * three of the icons, one for one. Both sets must be present in the layout, because bind
     * treats every id as required.
     */
    public final CardView dummyOngoingClassesCard;

    public final TextView dummyOngoingClassesDes;

    public final TextView dummyOngoingClassesText;

    public final ImageView dummyOngoingIcon;

    public final CardView dummyPreviousClassesCard;

    public final TextView dummyPreviousClassesDes;

    public final TextView dummyPreviousClassesText;

    public final CardView dummyUpcomingClassesCard;

    public final TextView dummyUpcomingClassesDes;

    public final TextView dummyUpcomingClassesText;

    public final Button dummyViewOngoingClasses;

    public final Button dummyViewPreviousClasses;

    public final Button dummyViewUpcomingClasses;

    /**
     * expand, name, progress, topicIcon, card and classesShimmer have no dummy_ twin.
     */
    public final ImageView expand;

    public final ImageView foundationIcon;

    public final TextView name;

    public final CardView ongoingClassesCard;

    public final TextView ongoingClassesDes;

    public final TextView ongoingClassesText;

    public final ImageView ongoingIcon;

    public final CardView previousClassesCard;

    public final TextView previousClassesDes;

    public final TextView previousClassesText;

    public final ProgressBar progress;

    public final FloatingActionButton topicIcon;

    public final CardView upcomingClassesCard;

    public final TextView upcomingClassesDes;

    public final TextView upcomingClassesText;

    public final Button viewOngoingClasses;

    public final Button viewPreviousClasses;

    public final Button viewUpcomingClasses;

    /**
     * The constructor is purely positional, with thirteen TextView, seven ImageView, seven
     * CardView and six Button parameters. Reordering same-typed parameters here or in bind's call
     * still compiles but wires a view into the wrong field, so the two lists must always change
     * together.
     */
    private LiveClassTopicBinding(CardView rootCard, ConstraintLayout card, ShimmerFrameLayout classesShimmer,
            ImageView crashIcon, ImageView dummyCrashIcon, ImageView dummyFoundationIcon,
            CardView dummyOngoingClassesCard, TextView dummyOngoingClassesDes,
            TextView dummyOngoingClassesText, ImageView dummyOngoingIcon,
            CardView dummyPreviousClassesCard, TextView dummyPreviousClassesDes,
            TextView dummyPreviousClassesText, CardView dummyUpcomingClassesCard,
            TextView dummyUpcomingClassesDes, TextView dummyUpcomingClassesText,
            Button dummyViewOngoingClasses, Button dummyViewPreviousClasses,
            Button dummyViewUpcomingClasses, ImageView expand, ImageView foundationIcon,
            TextView name, CardView ongoingClassesCard, TextView ongoingClassesDes,
            TextView ongoingClassesText, ImageView ongoingIcon, CardView previousClassesCard,
            TextView previousClassesDes, TextView previousClassesText, ProgressBar progress,
            FloatingActionButton topicIcon, CardView upcomingClassesCard,
            TextView upcomingClassesDes, TextView upcomingClassesText, Button viewOngoingClasses,
            Button viewPreviousClasses, Button viewUpcomingClasses) {
        this.rootCard = rootCard;
        this.card = card;
        this.classesShimmer = classesShimmer;
        this.crashIcon = crashIcon;
        this.dummyCrashIcon = dummyCrashIcon;
        this.dummyFoundationIcon = dummyFoundationIcon;
        this.dummyOngoingClassesCard = dummyOngoingClassesCard;
        this.dummyOngoingClassesDes = dummyOngoingClassesDes;
        this.dummyOngoingClassesText = dummyOngoingClassesText;
        this.dummyOngoingIcon = dummyOngoingIcon;
        this.dummyPreviousClassesCard = dummyPreviousClassesCard;
        this.dummyPreviousClassesDes = dummyPreviousClassesDes;
        this.dummyPreviousClassesText = dummyPreviousClassesText;
        this.dummyUpcomingClassesCard = dummyUpcomingClassesCard;
        this.dummyUpcomingClassesDes = dummyUpcomingClassesDes;
        this.dummyUpcomingClassesText = dummyUpcomingClassesText;
        this.dummyViewOngoingClasses = dummyViewOngoingClasses;
        this.dummyViewPreviousClasses = dummyViewPreviousClasses;
        this.dummyViewUpcomingClasses = dummyViewUpcomingClasses;
        this.expand = expand;
        this.foundationIcon = foundationIcon;
        this.name = name;
        this.ongoingClassesCard = ongoingClassesCard;
        this.ongoingClassesDes = ongoingClassesDes;
        this.ongoingClassesText = ongoingClassesText;
        this.ongoingIcon = ongoingIcon;
        this.previousClassesCard = previousClassesCard;
        this.previousClassesDes = previousClassesDes;
        this.previousClassesText = previousClassesText;
        this.progress = progress;
        this.topicIcon = topicIcon;
        this.upcomingClassesCard = upcomingClassesCard;
        this.upcomingClassesDes = upcomingClassesDes;
        this.upcomingClassesText = upcomingClassesText;
        this.viewOngoingClasses = viewOngoingClasses;
        this.viewPreviousClasses = viewPreviousClasses;
        this.viewUpcomingClasses = viewUpcomingClasses;
    }

    /**
     * Returns the outer CardView root, not the nested card layout.
     */
    public CardView getRoot() {
        return rootCard;
    }

    public static LiveClassTopicBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes inflate return the inflated CardView rather than parent, so bind
        // receives the layout root. parent is still consulted for layout params.
        View root = inflater.inflate(R.layout.live_class_topic_view, parent, false);
        if (attachToParent) {
            // Because attaching is done manually after inflating, attachToParent true needs a
            // non-null parent.
            parent.addView(root);
        }
        return bind(root);
    }

    public static LiveClassTopicBinding bind(View rootView) {
        // id is reassigned before each lookup, so after a break it still holds the id that failed.
        // The code after the labeled block reads it to build the message.
        int id;
        // The labeled block gives every failed lookup one shared exit: break skips the return at
        // the end of the block and falls through to the throw.
        missingId: {
            id = R.id.card;
            // findChildViewById's result is assigned to the declared local type. An id that exists
            // but belongs to a view of another class throws ClassCastException here, not the
            // missing-id exception.
            ConstraintLayout card = ViewBindings.findChildViewById(rootView, id);
            if (card == null) {
                break missingId;
            }

            id = R.id.classes_shimmer;
            ShimmerFrameLayout classesShimmer = ViewBindings.findChildViewById(rootView, id);
            if (classesShimmer == null) {
                break missingId;
            }

            id = R.id.crash_icon;
            ImageView crashIcon = ViewBindings.findChildViewById(rootView, id);
            if (crashIcon == null) {
                break missingId;
            }

            id = R.id.dummy_crash_icon;
            ImageView dummyCrashIcon = ViewBindings.findChildViewById(rootView, id);
            if (dummyCrashIcon == null) {
                break missingId;
            }

            id = R.id.dummy_foundation_icon;
            ImageView dummyFoundationIcon = ViewBindings.findChildViewById(rootView, id);
            if (dummyFoundationIcon == null) {
                break missingId;
            }

            // The dummy_ lookups sit between crash_icon and expand only because of alphabetical
            // order. Removing any one of them from the layout makes bind fail, even if the
            // matching unprefixed view is present.
            id = R.id.dummy_ongoing_classes_card;
            CardView dummyOngoingClassesCard = ViewBindings.findChildViewById(rootView, id);
            if (dummyOngoingClassesCard == null) {
                break missingId;
            }

            id = R.id.dummy_ongoing_classes_des;
            TextView dummyOngoingClassesDes = ViewBindings.findChildViewById(rootView, id);
            if (dummyOngoingClassesDes == null) {
                break missingId;
            }

            id = R.id.dummy_ongoing_classes_text;
            TextView dummyOngoingClassesText = ViewBindings.findChildViewById(rootView, id);
            if (dummyOngoingClassesText == null) {
                break missingId;
            }

            id = R.id.dummy_ongoing_icon;
            ImageView dummyOngoingIcon = ViewBindings.findChildViewById(rootView, id);
            if (dummyOngoingIcon == null) {
                break missingId;
            }

            id = R.id.dummy_previous_classes_card;
            CardView dummyPreviousClassesCard = ViewBindings.findChildViewById(rootView, id);
            if (dummyPreviousClassesCard == null) {
                break missingId;
            }

            id = R.id.dummy_previous_classes_des;
            TextView dummyPreviousClassesDes = ViewBindings.findChildViewById(rootView, id);
            if (dummyPreviousClassesDes == null) {
                break missingId;
            }

            id = R.id.dummy_previous_classes_text;
            TextView dummyPreviousClassesText = ViewBindings.findChildViewById(rootView, id);
            if (dummyPreviousClassesText == null) {
                break missingId;
            }

            id = R.id.dummy_upcoming_classes_card;
            CardView dummyUpcomingClassesCard = ViewBindings.findChildViewById(rootView, id);
            if (dummyUpcomingClassesCard == null) {
                break missingId;
            }

            id = R.id.dummy_upcoming_classes_des;
            TextView dummyUpcomingClassesDes = ViewBindings.findChildViewById(rootView, id);
            if (dummyUpcomingClassesDes == null) {
                break missingId;
            }

            id = R.id.dummy_upcoming_classes_text;
            TextView dummyUpcomingClassesText = ViewBindings.findChildViewById(rootView, id);
            if (dummyUpcomingClassesText == null) {
                break missingId;
            }

            id = R.id.dummy_view_ongoing_classes;
            Button dummyViewOngoingClasses = ViewBindings.findChildViewById(rootView, id);
            if (dummyViewOngoingClasses == null) {
                break missingId;
            }

            id = R.id.dummy_view_previous_classes;
            Button dummyViewPreviousClasses = ViewBindings.findChildViewById(rootView, id);
            if (dummyViewPreviousClasses == null) {
                break missingId;
            }

            id = R.id.dummy_view_upcoming_classes;
            Button dummyViewUpcomingClasses = ViewBindings.findChildViewById(rootView, id);
            if (dummyViewUpcomingClasses == null) {
                break missingId;
            }

            // Worked example: if the layout lacks expand, the eighteen lookups from card through
            // dummy_view_upcoming_classes succeed, this one returns null, id stays R.id.expand,
            // and the thrown message ends in that id's resource name.
            id = R.id.expand;
            ImageView expand = ViewBindings.findChildViewById(rootView, id);
            if (expand == null) {
                break missingId;
            }

            id = R.id.foundation_icon;
            ImageView foundationIcon = ViewBindings.findChildViewById(rootView, id);
            if (foundationIcon == null) {
                break missingId;
            }

            id = R.id.name;
            TextView name = ViewBindings.findChildViewById(rootView, id);
            if (name == null) {
                break missingId;
            }

            id = R.id.ongoing_classes_card;
            CardView ongoingClassesCard = ViewBindings.findChildViewById(rootView, id);
            if (ongoingClassesCard == null) {
                break missingId;
            }

            id = R.id.ongoing_classes_des;
            TextView ongoingClassesDes = ViewBindings.findChildViewById(rootView, id);
            if (ongoingClassesDes == null) {
                break missingId;
            }

            id = R.id.ongoing_classes_text;
            TextView ongoingClassesText = ViewBindings.findChildViewById(rootView, id);
            if (ongoingClassesText == null) {
                break missingId;
            }

            id = R.id.ongoing_icon;
            ImageView ongoingIcon = ViewBindings.findChildViewById(rootView, id);
            if (ongoingIcon == null) {
                break missingId;
            }

            id = R.id.previous_classes_card;
            CardView previousClassesCard = ViewBindings.findChildViewById(rootView, id);
            if (previousClassesCard == null) {
                break missingId;
            }

            id = R.id.previous_classes_des;
            TextView previousClassesDes = ViewBindings.findChildViewById(rootView, id);
            if (previousClassesDes == null) {
                break missingId;
            }

            id = R.id.previous_classes_text;
            TextView previousClassesText = ViewBindings.findChildViewById(rootView, id);
            if (previousClassesText == null) {
                break missingId;
            }

            id = R.id.progress;
            ProgressBar progress = ViewBindings.findChildViewById(rootView, id);
            if (progress == null) {
                break missingId;
            }

            id = R.id.topic_icon;
            // topic_icon must be a FloatingActionButton in the layout. A plain ImageView under
            // this id would inflate normally and then fail this assignment with
            // ClassCastException.
            FloatingActionButton topicIcon = ViewBindings.findChildViewById(rootView, id);
            if (topicIcon == null) {
                break missingId;
            }

            id = R.id.upcoming_classes_card;
            CardView upcomingClassesCard = ViewBindings.findChildViewById(rootView, id);
            if (upcomingClassesCard == null) {
                break missingId;
            }

            id = R.id.upcoming_classes_des;
            TextView upcomingClassesDes = ViewBindings.findChildViewById(rootView, id);
            if (upcomingClassesDes == null) {
                break missingId;
            }

            id = R.id.upcoming_classes_text;
            TextView upcomingClassesText = ViewBindings.findChildViewById(rootView, id);
            if (upcomingClassesText == null) {
                break missingId;
            }

            id = R.id.view_ongoing_classes;
            Button viewOngoingClasses = ViewBindings.findChildViewById(rootView, id);
            if (viewOngoingClasses == null) {
                break missingId;
            }

            id = R.id.view_previous_classes;
            Button viewPreviousClasses = ViewBindings.findChildViewById(rootView, id);
            if (viewPreviousClasses == null) {
                break missingId;
            }

            id = R.id.view_upcoming_classes;
            Button viewUpcomingClasses = ViewBindings.findChildViewById(rootView, id);
            if (viewUpcomingClasses == null) {
                break missingId;
            }

            // The cast root comes first, and the remaining thirty-six arguments follow the
            // constructor's order exactly. That order matches the alphabetical lookup order above.
            return new LiveClassTopicBinding((CardView) rootView, card, classesShimmer, crashIcon,
                    dummyCrashIcon, dummyFoundationIcon, dummyOngoingClassesCard, dummyOngoingClassesDes,
                    dummyOngoingClassesText, dummyOngoingIcon, dummyPreviousClassesCard,
                    dummyPreviousClassesDes, dummyPreviousClassesText, dummyUpcomingClassesCard,
                    dummyUpcomingClassesDes, dummyUpcomingClassesText, dummyViewOngoingClasses,
                    dummyViewPreviousClasses, dummyViewUpcomingClasses, expand, foundationIcon, name,
                    ongoingClassesCard, ongoingClassesDes, ongoingClassesText, ongoingIcon,
                    previousClassesCard, previousClassesDes, previousClassesText, progress, topicIcon,
                    upcomingClassesCard, upcomingClassesDes, upcomingClassesText, viewOngoingClasses,
                    viewPreviousClasses, viewUpcomingClasses);
        }
        // getResourceName yields the package:type/entry form; for the expand example, the entry is
        // expand under type id.
        String missingId = rootView.getResources().getResourceName(id);
        // The exception type is NullPointerException even though nothing is dereferenced, so
        // callers catching it see the missing id only in the message text.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
