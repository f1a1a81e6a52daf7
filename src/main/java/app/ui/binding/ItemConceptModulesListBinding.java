/*
 * Wraps the item_concept_modules_list layout. inflate builds the tree without attaching it, adds
 * it to the parent if asked, and then calls bind. bind resolves the module and player image views
 * and the title text view by id. The root ConstraintLayout is exposed twice, as container and
 * through getRoot, and both refer to the same object. A failed lookup stops bind and raises an
 * exception naming that id.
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
import com.welvodor.R;

public final class ItemConceptModulesListBinding {
    @NonNull
    public final ConstraintLayout container;
    @NonNull
    public final ShapeableImageView module;
    @NonNull
    public final ShapeableImageView player;
    @NonNull
    public final TextView title;
    private final ConstraintLayout rootView;

    private ItemConceptModulesListBinding(@NonNull ConstraintLayout rootView,
            @NonNull ShapeableImageView module,
            @NonNull ShapeableImageView player,
            @NonNull ConstraintLayout container,
            @NonNull TextView title) {
        this.rootView = rootView;
        this.module = module;
        this.player = player;
        this.container = container;
        this.title = title;
    }

    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemConceptModulesListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.item_concept_modules_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemConceptModulesListBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id being looked up, so after a break it names the missing view. For
        // example, with ivPlayer absent, the message ends in its resource name, of the form
        // package:id/ivPlayer.
        missingId: {
            id = R.id.ivModule;
            ShapeableImageView module = ViewBindings.findChildViewById(rootView, id);
            if (module == null) {
                break missingId;
            }

            id = R.id.ivPlayer;
            ShapeableImageView player = ViewBindings.findChildViewById(rootView, id);
            if (player == null) {
                break missingId;
            }

            // The root itself serves as container, so it is never searched for. The cast fails if
            // the layout root is not a ConstraintLayout.
            ConstraintLayout container = (ConstraintLayout) rootView;

            id = R.id.title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            return new ItemConceptModulesListBinding(container, module, player, container, title);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
