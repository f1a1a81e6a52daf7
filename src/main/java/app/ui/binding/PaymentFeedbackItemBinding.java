/*
 * Gives typed access to the item_payment_feedback layout, whose root is a ConstraintLayout.
 * inflate produces that root and passes it to bind. bind requires two children, looked up in
 * order, and throws a NullPointerException naming the first missing id. There is no
 * single-argument inflate here, so every caller must give a parent, which may be null, and an
 * attach flag.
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
import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;

public final class PaymentFeedbackItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is found by R.id.ivStatusIcons, and status by R.id.tvStatus. The field names differ
   * from the id names, so renaming an id means editing bind as well.
   */
  @NonNull
  public final ShapeableImageView statusIcons;

  @NonNull
  public final MaterialTextView status;

  private PaymentFeedbackItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView statusIcons, @NonNull MaterialTextView status) {
    this.rootView = rootView;
    this.statusIcons = statusIcons;
    this.status = status;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PaymentFeedbackItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of parent; attaching,
    // when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.item_payment_feedback, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PaymentFeedbackItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // If ivStatusIcons is found but tvStatus is not, id holds R.id.tvStatus at the break, so the
    // thrown message names tvStatus.
    missingId: {
      id = R.id.ivStatusIcons;
      ShapeableImageView statusIcons = ViewBindings.findChildViewById(rootView, R.id.ivStatusIcons);
      if (statusIcons == null) {
        break missingId;
      }

      id = R.id.tvStatus;
      MaterialTextView status = ViewBindings.findChildViewById(rootView, R.id.tvStatus);
      if (status == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new PaymentFeedbackItemBinding((ConstraintLayout) rootView, statusIcons, status);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
