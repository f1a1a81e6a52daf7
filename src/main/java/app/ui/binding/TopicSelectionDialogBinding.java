/*
 * Binds the topic_selection_dialog layout. It has a RelativeLayout root and eleven required
 * children: two RecyclerViews for subjects and topics, a search field with its icon, container and
 * progress bar, a main progress bar and loading text, a title and a top handle image. Two inflate
 * overloads feed bind. The single-argument one inflates with no parent. bind looks up every child
 * in order and constructs the object only when all resolve, otherwise it throws with the first
 * missing ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.welvodor.R;
import androidx.viewbinding.ViewBindings;

public final class TopicSelectionDialogBinding {
  /**
   * The same view bind received, cast to RelativeLayout and returned by getRoot.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView loadingText;

  @NonNull
  public final ConstraintLayout mainLayout;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final ImageView searchIcon;

  @NonNull
  public final RelativeLayout searchLayout;

  /**
   * searchProgress and progressBar are both ProgressBars with separate IDs, so each can be shown
   * or hidden on its own.
   */
  @NonNull
  public final ProgressBar searchProgress;

  @NonNull
  public final EditText searchText;

  @NonNull
  public final RecyclerView subjectsRecycler;

  @NonNull
  public final ImageView topHandle;

  @NonNull
  public final RecyclerView topicsRecycler;

  @NonNull
  public final TextView topicsTitle;

  private TopicSelectionDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull TextView loadingText, @NonNull ConstraintLayout mainLayout,
      @NonNull ProgressBar progressBar, @NonNull ImageView searchIcon,
      @NonNull RelativeLayout searchLayout, @NonNull ProgressBar searchProgress,
      @NonNull EditText searchText, @NonNull RecyclerView subjectsRecycler,
      @NonNull ImageView topHandle, @NonNull RecyclerView topicsRecycler,
      @NonNull TextView topicsTitle) {
    this.rootView = rootView;
    this.loadingText = loadingText;
    this.mainLayout = mainLayout;
    this.progressBar = progressBar;
    this.searchIcon = searchIcon;
    this.searchLayout = searchLayout;
    this.searchProgress = searchProgress;
    this.searchText = searchText;
    this.subjectsRecycler = subjectsRecycler;
    this.topHandle = topHandle;
    this.topicsRecycler = topicsRecycler;
    this.topicsTitle = topicsTitle;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static TopicSelectionDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // It passes a null parent and false, so no parent layout parameters apply and the addView
    // branch is never taken. The caller must attach getRoot to a window or container itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static TopicSelectionDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is false even when a parent is given, and addView below does the attaching. Calling
    // with attachToParent true and a null parent throws there.
    View root = inflater.inflate(R.layout.topic_selection_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static TopicSelectionDialogBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // A failed lookup breaks out with id set to that view. The IDs checked before it are known
    // present, those after it are not checked.
    missingId: {
      id = R.id.loading_text;
      TextView loadingText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (loadingText == null) {
        break missingId;
      }

      id = R.id.main_layout;
      ConstraintLayout mainLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (mainLayout == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.search_icon;
      ImageView searchIcon = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (searchIcon == null) {
        break missingId;
      }

      // searchLayout is a RelativeLayout of the same class as the root, but it is resolved by its
      // own ID among the root's descendants, so it is a separate view from the root.
      id = R.id.search_layout;
      RelativeLayout searchLayout = (RelativeLayout) ViewBindings.findChildViewById(rootView, id);
      if (searchLayout == null) {
        break missingId;
      }

      id = R.id.search_progress;
      ProgressBar searchProgress = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (searchProgress == null) {
        break missingId;
      }

      id = R.id.search_text;
      EditText searchText = (EditText) ViewBindings.findChildViewById(rootView, id);
      if (searchText == null) {
        break missingId;
      }

      // The two RecyclerViews use separate IDs. The binding only finds them and sets no adapter or
      // layout manager on either.
      id = R.id.subjects_recycler;
      RecyclerView subjectsRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (subjectsRecycler == null) {
        break missingId;
      }

      id = R.id.top_handle;
      ImageView topHandle = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (topHandle == null) {
        break missingId;
      }

      id = R.id.topics_recycler;
      RecyclerView topicsRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (topicsRecycler == null) {
        break missingId;
      }

      id = R.id.topics_title;
      TextView topicsTitle = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (topicsTitle == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout after all eleven children resolve. A different root
      // class throws ClassCastException here, not the missing-view exception.
      return new TopicSelectionDialogBinding((RelativeLayout) rootView, loadingText, mainLayout,
          progressBar, searchIcon, searchLayout, searchProgress, searchText, subjectsRecycler,
          topHandle, topicsRecycler, topicsTitle);
    }
    // The message ends in the full resource name, for example package:id/search_text when the
    // EditText is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
