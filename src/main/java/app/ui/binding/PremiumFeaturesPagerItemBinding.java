/*
 * Wraps one page item of the item_premium_features_pager layout. It exposes a banner image, two
 * icon images and title and description texts under a ConstraintLayout root. inflate creates the
 * views and passes the root to bind. bind requires all five children and throws with the ID of the
 * first one it cannot find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welvodor.R;
import androidx.viewbinding.ViewBindings;

public final class PremiumFeaturesPagerItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * The banner is cast to RoundedImageView, while both icon fields are ShapeableImageView. Each
   * cast must match the class the layout declares.
   */
  @NonNull
  public final RoundedImageView banner;

  @NonNull
  public final ShapeableImageView icons;

  @NonNull
  public final ShapeableImageView iconsNew;

  @NonNull
  public final MaterialTextView description;

  @NonNull
  public final MaterialTextView title;

  private PremiumFeaturesPagerItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull RoundedImageView banner, @NonNull ShapeableImageView icons,
      @NonNull ShapeableImageView iconsNew, @NonNull MaterialTextView description,
      @NonNull MaterialTextView title) {
    this.rootView = rootView;
    this.banner = banner;
    this.icons = icons;
    this.iconsNew = iconsNew;
    this.description = description;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PremiumFeaturesPagerItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent only lends layout parameters here. attachToParent true performs the addView below and
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.item_premium_features_pager, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PremiumFeaturesPagerItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // Once a lookup breaks out of this block, control jumps past the return to the throw, carrying
    // that lookup's ID.
    missingId: {
      id = R.id.ivBanner;
      RoundedImageView banner = (RoundedImageView) ViewBindings.findChildViewById(rootView, id);
      if (banner == null) {
        break missingId;
      }

      id = R.id.ivIcons;
      ShapeableImageView icons = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (icons == null) {
        break missingId;
      }

      // iconsNew is required as well as icons. A layout variant that keeps only one of the two
      // fails here, with ivIconsNew named in the message.
      id = R.id.ivIconsNew;
      ShapeableImageView iconsNew = (ShapeableImageView) ViewBindings.findChildViewById(rootView, id);
      if (iconsNew == null) {
        break missingId;
      }

      id = R.id.tvDescription;
      MaterialTextView description = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (description == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      MaterialTextView title = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout only after every child is found.
      return new PremiumFeaturesPagerItemBinding((ConstraintLayout) rootView, banner, icons,
          iconsNew, description, title);
    }
    // Builds a message that ends in the full resource name, for example package:id/tvTitle, and
    // throws it instead of returning a binding with a null field.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
