/*
 * Holds typed references to the views of the branch_topic_view layout. inflate builds the layout
 * and passes its root to bind, which finds a TextView and an ImageView beneath it and keeps them
 * with the RelativeLayout root. Callers read the public fields after either entry point. A missing
 * child stops construction with an exception that names its ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.welvodor.R;
import androidx.viewbinding.ViewBindings;

public final class BranchTopicViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView branchOption;

  @NonNull
  public final ImageView mark;

  private BranchTopicViewBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView branchOption, @NonNull ImageView mark) {
    this.rootView = rootView;
    this.branchOption = branchOption;
    this.mark = mark;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BranchTopicViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attach set to false lets the parent supply only layout parameters, and
    // attaching is done just below on request. When attachToParent is true, parent must be
    // non-null because addView is called on it.
    View root = inflater.inflate(R.layout.branch_topic_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BranchTopicViewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // The labeled block is a single exit for every failed lookup: break skips the return and
    // reaches the throw with id still holding the view that was not found.
    missingId: {
      id = R.id.branch_option;
      TextView branchOption = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (branchOption == null) {
        break missingId;
      }

      id = R.id.mark;
      ImageView mark = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (mark == null) {
        break missingId;
      }

      return new BranchTopicViewBinding((RelativeLayout) rootView, branchOption, mark);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
