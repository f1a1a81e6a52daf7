/*
 * Gives typed access to the views of the item_module_parent_new layout. bind looks up six child
 * views by id in a fixed order. It stops at the first missing one and throws a
 * NullPointerException carrying that view's resource name. inflate builds the layout and sends its
 * root through the same bind. The root must be a ConstraintLayout, and a returned binding never
 * holds a null view.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class ItemModuleParentNewBinding {
  private final ConstraintLayout rootView;

  public final ConstraintLayout clViewa;

  /**
   * Typed as ShapeableImageView, so the layout must use that class or a subclass for this id, or
   * the cast in bind fails.
   */
  public final ShapeableImageView ivLock;

  public final ImageView ivVideoType;

  public final TextView tvTitle;

  /**
   * Typed as plain View, so a view of any class under this id satisfies bind.
   */
  public final View viewBottom;

  public final View viewSelectExerciseOne;

  private ItemModuleParentNewBinding(ConstraintLayout rootView,
      ConstraintLayout clViewa, ShapeableImageView ivLock,
      ImageView ivVideoType, TextView tvTitle, View viewBottom,
      View viewSelectExerciseOne) {
    this.rootView = rootView;
    this.clViewa = clViewa;
    this.ivLock = ivLock;
    this.ivVideoType = ivVideoType;
    this.tvTitle = tvTitle;
    this.viewBottom = viewBottom;
    this.viewSelectExerciseOne = viewSelectExerciseOne;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemModuleParentNewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_module_parent_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemModuleParentNewBinding bind(View rootView) {
    // A child view that is not found leaves the block with its id recorded.
    int id;
    // id always holds the id of the lookup in progress, which is what lets the code after the
    // block name the view that was not found.
    missingId: {
      id = R.id.clViewa;
      ConstraintLayout clViewa = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (clViewa == null) {
        break missingId;
      }

      id = R.id.ivLock;
      // The explicit cast throws ClassCastException when a view exists under ivLock but is of
      // another class, a different failure from the missing-view exception below.
      ShapeableImageView ivLock = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.ivVideoType;
      ImageView ivVideoType = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivVideoType == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewBottom;
      View viewBottom = ViewBindings.findChildViewById(rootView, id);
      if (viewBottom == null) {
        break missingId;
      }

      id = R.id.viewSelectExerciseOne;
      View viewSelectExerciseOne = ViewBindings.findChildViewById(rootView, id);
      if (viewSelectExerciseOne == null) {
        break missingId;
      }

      return new ItemModuleParentNewBinding((ConstraintLayout) rootView, clViewa, ivLock,
          ivVideoType, tvTitle, viewBottom, viewSelectExerciseOne);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
