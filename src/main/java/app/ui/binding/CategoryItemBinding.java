/*
 * Binds the item_material_category layout. inflate creates the view tree, and bind looks up its
 * RecyclerView and title TextView by ID and returns them with the root typed as a
 * ConstraintLayout. If a child is missing, bind throws a NullPointerException naming that view's
 * resource ID rather than returning a partial binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class CategoryItemBinding {
    private final ConstraintLayout rootView;

    public final RecyclerView rvCategory;

    public final TextView tvCategoryTitle;

    private CategoryItemBinding(ConstraintLayout rootView,
            RecyclerView rvCategory, TextView tvCategoryTitle) {
        this.rootView = rootView;
        this.rvCategory = rvCategory;
        this.tvCategoryTitle = tvCategoryTitle;
    }

    public ConstraintLayout getRoot() {
        return rootView;
    }

    public static CategoryItemBinding inflate(LayoutInflater inflater,
            ViewGroup parent, boolean attachToParent) {
        // With attachToRoot false, a non-null parent still supplies layout params. The view is
        // added by hand only when asked, and a null parent with attachToParent true fails at
        // addView.
        View root = inflater.inflate(R.layout.item_material_category, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    public static CategoryItemBinding bind(View rootView) {
        // Leaves the block with the ID of the first required child view that is missing.
        int id;
        missingId: {
            id = R.id.rvCategory;
            RecyclerView rvCategory = ViewBindings.findChildViewById(rootView, id);
            if (rvCategory == null) {
                break missingId;
            }

            id = R.id.tvCategoryTitle;
            TextView tvCategoryTitle = ViewBindings.findChildViewById(rootView, id);
            if (tvCategoryTitle == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the layout root is not a ConstraintLayout.
            return new CategoryItemBinding((ConstraintLayout) rootView, rvCategory,
                    tvCategoryTitle);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
