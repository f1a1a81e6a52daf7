/*
 * Binds a mock test list card with twelve public view references covering icons, title, premium,
 * restart, start, stats and shine views. inflate produces the view tree and bind resolves eleven
 * of the references by id; all eleven lookups must succeed before a binding is built, otherwise
 * bind throws naming the first absent id. The twelfth reference, cardView, is not looked up at
 * all: the root is cast to CardView and stored both as the private root returned by getRoot and as
 * the public cardView field, so the two point at the same object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class ExploreMockTestListBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView booksIcon;

  /**
   * Same object as the root; bind fills it from the cast of the root view rather than from an id
   * lookup.
   */
  @NonNull
  public final CardView cardView;

  @NonNull
  public final ImageView lockIcon;

  @NonNull
  public final ConstraintLayout premiumLayout;

  @NonNull
  public final LinearLayout restartLayout;

  @NonNull
  public final TextView restartText;

  /**
   * Typed as plain View, so the layout may use any view class for this id.
   */
  @NonNull
  public final View shine;

  @NonNull
  public final LinearLayout startTestLayout;

  @NonNull
  public final LinearLayout statsLayout;

  @NonNull
  public final TextView statsText;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ConstraintLayout topLayout;

  private ExploreMockTestListBinding(@NonNull CardView rootView, @NonNull ImageView booksIcon,
      @NonNull CardView cardView, @NonNull ImageView lockIcon,
      @NonNull ConstraintLayout premiumLayout, @NonNull LinearLayout restartLayout,
      @NonNull TextView restartText, @NonNull View shine, @NonNull LinearLayout startTestLayout,
      @NonNull LinearLayout statsLayout, @NonNull TextView statsText, @NonNull TextView titleText,
      @NonNull ConstraintLayout topLayout) {
    this.rootView = rootView;
    this.booksIcon = booksIcon;
    this.cardView = cardView;
    this.lockIcon = lockIcon;
    this.premiumLayout = premiumLayout;
    this.restartLayout = restartLayout;
    this.restartText = restartText;
    this.shine = shine;
    this.startTestLayout = startTestLayout;
    this.statsLayout = statsLayout;
    this.statsText = statsText;
    this.titleText = titleText;
    this.topLayout = topLayout;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static ExploreMockTestListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With parent given but attach false, the inflater applies the parent's layout params without
    // attaching; attaching happens only through the addView call when requested.
    View root = inflater.inflate(R.layout.explore_mock_test_list_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ExploreMockTestListBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Lookup order does not follow field order: the title text is checked third, so with books and
    // ivLock present and both mock_test_title and top_layout missing, the error names
    // mock_test_title.
    missingId: {
      id = R.id.books;
      ImageView booksIcon = ViewBindings.findChildViewById(rootView, id);
      if (booksIcon == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      // A root that is not a CardView raises ClassCastException here, but only after books and
      // ivLock were found; if either of those is missing, the missing-view error is thrown
      // instead.
      CardView cardView = (CardView) rootView;

      id = R.id.mock_test_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.premium_layout;
      ConstraintLayout premiumLayout = ViewBindings.findChildViewById(rootView, id);
      if (premiumLayout == null) {
        break missingId;
      }

      id = R.id.restart;
      LinearLayout restartLayout = ViewBindings.findChildViewById(rootView, id);
      if (restartLayout == null) {
        break missingId;
      }

      id = R.id.restart_text;
      TextView restartText = ViewBindings.findChildViewById(rootView, id);
      if (restartText == null) {
        break missingId;
      }

      id = R.id.shine;
      View shine = ViewBindings.findChildViewById(rootView, id);
      if (shine == null) {
        break missingId;
      }

      id = R.id.start_test;
      LinearLayout startTestLayout = ViewBindings.findChildViewById(rootView, id);
      if (startTestLayout == null) {
        break missingId;
      }

      id = R.id.stats;
      LinearLayout statsLayout = ViewBindings.findChildViewById(rootView, id);
      if (statsLayout == null) {
        break missingId;
      }

      id = R.id.stats_text;
      TextView statsText = ViewBindings.findChildViewById(rootView, id);
      if (statsText == null) {
        break missingId;
      }

      id = R.id.top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // This second cast of rootView yields the same object already held in cardView, so root and
      // cardView are identical.
      return new ExploreMockTestListBinding((CardView) rootView, booksIcon, cardView, lockIcon,
          premiumLayout, restartLayout, restartText, shine, startTestLayout, statsLayout, statsText,
          titleText, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
