/*
 * Binds the comments_dialog tree: a RelativeLayout root with fifteen required descendants, among
 * them an EditText, a RecyclerView and a SwipeRefreshLayout. Both inflate overloads end in bind,
 * and callers may also call bind on a tree they built themselves. bind looks up the fifteen ids in
 * a fixed order, from clear to top_layout. It returns a binding with every field filled, or throws
 * on the first id that finds nothing. The binding keeps no state beyond these final references, so
 * it is meaningful only while the wrapped tree is in use.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class CommentsDialogBinding {
  /**
   * The outer RelativeLayout. It is distinct from commentInputLayout and topLayout, which share
   * its type but are found by their own ids.
   */
  private final RelativeLayout rootView;

  public final ImageView clear;

  public final ImageView clearReply;

  /**
   * Shares the RelativeLayout type with the root and with topLayout. Each of these fields is a
   * separate view resolved through its own id.
   */
  public final RelativeLayout commentInputLayout;

  public final SwipeRefreshLayout commentSwipe;

  public final EditText commentText;

  public final RecyclerView dialogCommentsRecycler;

  public final ImageView handle;

  public final TextView lengthError;

  public final ImageView postComment;

  public final LinearLayout replyCard;

  public final ImageView replyImage;

  public final TextView replyName;

  public final TextView replyTo;

  public final TextView title;

  public final RelativeLayout topLayout;

  private CommentsDialogBinding(RelativeLayout rootView, ImageView clear,
      ImageView clearReply, RelativeLayout commentInputLayout,
      SwipeRefreshLayout commentSwipe, EditText commentText,
      RecyclerView dialogCommentsRecycler, ImageView handle,
      TextView lengthError, ImageView postComment,
      LinearLayout replyCard, ImageView replyImage, TextView replyName,
      TextView replyTo, TextView title, RelativeLayout topLayout) {
    this.rootView = rootView;
    this.clear = clear;
    this.clearReply = clearReply;
    this.commentInputLayout = commentInputLayout;
    this.commentSwipe = commentSwipe;
    this.commentText = commentText;
    this.dialogCommentsRecycler = dialogCommentsRecycler;
    this.handle = handle;
    this.lengthError = lengthError;
    this.postComment = postComment;
    this.replyCard = replyCard;
    this.replyImage = replyImage;
    this.replyName = replyName;
    this.replyTo = replyTo;
    this.title = title;
    this.topLayout = topLayout;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  /**
   * Convenience form for callers with no parent. It inflates with a null parent and no attachment,
   * so the root's layout params are not generated from any parent.
   */
  public static CommentsDialogBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static CommentsDialogBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // false keeps the inflater from attaching the view. The parent, when given, only provides
    // layout params for the root.
    View root = inflater.inflate(R.layout.comments_dialog, parent, false);
    if (attachToParent) {
      // The one-argument overload passes false, so its null parent never reaches this call. A
      // direct call with a null parent and true throws a NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  public static CommentsDialogBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.clear;
      ImageView clear = ViewBindings.findChildViewById(rootView, id);
      if (clear == null) {
        break missingId;
      }

      id = R.id.clear_reply;
      ImageView clearReply = ViewBindings.findChildViewById(rootView, id);
      if (clearReply == null) {
        break missingId;
      }

      id = R.id.comment_input_layout;
      RelativeLayout commentInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (commentInputLayout == null) {
        break missingId;
      }

      id = R.id.comment_swipe;
      // Declared as SwipeRefreshLayout, so the found view must be that class or a subclass, or the
      // implied cast throws.
      SwipeRefreshLayout commentSwipe = ViewBindings.findChildViewById(rootView, id);
      if (commentSwipe == null) {
        break missingId;
      }

      id = R.id.comment_text;
      // The same R.id.comment_text constant is cast to TextView in CommentReplyViewHolderBinding.
      // Each binding applies the type its own layout needs, and here it must be an EditText.
      EditText commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.dialog_comments_recycler;
      RecyclerView dialogCommentsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (dialogCommentsRecycler == null) {
        break missingId;
      }

      id = R.id.handle;
      ImageView handle = ViewBindings.findChildViewById(rootView, id);
      if (handle == null) {
        break missingId;
      }

      id = R.id.length_error;
      TextView lengthError = ViewBindings.findChildViewById(rootView, id);
      if (lengthError == null) {
        break missingId;
      }

      id = R.id.post_comment;
      ImageView postComment = ViewBindings.findChildViewById(rootView, id);
      if (postComment == null) {
        break missingId;
      }

      id = R.id.reply_card;
      LinearLayout replyCard = ViewBindings.findChildViewById(rootView, id);
      if (replyCard == null) {
        break missingId;
      }

      id = R.id.reply_image;
      ImageView replyImage = ViewBindings.findChildViewById(rootView, id);
      if (replyImage == null) {
        break missingId;
      }

      id = R.id.reply_name;
      TextView replyName = ViewBindings.findChildViewById(rootView, id);
      if (replyName == null) {
        break missingId;
      }

      id = R.id.reply_to;
      TextView replyTo = ViewBindings.findChildViewById(rootView, id);
      if (replyTo == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // R.id.top_layout is cast to RelativeLayout here but to LinearLayout in
      // ConceptsDialogBinding. The required type depends on which layout is being bound.
      id = R.id.top_layout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, id);
      if (topLayout == null) {
        break missingId;
      }

      // The root cast needs a RelativeLayout. Arguments are passed in constructor order, so a
      // reordering there must be mirrored here.
      return new CommentsDialogBinding((RelativeLayout) rootView, clear, clearReply,
          commentInputLayout, commentSwipe, commentText, dialogCommentsRecycler, handle, lengthError,
          postComment, replyCard, replyImage, replyName, replyTo, title, topLayout);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // For example, if reply_card and title are both missing, the walk stops at reply_card. id
    // holds R.id.reply_card and the message ends with :id/reply_card.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
