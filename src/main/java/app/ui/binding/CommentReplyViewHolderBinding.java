/*
 * Holds direct references to the nine descendant views of a comment_reply_view_holder tree, rooted
 * at a RelativeLayout. inflate builds the tree detached, attaches it only on request and delegates
 * to bind. bind walks the nine ids in a fixed order, from comment_text to user_name. A binding is
 * created only when every lookup succeeds; otherwise bind throws, naming the first absent id. The
 * fields are final and set once, so each binding stays tied to the single tree it was built from.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

public final class CommentReplyViewHolderBinding {
  /**
   * Returned unchanged by getRoot. The cast in bind guarantees it is a RelativeLayout.
   */
  private final RelativeLayout rootView;

  public final TextView commentText;

  public final TextView delete;

  public final TextView edit;

  public final TextView nameHead;

  public final ImageView teacherCap;

  public final TextView time;

  public final ImageView userImg;

  /**
   * A container rather than a leaf view, but it is found by id like the others and is equally
   * required.
   */
  public final ConstraintLayout userImgLayout;

  public final TextView userName;

  private CommentReplyViewHolderBinding(RelativeLayout rootView,
      TextView commentText, TextView delete, TextView edit,
      TextView nameHead, ImageView teacherCap, TextView time,
      ImageView userImg, ConstraintLayout userImgLayout,
      TextView userName) {
    this.rootView = rootView;
    this.commentText = commentText;
    this.delete = delete;
    this.edit = edit;
    this.nameHead = nameHead;
    this.teacherCap = teacherCap;
    this.time = time;
    this.userImg = userImg;
    this.userImgLayout = userImgLayout;
    this.userName = userName;
  }

  public RelativeLayout getRoot() {
    return rootView;
  }

  public static CommentReplyViewHolderBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The parent is used only so the inflater can build layout params for the root. false defers
    // attaching to the addView call.
    View root = inflater.inflate(R.layout.comment_reply_view_holder, parent, false);
    if (attachToParent) {
      // A null parent combined with attachToParent true throws a NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  public static CommentReplyViewHolderBinding bind(View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.comment_text;
      // The declared TextView type makes the generic lookup cast its result. A different view
      // class under comment_text fails with ClassCastException at this line.
      TextView commentText = ViewBindings.findChildViewById(rootView, id);
      if (commentText == null) {
        break missingId;
      }

      id = R.id.delete;
      TextView delete = ViewBindings.findChildViewById(rootView, id);
      if (delete == null) {
        break missingId;
      }

      id = R.id.edit;
      TextView edit = ViewBindings.findChildViewById(rootView, id);
      if (edit == null) {
        break missingId;
      }

      id = R.id.name_head;
      TextView nameHead = ViewBindings.findChildViewById(rootView, id);
      if (nameHead == null) {
        break missingId;
      }

      id = R.id.teacher_cap;
      ImageView teacherCap = ViewBindings.findChildViewById(rootView, id);
      if (teacherCap == null) {
        break missingId;
      }

      id = R.id.time;
      TextView time = ViewBindings.findChildViewById(rootView, id);
      if (time == null) {
        break missingId;
      }

      id = R.id.user_img;
      ImageView userImg = ViewBindings.findChildViewById(rootView, id);
      if (userImg == null) {
        break missingId;
      }

      id = R.id.user_img_layout;
      // The ConstraintLayout type comes from androidx. A platform or other layout under
      // user_img_layout fails the implied cast.
      ConstraintLayout userImgLayout = ViewBindings.findChildViewById(rootView, id);
      if (userImgLayout == null) {
        break missingId;
      }

      id = R.id.user_name;
      TextView userName = ViewBindings.findChildViewById(rootView, id);
      if (userName == null) {
        break missingId;
      }

      // The root must be a RelativeLayout. Any other root type fails here, even after all nine
      // lookups have succeeded.
      return new CommentReplyViewHolderBinding((RelativeLayout) rootView, commentText, delete, edit,
          nameHead, teacherCap, time, userImg, userImgLayout, userName);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // id always holds the value assigned just before the failed lookup. For example, when only
    // user_name is absent, the first eight checks pass, id equals R.id.user_name, and the message
    // ends with :id/user_name.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
