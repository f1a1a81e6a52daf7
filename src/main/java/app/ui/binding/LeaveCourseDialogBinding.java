/*
 * Binds a leave-course dialog layout: cancel and exit buttons, a center image, an icon, and title
 * and subtitle labels under a ConstraintLayout root. Callers either use the one-argument inflate,
 * which builds a tree with no parent, or the three-argument form that can attach to a parent. Both
 * paths end in bind, which resolves all six children by id before constructing the binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class LeaveCourseDialogBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button cancelButton;

  @NonNull
  public final ImageView centerImage;

  @NonNull
  public final Button exitButton;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView subtitle;

  @NonNull
  public final TextView title;

  private LeaveCourseDialogBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button cancelButton, @NonNull ImageView centerImage, @NonNull Button exitButton,
      @NonNull ImageView icon, @NonNull TextView subtitle, @NonNull TextView title) {
    this.rootView = rootView;
    this.cancelButton = cancelButton;
    this.centerImage = centerImage;
    this.exitButton = exitButton;
    this.icon = icon;
    this.subtitle = subtitle;
    this.title = title;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LeaveCourseDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static LeaveCourseDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is always false here; the addView branch below is the only attach path, and it runs
    // only when attachToParent is true.
    View root = inflater.inflate(R.layout.leave_course_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaveCourseDialogBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Six lookups run in the order cancel, center, exit, icon, sub_title, title; if, say, exit and
    // title are both missing, the thrown message names exit.
    missingId: {
      id = R.id.cancel;
      Button cancelButton = ViewBindings.findChildViewById(rootView, id);
      if (cancelButton == null) {
        break missingId;
      }

      id = R.id.center;
      ImageView centerImage = ViewBindings.findChildViewById(rootView, id);
      if (centerImage == null) {
        break missingId;
      }

      id = R.id.exit;
      Button exitButton = ViewBindings.findChildViewById(rootView, id);
      if (exitButton == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.sub_title;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new LeaveCourseDialogBinding((ConstraintLayout) rootView, cancelButton, centerImage,
          exitButton, icon, subtitle, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
