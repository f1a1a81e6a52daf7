/*
 * Binds the item_practice_speed_test_new layout, whose root is a CardView, to eight typed fields:
 * two icons, three LinearLayout rows, a GradientTextView and two MaterialTextViews. inflate
 * creates the views and forwards the root to bind. bind looks each child up by ID in declaration
 * order and builds the object only when all of them are present. Otherwise it throws with the
 * first missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.google.android.material.textview.MaterialTextView;
import com.welvodor.R;
import com.welvodor.customTextView.GradientTextView;
import androidx.viewbinding.ViewBindings;

public final class PracticeSpeedTestItemBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Field names here do not match the layout IDs. For example, bookIcon is R.id.ivBook and
   * reportLayout is R.id.report. Error messages show the ID, so map them back through bind.
   */
  @NonNull
  public final ImageView bookIcon;

  @NonNull
  public final ImageView nextIcon;

  @NonNull
  public final LinearLayout nameLayout;

  @NonNull
  public final LinearLayout reportLayout;

  @NonNull
  public final LinearLayout restartLayout;

  /**
   * The cast in bind requires the layout to declare this view as a GradientTextView or a subclass.
   * A plain TextView under the same ID fails with ClassCastException.
   */
  @NonNull
  public final GradientTextView hashTag;

  @NonNull
  public final MaterialTextView machineText;

  @NonNull
  public final MaterialTextView timeText;

  private PracticeSpeedTestItemBinding(@NonNull CardView rootView, @NonNull ImageView bookIcon,
      @NonNull ImageView nextIcon, @NonNull LinearLayout nameLayout,
      @NonNull LinearLayout reportLayout, @NonNull LinearLayout restartLayout,
      @NonNull GradientTextView hashTag, @NonNull MaterialTextView machineText,
      @NonNull MaterialTextView timeText) {
    this.rootView = rootView;
    this.bookIcon = bookIcon;
    this.nextIcon = nextIcon;
    this.nameLayout = nameLayout;
    this.reportLayout = reportLayout;
    this.restartLayout = restartLayout;
    this.hashTag = hashTag;
    this.machineText = machineText;
    this.timeText = timeText;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PracticeSpeedTestItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only for layout parameters. The view is added to it below just when
    // attachToParent is true, and parent must then be non-null.
    View root = inflater.inflate(R.layout.item_practice_speed_test_new, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PracticeSpeedTestItemBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // Each failed lookup breaks out of this block with id holding that view's ID, so control never
    // reaches the constructor with a null argument.
    missingId: {
      id = R.id.ivBook;
      ImageView bookIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (bookIcon == null) {
        break missingId;
      }

      id = R.id.ivNext;
      ImageView nextIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (nextIcon == null) {
        break missingId;
      }

      id = R.id.llName;
      LinearLayout nameLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.report;
      LinearLayout reportLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (reportLayout == null) {
        break missingId;
      }

      id = R.id.restart;
      LinearLayout restartLayout = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (restartLayout == null) {
        break missingId;
      }

      id = R.id.tvHashTag;
      GradientTextView hashTag = (GradientTextView) ViewBindings.findChildViewById(rootView, id);
      if (hashTag == null) {
        break missingId;
      }

      // machineText and timeText share the MaterialTextView type but use separate IDs, tvMachine
      // and tvTime. Swapping the IDs in the layout would bind them silently to the wrong fields.
      id = R.id.tvMachine;
      MaterialTextView machineText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (machineText == null) {
        break missingId;
      }

      id = R.id.tvTime;
      MaterialTextView timeText = (MaterialTextView) ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      // The root is cast to CardView after all eight children resolve, so getRoot can return it
      // with that type.
      return new PracticeSpeedTestItemBinding((CardView) rootView, bookIcon, nextIcon, nameLayout,
          reportLayout, restartLayout, hashTag, machineText, timeText);
    }
    // The resource name, such as one ending in :id/tvTime when that view is absent, is joined to
    // the prefix and thrown as a NullPointerException.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
