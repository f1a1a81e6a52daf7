/*
 * Gives typed access to the views of the assignment_list_view layout. inflate builds the layout
 * and passes its root to bind. bind looks up nine child views by id and throws if any is missing,
 * so a returned binding holds every view. The root must be a CardView, and getRoot and rootCard
 * both return that same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class AssignmentListViewBinding {
  /**
   * Root of the inflated layout; it is the same object stored in rootCard.
   */
  private final CardView rootView;

  public final TextView assignmentTitle;

  public final ImageView books;

  public final LinearLayout continueAssignment;

  public final ImageView lockIcon;

  public final LinearLayout locked;

  /**
   * Not looked up by id: bind casts the root itself into this field, so it is never null and
   * equals getRoot().
   */
  public final CardView rootCard;

  public final ImageView startIcon;

  public final LinearLayout startTest;

  public final TextView startText;

  private AssignmentListViewBinding(CardView rootView,
      TextView assignmentTitle, ImageView books,
      LinearLayout continueAssignment, ImageView lockIcon,
      LinearLayout locked, CardView rootCard, ImageView startIcon,
      LinearLayout startTest, TextView startText) {
    this.rootView = rootView;
    this.assignmentTitle = assignmentTitle;
    this.books = books;
    this.continueAssignment = continueAssignment;
    this.lockIcon = lockIcon;
    this.locked = locked;
    this.rootCard = rootCard;
    this.startIcon = startIcon;
    this.startTest = startTest;
    this.startText = startText;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static AssignmentListViewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets parent supply layout params without attaching the root. The
    // next lines attach it when asked, and with attachToParent true, parent must not be null.
    View root = inflater.inflate(R.layout.assignment_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AssignmentListViewBinding bind(View rootView) {
    // A child view that is not found leaves the block with its id recorded.
    int id;
    // Each lookup sets id first, so a break leaves id naming the view that was not found; only the
    // first missing view in check order is reported.
    missingId: {
      id = R.id.assignment_title;
      TextView assignmentTitle = ViewBindings.findChildViewById(rootView, id);
      if (assignmentTitle == null) {
        break missingId;
      }

      id = R.id.books;
      ImageView books = ViewBindings.findChildViewById(rootView, id);
      if (books == null) {
        break missingId;
      }

      id = R.id.continue_assignment;
      LinearLayout continueAssignment = ViewBindings.findChildViewById(rootView, id);
      if (continueAssignment == null) {
        break missingId;
      }

      id = R.id.lock_icon;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.locked;
      LinearLayout locked = ViewBindings.findChildViewById(rootView, id);
      if (locked == null) {
        break missingId;
      }

      // This cast throws ClassCastException if the root is not a CardView, before the remaining
      // lookups run.
      CardView rootCard = (CardView) rootView;

      id = R.id.start_icon;
      ImageView startIcon = ViewBindings.findChildViewById(rootView, id);
      if (startIcon == null) {
        break missingId;
      }

      id = R.id.start_test;
      LinearLayout startTest = ViewBindings.findChildViewById(rootView, id);
      if (startTest == null) {
        break missingId;
      }

      id = R.id.start_text;
      TextView startText = ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      return new AssignmentListViewBinding((CardView) rootView, assignmentTitle, books,
          continueAssignment, lockIcon, locked, rootCard, startIcon, startTest, startText);
    }
    // getResourceName turns the numeric id into its resource name, so a missing lock_icon yields a
    // message naming that id.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
