/*
 * Binds the plan_benefit_view layout, a RelativeLayout root holding one required TextView, so
 * callers can reach both without ID lookups of their own. inflate creates the view, attaches it if
 * asked, and hands it to bind. bind throws a NullPointerException naming add_on_title when that
 * child is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

/** A view binding class for the layout <code>{@link R.layout#plan_benefit_view}</code>. */
public final class PlanBenefitBinding {
    @NonNull
    private final android.widget.RelativeLayout rootView;

    @NonNull
    public final android.widget.TextView addOnTitle;

    private PlanBenefitBinding(@NonNull android.widget.RelativeLayout rootView,
        @NonNull android.widget.TextView addOnTitle) {
        this.rootView = rootView;
        this.addOnTitle = addOnTitle;
    }

    @NonNull
    public android.widget.RelativeLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlanBenefitBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing false returns the inflated root itself, which bind needs; parent, if given, only
        // supplies layout params until the addView below, which needs a non-null parent.
        View root = inflater.inflate(R.layout.plan_benefit_view, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlanBenefitBinding bind(@NonNull View rootView) {
        // Look up the required child view; if it is missing, report its ID.
        int id;
        missingId: {
            id = R.id.add_on_title;
            TextView addOnTitle = ViewBindings.findChildViewById(rootView, id);
            if (addOnTitle == null) {
                break missingId;
            }

            // The root is cast only after add_on_title is found; a root of another type throws
            // ClassCastException here.
            return new PlanBenefitBinding((RelativeLayout) rootView, addOnTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
