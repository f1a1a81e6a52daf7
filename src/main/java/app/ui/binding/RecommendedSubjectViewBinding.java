/*
 * Gives typed access to the recommended_subject_view layout, whose root is a CardView. inflate
 * produces that root and passes it to bind. bind looks up three children in order and builds the
 * binding only when all are present. Otherwise it throws a NullPointerException naming the first
 * missing id. There is no single-argument inflate, so callers always give a parent, which may be
 * null, and an attach flag.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class RecommendedSubjectViewBinding {
  @NonNull
  private final CardView rootView;

  /**
   * This is a RelativeLayout child found by R.id.subject, distinct from the CardView root that
   * getRoot returns.
   */
  @NonNull
  public final RelativeLayout subject;

  @NonNull
  public final ImageView subjectIcon;

  @NonNull
  public final TextView subjectTitle;

  private RecommendedSubjectViewBinding(@NonNull CardView rootView,
      @NonNull RelativeLayout subject, @NonNull ImageView subjectIcon,
      @NonNull TextView subjectTitle) {
    this.rootView = rootView;
    this.subject = subject;
    this.subjectIcon = subjectIcon;
    this.subjectTitle = subjectTitle;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static RecommendedSubjectViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own CardView root rather than parent;
    // attaching, when asked for, is done on the next lines.
    View root = inflater.inflate(R.layout.recommended_subject_view, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RecommendedSubjectViewBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // For example, if subject and subject_icon are present but subject_title is not, id is
    // R.id.subject_title at the break and the message names subject_title.
    missingId: {
      id = R.id.subject;
      RelativeLayout subject = ViewBindings.findChildViewById(rootView, R.id.subject);
      if (subject == null) {
        break missingId;
      }

      id = R.id.subject_icon;
      ImageView subjectIcon = ViewBindings.findChildViewById(rootView, R.id.subject_icon);
      if (subjectIcon == null) {
        break missingId;
      }

      id = R.id.subject_title;
      TextView subjectTitle = ViewBindings.findChildViewById(rootView, R.id.subject_title);
      if (subjectTitle == null) {
        break missingId;
      }

      // The root must be a CardView, or this cast throws ClassCastException.
      return new RecommendedSubjectViewBinding((CardView) rootView, subject, subjectIcon,
          subjectTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
