/*
 * Holds typed references to the views of the item_new_student_view layout. Most of its children
 * come in sets of four whose ids differ only by no suffix, LeftSmall, Right or RightSmall; two
 * blur images exist only as Left and Right. inflate creates the layout and passes its root to
 * bind, and bind may also be called on an existing root. bind resolves each id in a fixed order,
 * throws for the first one missing, and otherwise hands everything to the private constructor in
 * one call. The root ends up stored twice: privately for getRoot and publicly as
 * containerRootAlias.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.imageview.ShapeableImageView;
import com.google.android.material.textview.MaterialTextView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.welvodor.R;

import androidx.viewbinding.ViewBindings;

/**
 * Class to provide easy access to views in a Student view.
 */
public final class StudentViewBinding {

    /**
     * Private root returned by getRoot. containerRootAlias refers to the same object, because bind
     * fills both from one rootView.
     */
    private final ConstraintLayout rootView;

    /**
     * Field names come from layout ids by a fixed scheme: the cl prefix becomes container, iv ids
     * become Image or Card fields, ll ids become studentView fields, and tv ids gain a Text
     * suffix. This field is the clLeft view.
     */
    public final ConstraintLayout containerLeft;

    public final ConstraintLayout containerLeftSmall;

    /**
     * Not looked up by id. bind fills it by casting rootView itself, so it is the same object as
     * the one getRoot returns, and it can never cause a missing-view error.
     */
    public final ConstraintLayout containerRootAlias;

    public final ConstraintLayout containerRight;

    public final ConstraintLayout containerRightSmall;

    /**
     * Although its id is ivBanner, this field and its three siblings are CardView containers
     * rather than images. The assignment in bind requires a CardView under each of those ids.
     */
    public final CardView bannerCard;

    public final CardView bannerCardLeftSmall;

    public final CardView bannerCardRight;

    public final CardView bannerCardRightSmall;

    /**
     * Only the left and right blur images exist, with no Small variants. Unlike the quote and
     * avatar images, which are ShapeableImageView, they are RoundedImageView.
     */
    public final RoundedImageView leftBlurImage;

    public final ShapeableImageView quotesImage;

    public final ShapeableImageView quotesLeftSmallImage;

    public final ShapeableImageView quotesRightImage;

    public final ShapeableImageView quotesRightSmallImage;

    public final RoundedImageView rightBlurImage;

    public final ShapeableImageView userAvatarImage;

    public final ShapeableImageView userAvatarLeftSmallImage;

    public final ShapeableImageView userAvatarRightImage;

    public final ShapeableImageView userAvatarRightSmallImage;

    /**
     * The four ll views are LinearLayout containers whose ids share the StudentView stem. This one
     * is llStudentView, with no suffix.
     */
    public final LinearLayout studentView;

    public final LinearLayout studentViewLeftSmall;

    public final LinearLayout studentViewRight;

    public final LinearLayout studentViewRightSmall;

    /**
     * The description group is typed as plain TextView, while the percentage, name and year groups
     * are MaterialTextView. bind's assignments enforce these types, so changing a widget class in
     * the layout needs the matching field type here.
     */
    public final TextView descriptionText;

    public final TextView descriptionLeftSmallText;

    public final TextView descriptionRightText;

    public final TextView descriptionRightSmallText;

    public final MaterialTextView percentageText;

    public final MaterialTextView percentageLeftSmallText;

    public final MaterialTextView percentageRightText;

    public final MaterialTextView percentageRightSmallText;

    public final MaterialTextView studentNameText;

    public final MaterialTextView studentNameLeftSmallText;

    public final MaterialTextView studentNameRightText;

    public final MaterialTextView studentNameRightSmallText;

    public final MaterialTextView yearText;

    public final MaterialTextView yearLeftSmallText;

    public final MaterialTextView yearRightText;

    public final MaterialTextView yearRightSmallText;

