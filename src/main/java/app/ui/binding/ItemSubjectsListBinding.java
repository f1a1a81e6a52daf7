/*
 * Binds the item_subjects_list tree: an ImageView and a TextView under a ConstraintLayout root.
 * inflate builds the tree and optionally attaches it. bind returns a binding once both ids
 * resolve, and otherwise throws naming the first absent one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class ItemSubjectsListBinding {
  private final ConstraintLayout rootView;

  public final ImageView ivSubject;

  public final TextView subjectTitle;

  private ItemSubjectsListBinding(ConstraintLayout rootView,
      ImageView ivSubject, TextView subjectTitle) {
    this.rootView = rootView;
    this.ivSubject = ivSubject;
    this.subjectTitle = subjectTitle;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ItemSubjectsListBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false defers attachment to the addView step. The parent, when given, provides layout params.
    View root = inflater.inflate(R.layout.item_subjects_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemSubjectsListBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivSubject;
      ImageView ivSubject = ViewBindings.findChildViewById(rootView, id);
      if (ivSubject == null) {
        break missingId;
      }

      // The ids mix casing: ivSubject is camelCase and subject_title uses underscores. Messages
      // show each id exactly as it is named in R.id.
      id = R.id.subject_title;
      TextView subjectTitle = ViewBindings.findChildViewById(rootView, id);
      if (subjectTitle == null) {
        break missingId;
      }

      // The root must be a ConstraintLayout, or this cast throws after both lookups succeed.
      return new ItemSubjectsListBinding((ConstraintLayout) rootView, ivSubject, subjectTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with ivSubject absent, subject_title is not searched and the message ends with
    // :id/ivSubject.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
