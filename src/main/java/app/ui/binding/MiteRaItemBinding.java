/*
 * Holds typed references to an image view and two Material text views from the
 * item_all_earn_history layout, whose root is a ConstraintLayout. inflate creates the view, can
 * attach it, and calls bind. bind looks up the three ids in order and throws, naming the first one
 * absent.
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

public final class MiteRaItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ShapeableImageView earnIcon;

  @NonNull
  public final MaterialTextView received;

  @NonNull
  public final MaterialTextView time;

  private MiteRaItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ShapeableImageView earnIcon, @NonNull MaterialTextView received,
      @NonNull MaterialTextView time) {
    this.rootView = rootView;
    this.earnIcon = earnIcon;
    this.received = received;
    this.time = time;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MiteRaItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attachToRoot false so the returned view is the layout's root. When
    // attachToParent is true, parent must be non-null for addView.
    View root = inflater.inflate(R.layout.item_all_earn_history, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MiteRaItemBinding bind(@NonNull View rootView) {
    // Declared before the labeled block so the failing id is still available after a break.
    int id;
    missingId: {
      id = R.id.ivEarnIcon;
      ShapeableImageView earnIcon = ViewBindings.findChildViewById(rootView, id);
      if (earnIcon == null) {
        break missingId;
      }

      id = R.id.tvReceived;
      MaterialTextView received = ViewBindings.findChildViewById(rootView, id);
      if (received == null) {
        break missingId;
      }

      id = R.id.tvTime;
      MaterialTextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // Runs only after all three lookups succeed. The root must itself be a ConstraintLayout, or
      // the cast throws ClassCastException.
      return new MiteRaItemBinding((ConstraintLayout) rootView, earnIcon, received, time);
    }
    // If tvReceived and tvTime are both missing, the message names tvReceived, since it is checked
    // first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
