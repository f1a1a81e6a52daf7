/*
 * Gives typed access to the views of the item_material_pdf layout. inflate builds the layout and
 * passes its root to bind. bind looks up four child views by id and throws a NullPointerException
 * naming the first one missing, so a returned binding holds no null view. The root must be a
 * ConstraintLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class ItemMaterialPdfBinding {
  private final ConstraintLayout rootView;

  public final ImageView ivArrowIcon;

  public final ImageView ivPdfIcon;

  /**
   * Looked up by the id R.id.main, not by an id matching the field name.
   */
  public final CardView mainCard;

  public final TextView tvPdfTitle;

  private ItemMaterialPdfBinding(ConstraintLayout rootView,
      ImageView ivArrowIcon, ImageView ivPdfIcon, CardView mainCard,
      TextView tvPdfTitle) {
    this.rootView = rootView;
    this.ivArrowIcon = ivArrowIcon;
    this.ivPdfIcon = ivPdfIcon;
    this.mainCard = mainCard;
    this.tvPdfTitle = tvPdfTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemMaterialPdfBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Parent only supplies layout params here. The next lines add the root to parent when
    // attachToParent is true, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_material_pdf, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemMaterialPdfBinding bind(View rootView) {
    // A child view that is not found leaves the block with its id recorded.
    int id;
    missingId: {
      id = R.id.ivArrowIcon;
      ImageView ivArrowIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivArrowIcon == null) {
        break missingId;
      }

      id = R.id.ivPdfIcon;
      ImageView ivPdfIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (ivPdfIcon == null) {
        break missingId;
      }

      id = R.id.main;
      CardView mainCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (mainCard == null) {
        break missingId;
      }

      id = R.id.tvPdfTitle;
      TextView tvPdfTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (tvPdfTitle == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root of another type fails with
      // ClassCastException rather than a missing-view message.
      return new ItemMaterialPdfBinding((ConstraintLayout) rootView, ivArrowIcon, ivPdfIcon,
          mainCard, tvPdfTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
