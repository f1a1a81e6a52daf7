/*
 * Binds an upgrade benefit row with a check icon and a benefit label, both Material component
 * views, under a ConstraintLayout root. inflate creates the view tree and bind resolves the two
 * children by id, returning a binding only when both exist and otherwise throwing with the first
 * missing id's name.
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

public final class UpgradeBenefitsItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView benefit;

  @NonNull
  public final ShapeableImageView checkIcon;

  private UpgradeBenefitsItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView benefit, @NonNull ShapeableImageView checkIcon) {
    this.rootView = rootView;
    this.benefit = benefit;
    this.checkIcon = checkIcon;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpgradeBenefitsItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_upgrade_benefits, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpgradeBenefitsItemBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      // The icon is looked up before the label even though the constructor takes the label first,
      // so with both ids missing the error names ivCheck.
      id = R.id.ivCheck;
      ShapeableImageView checkIcon = ViewBindings.findChildViewById(rootView, id);
      if (checkIcon == null) {
        break missingId;
      }

      id = R.id.tvBenefit;
      MaterialTextView benefit = ViewBindings.findChildViewById(rootView, id);
      if (benefit == null) {
        break missingId;
      }

      // Arguments are reordered to match the constructor's root, benefit, checkIcon order; the
      // root cast throws ClassCastException for a root that is not a ConstraintLayout.
      return new UpgradeBenefitsItemBinding((ConstraintLayout) rootView, benefit, checkIcon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