    /**
     * Called only from bind. With this many parameters of a few repeated types, a swapped argument
     * still compiles and binds the wrong view. The parameter order, the assignments below and the
     * call in bind must be kept in step.
     */
    private StudentViewBinding(ConstraintLayout rootView, ConstraintLayout containerLeft,
            ConstraintLayout containerLeftSmall, ConstraintLayout containerRootAlias,
            ConstraintLayout containerRight, ConstraintLayout containerRightSmall,
            CardView bannerCard, CardView bannerCardLeftSmall, CardView bannerCardRight,
            CardView bannerCardRightSmall, RoundedImageView leftBlurImage,
            ShapeableImageView quotesImage, ShapeableImageView quotesLeftSmallImage,
            ShapeableImageView quotesRightImage, ShapeableImageView quotesRightSmallImage,
            RoundedImageView rightBlurImage, ShapeableImageView userAvatarImage,
            ShapeableImageView userAvatarLeftSmallImage, ShapeableImageView userAvatarRightImage,
            ShapeableImageView userAvatarRightSmallImage, LinearLayout studentView,
            LinearLayout studentViewLeftSmall, LinearLayout studentViewRight,
            LinearLayout studentViewRightSmall, TextView descriptionText,
            TextView descriptionLeftSmallText, TextView descriptionRightText,
            TextView descriptionRightSmallText, MaterialTextView percentageText,
            MaterialTextView percentageLeftSmallText, MaterialTextView percentageRightText,
            MaterialTextView percentageRightSmallText, MaterialTextView studentNameText,
            MaterialTextView studentNameLeftSmallText, MaterialTextView studentNameRightText,
            MaterialTextView studentNameRightSmallText, MaterialTextView yearText,
            MaterialTextView yearLeftSmallText, MaterialTextView yearRightText,
            MaterialTextView yearRightSmallText) {
        this.rootView = rootView;
        this.containerLeft = containerLeft;
        this.containerLeftSmall = containerLeftSmall;
        this.containerRootAlias = containerRootAlias;
        this.containerRight = containerRight;
        this.containerRightSmall = containerRightSmall;
        this.bannerCard = bannerCard;
        this.bannerCardLeftSmall = bannerCardLeftSmall;
        this.bannerCardRight = bannerCardRight;
        this.bannerCardRightSmall = bannerCardRightSmall;
        this.leftBlurImage = leftBlurImage;
        this.quotesImage = quotesImage;
        this.quotesLeftSmallImage = quotesLeftSmallImage;
        this.quotesRightImage = quotesRightImage;
        this.quotesRightSmallImage = quotesRightSmallImage;
        this.rightBlurImage = rightBlurImage;
        this.userAvatarImage = userAvatarImage;
        this.userAvatarLeftSmallImage = userAvatarLeftSmallImage;
        this.userAvatarRightImage = userAvatarRightImage;
        this.userAvatarRightSmallImage = userAvatarRightSmallImage;
        this.studentView = studentView;
        this.studentViewLeftSmall = studentViewLeftSmall;
        this.studentViewRight = studentViewRight;
        this.studentViewRightSmall = studentViewRightSmall;
        this.descriptionText = descriptionText;
        this.descriptionLeftSmallText = descriptionLeftSmallText;
        this.descriptionRightText = descriptionRightText;
        this.descriptionRightSmallText = descriptionRightSmallText;
        this.percentageText = percentageText;
        this.percentageLeftSmallText = percentageLeftSmallText;
        this.percentageRightText = percentageRightText;
        this.percentageRightSmallText = percentageRightSmallText;
        this.studentNameText = studentNameText;
        this.studentNameLeftSmallText = studentNameLeftSmallText;
        this.studentNameRightText = studentNameRightText;
        this.studentNameRightSmallText = studentNameRightSmallText;
        this.yearText = yearText;
        this.yearLeftSmallText = yearLeftSmallText;
        this.yearRightText = yearRightText;
        this.yearRightSmallText = yearRightSmallText;
    }

