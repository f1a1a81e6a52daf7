/*
 * Gives typed, final access to the views of the item_main_planholder layout: text views, shapeable
 * images, a nested ConstraintLayout and a plain View. bind looks up thirteen child IDs in a fixed
 * order and also stores the root itself as the container field. inflate only creates the
 * hierarchy, attaches it if asked, and delegates to bind. A lookup that finds nothing ends bind
 * with a NullPointerException naming that ID, so any binding that exists holds every view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;
import com.welvodor.customTextView.GradientTextView;

/** A view binding class for the layout <code>{@link R.layout#item_main_planholder}</code>. */
public final class ItemMainPlanholderBinding {
    /**
     * Same object as container; this private copy backs getRoot.
     */
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout rootView;

    /**
     * A ConstraintLayout found by ID inside the root, distinct from container, which is the root
     * itself.
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout freeMonthLayout;

    @NonNull
    public final android.widget.TextView discountText;

    @NonNull
    public final android.widget.TextView durationText;

    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView freeMonthImage;

    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView freeMonthValueImage;

    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView plusImage;

    /**
     * Filled from the root by a cast, not by an ID lookup, so it always refers to the same view as
     * getRoot().
     */
    @NonNull
    public final androidx.constraintlayout.widget.ConstraintLayout container;

    @NonNull
    public final com.welvodor.customTextView.GradientTextView priceText;

    @NonNull
    public final com.welvodor.customTextView.GradientTextView priceSignText;

    @NonNull
    public final com.google.android.material.imageview.ShapeableImageView selectionMark;

    @NonNull
    public final android.widget.TextView title;

    @NonNull
    public final com.google.android.material.textview.MaterialTextView freeText;

    @NonNull
    public final com.google.android.material.textview.MaterialTextView monthText;

    /**
     * Typed as a plain View, so only View methods are available on it without a cast.
     */
    @NonNull
    public final android.view.View bottomView;

    /**
     * Private; bind is the only caller and supplies the root plus fourteen non-null views.
     */
    private ItemMainPlanholderBinding(@NonNull androidx.constraintlayout.widget.ConstraintLayout rootView,
        @NonNull androidx.constraintlayout.widget.ConstraintLayout freeMonthLayout,
        @NonNull android.widget.TextView discountText, @NonNull android.widget.TextView durationText,
        @NonNull com.google.android.material.imageview.ShapeableImageView freeMonthImage,
        @NonNull com.google.android.material.imageview.ShapeableImageView freeMonthValueImage,
        @NonNull com.google.android.material.imageview.ShapeableImageView plusImage,
        @NonNull androidx.constraintlayout.widget.ConstraintLayout container,
        @NonNull com.welvodor.customTextView.GradientTextView priceText,
        @NonNull com.welvodor.customTextView.GradientTextView priceSignText,
        @NonNull com.google.android.material.imageview.ShapeableImageView selectionMark,
        @NonNull android.widget.TextView title,
        @NonNull com.google.android.material.textview.MaterialTextView freeText,
        @NonNull com.google.android.material.textview.MaterialTextView monthText,
        @NonNull android.view.View bottomView) {
        this.rootView = rootView;
        this.freeMonthLayout = freeMonthLayout;
        this.discountText = discountText;
        this.durationText = durationText;
        this.freeMonthImage = freeMonthImage;
        this.freeMonthValueImage = freeMonthValueImage;
        this.plusImage = plusImage;
        this.container = container;
        this.priceText = priceText;
        this.priceSignText = priceSignText;
        this.selectionMark = selectionMark;
        this.title = title;
        this.freeText = freeText;
        this.monthText = monthText;
        this.bottomView = bottomView;
    }

    @NonNull
    public androidx.constraintlayout.widget.ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemMainPlanholderBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false the inflater returns the inflated root; parent, if given, only
        // shapes its layout params.
        View root = inflater.inflate(R.layout.item_main_planholder, parent, false);
        // Attaching here rather than inside the inflater keeps root pointing at the layout's own
        // top view; parent must be non-null when this is true.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemMainPlanholderBinding bind(@NonNull View rootView) {
        // Look up each required child view; the first one missing is reported by its ID.
        int id;
        // Every lookup sits inside this labeled block, so one break target serves all thirteen
        // checks, and id always records the last ID tried.
        missingId: {
            id = R.id.clFreeMonth;
            // findChildViewById searches the views under rootView; a null result sends control to
            // the error path below the block.
            ConstraintLayout freeMonthLayout = ViewBindings.findChildViewById(rootView, id);
            if (freeMonthLayout == null) {
                break missingId;
            }

            id = R.id.discount;
            TextView discountText = ViewBindings.findChildViewById(rootView, id);
            if (discountText == null) {
                break missingId;
            }

            id = R.id.duration;
            TextView durationText = ViewBindings.findChildViewById(rootView, id);
            if (durationText == null) {
                break missingId;
            }

            id = R.id.ivFreeMonth;
            ShapeableImageView freeMonthImage = ViewBindings.findChildViewById(rootView, id);
            if (freeMonthImage == null) {
                break missingId;
            }

            id = R.id.ivFreeMonthValue;
            ShapeableImageView freeMonthValueImage = ViewBindings.findChildViewById(rootView, id);
            if (freeMonthValueImage == null) {
                break missingId;
            }

            id = R.id.ivPlus;
            ShapeableImageView plusImage = ViewBindings.findChildViewById(rootView, id);
            if (plusImage == null) {
                break missingId;
            }

            // The cast sits between the ivPlus and price lookups, so a root of another type throws
            // ClassCastException here instead of reaching the missing-view message.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.price;
            GradientTextView priceText = ViewBindings.findChildViewById(rootView, id);
            if (priceText == null) {
                break missingId;
            }

            id = R.id.priceSign;
            GradientTextView priceSignText = ViewBindings.findChildViewById(rootView, id);
            if (priceSignText == null) {
                break missingId;
            }

            id = R.id.selection_mark;
            ShapeableImageView selectionMark = ViewBindings.findChildViewById(rootView, id);
            if (selectionMark == null) {
                break missingId;
            }

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.tvFree;
            MaterialTextView freeText = ViewBindings.findChildViewById(rootView, id);
            if (freeText == null) {
                break missingId;
            }

            id = R.id.tvMonth;
            MaterialTextView monthText = ViewBindings.findChildViewById(rootView, id);
            if (monthText == null) {
                break missingId;
            }

            id = R.id.viewBottom;
            // Any View satisfies this lookup, so only the view's absence, not its type, can make
            // it fail.
            View bottomView = ViewBindings.findChildViewById(rootView, id);
            if (bottomView == null) {
                break missingId;
            }

            // The root is cast again here and passed twice, once as rootView and once through
            // container.
            return new ItemMainPlanholderBinding((ConstraintLayout) rootView, freeMonthLayout,
                    discountText, durationText, freeMonthImage, freeMonthValueImage, plusImage,
                    container, priceText, priceSignText, selectionMark, title, freeText, monthText,
                    bottomView);
        }
        // Turns the int held in id into its resource name so the message identifies the view; for
        // example, when viewBottom is absent, the message ends with that name.
        String missingId = rootView.getResources().getResourceName(id);
        // Once a break has happened, this exception is the only outcome; no partial binding is
        // returned.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
