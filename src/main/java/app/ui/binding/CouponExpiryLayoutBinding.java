/*
 * Binds the coupon_expiry_layout tree: an ImageView, a Button and a TextView under a
 * ConstraintLayout root. Both inflate overloads end in bind, which checks the three ids in the
 * order img, ok, title. bind returns a fully filled binding or throws on the first absent id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class CouponExpiryLayoutBinding {
  private final ConstraintLayout rootView;

  public final ImageView img;

  public final Button ok;

  public final TextView title;

  private CouponExpiryLayoutBinding(ConstraintLayout rootView, ImageView img,
      Button ok, TextView title) {
    this.rootView = rootView;
    this.img = img;
    this.ok = ok;
    this.title = title;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static CouponExpiryLayoutBinding inflate(LayoutInflater inflater) {
    // Passes a null parent and false, so the root is neither attached nor given layout params from
    // a parent.
    return inflate(inflater, null, false);
  }

  public static CouponExpiryLayoutBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false leaves attachment to the addView step, which runs only on request.
    View root = inflater.inflate(R.layout.coupon_expiry_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static CouponExpiryLayoutBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.img;
      ImageView img = ViewBindings.findChildViewById(rootView, id);
      if (img == null) {
        break missingId;
      }

      id = R.id.ok;
      // The declared Button type forces a cast. A view under ok that is not a Button or a subclass
      // throws ClassCastException here.
      Button ok = ViewBindings.findChildViewById(rootView, id);
      if (ok == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new CouponExpiryLayoutBinding((ConstraintLayout) rootView, img, ok, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if only ok is missing, id holds R.id.ok when the block exits and the message
    // names ok. title is never looked up.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
