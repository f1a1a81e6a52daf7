/*
 * Binds the item_question_days tree: a ShapeableImageView and three MaterialTextViews under a
 * ConstraintLayout root. This class offers only the three-argument inflate, which inflates
 * detached, attaches on request and calls bind. bind resolves ivCheck, tvDate, tvDateUnselected
 * and tvDayName in that order, and throws on the first that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class ItemQuestionDaysBinding {
  private final ConstraintLayout rootView;

  public final ShapeableImageView ivCheck;

  public final MaterialTextView tvDate;

  /**
   * A separate view with its own id from tvDate. Both must be present for bind to succeed.
   */
  public final MaterialTextView tvDateUnselected;

  public final MaterialTextView tvDayName;

  private ItemQuestionDaysBinding(ConstraintLayout rootView,
      ShapeableImageView ivCheck, MaterialTextView tvDate,
      MaterialTextView tvDateUnselected, MaterialTextView tvDayName) {
    this.rootView = rootView;
    this.ivCheck = ivCheck;
    this.tvDate = tvDate;
    this.tvDateUnselected = tvDateUnselected;
    this.tvDayName = tvDayName;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemQuestionDaysBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params. The view joins it solely through the addView below.
    View root = inflater.inflate(R.layout.item_question_days, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemQuestionDaysBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivCheck;
      // These ids are camelCase in R.id, so a failure message shows them as written, for example
      // ending with :id/ivCheck.
      ShapeableImageView ivCheck = ViewBindings.findChildViewById(rootView, id);
      if (ivCheck == null) {
        break missingId;
      }

      id = R.id.tvDate;
      MaterialTextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
        break missingId;
      }

      id = R.id.tvDateUnselected;
      MaterialTextView tvDateUnselected = ViewBindings.findChildViewById(rootView, id);
      if (tvDateUnselected == null) {
        break missingId;
      }

      id = R.id.tvDayName;
      MaterialTextView tvDayName = ViewBindings.findChildViewById(rootView, id);
      if (tvDayName == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after all four lookups have
      // passed.
      return new ItemQuestionDaysBinding((ConstraintLayout) rootView, ivCheck, tvDate,
          tvDateUnselected, tvDayName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if the first three views are found but tvDayName is not, id equals
    // R.id.tvDayName and the message ends with :id/tvDayName.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
