/*
 * Binds the item_speed_test_new tree, a CardView root with twelve required descendants that mix
 * platform views, Material views and a custom GradientTextView. inflate builds the tree detached,
 * attaches it on request, then calls bind. bind resolves the twelve ids in order from ivBook to
 * tvTime. It returns only a fully populated binding; the first id that finds nothing stops the
 * lookups and is reported in a NullPointerException.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;
import com.welvodor.customTextView.GradientTextView;

import androidx.viewbinding.ViewBindings;

public final class ItemSpeedTestNewBinding {
  /**
   * Root of the item. The cast in bind enforces the CardView type, and getRoot returns it.
   */
  private final CardView rootView;

  public final ImageView ivBook;

  /**
   * Declared as a LinearLayout, so the layout must hold a LinearLayout or a subclass under this
   * id, or bind throws.
   */
  public final LinearLayout ivNext;

  public final ImageView ivRetake;

  public final LinearLayout llName;

  public final LinearLayout report;

  public final LinearLayout restart;

  /**
   * A custom view class. The view under tvHashTag must be a GradientTextView for the implied cast
   * in bind to pass.
   */
  public final GradientTextView tvHashTag;

  public final MaterialTextView tvMachine;

  public final TextView tvResult;

  public final TextView tvRetake;

  public final TextView tvStartTest;

  public final MaterialTextView tvTime;

  private ItemSpeedTestNewBinding(CardView rootView, ImageView ivBook,
      LinearLayout ivNext, ImageView ivRetake, LinearLayout llName,
      LinearLayout report, LinearLayout restart,
      GradientTextView tvHashTag, MaterialTextView tvMachine,
      TextView tvResult, TextView tvRetake, TextView tvStartTest,
      MaterialTextView tvTime) {
    this.rootView = rootView;
    this.ivBook = ivBook;
    this.ivNext = ivNext;
    this.ivRetake = ivRetake;
    this.llName = llName;
    this.report = report;
    this.restart = restart;
    this.tvHashTag = tvHashTag;
    this.tvMachine = tvMachine;
    this.tvResult = tvResult;
    this.tvRetake = tvRetake;
    this.tvStartTest = tvStartTest;
    this.tvTime = tvTime;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static ItemSpeedTestNewBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent only shapes the root's layout params. false keeps the inflater from attaching it.
    View root = inflater.inflate(R.layout.item_speed_test_new, parent, false);
    if (attachToParent) {
      // Requires a non-null parent whenever attachToParent is true, or this call throws a
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static ItemSpeedTestNewBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.ivBook;
      ImageView ivBook = ViewBindings.findChildViewById(rootView, id);
      if (ivBook == null) {
        break missingId;
      }

      id = R.id.ivNext;
      // The assignment casts to LinearLayout, so an ImageView placed under ivNext would throw
      // ClassCastException rather than return null.
      LinearLayout ivNext = ViewBindings.findChildViewById(rootView, id);
      if (ivNext == null) {
        break missingId;
      }

      id = R.id.ivRetake;
      ImageView ivRetake = ViewBindings.findChildViewById(rootView, id);
      if (ivRetake == null) {
        break missingId;
      }

      id = R.id.llName;
      LinearLayout llName = ViewBindings.findChildViewById(rootView, id);
      if (llName == null) {
        break missingId;
      }

      id = R.id.report;
      LinearLayout report = ViewBindings.findChildViewById(rootView, id);
      if (report == null) {
        break missingId;
      }

      id = R.id.restart;
      LinearLayout restart = ViewBindings.findChildViewById(rootView, id);
      if (restart == null) {
        break missingId;
      }

      id = R.id.tvHashTag;
      // The lookup casts to the custom GradientTextView. A plain TextView under this id fails at
      // this assignment.
      GradientTextView tvHashTag = ViewBindings.findChildViewById(rootView, id);
      if (tvHashTag == null) {
        break missingId;
      }

      id = R.id.tvMachine;
      MaterialTextView tvMachine = ViewBindings.findChildViewById(rootView, id);
      if (tvMachine == null) {
        break missingId;
      }

      id = R.id.tvResult;
      TextView tvResult = ViewBindings.findChildViewById(rootView, id);
      if (tvResult == null) {
        break missingId;
      }

      id = R.id.tvRetake;
      TextView tvRetake = ViewBindings.findChildViewById(rootView, id);
      if (tvRetake == null) {
        break missingId;
      }

      id = R.id.tvStartTest;
      TextView tvStartTest = ViewBindings.findChildViewById(rootView, id);
      if (tvStartTest == null) {
        break missingId;
      }

      id = R.id.tvTime;
      MaterialTextView tvTime = ViewBindings.findChildViewById(rootView, id);
      if (tvTime == null) {
        break missingId;
      }

      // Cast to CardView, after all twelve lookups. The arguments follow the constructor's
      // parameter order exactly.
      return new ItemSpeedTestNewBinding((CardView) rootView, ivBook, ivNext, ivRetake, llName,
          report, restart, tvHashTag, tvMachine, tvResult, tvRetake, tvStartTest, tvTime);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if tvRetake is absent while the nine earlier views exist, id equals
    // R.id.tvRetake, tvStartTest and tvTime are not searched, and the message ends with
    // :id/tvRetake.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
