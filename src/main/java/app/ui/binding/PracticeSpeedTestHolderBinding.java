package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

/**
 * Holds direct references to the 24 child views of the practice speed test holder layout, plus its
 * CardView root.
 */
public final class PracticeSpeedTestHolderBinding {
  private final CardView rootView;

  public final ImageView book;

  public final ImageView clockIcon;

  public final ImageView ivCalender;

  public final ImageView lockIcon;

  public final ImageView resultIcon;

  public final ImageView retakeIcon;

  public final ImageView ivStart;

  public final LinearLayout nameLayout;

  public final ConstraintLayout premiumLayout;

  public final LinearLayout reportLayout;

  public final LinearLayout restartLayout;

  /**
   * Typed as plain View, so the layout may use any view class here without a cast failing.
   */
  public final View shine;

  public final ImageView speedTestInfo;

  public final TextView speedTestName;

  public final LinearLayout startTestLayout;

  public final ImageView testInfo;

  public final TextView testName;

  public final TextView testSubName;

  public final TextView timeText;

  public final ConstraintLayout topLayout;

  public final TextView dateText;

  public final TextView resultText;

  public final TextView retakeText;

  public final TextView startText;

  /**
   * Parameters follow field order. All are non-null, because bind calls this only once every
   * lookup has succeeded.
   */
  private PracticeSpeedTestHolderBinding(CardView rootView, ImageView book,
      ImageView clockIcon, ImageView ivCalender, ImageView lockIcon,
      ImageView resultIcon, ImageView retakeIcon, ImageView ivStart,
      LinearLayout nameLayout, ConstraintLayout premiumLayout,
      LinearLayout reportLayout, LinearLayout restartLayout, View shine,
      ImageView speedTestInfo, TextView speedTestName,
      LinearLayout startTestLayout, ImageView testInfo, TextView testName,
      TextView testSubName, TextView timeText,
      ConstraintLayout topLayout, TextView dateText, TextView resultText,
      TextView retakeText, TextView startText) {
    this.rootView = rootView;
    this.book = book;
    this.clockIcon = clockIcon;
    this.ivCalender = ivCalender;
    this.lockIcon = lockIcon;
    this.resultIcon = resultIcon;
    this.retakeIcon = retakeIcon;
    this.ivStart = ivStart;
    this.nameLayout = nameLayout;
    this.premiumLayout = premiumLayout;
    this.reportLayout = reportLayout;
    this.restartLayout = restartLayout;
    this.shine = shine;
    this.speedTestInfo = speedTestInfo;
    this.speedTestName = speedTestName;
    this.startTestLayout = startTestLayout;
    this.testInfo = testInfo;
    this.testName = testName;
    this.testSubName = testSubName;
    this.timeText = timeText;
    this.topLayout = topLayout;
    this.dateText = dateText;
    this.resultText = resultText;
    this.retakeText = retakeText;
    this.startText = startText;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static PracticeSpeedTestHolderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Inflating against parent without attaching gives the root the parent's layout parameters. It
    // is added only when asked, and then parent must not be null.
    View root = inflater.inflate(R.layout.practice_speed_test_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Every view is required. The first lookup that comes back null ends the search, and the
   * exception names that id. Each cast throws ClassCastException if the layout uses a different
   * view class for that id. When several views are missing, only the first in this order is
   * reported.
   */
  public static PracticeSpeedTestHolderBinding bind(View rootView) {
    // A child view that is not found leaves the block with its id recorded.
    int id;
    missingId: {
      id = R.id.book;
      ImageView book = ViewBindings.findChildViewById(rootView, id);
      if (book == null) {
        break missingId;
      }

      id = R.id.clock;
      ImageView clockIcon = ViewBindings.findChildViewById(rootView, id);
      if (clockIcon == null) {
        break missingId;
      }

      id = R.id.ivCalender;
      ImageView ivCalender = ViewBindings.findChildViewById(rootView, id);
      if (ivCalender == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView lockIcon = ViewBindings.findChildViewById(rootView, id);
      if (lockIcon == null) {
        break missingId;
      }

      id = R.id.ivResult;
      ImageView resultIcon = ViewBindings.findChildViewById(rootView, id);
      if (resultIcon == null) {
        break missingId;
      }

      id = R.id.ivRetake;
      ImageView retakeIcon = ViewBindings.findChildViewById(rootView, id);
      if (retakeIcon == null) {
        break missingId;
      }

      id = R.id.ivStart;
      ImageView ivStart = ViewBindings.findChildViewById(rootView, id);
      if (ivStart == null) {
        break missingId;
      }

      id = R.id.name_layout;
      LinearLayout nameLayout = ViewBindings.findChildViewById(rootView, id);
      if (nameLayout == null) {
        break missingId;
      }

      id = R.id.premium_layout;
      ConstraintLayout premiumLayout = ViewBindings.findChildViewById(rootView, id);
      if (premiumLayout == null) {
        break missingId;
      }

      id = R.id.report;
      LinearLayout reportLayout = ViewBindings.findChildViewById(rootView, id);
      if (reportLayout == null) {
        break missingId;
      }

      id = R.id.restart;
      LinearLayout restartLayout = ViewBindings.findChildViewById(rootView, id);
      if (restartLayout == null) {
        break missingId;
      }

      id = R.id.shine;
      View shine = ViewBindings.findChildViewById(rootView, id);
      if (shine == null) {
        break missingId;
      }

      id = R.id.speed_test_info;
      ImageView speedTestInfo = ViewBindings.findChildViewById(rootView, id);
      if (speedTestInfo == null) {
        break missingId;
      }

      id = R.id.speed_test_name;
      TextView speedTestName = ViewBindings.findChildViewById(rootView, id);
      if (speedTestName == null) {
        break missingId;
      }

      id = R.id.start_test;
      LinearLayout startTestLayout = ViewBindings.findChildViewById(rootView, id);
      if (startTestLayout == null) {
        break missingId;
      }

      id = R.id.test_info;
      ImageView testInfo = ViewBindings.findChildViewById(rootView, id);
      if (testInfo == null) {
        break missingId;
      }

      id = R.id.test_name;
      TextView testName = ViewBindings.findChildViewById(rootView, id);
      if (testName == null) {
        break missingId;
      }

      id = R.id.test_sub_name;
      TextView testSubName = ViewBindings.findChildViewById(rootView, id);
      if (testSubName == null) {
        break missingId;
      }

      id = R.id.time;
      TextView timeText = ViewBindings.findChildViewById(rootView, id);
      if (timeText == null) {
        break missingId;
      }

      id = R.id.top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.tvResult;
      TextView resultText = ViewBindings.findChildViewById(rootView, id);
      if (resultText == null) {
        break missingId;
      }

      id = R.id.tvRetake;
      TextView retakeText = ViewBindings.findChildViewById(rootView, id);
      if (retakeText == null) {
        break missingId;
      }

      id = R.id.tvStart;
      TextView startText = ViewBindings.findChildViewById(rootView, id);
      if (startText == null) {
        break missingId;
      }

      // The root must be a CardView. Anything else throws ClassCastException here, after all
      // lookups have succeeded.
      return new PracticeSpeedTestHolderBinding((CardView) rootView, book, clockIcon, ivCalender,
          lockIcon, resultIcon, retakeIcon, ivStart, nameLayout, premiumLayout, reportLayout, restartLayout, shine,
          speedTestInfo, speedTestName, startTestLayout, testInfo, testName, testSubName, timeText,
          topLayout, dateText, resultText, retakeText, startText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // The message ends with the resource name of the first missing id, not its number.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
