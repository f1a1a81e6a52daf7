/*
 * Binds a leaderboard row with coin and name labels and a user image under a ConstraintLayout
 * root. inflate builds the tree and bind resolves the three children by id, throwing a
 * NullPointerException with the first missing id's resource name. The class has no getRoot method;
 * the root is reachable through the public container field, which holds the same object as the
 * private root.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class LeaderboardRankBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView coins;

  /**
   * Not looked up by id: bind fills it with the root view itself.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final TextView name;

  @NonNull
  public final ImageView userImage;

  private LeaderboardRankBinding(@NonNull ConstraintLayout rootView, @NonNull TextView coins,
      @NonNull ConstraintLayout container, @NonNull TextView name,
      @NonNull ImageView userImage) {
    this.rootView = rootView;
    this.coins = coins;
    this.container = container;
    this.name = name;
    this.userImage = userImage;
  }

  @NonNull
  public static LeaderboardRankBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflation never attaches here; the view joins parent only through addView when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.leaderboard_rank_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LeaderboardRankBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.coins;
      TextView coins = ViewBindings.findChildViewById(rootView, id);
      if (coins == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast runs after coins and name are found, so a root that is not a ConstraintLayout
      // throws ClassCastException only when those two lookups succeed.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.user_img;
      ImageView userImage = ViewBindings.findChildViewById(rootView, id);
      if (userImage == null) {
        break missingId;
      }

      return new LeaderboardRankBinding((ConstraintLayout) rootView, coins, container, name,
          userImage);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
