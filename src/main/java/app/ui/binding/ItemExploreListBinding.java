/*
 * Holds typed references to the views of the item_explore_list_view_new layout so callers can
 * reach them without their own ID lookups. A binding comes either from inflate, which creates the
 * layout and hands its root to bind, or from bind alone on a view that is already inflated. bind
 * checks nine child IDs in a fixed order. It stores the root twice: as the private rootView that
 * getRoot returns, and as the public container field. All fields are final and set once in the
 * private constructor, so a binding never changes which views it points to.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;

/** A view binding class for the layout <code>{@link R.layout#item_explore_list_view_new}</code>. */
public final class ItemExploreListBinding {
    /**
     * Kept private and reached only through getRoot; bind fills it and container with the same
     * ConstraintLayout object.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView moduleImage;

    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView playerImage;

    @NonNull
    public final android.widget.LinearLayout conceptLayout;

    @NonNull
    public final android.widget.LinearLayout examplesLayout;

    @NonNull
    public final android.widget.LinearLayout exerciseLayout;

    /**
     * Not a child lookup: this is the root view itself, cast in bind, so anything done through it
     * acts on getRoot's view too.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;

    @NonNull
    public final android.widget.TextView title;

    @NonNull
    public final com.google.android.material.textview.MaterialTextView conceptVideosText;

    @NonNull
    public final com.google.android.material.textview.MaterialTextView examplesText;

    @NonNull
    public final com.google.android.material.textview.MaterialTextView exerciseText;

    /**
     * Private, so instances come only from bind, which has already checked every argument against
     * null.
     */
    private ItemExploreListBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
        @NonNull com.google.android.material.imageview.ShapeableImageView moduleImage,
        @NonNull com.google.android.material.imageview.ShapeableImageView playerImage,
        @NonNull android.widget.LinearLayout conceptLayout, @NonNull android.widget.LinearLayout examplesLayout,
        @NonNull android.widget.LinearLayout exerciseLayout,
        @NonNull androidx.constraintlayout.widget.ConstraintLayout container, @NonNull android.widget.TextView title,
        @NonNull com.google.android.material.textview.MaterialTextView conceptVideosText,
        @NonNull com.google.android.material.textview.MaterialTextView examplesText,
        @NonNull com.google.android.material.textview.MaterialTextView exerciseText) {
        this.rootView = rootView;
        this.moduleImage = moduleImage;
        this.playerImage = playerImage;
        this.conceptLayout = conceptLayout;
        this.examplesLayout = examplesLayout;
        this.exerciseLayout = exerciseLayout;
        this.container = container;
        this.title = title;
        this.conceptVideosText = conceptVideosText;
        this.examplesText = examplesText;
        this.exerciseText = exerciseText;
    }

    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemExploreListBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing parent with false lets the inflater give the root layout params suited to that
        // parent, but return the inflated root itself rather than parent, and that root is the
        // view bind must receive.
        View root = inflater.inflate(R.layout.item_explore_list_view_new, parent, false);
        // Attaching by hand afterwards keeps that return value; when attachToParent is true,
        // parent must be non-null or addView throws a NullPointerException.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemExploreListBinding bind(@NonNull View rootView) {
        // Look up each required child view; the first one missing is reported by its ID.
        int id;
        // The labeled block lets any failed lookup jump straight to the error code below, with id
        // still holding the ID that was not found; only a full pass reaches the return inside it.
        missingId: {
            id = R.id.ivModule;
            // The element type is inferred from the assignment, so a view that has this ID but
            // another class fails here with a ClassCastException rather than giving a null result.
            ShapeableImageView moduleImage = ViewBindings.findChildViewById(rootView, id);
            if (moduleImage == null) {
                break missingId;
            }

            id = R.id.ivPlayer;
            ShapeableImageView playerImage = ViewBindings.findChildViewById(rootView, id);
            if (playerImage == null) {
                break missingId;
            }

            id = R.id.llConcept;
            LinearLayout conceptLayout = ViewBindings.findChildViewById(rootView, id);
            if (conceptLayout == null) {
                break missingId;
            }

            id = R.id.llExamples;
            LinearLayout examplesLayout = ViewBindings.findChildViewById(rootView, id);
            if (examplesLayout == null) {
                break missingId;
            }

            id = R.id.llExercise;
            LinearLayout exerciseLayout = ViewBindings.findChildViewById(rootView, id);
            if (exerciseLayout == null) {
                break missingId;
            }

            // This cast runs before the title lookup, so a root that is not a ConstraintLayout
            // throws ClassCastException even if later IDs are also missing.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tvConceptVideos;
            MaterialTextView conceptVideosText = ViewBindings.findChildViewById(rootView, id);
            if (conceptVideosText == null) {
                break missingId;
            }

            id = R.id.tvExamples;
            MaterialTextView examplesText = ViewBindings.findChildViewById(rootView, id);
            if (examplesText == null) {
                break missingId;
            }

            id = R.id.tvExercise;
            MaterialTextView exerciseText = ViewBindings.findChildViewById(rootView, id);
            if (exerciseText == null) {
                break missingId;
            }

            return new ItemExploreListBinding((ConstraintLayout) rootView, moduleImage, playerImage,
                    conceptLayout, examplesLayout, exerciseLayout, container, title, conceptVideosText,
                    examplesText, exerciseText);
        }
        // getResourceName turns the numeric ID into its full resource name, so the message names
        // the view rather than a bare integer.
        String missingId = rootView.getResources().getResourceName(id);
        // Ending in an exception means bind never returns a partly filled binding.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
