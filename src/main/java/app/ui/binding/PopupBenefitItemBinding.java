/*
 * Gives typed access to the item_popup_benefits layout, whose root is a ConstraintLayout. inflate
 * produces that root and passes it to bind. bind requires two children, looked up in order, and
 * throws a NullPointerException naming the first missing id. There is no single-argument inflate
 * here, so every caller must give a parent, which may be null, and an attach flag.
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

public final class PopupBenefitItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * This field is found by R.id.ivCheck, and benefitText by R.id.tvBenefit. The field names differ
   * from the id names, so renaming an id means editing bind as well.
   */
  @NonNull
  public final ShapeableImageView checkIcon;

  @NonNull
  public final MaterialTextView benefitText;

  private PopupBenefitItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView checkIcon, @NonNull MaterialTextView benefitText) {
    this.rootView = rootView;
    this.checkIcon = checkIcon;
    this.benefitText = benefitText;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PopupBenefitItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root instead of parent; attaching,
    // when asked for, happens on the next lines.
    View root = inflater.inflate(R.layout.item_popup_benefits, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PopupBenefitItemBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // If ivCheck is missing, id is still R.id.ivCheck at the break, so tvBenefit is never looked
    // up and the message names ivCheck.
    missingId: {
      id = R.id.ivCheck;
      ShapeableImageView checkIcon = ViewBindings.findChildViewById(rootView, R.id.ivCheck);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.tvBenefit;
      MaterialTextView benefitText = ViewBindings.findChildViewById(rootView, R.id.tvBenefit);
      if (benefitText == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws ClassCastException.
      return new PopupBenefitItemBinding((ConstraintLayout) rootView, checkIcon, benefitText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
