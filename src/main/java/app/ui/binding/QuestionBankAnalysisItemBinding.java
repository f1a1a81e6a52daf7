/*
 * Binds the item_question_bank_analysis layout, which has a ConstraintLayout root and a single
 * required MaterialTextView for a chapter name. inflate creates the views and passes the root to
 * bind. bind either returns both references or throws with the view's ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;
import androidx.viewbinding.ViewBindings;

public final class QuestionBankAnalysisItemBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final MaterialTextView chapterName;

  private QuestionBankAnalysisItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull MaterialTextView chapterName) {
    this.rootView = rootView;
    this.chapterName = chapterName;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static QuestionBankAnalysisItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. With attachToParent true, the view is added via
    // addView below, which needs a non-null parent.
    View root = inflater.inflate(R.layout.item_question_bank_analysis, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionBankAnalysisItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // With only one lookup, the break path always reports the tvChapterName ID.
    missingId: {
      id = R.id.tvChapterName;
      MaterialTextView chapterName = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (chapterName == null) {
        break missingId;
      }

      // The root is cast to ConstraintLayout here, so a layout with a different root class fails
      // with ClassCastException.
      return new QuestionBankAnalysisItemBinding((ConstraintLayout) rootView, chapterName);
    }
    // getResourceName gives the package:id/tvChapterName form, which is appended to the fixed
    // prefix of the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
