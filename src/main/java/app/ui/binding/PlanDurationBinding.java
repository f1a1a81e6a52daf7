/*
 * Binds the plan_duration_view layout and exposes its description and month TextViews and its
 * selection_back ImageView as fields. inflate builds the view tree, optionally attaches it to the
 * parent, and passes it to bind, which looks up each child in a fixed order.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class PlanDurationBinding {
    private final ConstraintLayout rootView;

    public final TextView description;

    public final TextView month;

    public final ImageView selectionBack;

    private PlanDurationBinding(ConstraintLayout rootView, TextView description,
            TextView month, ImageView selectionBack) {
        this.rootView = rootView;
        this.description = description;
        this.month = month;
        this.selectionBack = selectionBack;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static PlanDurationBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.plan_duration_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static PlanDurationBinding bind(View rootView) {
        // Leaves the block with the ID of the first required child view that is missing.
        int id;
        // Checks run description, month, selection_back. If several views are missing, the
        // exception names the first in that order: with month and selection_back both missing, it
        // reports month.
        missingId: {
            id = R.id.description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.month;
            TextView month = ViewBindings.findChildViewById(rootView, id);
            if (month == null) {
                break missingId;
            }

            id = R.id.selection_back;
            ImageView selectionBack = ViewBindings.findChildViewById(rootView, id);
            if (selectionBack == null) {
                break missingId;
            }

            // The root cast throws ClassCastException when the layout root is not a
            // ConstraintLayout.
            return new PlanDurationBinding((ConstraintLayout) rootView, description, month,
                    selectionBack);
        }
        // getResourceName returns the full package:type/entry name, so the message pinpoints the
        // exact layout ID.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
