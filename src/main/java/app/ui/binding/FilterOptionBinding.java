/*
 * Binds a filter option row made of a name label and a selection image inside a RelativeLayout
 * root. inflate creates the tree and bind resolves the two children by id, throwing with the
 * resource name of the first one absent, so a returned binding always has both references set.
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
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class FilterOptionBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView selection;

  private FilterOptionBinding(@NonNull RelativeLayout rootView, @NonNull TextView name,
      @NonNull ImageView selection) {
    this.rootView = rootView;
    this.name = name;
    this.selection = selection;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterOptionBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attaching is left to the addView call below; passing parent here still lets the inflater
    // build layout params from it.
    View root = inflater.inflate(R.layout.filter_option_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterOptionBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.selection;
      ImageView selection = ViewBindings.findChildViewById(rootView, id);
      if (selection == null) {
        break missingId;
      }

      // The root must be a RelativeLayout, otherwise ClassCastException is thrown after both
      // lookups succeed.
      return new FilterOptionBinding((RelativeLayout) rootView, name, selection);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
