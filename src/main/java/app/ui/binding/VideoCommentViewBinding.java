/*
 * Binds the video_comment_view layout for a single comment. It has a RelativeLayout root and
 * twelve required children: the comment and user texts, user image and teacher cap, time, edit,
 * delete and reply texts, a loading ProgressBar and a RecyclerView for replies. inflate builds the
 * views and passes the root to bind. bind resolves each child in declaration order and constructs
 * the object only when all are found. A missing child causes a NullPointerException that names its
 * ID.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public final class VideoCommentViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextView commentText;

  /**
   * delete, edit and reply are typed as TextView, not Button. The casts in bind accept any
   * TextView subclass under these IDs.
   */
  @NonNull
  public final TextView delete;

  @NonNull
  public final TextView edit;

  @NonNull
  public final ProgressBar loading;

  @NonNull
  public final TextView nameHead;

  /**
   * A list view nested inside each comment view. This binding only locates it and leaves its
   * adapter and layout manager unset.
   */
  @NonNull
  public final RecyclerView repliesRecycler;

  @NonNull
  public final TextView reply;

  @NonNull
  public final ImageView teacherCap;

  @NonNull
  public final TextView time;

  @NonNull
  public final ImageView userImg;

  @NonNull
  public final ConstraintLayout userImgLayout;

  @NonNull
  public final TextView userName;

  private VideoCommentViewBinding(@NonNull RelativeLayout rootView, @NonNull TextView commentText,
      @NonNull TextView delete, @NonNull TextView edit, @NonNull ProgressBar loading,
      @NonNull TextView nameHead, @NonNull RecyclerView repliesRecycler, @NonNull TextView reply,
      @NonNull ImageView teacherCap, @NonNull TextView time, @NonNull ImageView userImg,
      @NonNull ConstraintLayout userImgLayout, @NonNull TextView userName) {
    this.rootView = rootView;
    this.commentText = commentText;
    this.delete = delete;
    this.edit = edit;
    this.loading = loading;
    this.nameHead = nameHead;
    this.repliesRecycler = repliesRecycler;
    this.reply = reply;
    this.teacherCap = teacherCap;
    this.time = time;
    this.userImg = userImg;
    this.userImgLayout = userImgLayout;
    this.userName = userName;
  }

  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static VideoCommentViewBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent supplies layout parameters only. The addView below runs only when attachToParent is
    // true, and then parent must be non-null.
    View root = inflater.inflate(R.layout.video_comment_view, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static VideoCommentViewBinding bind(@NonNull View rootView) {
    // Each lookup records its ID so that a missing view can be named in the exception.
    int id;
    // break leaves the block with id naming the failed lookup, so the constructor below never
    // receives a null view.
    missingId: {
      id = R.id.comment_text;
      TextView commentText = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.loading;
      ProgressBar loading = (ProgressBar) ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      id = R.id.name_head;
      TextView nameHead = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (nameHead == null) {
        break missingId;
      }

      id = R.id.replies_recycler;
      RecyclerView repliesRecycler = (RecyclerView) ViewBindings.findChildViewById(rootView, id);
      if (repliesRecycler == null) {
        break missingId;
      }

      id = R.id.reply;
      TextView reply = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (reply == null) {
        break missingId;
      }

      id = R.id.teacher_cap;
      ImageView teacherCap = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (teacherCap == null) {
        break missingId;
      }

      // The ID name time is also used by the class_view_holder binding. Each bind searches only
      // under its own root, so the shared name does not mix the two layouts.
      id = R.id.time;
      TextView time = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.user_img;
      ImageView userImg = (ImageView) ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      // userImgLayout is a ConstraintLayout, and userImg is looked up separately by its own ID.
      // Both must exist for binding to succeed.
      id = R.id.user_img_layout;
      ConstraintLayout userImgLayout = (ConstraintLayout) ViewBindings.findChildViewById(rootView, id);
      if (userImgLayout == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = (TextView) ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The root is cast to RelativeLayout only after all twelve children are found.
      return new VideoCommentViewBinding((RelativeLayout) rootView, commentText, delete, edit,
          loading, nameHead, repliesRecycler, reply, teacherCap, time, userImg, userImgLayout,
          userName);
    }
    // For example, when the reply TextView is missing, the name ends in :id/reply and is thrown
    // with the fixed prefix.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
