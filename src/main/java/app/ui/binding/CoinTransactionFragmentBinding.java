/*
 * Wraps an inflated transaction screen layout whose root is a RelativeLayout, holding direct
 * references to its recycler list and its swipe-to-refresh container. inflate builds the view tree
 * and hands it to bind, which resolves each child by id once so callers need not look views up
 * again. bind can also be called alone on a view that was inflated elsewhere.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class CoinTransactionFragmentBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final RecyclerView transactionRecycler;

  @NonNull
  public final SwipeRefreshLayout transactionRefresh;

  private CoinTransactionFragmentBinding(@NonNull RelativeLayout rootView,
      @NonNull RecyclerView transactionRecycler,
      @NonNull SwipeRefreshLayout transactionRefresh) {
    this.rootView = rootView;
    this.transactionRecycler = transactionRecycler;
    this.transactionRefresh = transactionRefresh;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CoinTransactionFragmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach set to false lets the inflater use the parent's layout params
    // without adding the view, so the addView call below is the only place the view gets attached.
    View root = inflater.inflate(R.layout.fragment_coin_transaction, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CoinTransactionFragmentBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    missingId: {
      id = R.id.transaction_recycler;
      RecyclerView transactionRecycler = ViewBindings.findChildViewById(rootView, id);
      if (transactionRecycler == null) {
        break missingId;
      }

      id = R.id.transaction_refresh;
      SwipeRefreshLayout transactionRefresh = ViewBindings.findChildViewById(rootView, id);
      if (transactionRefresh == null) {
        break missingId;
      }

      // The cast requires the layout's top-level view to be a RelativeLayout; any other root type
      // fails here with ClassCastException, and only after both lookups have succeeded.
      return new CoinTransactionFragmentBinding((RelativeLayout) rootView, transactionRecycler,
          transactionRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
