/*
 * Binds the location_dialog layout, which has an allow Button, cancel and icon ImageViews and two
 * TextViews under a ConstraintLayout root. The one-argument inflate delegates with no parent and
 * no attaching. The three-argument inflate inflates detached, optionally adds the root to parent,
 * and then calls bind. bind resolves the five ids in order and throws on the first one missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class LocationDialogBinding {

    /**
     * Returned by getRoot. It is the same view bind received, cast to ConstraintLayout.
     */
    private final ConstraintLayout rootView;

    public final Button allow;

    public final ImageView cancel;

    public final ImageView icon;

    public final TextView mainTitle;

    public final TextView subtitle;

    private LocationDialogBinding(ConstraintLayout rootView, Button allow, ImageView cancel,
            ImageView icon, TextView mainTitle, TextView subtitle) {
        this.rootView = rootView;
        this.allow = allow;
        this.cancel = cancel;
        this.icon = icon;
        this.mainTitle = mainTitle;
        this.subtitle = subtitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * With parent null, LayoutInflater has no container to build layout params from, so the root's
     * own layout_ attributes are not turned into params by this call.
     */
    public static LocationDialogBinding inflate(LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    public static LocationDialogBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        View root = inflater.inflate(R.layout.location_dialog, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it directly.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static LocationDialogBinding bind(View rootView) {
        int id;
        missingId: {
            // Lookup order is allow, cancel, icon, main_title, subtitle. With both icon and
            // subtitle missing, only icon is reported.
            id = R.id.allow;
            Button allow = ViewBindings.findChildViewById(rootView, id);
            if (allow == null) {
                break missingId;
            }

            id = R.id.cancel;
            ImageView cancel = ViewBindings.findChildViewById(rootView, id);
            if (cancel == null) {
                break missingId;
            }

            id = R.id.icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.main_title;
            TextView mainTitle = ViewBindings.findChildViewById(rootView, id);
            if (mainTitle == null) {
                break missingId;
            }

            id = R.id.subtitle;
            TextView subtitle = ViewBindings.findChildViewById(rootView, id);
            if (subtitle == null) {
                break missingId;
            }

            // The cast requires a ConstraintLayout root. The five children are passed in the
            // constructor's order, which matches the lookup order.
            return new LocationDialogBinding((ConstraintLayout) rootView, allow, cancel, icon, mainTitle,
                    subtitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
