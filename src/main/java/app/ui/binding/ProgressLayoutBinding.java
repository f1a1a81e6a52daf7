/*
 * Gives typed access to the single child of the progress_layout layout, a
 * CircularProgressIndicator. inflate builds the layout and hands its root to bind, which throws a
 * NullPointerException naming progressIndicator if that child is not found.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.progressindicator.CircularProgressIndicator;
import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class ProgressLayoutBinding {
  private final ConstraintLayout rootView;

  public final CircularProgressIndicator progressIndicator;

  private ProgressLayoutBinding(ConstraintLayout rootView,
      CircularProgressIndicator progressIndicator) {
    this.rootView = rootView;
    this.progressIndicator = progressIndicator;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ProgressLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.progress_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ProgressLayoutBinding bind(View rootView) {
    // A child view that is not found leaves the block with its id recorded.
    int id;
    missingId: {
      id = R.id.progressIndicator;
      // A view of another class under this id makes the assignment throw ClassCastException
      // instead of the missing-view exception.
      CircularProgressIndicator progressIndicator = ViewBindings.findChildViewById(rootView, id);
      if (progressIndicator == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout, so a root of another type fails here even when the
      // indicator exists.
      return new ProgressLayoutBinding((ConstraintLayout) rootView, progressIndicator);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
