/*
 * Binds a single-label concept item: a ConstraintLayout root and one concept text view found by
 * id. inflate builds the tree and passes it to bind, which either returns the binding or throws a
 * NullPointerException naming the concept id's resource.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class LiveClassConceptBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView concept;

  private LiveClassConceptBinding(@NonNull ConstraintLayout rootView, @NonNull TextView concept) {
    this.rootView = rootView;
    this.concept = concept;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveClassConceptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; addView does it only when attachToParent is true.
    View root = inflater.inflate(R.layout.live_class_concept_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LiveClassConceptBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the view if it is missing.
    int id;
    // With only one lookup, the labeled block has a single exit to the error, and id always holds
    // the concept id when that point is reached.
    missingId: {
      id = R.id.concept;
      TextView concept = ViewBindings.findChildViewById(rootView, id);
      if (concept == null) {
        break missingId;
      }

      return new LiveClassConceptBinding((ConstraintLayout) rootView, concept);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