    /**
     * Returns the top view that bind received, the same object as containerRootAlias. Callers use
     * it when they need the whole item rather than a single child.
     */
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Inflates with attachToRoot false so the inflater returns the item's own root, which bind
     * requires; with true it would return parent. Passing parent still lets the inflater build
     * layout parameters suited to it. When attachToRoot is true, parent must be non-null, or
     * addView throws a NullPointerException.
     */
    public static StudentViewBinding inflate(LayoutInflater inflater, ViewGroup parent,
            boolean attachToRoot) {
        View root = inflater.inflate(R.layout.item_new_student_view, parent, false);
        if (attachToRoot) {
            parent.addView(root);
        }
        return bind(root);
    }

    /**
     * Either returns a fully populated binding or throws for the first id that resolves to
     * nothing. Lookups after a miss are not attempted, so only one missing id is ever reported per
     * call.
     */
    public static StudentViewBinding bind(View rootView) {
        // Kept outside the labelled block and set before each lookup, so after a break it holds
        // the id that failed. The code after the block reads it to build the message.
        int id;
        missingId: {
            id = R.id.clLeft;
            // The target type is inferred from the variable, so the generic result of
            // findChildViewById is checked at this assignment. A view of another class under
            // clLeft throws ClassCastException rather than yielding null.
            ConstraintLayout containerLeft = ViewBindings.findChildViewById(rootView, id);
            if (containerLeft == null) {
                break missingId;
            }

            id = R.id.clLeftSmall;
            ConstraintLayout containerLeftSmall = ViewBindings.findChildViewById(rootView, id);
            if (containerLeftSmall == null) {
                break missingId;
            }

            // The root cast happens between lookups. A root that is not a ConstraintLayout
            // therefore throws ClassCastException here, after clLeft and clLeftSmall were found
            // but before any later id is checked. id is not updated because nothing is looked up.
            ConstraintLayout containerRootAlias = (ConstraintLayout) rootView;

            id = R.id.clRight;
            ConstraintLayout containerRight = ViewBindings.findChildViewById(rootView, id);
            if (containerRight == null) {
                break missingId;
            }

            id = R.id.clRightSmall;
            ConstraintLayout containerRightSmall = ViewBindings.findChildViewById(rootView, id);
            if (containerRightSmall == null) {
                break missingId;
            }

            // The four ivBanner lookups fill CardView fields. An ImageView under any of these ids
            // would fail the assignment with ClassCastException.
            id = R.id.ivBanner;
            CardView bannerCard = ViewBindings.findChildViewById(rootView, id);
            if (bannerCard == null) {
                break missingId;
            }

            id = R.id.ivBannerLeftSmall;
            CardView bannerCardLeftSmall = ViewBindings.findChildViewById(rootView, id);
            if (bannerCardLeftSmall == null) {
                break missingId;
            }

            id = R.id.ivBannerRight;
            CardView bannerCardRight = ViewBindings.findChildViewById(rootView, id);
            if (bannerCardRight == null) {
                break missingId;
            }

            id = R.id.ivBannerRightSmall;
            CardView bannerCardRightSmall = ViewBindings.findChildViewById(rootView, id);
            if (bannerCardRightSmall == null) {
                break missingId;
            }

            // Left blur image; its only counterpart is ivRightBlur further down.
            id = R.id.ivLeftBlur;
            RoundedImageView leftBlurImage = ViewBindings.findChildViewById(rootView, id);
            if (leftBlurImage == null) {
                break missingId;
            }

            // Start of the four quote images, looked up in the order no suffix, LeftSmall, Right,
            // RightSmall, the same order every four-view group follows.
            id = R.id.ivQuotes;
            ShapeableImageView quotesImage = ViewBindings.findChildViewById(rootView, id);
            if (quotesImage == null) {
                break missingId;
            }

            id = R.id.ivQuotesLeftSmall;
            ShapeableImageView quotesLeftSmallImage = ViewBindings.findChildViewById(rootView, id);
            if (quotesLeftSmallImage == null) {
                break missingId;
            }

            id = R.id.ivQuotesRight;
            ShapeableImageView quotesRightImage = ViewBindings.findChildViewById(rootView, id);
            if (quotesRightImage == null) {
                break missingId;
            }

            id = R.id.ivQuotesRightSmall;
            ShapeableImageView quotesRightSmallImage = ViewBindings.findChildViewById(rootView, id);
            if (quotesRightSmallImage == null) {
                break missingId;
            }

            id = R.id.ivRightBlur;
            RoundedImageView rightBlurImage = ViewBindings.findChildViewById(rootView, id);
            if (rightBlurImage == null) {
                break missingId;
            }

            // Start of the four avatar images. If more than one of them is absent, only
            // ivUserAvatar, the first in this order, appears in the error.
            id = R.id.ivUserAvatar;
            ShapeableImageView userAvatarImage = ViewBindings.findChildViewById(rootView, id);
            if (userAvatarImage == null) {
                break missingId;
            }

            id = R.id.ivUserAvatarLeftSmall;
            ShapeableImageView userAvatarLeftSmallImage = ViewBindings.findChildViewById(rootView, id);
            if (userAvatarLeftSmallImage == null) {
                break missingId;
            }

            id = R.id.ivUserAvatarRight;
            ShapeableImageView userAvatarRightImage = ViewBindings.findChildViewById(rootView, id);
            if (userAvatarRightImage == null) {
                break missingId;
            }

            id = R.id.ivUserAvatarRightSmall;
            ShapeableImageView userAvatarRightSmallImage = ViewBindings.findChildViewById(rootView, id);
            if (userAvatarRightSmallImage == null) {
                break missingId;
            }

            // The four ll containers are LinearLayout, so a layout change to another container
            // class breaks binding at these lines.
            id = R.id.llStudentView;
            LinearLayout studentView = ViewBindings.findChildViewById(rootView, id);
            if (studentView == null) {
                break missingId;
            }

            id = R.id.llStudentViewLeftSmall;
            LinearLayout studentViewLeftSmall = ViewBindings.findChildViewById(rootView, id);
            if (studentViewLeftSmall == null) {
                break missingId;
            }

            id = R.id.llStudentViewRight;
            LinearLayout studentViewRight = ViewBindings.findChildViewById(rootView, id);
            if (studentViewRight == null) {
                break missingId;
            }

            id = R.id.llStudentViewRightSmall;
            LinearLayout studentViewRightSmall = ViewBindings.findChildViewById(rootView, id);
            if (studentViewRightSmall == null) {
                break missingId;
            }

            // Description views are declared as TextView, so a MaterialTextView in the layout is
            // also accepted here, being a subclass.
            id = R.id.tvDescription;
            TextView descriptionText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionText == null) {
                break missingId;
            }

            id = R.id.tvDescriptionLeftSmall;
            TextView descriptionLeftSmallText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionLeftSmallText == null) {
                break missingId;
            }

