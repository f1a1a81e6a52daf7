/*
 * Binds the wallet_leaderboard_layout, whose root is a CardView, to a coin image, a coin value, a
 * name, a rank and a user image. inflate builds the views and passes the root to bind. bind looks
 * up the five children by ID and throws with the first missing one. The cardView field is the root
 * itself rather than a looked-up child, so it holds the same object as rootView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.welvodor.R;
import androidx.viewbinding.ViewBindings;

public final class WalletLeaderboardBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView coin;

  @NonNull
  public final TextView coinValue;

  /**
   * The same object as rootView and returned by getRoot. It is exposed publicly under a second
   * name.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView rank;

  @NonNull
  public final ImageView userImg;

  private WalletLeaderboardBinding(@NonNull CardView rootView, @NonNull ImageView coin,
      @NonNull TextView coinValue, @NonNull CardView cardView, @NonNull TextView name,
      @NonNull TextView rank, @NonNull ImageView userImg) {
    this.rootView = rootView;
    this.coin = coin;
    this.coinValue = coinValue;
    this.cardView = cardView;
    this.name = name;
    this.rank = rank;
    this.userImg = userImg;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static WalletLeaderboardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached so parent only supplies layout parameters. addView below runs when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.wallet_leaderboard_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WalletLeaderboardBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out with id naming that view, and the throw after the block reports
    // it.
    missingId: {
      id = R.id.coin;
      ImageView coin = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (coin == null) {
        break missingId;
      }

      id = R.id.coin_value;
      TextView coinValue = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (coinValue == null) {
        break missingId;
      }

      // It is taken from the root by cast, not by ID lookup, so it can never be the missing view.
      // id is not changed here, and a wrong root class throws ClassCastException at this point.
      CardView cardView = (CardView) rootView;

      id = R.id.name;
      TextView name = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      id = R.id.rank;
      TextView rank = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (rank == null) {
        break missingId;
      }

      id = R.id.user_img;
      ImageView userImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      // The root is cast a second time to fill rootView. It is the same view that was stored in
      // cardView above.
      return new WalletLeaderboardBinding((CardView) rootView, coin, coinValue, cardView, name,
          rank, userImg);
    }
    // For example, a missing rank TextView gives a name ending in :id/rank, which is appended to
    // the message prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
