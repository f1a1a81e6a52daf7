/*
 * Binds the item_question_pallete tree, whose root is a LinearLayout, exposing a text view, an
 * inner layout and the root itself. bind looks up only two ids. The third field comes from the
 * root, so the binding succeeds whenever option and option_layout are found and the root is a
 * LinearLayout.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class ItemQuestionPalleteBinding {
  private final LinearLayout rootView;

  public final TextView option;

  public final LinearLayout optionLayout;

  /**
   * The same object as rootView. It is the public way to reach the root from this binding.
   */
  public final LinearLayout rootLayout;

  private ItemQuestionPalleteBinding(LinearLayout rootView, TextView option,
      LinearLayout optionLayout, LinearLayout rootLayout) {
    this.rootView = rootView;
    this.option = option;
    this.optionLayout = optionLayout;
    this.rootLayout = rootLayout;
  }

  public static ItemQuestionPalleteBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false leaves attachment to the addView step, which runs only when attachToParent is
    // true.
    View root = inflater.inflate(R.layout.item_question_pallete, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemQuestionPalleteBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.option;
      TextView option = ViewBindings.findChildViewById(rootView, id);
      if (option == null) {
        break missingId;
      }

      id = R.id.option_layout;
      LinearLayout optionLayout = ViewBindings.findChildViewById(rootView, id);
      if (optionLayout == null) {
        break missingId;
      }

      // No lookup is involved: the root is cast directly. A root of another type throws
      // ClassCastException here, before the constructor call.
      LinearLayout rootLayout = (LinearLayout) rootView;

      return new ItemQuestionPalleteBinding((LinearLayout) rootView, option, optionLayout,
          rootLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, when option is absent, option_layout is never checked and the message names
    // option.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
