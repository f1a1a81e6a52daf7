/*
 * Gives typed access to the branch_filter_dialog layout. Either inflate overload produces the
 * layout's root and passes it to bind. bind looks up fifteen child views by id in a fixed order
 * and stops at the first one that is absent. Only when all fifteen are found does it build the
 * binding, so each public field is set once and is non-null. Otherwise it throws a
 * NullPointerException naming the id that was missing.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class BranchFilterDialogBinding {
  /**
   * This is the inflated root itself, not one of the looked-up children; bind casts it to
   * RelativeLayout and getRootView returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final Button applyFilter;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageView branchExpand;

  @NonNull
  public final RecyclerView branchRecycler;

  @NonNull
  public final TextView branchTitle;

  @NonNull
  public final ImageView center;

  @NonNull
  public final Button clearFilter;

  @NonNull
  public final CardView diffCard;

  @NonNull
  public final ImageView diffLine;

  @NonNull
  public final TextView filterInfo;

  @NonNull
  public final ProgressBar filterProgress;

  @NonNull
  public final TextView filterTitle;

  @NonNull
  public final TextView selectedBranch;

  @NonNull
  public final ImageView topHandle;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * The constructor is private so instances come only from bind; its parameters follow the same
   * order as the lookups there.
   */
  private BranchFilterDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button applyFilter, @NonNull RelativeLayout bottomLayout,
      @NonNull ImageView branchExpand, @NonNull RecyclerView branchRecycler,
      @NonNull TextView branchTitle, @NonNull ImageView center, @NonNull Button clearFilter,
      @NonNull CardView diffCard, @NonNull ImageView diffLine, @NonNull TextView filterInfo,
      @NonNull ProgressBar filterProgress, @NonNull TextView filterTitle,
      @NonNull TextView selectedBranch, @NonNull ImageView topHandle,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.applyFilter = applyFilter;
    this.bottomLayout = bottomLayout;
    this.branchExpand = branchExpand;
    this.branchRecycler = branchRecycler;
    this.branchTitle = branchTitle;
    this.center = center;
    this.clearFilter = clearFilter;
    this.diffCard = diffCard;
    this.diffLine = diffLine;
    this.filterInfo = filterInfo;
    this.filterProgress = filterProgress;
    this.filterTitle = filterTitle;
    this.selectedBranch = selectedBranch;
    this.topHandle = topHandle;
    this.topLayout = topLayout;
  }

  /**
   * Returns the same view that bind received, the parent of all the child fields, not any one of
   * them.
   */
  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static BranchFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root gets no layout params from a container, and false keeps the
    // attach branch from touching the null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BranchFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout's own root rather than parent, so
    // bind gets the RelativeLayout it casts; attaching is done separately below.
    View root = inflater.inflate(R.layout.branch_filter_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BranchFilterDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each lookup stores its id before searching. A break out of this block therefore leaves id at
    // the first view not found, and control skips the return and falls through to the throw below.
    missingId: {
      id = R.id.apply_filter;
      // findChildViewById searches only beneath rootView, so the root itself can never satisfy any
      // of these ids.
      Button applyFilter = ViewBindings.findChildViewById(rootView, R.id.apply_filter);
      if (applyFilter == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.branch_expand;
      ImageView branchExpand = ViewBindings.findChildViewById(rootView, R.id.branch_expand);
      if (branchExpand == null) {
        break missingId;
      }

      id = R.id.branch_recycler;
      RecyclerView branchRecycler = ViewBindings.findChildViewById(rootView, R.id.branch_recycler);
      if (branchRecycler == null) {
        break missingId;
      }

      id = R.id.branch_title;
      TextView branchTitle = ViewBindings.findChildViewById(rootView, R.id.branch_title);
      if (branchTitle == null) {
        break missingId;
      }

      // For example, if center is the first absent view, the five earlier lookups succeed and id
      // becomes R.id.center. The break then skips the remaining nine lookups, and the message
      // names center.
      id = R.id.center;
      ImageView center = ViewBindings.findChildViewById(rootView, R.id.center);
      if (center == null) {
        break missingId;
      }

      id = R.id.clear_filter;
      Button clearFilter = ViewBindings.findChildViewById(rootView, R.id.clear_filter);
      if (clearFilter == null) {
        break missingId;
      }

      id = R.id.diff_card;
      CardView diffCard = ViewBindings.findChildViewById(rootView, R.id.diff_card);
      if (diffCard == null) {
        break missingId;
      }

      id = R.id.diff_line;
      ImageView diffLine = ViewBindings.findChildViewById(rootView, R.id.diff_line);
      if (diffLine == null) {
        break missingId;
      }

      id = R.id.filter_info;
      TextView filterInfo = ViewBindings.findChildViewById(rootView, R.id.filter_info);
      if (filterInfo == null) {
        break missingId;
      }

      id = R.id.filter_progress;
      ProgressBar filterProgress = ViewBindings.findChildViewById(rootView, R.id.filter_progress);
      if (filterProgress == null) {
        break missingId;
      }

      id = R.id.filter_title;
      TextView filterTitle = ViewBindings.findChildViewById(rootView, R.id.filter_title);
      if (filterTitle == null) {
        break missingId;
      }

      id = R.id.selected_branch;
      TextView selectedBranch = ViewBindings.findChildViewById(rootView, R.id.selected_branch);
      if (selectedBranch == null) {
        break missingId;
      }

      id = R.id.top_handle;
      ImageView topHandle = ViewBindings.findChildViewById(rootView, R.id.top_handle);
      if (topHandle == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, R.id.top_layout);
      if (topLayout == null) {
        break missingId;
      }

      // This is reached only when all fifteen lookups found a view. The cast requires the root to
      // be a RelativeLayout and throws ClassCastException otherwise.
      return new BranchFilterDialogBinding((RelativeLayout) rootView, applyFilter, bottomLayout,
          branchExpand, branchRecycler, branchTitle, center, clearFilter, diffCard, diffLine,
          filterInfo, filterProgress, filterTitle, selectedBranch, topHandle, topLayout);
    }
    // Turns the numeric id into its package:type/entry resource name, so the error names the view
    // rather than printing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
