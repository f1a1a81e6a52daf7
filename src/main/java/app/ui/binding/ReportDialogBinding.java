/*
 * Gives typed access to the report_dialog layout. Either inflate overload produces the layout's
 * root and passes it to bind. bind looks up four children by id in order and returns a binding
 * only if all are found. Otherwise it throws a NullPointerException naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class ReportDialogBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView close;

  @NonNull
  public final RecyclerView reportRecycler;

  @NonNull
  public final Button submit;

  @NonNull
  public final RelativeLayout topLayout;

  private ReportDialogBinding(@NonNull RelativeLayout rootView, @NonNull ImageView close,
      @NonNull RecyclerView reportRecycler, @NonNull Button submit,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.close = close;
    this.reportRecycler = reportRecycler;
    this.submit = submit;
    this.topLayout = topLayout;
  }

  /**
   * Returns the same RelativeLayout that bind received; topLayout is a separate child found by
   * R.id.top_layout, not this root.
   */
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ReportDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ReportDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than parent, which is
    // the view bind needs.
    View root = inflater.inflate(R.layout.report_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ReportDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // For example, if close is found but report_recycler is not, id is R.id.report_recycler at the
    // break. The submit and top_layout lookups are then skipped, and the error names
    // report_recycler.
    missingId: {
      id = R.id.close;
      ImageView close = ViewBindings.findChildViewById(rootView, R.id.close);
      if (close == null) {
        break missingId;
      }

      id = R.id.report_recycler;
      RecyclerView reportRecycler = ViewBindings.findChildViewById(rootView, R.id.report_recycler);
      if (reportRecycler == null) {
        break missingId;
      }

      id = R.id.submit;
      Button submit = ViewBindings.findChildViewById(rootView, R.id.submit);
      if (submit == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, R.id.top_layout);
      if (topLayout == null) {
        break missingId;
      }

      // This is reached only after all four lookups succeed. The root must be a RelativeLayout, or
      // this cast throws ClassCastException.
      return new ReportDialogBinding((RelativeLayout) rootView, close, reportRecycler, submit,
          topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
