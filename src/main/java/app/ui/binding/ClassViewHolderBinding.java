/*
 * Gives the class_view_holder layout typed access to twenty-one child views: texts for title,
 * type, subject, host, date, time and attendance, host and thumbnail images, two cards, a progress
 * bar, subscribe controls and a watch button. inflate creates the views and hands the root to
 * bind. bind resolves each child in a fixed order and only then calls the private constructor, so
 * every public field is set once an instance exists. The root must be a LinearLayout, and a child
 * of the wrong class fails its cast instead of being skipped.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.welvodor.R;
import androidx.viewbinding.ViewBindings;

public final class ClassViewHolderBinding {
  /**
   * Kept private and exposed through getRoot. It is the same view object that bind received, cast
   * to LinearLayout.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView attending;

  @NonNull
  public final ImageView calendarIcon;

  @NonNull
  public final TextView classTitle;

  @NonNull
  public final TextView classType;

  @NonNull
  public final TextView date;

  @NonNull
  public final ImageView hostImg;

  @NonNull
  public final ImageView hostImgBack;

  @NonNull
  public final TextView hostName;

  @NonNull
  public final TextView hostTitle;

  @NonNull
  public final CardView imgCard;

  @NonNull
  public final ProgressBar loadProgress;

  @NonNull
  public final CardView mainCard;

  @NonNull
  public final TextView startWith;

  @NonNull
  public final TextView subject;

  @NonNull
  public final LinearLayout subscribe;

  @NonNull
  public final ImageView subscribeIcon;

  @NonNull
  public final TextView subscribeText;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final ImageView thumbnailBack;

  @NonNull
  public final TextView time;

  @NonNull
  public final Button watch;

  /**
   * Private, so instances come only from bind, after it has checked that every argument was found.
   */
  private ClassViewHolderBinding(@NonNull LinearLayout rootView, @NonNull TextView attending,
      @NonNull ImageView calendarIcon, @NonNull TextView classTitle, @NonNull TextView classType,
      @NonNull TextView date, @NonNull ImageView hostImg, @NonNull ImageView hostImgBack,
      @NonNull TextView hostName, @NonNull TextView hostTitle, @NonNull CardView imgCard,
      @NonNull ProgressBar loadProgress, @NonNull CardView mainCard, @NonNull TextView startWith,
      @NonNull TextView subject, @NonNull LinearLayout subscribe, @NonNull ImageView subscribeIcon,
      @NonNull TextView subscribeText, @NonNull ImageView thumbnail, @NonNull ImageView thumbnailBack,
      @NonNull TextView time, @NonNull Button watch) {
    this.rootView = rootView;
    this.attending = attending;
    this.calendarIcon = calendarIcon;
    this.classTitle = classTitle;
    this.classType = classType;
    this.date = date;
    this.hostImg = hostImg;
    this.hostImgBack = hostImgBack;
    this.hostName = hostName;
    this.hostTitle = hostTitle;
    this.imgCard = imgCard;
    this.loadProgress = loadProgress;
    this.mainCard = mainCard;
    this.startWith = startWith;
    this.subject = subject;
    this.subscribe = subscribe;
    this.subscribeIcon = subscribeIcon;
    this.subscribeText = subscribeText;
    this.thumbnail = thumbnail;
    this.thumbnailBack = thumbnailBack;
    this.time = time;
    this.watch = watch;
  }

  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ClassViewHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attach false here, parent (which may be null) only contributes layout parameters.
    // Attaching happens through addView below, so attachToParent true with a null parent throws
    // there.
    View root = inflater.inflate(R.layout.class_view_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ClassViewHolderBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // Lookups run in the order listed, so when several views are absent the exception reports the
    // earliest one, not all of them.
    missingId: {
      id = R.id.attending;
      TextView attending = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (attending == null) {
        break missingId;
      }

      // The field is called calendarIcon but the layout ID is calender_icon. A missing-view
      // message uses the ID spelling, so search the layout for that name.
      id = R.id.calender_icon;
      ImageView calendarIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (calendarIcon == null) {
        break missingId;
      }

      id = R.id.class_title;
      TextView classTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (classTitle == null) {
        break missingId;
      }

      id = R.id.class_type;
      TextView classType = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (classType == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.host_img;
      ImageView hostImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (hostImg == null) {
        break missingId;
      }

      id = R.id.host_img_back;
      ImageView hostImgBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (hostImgBack == null) {
        break missingId;
      }

      id = R.id.host_name;
      TextView hostName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hostName == null) {
        break missingId;
      }

      id = R.id.host_title;
      TextView hostTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (hostTitle == null) {
        break missingId;
      }

      id = R.id.img_card;
      CardView imgCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (imgCard == null) {
        break missingId;
      }

      id = R.id.load_progress;
      ProgressBar loadProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loadProgress == null) {
        break missingId;
      }

      id = R.id.main_card;
      CardView mainCard = (CardView) ViewBindings.findChildViewById(rootView, id);
      if (mainCard == null) {
        break missingId;
      }

      id = R.id.start_with;
      TextView startWith = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (startWith == null) {
        break missingId;
      }

      id = R.id.subject;
      TextView subject = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subject == null) {
        break missingId;
      }

      id = R.id.subscribe;
      LinearLayout subscribe = (LinearLayout) ViewBindings.findChildViewById(rootView, id);
      if (subscribe == null) {
        break missingId;
      }

      id = R.id.subscribe_icon;
      ImageView subscribeIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (subscribeIcon == null) {
        break missingId;
      }

      id = R.id.subscribe_text;
      TextView subscribeText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (subscribeText == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.thumbnail_back;
      ImageView thumbnailBack = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (thumbnailBack == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      // This is the last lookup. If only the watch Button is absent, every earlier view is found,
      // and the message then names the watch ID.
      id = R.id.watch;
      Button watch = (Button) ViewBindings.findChildViewById(rootView, id);
      if (watch == null) {
        break missingId;
      }

      // The root is cast only after all twenty-one children are found. A layout whose root is not
      // a LinearLayout therefore fails here with ClassCastException, not with the missing-view
      // message.
      return new ClassViewHolderBinding((LinearLayout) rootView, attending, calendarIcon, classTitle,
          classType, date, hostImg, hostImgBack, hostName, hostTitle, imgCard, loadProgress,
          mainCard, startWith, subject, subscribe, subscribeIcon, subscribeText, thumbnail,
          thumbnailBack, time, watch);
    }
    // getResourceName returns the full package:type/entry form. For example, if the date TextView
    // is absent, the text ends in :id/date and is appended to the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    // It throws instead of returning null, so a caller never receives a partly bound object whose
    // fields could be null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
