/*
 * Binds the concepts_dialog tree, a ConstraintLayout root holding a RecyclerView and a
 * LinearLayout. Either inflate overload builds the tree and hands it to bind. bind returns a
 * binding only when both ids resolve, and otherwise throws naming the missing one.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class ConceptsDialogBinding {
  private final ConstraintLayout rootView;

  public final RecyclerView conceptsRecycler;

  public final LinearLayout topLayout;

  private ConceptsDialogBinding(ConstraintLayout rootView,
      RecyclerView conceptsRecycler, LinearLayout topLayout) {
    this.rootView = rootView;
    this.conceptsRecycler = conceptsRecycler;
    this.topLayout = topLayout;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ConceptsDialogBinding inflate(LayoutInflater inflater) {
    // Inflates with a null parent and no attachment, so no parent supplies layout params for the
    // root.
    return inflate(inflater, null, false);
  }

  public static ConceptsDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.concepts_dialog, parent, false);
    if (attachToParent) {
      // A null parent with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ConceptsDialogBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.concepts_recycler;
      RecyclerView conceptsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (conceptsRecycler == null) {
        break missingId;
      }

      id = R.id.top_layout;
      // The LinearLayout type applies only to this layout. The same id is cast to RelativeLayout
      // by CommentsDialogBinding.
      LinearLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      return new ConceptsDialogBinding((ConstraintLayout) rootView, conceptsRecycler, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, with concepts_recycler absent, the top_layout lookup never runs and the message
    // names concepts_recycler.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