            id = R.id.tvDescriptionRight;
            TextView descriptionRightText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionRightText == null) {
                break missingId;
            }

            id = R.id.tvDescriptionRightSmall;
            TextView descriptionRightSmallText = ViewBindings.findChildViewById(rootView, id);
            if (descriptionRightSmallText == null) {
                break missingId;
            }

            // Percentage, name and year views must be MaterialTextView, so a plain TextView under
            // these ids throws ClassCastException.
            id = R.id.tvPercentage;
            MaterialTextView percentageText = ViewBindings.findChildViewById(rootView, id);
            if (percentageText == null) {
                break missingId;
            }

            id = R.id.tvPercentageLeftSmall;
            MaterialTextView percentageLeftSmallText = ViewBindings.findChildViewById(rootView, id);
            if (percentageLeftSmallText == null) {
                break missingId;
            }

            id = R.id.tvPercentageRight;
            MaterialTextView percentageRightText = ViewBindings.findChildViewById(rootView, id);
            if (percentageRightText == null) {
                break missingId;
            }

            id = R.id.tvPercentageRightSmall;
            MaterialTextView percentageRightSmallText = ViewBindings.findChildViewById(rootView, id);
            if (percentageRightSmallText == null) {
                break missingId;
            }

            // Student name group, following the same suffix order as the groups above.
            id = R.id.tvStudentName;
            MaterialTextView studentNameText = ViewBindings.findChildViewById(rootView, id);
            if (studentNameText == null) {
                break missingId;
            }

            id = R.id.tvStudentNameLeftSmall;
            MaterialTextView studentNameLeftSmallText = ViewBindings.findChildViewById(rootView, id);
            if (studentNameLeftSmallText == null) {
                break missingId;
            }

            id = R.id.tvStudentNameRight;
            MaterialTextView studentNameRightText = ViewBindings.findChildViewById(rootView, id);
            if (studentNameRightText == null) {
                break missingId;
            }

            id = R.id.tvStudentNameRightSmall;
            MaterialTextView studentNameRightSmallText = ViewBindings.findChildViewById(rootView, id);
            if (studentNameRightSmallText == null) {
                break missingId;
            }

            // Year group, the last set checked. A failure in tvYearRightSmall is reported only
            // when every earlier id was found.
            id = R.id.tvYear;
            MaterialTextView yearText = ViewBindings.findChildViewById(rootView, id);
            if (yearText == null) {
                break missingId;
            }

            id = R.id.tvYearLeftSmall;
            MaterialTextView yearLeftSmallText = ViewBindings.findChildViewById(rootView, id);
            if (yearLeftSmallText == null) {
                break missingId;
            }

            id = R.id.tvYearRight;
            MaterialTextView yearRightText = ViewBindings.findChildViewById(rootView, id);
            if (yearRightText == null) {
                break missingId;
            }

            id = R.id.tvYearRightSmall;
            MaterialTextView yearRightSmallText = ViewBindings.findChildViewById(rootView, id);
            if (yearRightSmallText == null) {
                break missingId;
            }

            // Reached only after all thirty-eight id lookups succeed. The second cast of rootView
            // cannot fail here, because the same cast already succeeded for containerRootAlias.
            return new StudentViewBinding((ConstraintLayout) rootView, containerLeft,
                    containerLeftSmall, containerRootAlias, containerRight, containerRightSmall,
                    bannerCard, bannerCardLeftSmall, bannerCardRight, bannerCardRightSmall,
                    leftBlurImage, quotesImage, quotesLeftSmallImage, quotesRightImage,
                    quotesRightSmallImage, rightBlurImage, userAvatarImage,
                    userAvatarLeftSmallImage, userAvatarRightImage, userAvatarRightSmallImage,
                    studentView, studentViewLeftSmall, studentViewRight, studentViewRightSmall,
                    descriptionText, descriptionLeftSmallText, descriptionRightText,
                    descriptionRightSmallText, percentageText, percentageLeftSmallText,
                    percentageRightText, percentageRightSmallText, studentNameText,
                    studentNameLeftSmallText, studentNameRightText, studentNameRightSmallText,
                    yearText, yearLeftSmallText, yearRightText, yearRightSmallText);
        }
        // For example, if tvYearRightSmall is missing, id still holds R.id.tvYearRightSmall after
        // the break. getResourceName then yields the app package followed by :id/tvYearRightSmall.
        String missingId = rootView.getResources().getResourceName(id);
        // Throwing here surfaces a layout that lacks a required view at bind time and names it,
        // instead of leaving a null field for code that uses the binding later.
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
