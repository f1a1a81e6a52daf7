/*
 * Inflates or wraps the item_avatar_new layout and keeps typed references to its two
 * ShapeableImageView children, avatar and layer, beside the ConstraintLayout root. inflate builds
 * the view tree and hands its root to bind. bind looks up each child by id and builds the holder
 * only when both are found; otherwise it throws an exception naming the first id it could not
 * find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.imageview.ShapeableImageView;
import com.welvodor.R;

public final class ItemAvatarBinding {
    private final ConstraintLayout rootView;
    @NonNull
    public final ShapeableImageView avatar;
    @NonNull
    public final ShapeableImageView layer;

    private ItemAvatarBinding(@NonNull ConstraintLayout rootView,
            @NonNull ShapeableImageView avatar,
            @NonNull ShapeableImageView layer) {
        this.rootView = rootView;
        this.avatar = avatar;
        this.layer = layer;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemAvatarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is passed as false so that inflate returns the layout's own root, which
        // bind needs. parent still supplies layout params, and attaching happens by hand just
        // below.
        View root = inflater.inflate(R.layout.item_avatar_new, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemAvatarBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            id = R.id.ivAvatar;
            ShapeableImageView avatar = ViewBindings.findChildViewById(rootView, id);
            if (avatar == null) {
                break missingId;
            }

            id = R.id.ivlayer;
            ShapeableImageView layer = ViewBindings.findChildViewById(rootView, id);
            if (layer == null) {
                break missingId;
            }

            // The cast requires the layout root to be a ConstraintLayout.
            return new ItemAvatarBinding((ConstraintLayout) rootView, avatar, layer);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
