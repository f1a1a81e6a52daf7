/*
 * Gives typed access to the views of the practice_speed_test_holder layout. bind looks up
 * twenty-four child views by id, one after another, and throws a NullPointerException naming the
 * first id that is not found. Only when all are present does it build the binding. inflate creates
 * the layout, passes its root to bind and can add it to the parent. The root must be a CardView,
 * and every field of a returned binding is non-null.
 */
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

public final class PracticeSpeedTestHolderBinding {
  /**
   * Root of the inflated layout; it is the card itself, not a child found by id.
   */
  private final CardView rootView;

  public final ImageView book;

  public final ImageView clock;

  public final ImageView ivCalender;

  public final ImageView ivLock;

  public final ImageView ivResult;

  public final ImageView ivRetake;

  public final ImageView ivStart;

  /**
   * Each LinearLayout field is assigned from the generic lookup, so a view of another class under
   * its id makes bind throw ClassCastException rather than the missing-view exception.
   */
  public final LinearLayout nameLayout;

  /**
   * The same class rule holds for the two ConstraintLayout fields, premiumLayout and topLayout.
   */
  public final ConstraintLayout premiumLayout;

  public final LinearLayout report;

  public final LinearLayout restart;

  /**
   * Typed as plain View, so no class check applies to shine beyond it being found.
   */
  public final View shine;

  public final ImageView speedTestInfo;

  public final TextView speedTestName;

  public final LinearLayout startTest;

  public final ImageView testInfo;

  public final TextView testName;

  public final TextView testSubName;

  public final TextView time;

  public final ConstraintLayout topLayout;

  public final TextView tvDate;

  public final TextView tvResult;

  public final TextView tvRetake;

  public final TextView tvStart;

  /**
   * Takes the twenty-four children in field order. The constructor does no checks and is private,
   * so bind is the only place that guarantees none is null.
   */
  private PracticeSpeedTestHolderBinding(CardView rootView, ImageView book,
      ImageView clock, ImageView ivCalender, ImageView ivLock,
      ImageView ivResult, ImageView ivRetake, ImageView ivStart,
      LinearLayout nameLayout, ConstraintLayout premiumLayout,
      LinearLayout report, LinearLayout restart, View shine,
      ImageView speedTestInfo, TextView speedTestName,
      LinearLayout startTest, ImageView testInfo, TextView testName,
      TextView testSubName, TextView time,
      ConstraintLayout topLayout, TextView tvDate, TextView tvResult,
      TextView tvRetake, TextView tvStart) {
    this.rootView = rootView;
    this.book = book;
    this.clock = clock;
    this.ivCalender = ivCalender;
    this.ivLock = ivLock;
    this.ivResult = ivResult;
    this.ivRetake = ivRetake;
    this.ivStart = ivStart;
    this.nameLayout = nameLayout;
    this.premiumLayout = premiumLayout;
    this.report = report;
    this.restart = restart;
    this.shine = shine;
    this.speedTestInfo = speedTestInfo;
    this.speedTestName = speedTestName;
    this.startTest = startTest;
    this.testInfo = testInfo;
    this.testName = testName;
    this.testSubName = testSubName;
    this.time = time;
    this.topLayout = topLayout;
    this.tvDate = tvDate;
    this.tvResult = tvResult;
    this.tvRetake = tvRetake;
    this.tvStart = tvStart;
  }

  public CardView getRoot() {
    return rootView;
  }

  public static PracticeSpeedTestHolderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // Passing parent with false lets parent supply layout params without attaching the root. A
    // true attachToParent then needs a non-null parent for addView.
    View root = inflater.inflate(R.layout.practice_speed_test_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static PracticeSpeedTestHolderBinding bind(View rootView) {
    // A child view that is not found leaves the block with its id recorded.
    int id;
    // Every lookup overwrites id before searching, so a break leaves id pointing at the failing
    // view. For example, with both tvDate and tvStart absent, the message names tvDate because it
    // is checked first.
    missingId: {
      id = R.id.book;
      ImageView book = ViewBindings.findChildViewById(rootView, id);
      if (book == null) {
        break missingId;
      }

      id = R.id.clock;
      ImageView clock = ViewBindings.findChildViewById(rootView, id);
      if (clock == null) {
        break missingId;
      }

      id = R.id.ivCalender;
      ImageView ivCalender = ViewBindings.findChildViewById(rootView, id);
      if (ivCalender == null) {
        break missingId;
      }

      id = R.id.ivLock;
      ImageView ivLock = ViewBindings.findChildViewById(rootView, id);
      if (ivLock == null) {
        break missingId;
      }

      id = R.id.ivResult;
      ImageView ivResult = ViewBindings.findChildViewById(rootView, id);
      if (ivResult == null) {
        break missingId;
      }

      id = R.id.ivRetake;
      ImageView ivRetake = ViewBindings.findChildViewById(rootView, id);
      if (ivRetake == null) {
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
      LinearLayout report = ViewBindings.findChildViewById(rootView, id);
      if (report == null) {
        break missingId;
      }

      id = R.id.restart;
      LinearLayout restart = ViewBindings.findChildViewById(rootView, id);
      if (restart == null) {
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
      LinearLayout startTest = ViewBindings.findChildViewById(rootView, id);
      if (startTest == null) {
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
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.top_layout;
      ConstraintLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      id = R.id.tvDate;
      TextView tvDate = ViewBindings.findChildViewById(rootView, id);
      if (tvDate == null) {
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

      id = R.id.tvStart;
      TextView tvStart = ViewBindings.findChildViewById(rootView, id);
      if (tvStart == null) {
        break missingId;
      }

      // The root is cast to CardView only here, after all twenty-four lookups. A wrong root type
      // therefore fails with ClassCastException only when every child was found.
      return new PracticeSpeedTestHolderBinding((CardView) rootView, book, clock, ivCalender,
          ivLock, ivResult, ivRetake, ivStart, nameLayout, premiumLayout, report, restart, shine,
          speedTestInfo, speedTestName, startTest, testInfo, testName, testSubName, time,
          topLayout, tvDate, tvResult, tvRetake, tvStart);
    }
    // Runs only when the block was left by a break; getResourceName turns the stored numeric id
    // into a readable name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
