/*
 * Binds the item_main_planholder_new layout for a plan row. It exposes fifteen children found by
 * ID, plus main, which is the root itself. inflate creates the tree and optionally attaches it to
 * the parent. bind then resolves each required child in a fixed order and builds the binding only
 * when all of them are found; otherwise it throws a NullPointerException naming the first missing
 * ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;
import com.welvodor.customTextView.GradientTextView;

public final class PlanHolderBinding {
    private final ConstraintLayout rootView;

    public final TextView duration;

    public final ShapeableImageView ivGift;

    public final ShapeableImageView ivInfo;

    public final LinearLayout llDiscountPer;

    public final LinearLayout llFreeMonths;

    public final LinearLayout llLeft;

    public final LinearLayout llRight;

    /**
     * The same object as the root returned by getRoot, not a separate child view.
     */
    public final ConstraintLayout main;

    /**
     * Bound to the view with ID priceSign; tvPricePerMonth is a different view.
     */
    public final MaterialTextView pricePerMonth;

    public final ShapeableImageView selectionMark;

    public final TextView title;

    /**
     * Typed as the app's GradientTextView, so the layout's view with this ID must be that class.
     */
    public final GradientTextView tvFreeMonths;

    public final MaterialTextView tvFreeMonthsNew;

    public final MaterialTextView tvPricePerMonth;

    public final MaterialTextView tvTimePer;

    public final View viewBottom;

    private PlanHolderBinding(ConstraintLayout rootView, TextView duration,
            ShapeableImageView ivGift, ShapeableImageView ivInfo,
            LinearLayout llDiscountPer, LinearLayout llFreeMonths,
            LinearLayout llLeft, LinearLayout llRight,
            ConstraintLayout main, MaterialTextView pricePerMonth,
            ShapeableImageView selectionMark, TextView title,
            GradientTextView tvFreeMonths, MaterialTextView tvFreeMonthsNew,
            MaterialTextView tvPricePerMonth, MaterialTextView tvTimePer,
            View viewBottom) {
        this.rootView = rootView;
        this.duration = duration;
        this.ivGift = ivGift;
        this.ivInfo = ivInfo;
        this.llDiscountPer = llDiscountPer;
        this.llFreeMonths = llFreeMonths;
        this.llLeft = llLeft;
        this.llRight = llRight;
        this.main = main;
        this.pricePerMonth = pricePerMonth;
        this.selectionMark = selectionMark;
        this.title = title;
        this.tvFreeMonths = tvFreeMonths;
        this.tvFreeMonthsNew = tvFreeMonthsNew;
        this.tvPricePerMonth = tvPricePerMonth;
        this.tvTimePer = tvTimePer;
        this.viewBottom = viewBottom;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static PlanHolderBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, a non-null parent only supplies layout params. The manual
        // addView keeps attaching optional, and a null parent with attachToParent true fails
        // there.
        View root = inflater.inflate(R.layout.item_main_planholder_new, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PlanHolderBinding bind(View rootView) {
        // Leaves the block with the ID of the first required child view that is missing.
        int id;
        // Checks run in field order. If ivInfo and title are both missing, the message names
        // ivInfo, because its break comes first.
        missingId: {
            id = R.id.duration;
            // Each lookup result takes the type of its local variable. A view of another class
            // with the same ID throws ClassCastException at the assignment instead of giving null.
            TextView duration = ViewBindings.findChildViewById(rootView, id);
            if (duration == null) {
                break missingId;
            }

            id = R.id.ivGift;
            ShapeableImageView ivGift = ViewBindings.findChildViewById(rootView, id);
            if (ivGift == null) {
                break missingId;
            }

            id = R.id.ivInfo;
            ShapeableImageView ivInfo = ViewBindings.findChildViewById(rootView, id);
            if (ivInfo == null) {
                break missingId;
            }

            id = R.id.llDiscountPer;
            LinearLayout llDiscountPer = ViewBindings.findChildViewById(rootView, id);
            if (llDiscountPer == null) {
                break missingId;
            }

            id = R.id.llFreeMonths;
            LinearLayout llFreeMonths = ViewBindings.findChildViewById(rootView, id);
            if (llFreeMonths == null) {
                break missingId;
            }

            id = R.id.llLeft;
            LinearLayout llLeft = ViewBindings.findChildViewById(rootView, id);
            if (llLeft == null) {
                break missingId;
            }

            id = R.id.llRight;
            LinearLayout llRight = ViewBindings.findChildViewById(rootView, id);
            if (llRight == null) {
                break missingId;
            }

            // The root needs no lookup and cannot be missing. A root that is not a
            // ConstraintLayout throws ClassCastException here, before the remaining children are
            // checked.
            ConstraintLayout main = (ConstraintLayout) rootView;

            id = R.id.priceSign;
            MaterialTextView pricePerMonth = ViewBindings.findChildViewById(rootView, id);
            if (pricePerMonth == null) {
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

            id = R.id.tvFreeMonths;
            GradientTextView tvFreeMonths = ViewBindings.findChildViewById(rootView, id);
            if (tvFreeMonths == null) {
                break missingId;
            }

            id = R.id.tvFreeMonthsNew;
            MaterialTextView tvFreeMonthsNew = ViewBindings.findChildViewById(rootView, id);
            if (tvFreeMonthsNew == null) {
                break missingId;
            }

            id = R.id.tvPricePerMonth;
            MaterialTextView tvPricePerMonth = ViewBindings.findChildViewById(rootView, id);
            if (tvPricePerMonth == null) {
                break missingId;
            }

            id = R.id.tvTimePer;
            MaterialTextView tvTimePer = ViewBindings.findChildViewById(rootView, id);
            if (tvTimePer == null) {
                break missingId;
            }

            // Typed only as View, so a view of any class with this ID is accepted.
            id = R.id.viewBottom;
            View viewBottom = ViewBindings.findChildViewById(rootView, id);
            if (viewBottom == null) {
                break missingId;
            }

            // Reached only when every lookup above returned non-null. The root is cast again for
            // rootView, so main and rootView refer to the same object.
            return new PlanHolderBinding((ConstraintLayout) rootView, duration, ivGift, ivInfo,
                    llDiscountPer, llFreeMonths, llLeft, llRight, main, pricePerMonth,
                    selectionMark, title, tvFreeMonths, tvFreeMonthsNew, tvPricePerMonth,
                    tvTimePer, viewBottom);
        }
        // id still holds the ID whose lookup failed, because each step assigns it just before
        // searching.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
