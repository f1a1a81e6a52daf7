/*
 * Holds typed references to the ten required child views of the live_class_lecture_holder layout
 * and to its CardView root. inflate builds the view tree, can add it to a parent, and passes it to
 * bind. bind resolves each id in order and either builds the holder through the private
 * constructor or throws, naming the first missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class LiveClassLectureHolderBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ImageView calenderIcon;

  @NonNull
  public final TextView date;

  /**
   * A second CardView found among the root's descendants, separate from the root card that getRoot
   * returns.
   */
  @NonNull
  public final CardView imgCard;

  @NonNull
  public final TextView lectureTitle;

  @NonNull
  public final ImageView line;

  @NonNull
  public final ImageView playButton;

  @NonNull
  public final TextView startWith;

  @NonNull
  public final ImageView thumbnail;

  @NonNull
  public final TextView time;

  @NonNull
  public final TextView viewConcepts;

  /**
   * Called only from bind, with arguments matched by position. Five parameters are TextView and
   * four are ImageView, so two of them swapped would compile but bind the wrong widgets.
   */
  private LiveClassLectureHolderBinding(@NonNull CardView rootView, @NonNull ImageView calenderIcon,
      @NonNull TextView date, @NonNull CardView imgCard, @NonNull TextView lectureTitle,
      @NonNull ImageView line, @NonNull ImageView playButton, @NonNull TextView startWith,
      @NonNull ImageView thumbnail, @NonNull TextView time, @NonNull TextView viewConcepts) {
    this.rootView = rootView;
    this.calenderIcon = calenderIcon;
    this.date = date;
    this.imgCard = imgCard;
    this.lectureTitle = lectureTitle;
    this.line = line;
    this.playButton = playButton;
    this.startWith = startWith;
    this.thumbnail = thumbnail;
    this.time = time;
    this.viewConcepts = viewConcepts;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static LiveClassLectureHolderBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout's root rather than parent. parent
    // then only supplies layout params, and it must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.live_class_lecture_holder, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // The root is already attached before bind checks the children, so a failed bind leaves it
    // inside parent.
    return bind(root);
  }

  @NonNull
  public static LiveClassLectureHolderBinding bind(@NonNull View rootView) {
    // Kept outside the labeled block so the failing id is still known after a break.
    int id;
    missingId: {
      // Checks run in the order written. If both date and time are missing, the error names date
      // because it is looked up first.
      id = R.id.calender_icon;
      ImageView calenderIcon = ViewBindings.findChildViewById(rootView, id);
      if (calenderIcon == null) {
        break missingId;
      }

      id = R.id.date;
      TextView date = ViewBindings.findChildViewById(rootView, id);
      if (date == null) {
        break missingId;
      }

      id = R.id.img_card;
      CardView imgCard = ViewBindings.findChildViewById(rootView, id);
      if (imgCard == null) {
        break missingId;
      }

      id = R.id.lecture_title;
      TextView lectureTitle = ViewBindings.findChildViewById(rootView, id);
      if (lectureTitle == null) {
        break missingId;
      }

      id = R.id.line;
      ImageView line = ViewBindings.findChildViewById(rootView, id);
      if (line == null) {
        break missingId;
      }

      id = R.id.play_button;
      ImageView playButton = ViewBindings.findChildViewById(rootView, id);
      if (playButton == null) {
        break missingId;
      }

      id = R.id.start_with;
      TextView startWith = ViewBindings.findChildViewById(rootView, id);
      if (startWith == null) {
        break missingId;
      }

      id = R.id.thumbnail;
      ImageView thumbnail = ViewBindings.findChildViewById(rootView, id);
      if (thumbnail == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.view_concepts;
      TextView viewConcepts = ViewBindings.findChildViewById(rootView, id);
      if (viewConcepts == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeeded. The cast demands a CardView root and throws
      // ClassCastException for any other view type.
      return new LiveClassLectureHolderBinding((CardView) rootView, calenderIcon, date, imgCard,
          lectureTitle, line, playButton, startWith, thumbnail, time, viewConcepts);
    }
    // Resolves the numeric id to its full resource name for the message. The variable shares the
    // label's name, which Java permits.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
