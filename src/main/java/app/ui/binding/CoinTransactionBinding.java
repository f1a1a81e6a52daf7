/*
 * Wraps one inflated coin_transaction_layout tree and holds its seven descendant views as final
 * fields, so callers reach them without repeating id lookups. The three-argument inflate builds
 * the tree without attaching it, adds it to the parent only when asked, and then passes it to
 * bind. bind can also be called directly on a tree inflated elsewhere. It either returns a binding
 * with every field non-null or throws, so a partly filled binding is never returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class CoinTransactionBinding {
  /**
   * Root of the bound tree. Its LinearLayout type is enforced by the cast in bind, and getRoot
   * returns it unchanged.
   */
  private final LinearLayout rootView;

  public final ImageView coin;

  public final TextView coinValue;

  public final ImageView info;

  public final ProgressBar loadProgress;

  public final TextView logType;

  public final TextView mainTitle;

  public final TextView source;

  private CoinTransactionBinding(LinearLayout rootView, ImageView coin,
      TextView coinValue, ImageView info, ProgressBar loadProgress,
      TextView logType, TextView mainTitle, TextView source) {
    this.rootView = rootView;
    this.coin = coin;
    this.coinValue = coinValue;
    this.info = info;
    this.loadProgress = loadProgress;
    this.logType = logType;
    this.mainTitle = mainTitle;
    this.source = source;
  }

  public LinearLayout getRoot() {
    return rootView;
  }

  public static CoinTransactionBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing false stops the inflater from attaching the view while still letting the parent
    // supply layout params. Attachment happens only in the explicit addView below.
    View root = inflater.inflate(R.layout.coin_transaction_layout, parent, false);
    if (attachToParent) {
      // With attachToParent true, parent must be non-null, or this call throws a
      // NullPointerException before bind runs.
      parent.addView(root);
    }
    return bind(root);
  }

  public static CoinTransactionBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.coin;
      // findChildViewById is generic, so the declared ImageView type makes this assignment a
      // checked cast. A view of another type under this id throws ClassCastException here instead
      // of yielding null.
      ImageView coin = ViewBindings.findChildViewById(rootView, id);
      if (coin == null) {
        break missingId;
      }

      id = R.id.coin_value;
      TextView coinValue = ViewBindings.findChildViewById(rootView, id);
      if (coinValue == null) {
        break missingId;
      }

      id = R.id.info;
      ImageView info = ViewBindings.findChildViewById(rootView, id);
      if (info == null) {
        break missingId;
      }

      id = R.id.load_progress;
      ProgressBar loadProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadProgress == null) {
        break missingId;
      }

      id = R.id.log_type;
      TextView logType = ViewBindings.findChildViewById(rootView, id);
      if (logType == null) {
        break missingId;
      }

      id = R.id.main_title;
      TextView mainTitle = ViewBindings.findChildViewById(rootView, id);
      if (mainTitle == null) {
        break missingId;
      }

      id = R.id.source;
      TextView source = ViewBindings.findChildViewById(rootView, id);
      if (source == null) {
        break missingId;
      }

      // This cast requires the root to be a LinearLayout. It is reached only after all seven
      // lookups have succeeded.
      return new CoinTransactionBinding((LinearLayout) rootView, coin, coinValue, info, loadProgress,
          logType, mainTitle, source);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The lookups stop at the first null, so only one id is reported. For example, if info and
    // source are both absent, id still holds R.id.info and the message ends with :id/info. source
    // is never searched.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
