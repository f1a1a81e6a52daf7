/*
 * Gives typed access to the branch_list_dialog layout. inflate produces the layout's root and
 * passes it to bind. bind looks up four child views by id in order and builds the binding only if
 * every one is found. Otherwise it throws a NullPointerException naming the first id that was
 * missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class BranchListDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView branchTopicList;

  @NonNull
  public final ImageView cancel;

  @NonNull
  public final TextView mainTitle;

  @NonNull
  public final ProgressBar progressBar;

  /**
   * The constructor is private so a binding exists only after bind has found every child; the
   * parameters follow the lookup order.
   */
  private BranchListDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView branchTopicList, @NonNull ImageView cancel,
      @NonNull TextView mainTitle, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.branchTopicList = branchTopicList;
    this.cancel = cancel;
    this.mainTitle = mainTitle;
    this.progressBar = progressBar;
  }

  /**
   * Returns the root view passed to bind, the RelativeLayout that contains all four bound
   * children.
   */
  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static BranchListDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params, and false keeps the attach step
    // from using the null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BranchListDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of parent, which is
    // what bind expects to receive.
    View root = inflater.inflate(R.layout.branch_list_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BranchListDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // For example, if main_title is missing, branch_topic_list and cancel are found and id is set
    // to R.id.main_title. The break then skips the progress_bar lookup, and the error names
    // main_title.
    missingId: {
      id = R.id.branch_topic_list;
      RecyclerView branchTopicList = ViewBindings.findChildViewById(rootView, R.id.branch_topic_list);
      if (branchTopicList == null) {
        break missingId;
      }

      id = R.id.cancel;
      ImageView cancel = ViewBindings.findChildViewById(rootView, R.id.cancel);
      if (cancel == null) {
        break missingId;
      }

      id = R.id.main_title;
      TextView mainTitle = ViewBindings.findChildViewById(rootView, R.id.main_title);
      if (mainTitle == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, R.id.progress_bar);
      if (progressBar == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, or this cast throws ClassCastException.
      return new BranchListDialogBinding((RelativeLayout) rootView, branchTopicList, cancel,
          mainTitle, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
