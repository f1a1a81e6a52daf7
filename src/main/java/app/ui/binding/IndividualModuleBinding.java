/*
 * Holds typed references to the 25 required child views of the individual_module_view layout, plus
 * its CardView root. inflate builds the view tree from that layout, can add it to a parent, and
 * hands it to bind. bind looks up each child id in a fixed order. It either builds the holder
 * through the private constructor or throws, naming the first id it could not find. Every field is
 * final, so the references never change after binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.facebook.shimmer.ShimmerFrameLayout;
import com.welvodor.R;

public final class IndividualModuleBinding {
  /**
   * Kept private and exposed only through getRoot. bind fills it by casting the view it was given,
   * so it is the same object the caller passed in.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout card;

  @NonNull
  public final ImageView coin;

  /**
   * Except for dummyIndividualCard, each dummy-prefixed field has a same-typed individual-prefixed
   * counterpart; for example, dummyIndividualProgress and individualProgress are both ProgressBar.
   */
  @NonNull
  public final ImageView dummyIndividualArrow;

  @NonNull
  public final CardView dummyIndividualCard;

  @NonNull
  public final TextView dummyIndividualDes;

  @NonNull
  public final ImageView dummyIndividualIcon;

  @NonNull
  public final ProgressBar dummyIndividualProgress;

  @NonNull
  public final CardView dummyIndividualProgressBack;

  @NonNull
  public final TextView dummyIndividualProgressText;

  @NonNull
  public final Button dummyIndividualStartAgain;

  @NonNull
  public final TextView dummyIndividualText;

  @NonNull
  public final Button dummyResumeIndividual;

  @NonNull
  public final ImageView individualArrow;

  @NonNull
  public final TextView individualDes;

  @NonNull
  public final ImageView individualIcon;

  @NonNull
  public final ProgressBar individualProgress;

  @NonNull
  public final CardView individualProgressBack;

  @NonNull
  public final TextView individualProgressText;

  @NonNull
  public final Button individualStartAgain;

  @NonNull
  public final TextView individualText;

  @NonNull
  public final RelativeLayout mainLayout;

  @NonNull
  public final Button resumeIndividual;

  @NonNull
  public final TextView reward;

  @NonNull
  public final ConstraintLayout rewardLayout;

  @NonNull
  public final ShimmerFrameLayout shimmerLayout;

  /**
   * Only bind calls this, and arguments are matched by position. Seven parameters are TextView and
   * several are ImageView, Button or CardView, so swapping two of the same type would still
   * compile but would bind the wrong widget to a field.
   */
  private IndividualModuleBinding(@NonNull CardView rootView, @NonNull ConstraintLayout card,
      @NonNull ImageView coin, @NonNull ImageView dummyIndividualArrow,
      @NonNull CardView dummyIndividualCard, @NonNull TextView dummyIndividualDes,
      @NonNull ImageView dummyIndividualIcon, @NonNull ProgressBar dummyIndividualProgress,
      @NonNull CardView dummyIndividualProgressBack, @NonNull TextView dummyIndividualProgressText,
      @NonNull Button dummyIndividualStartAgain, @NonNull TextView dummyIndividualText,
      @NonNull Button dummyResumeIndividual, @NonNull ImageView individualArrow,
      @NonNull TextView individualDes, @NonNull ImageView individualIcon,
      @NonNull ProgressBar individualProgress, @NonNull CardView individualProgressBack,
      @NonNull TextView individualProgressText, @NonNull Button individualStartAgain,
      @NonNull TextView individualText, @NonNull RelativeLayout mainLayout,
      @NonNull Button resumeIndividual, @NonNull TextView reward,
      @NonNull ConstraintLayout rewardLayout, @NonNull ShimmerFrameLayout shimmerLayout) {
    this.rootView = rootView;
    this.card = card;
    this.coin = coin;
    this.dummyIndividualArrow = dummyIndividualArrow;
    this.dummyIndividualCard = dummyIndividualCard;
    this.dummyIndividualDes = dummyIndividualDes;
    this.dummyIndividualIcon = dummyIndividualIcon;
    this.dummyIndividualProgress = dummyIndividualProgress;
    this.dummyIndividualProgressBack = dummyIndividualProgressBack;
    this.dummyIndividualProgressText = dummyIndividualProgressText;
    this.dummyIndividualStartAgain = dummyIndividualStartAgain;
    this.dummyIndividualText = dummyIndividualText;
    this.dummyResumeIndividual = dummyResumeIndividual;
    this.individualArrow = individualArrow;
    this.individualDes = individualDes;
    this.individualIcon = individualIcon;
    this.individualProgress = individualProgress;
    this.individualProgressBack = individualProgressBack;
    this.individualProgressText = individualProgressText;
    this.individualStartAgain = individualStartAgain;
    this.individualText = individualText;
    this.mainLayout = mainLayout;
    this.resumeIndividual = resumeIndividual;
    this.reward = reward;
    this.rewardLayout = rewardLayout;
    this.shimmerLayout = shimmerLayout;
  }

  /**
   * Returns the CardView that bind received. This is the view inflate adds to parent when
   * attachToParent is true.
   */
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * parent may be null only when attachToParent is false, because the addView call dereferences
   * it.
   */
  @NonNull
  public static IndividualModuleBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false, LayoutInflater uses parent only to resolve the root's layout params
    // and returns the inflated root itself. Passing true would make it return parent instead,
    // which bind could not use.
    View root = inflater.inflate(R.layout.individual_module_view, parent, false);
    // The root is attached here, after inflation, so the value passed to bind stays the inflated
    // root.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any addView, so a missing child id throws with the root already attached to
    // parent.
    return bind(root);
  }

  @NonNull
  public static IndividualModuleBinding bind(@NonNull View rootView) {
    // Declared outside the labeled block so that after a break it still holds the id whose lookup
    // failed, which the error message needs.
    int id;
    // The labeled block works as an early exit: any failed lookup breaks to the code after it, and
    // only a run where all lookups succeed reaches the return inside.
    missingId: {
      id = R.id.card;
      // ViewBindings.findChildViewById searches the root's descendants and returns null when
      // nothing matches. The result is assigned to the declared type with an implicit cast, so a
      // view with this id but a different class fails with ClassCastException.
      ConstraintLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      // Lookups run in the order written, so the message names the first missing id in that order.
      // If both coin and reward are absent, the exception reports coin.
      id = R.id.coin;
      ImageView coin = ViewBindings.findChildViewById(rootView, id);
      if (coin == null) {
        break missingId;
      }

      id = R.id.dummy_individual_arrow;
      ImageView dummyIndividualArrow = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualArrow == null) {
        break missingId;
      }

      id = R.id.dummy_individual_card;
      CardView dummyIndividualCard = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualCard == null) {
        break missingId;
      }

      id = R.id.dummy_individual_des;
      TextView dummyIndividualDes = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualDes == null) {
        break missingId;
      }

      id = R.id.dummy_individual_icon;
      ImageView dummyIndividualIcon = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualIcon == null) {
        break missingId;
      }

      id = R.id.dummy_individual_progress;
      ProgressBar dummyIndividualProgress = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualProgress == null) {
        break missingId;
      }

      id = R.id.dummy_individual_progress_back;
      CardView dummyIndividualProgressBack = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualProgressBack == null) {
        break missingId;
      }

      id = R.id.dummy_individual_progress_text;
      TextView dummyIndividualProgressText = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualProgressText == null) {
        break missingId;
      }

      id = R.id.dummy_individual_start_again;
      Button dummyIndividualStartAgain = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualStartAgain == null) {
        break missingId;
      }

      id = R.id.dummy_individual_text;
      TextView dummyIndividualText = ViewBindings.findChildViewById(rootView, id);
      if (dummyIndividualText == null) {
        break missingId;
      }

      id = R.id.dummy_resume_individual;
      Button dummyResumeIndividual = ViewBindings.findChildViewById(rootView, id);
      if (dummyResumeIndividual == null) {
        break missingId;
      }

      id = R.id.individual_arrow;
      ImageView individualArrow = ViewBindings.findChildViewById(rootView, id);
      if (individualArrow == null) {
        break missingId;
      }

      id = R.id.individual_des;
      TextView individualDes = ViewBindings.findChildViewById(rootView, id);
      if (individualDes == null) {
        break missingId;
      }

      id = R.id.individual_icon;
      ImageView individualIcon = ViewBindings.findChildViewById(rootView, id);
      if (individualIcon == null) {
        break missingId;
      }

      id = R.id.individual_progress;
      ProgressBar individualProgress = ViewBindings.findChildViewById(rootView, id);
      if (individualProgress == null) {
        break missingId;
      }

      id = R.id.individual_progress_back;
      CardView individualProgressBack = ViewBindings.findChildViewById(rootView, id);
      if (individualProgressBack == null) {
        break missingId;
      }

      id = R.id.individual_progress_text;
      TextView individualProgressText = ViewBindings.findChildViewById(rootView, id);
      if (individualProgressText == null) {
        break missingId;
      }

      id = R.id.individual_start_again;
      Button individualStartAgain = ViewBindings.findChildViewById(rootView, id);
      if (individualStartAgain == null) {
        break missingId;
      }

      id = R.id.individual_text;
      TextView individualText = ViewBindings.findChildViewById(rootView, id);
      if (individualText == null) {
        break missingId;
      }

      id = R.id.main_layout;
      RelativeLayout mainLayout = ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.resume_individual;
      Button resumeIndividual = ViewBindings.findChildViewById(rootView, id);
      if (resumeIndividual == null) {
        break missingId;
      }

      id = R.id.reward;
      TextView reward = ViewBindings.findChildViewById(rootView, id);
      if (reward == null) {
        break missingId;
      }

      id = R.id.reward_layout;
      ConstraintLayout rewardLayout = ViewBindings.findChildViewById(rootView, id);
      if (rewardLayout == null) {
        break missingId;
      }

      id = R.id.shimmer_layout;
      ShimmerFrameLayout shimmerLayout = ViewBindings.findChildViewById(rootView, id);
      if (shimmerLayout == null) {
        break missingId;
      }

      // Reached only when all 25 lookups succeeded. The cast requires rootView itself to be a
      // CardView; any other root type fails here with ClassCastException even though every child
      // was found.
      return new IndividualModuleBinding((CardView) rootView, card, coin, dummyIndividualArrow,
          dummyIndividualCard, dummyIndividualDes, dummyIndividualIcon, dummyIndividualProgress,
          dummyIndividualProgressBack, dummyIndividualProgressText, dummyIndividualStartAgain,
          dummyIndividualText, dummyResumeIndividual, individualArrow, individualDes, individualIcon,
          individualProgress, individualProgressBack, individualProgressText, individualStartAgain,
          individualText, mainLayout, resumeIndividual, reward, rewardLayout, shimmerLayout);
    }
    // getResourceName turns the numeric id into its full resource name (package, type and entry),
    // so the message is readable. This local variable shares the label's name, which Java allows
    // because labels have their own namespace.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view is reported as a NullPointerException carrying that name, and no partly
    // filled holder is ever returned.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
