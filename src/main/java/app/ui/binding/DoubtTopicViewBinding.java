/*
 * Binds a card-shaped topic row: the root CardView plus an inner RelativeLayout, an expand icon
 * and a topic label, each resolved by id in bind. inflate creates the view tree and forwards it to
 * bind, so both entry points yield the same fully populated object or throw.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class DoubtTopicViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final RelativeLayout card;

  @NonNull
  public final ImageView expandIcon;

  @NonNull
  public final TextView topicName;

  private DoubtTopicViewBinding(@NonNull CardView rootView, @NonNull RelativeLayout card,
      @NonNull ImageView expandIcon, @NonNull TextView topicName) {
    this.rootView = rootView;
    this.card = card;
    this.expandIcon = expandIcon;
    this.topicName = topicName;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static DoubtTopicViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.doubt_topic_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DoubtTopicViewBinding bind(@NonNull View rootView) {
    // Breaks out with the id of the first view that is missing.
    int id;
    // Lookups run card, expand, topic_name; when more than one is absent the error names the
    // earliest in that order, so with both expand and topic_name missing the message carries the
    // expand id.
    missingId: {
      id = R.id.card;
      RelativeLayout card = ViewBindings.findChildViewById(rootView, id);
      if (card == null) {
        break missingId;
      }

      id = R.id.expand;
      ImageView expandIcon = ViewBindings.findChildViewById(rootView, id);
      if (expandIcon == null) {
        break missingId;
      }

      id = R.id.topic_name;
      TextView topicName = ViewBindings.findChildViewById(rootView, id);
      if (topicName == null) {
        break missingId;
      }

      return new DoubtTopicViewBinding((CardView) rootView, card, expandIcon, topicName);
    }
    // getResourceName turns the int id into a readable "package:id/entry" string, so the message
    // shows the layout entry name rather than a raw number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
