/*
 * Gives typed access to the question_filter_dialog layout. Either inflate overload produces the
 * layout's root and hands it to bind. bind looks up twenty-seven child views by id in a fixed
 * order and stops at the first one that is absent. Only when every lookup succeeds is the binding
 * built, with each public field set once and non-null. Otherwise a NullPointerException names the
 * missing id, and no partial binding is ever returned.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.welvodor.R;

public final class QuestionFilterDialogBinding {
  /**
   * This is the inflated root itself, not a looked-up child; bind casts it to RelativeLayout and
   * getRootView returns it.
   */
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Every public view field is final and assigned only by the private constructor, which bind
   * calls after all twenty-seven lookups have succeeded.
   */
  @NonNull
  public final Button applyFilter;

  @NonNull
  public final RelativeLayout bottomLayout;

  @NonNull
  public final ImageView center;

  @NonNull
  public final Button clearFilter;

  /**
   * The five fields backed by ids with the concept_ prefix are looked up one after another in
   * bind, so a gap in that group is reported at its first missing member.
   */
  @NonNull
  public final CardView conceptCard;

  @NonNull
  public final ImageView conceptExpand;

  @NonNull
  public final ImageView conceptLine;

  @NonNull
  public final RecyclerView conceptRecycler;

  @NonNull
  public final TextView conceptTitle;

  /**
   * The diff_ fields and difficultyTitle are looked up consecutively in bind; difficultyTitle uses
   * the id difficulty_title rather than a diff_ name.
   */
  @NonNull
  public final CardView diffCard;

  @NonNull
  public final ImageView diffExpand;

  @NonNull
  public final ImageView diffLine;

  @NonNull
  public final RecyclerView diffRecycler;

  @NonNull
  public final TextView difficultyTitle;

  @NonNull
  public final TextView filterInfo;

  @NonNull
  public final ProgressBar filterProgress;

  @NonNull
  public final TextView filterTitle;

  /**
   * The five question_type_ fields come from the last consecutive group of lookups before the
   * selected_ views.
   */
  @NonNull
  public final CardView questionTypeCard;

  @NonNull
  public final ImageView questionTypeExpand;

  @NonNull
  public final ImageView questionTypeLine;

  @NonNull
  public final RecyclerView questionTypeRecycler;

  @NonNull
  public final TextView questionTypeTitle;

  /**
   * selectedConcept, selectedDiff and selectedQuestionType are separate views from the concept_,
   * diff_ and question_type_ groups above, found by their own selected_ ids.
   */
  @NonNull
  public final TextView selectedConcept;

  @NonNull
  public final TextView selectedDiff;

  @NonNull
  public final TextView selectedQuestionType;

  @NonNull
  public final ImageView topHandle;

  @NonNull
  public final RelativeLayout topLayout;

  /**
   * The constructor is private so instances come only from bind; its twenty-eight parameters are
   * the root followed by the children in lookup order.
   */
  private QuestionFilterDialogBinding(@NonNull RelativeLayout rootView,
      @NonNull Button applyFilter, @NonNull RelativeLayout bottomLayout,
      @NonNull ImageView center, @NonNull Button clearFilter, @NonNull CardView conceptCard,
      @NonNull ImageView conceptExpand, @NonNull ImageView conceptLine,
      @NonNull RecyclerView conceptRecycler, @NonNull TextView conceptTitle,
      @NonNull CardView diffCard, @NonNull ImageView diffExpand, @NonNull ImageView diffLine,
      @NonNull RecyclerView diffRecycler, @NonNull TextView difficultyTitle,
      @NonNull TextView filterInfo, @NonNull ProgressBar filterProgress,
      @NonNull TextView filterTitle, @NonNull CardView questionTypeCard,
      @NonNull ImageView questionTypeExpand, @NonNull ImageView questionTypeLine,
      @NonNull RecyclerView questionTypeRecycler, @NonNull TextView questionTypeTitle,
      @NonNull TextView selectedConcept, @NonNull TextView selectedDiff,
      @NonNull TextView selectedQuestionType, @NonNull ImageView topHandle,
      @NonNull RelativeLayout topLayout) {
    this.rootView = rootView;
    this.applyFilter = applyFilter;
    this.bottomLayout = bottomLayout;
    this.center = center;
    this.clearFilter = clearFilter;
    this.conceptCard = conceptCard;
    this.conceptExpand = conceptExpand;
    this.conceptLine = conceptLine;
    this.conceptRecycler = conceptRecycler;
    this.conceptTitle = conceptTitle;
    this.diffCard = diffCard;
    this.diffExpand = diffExpand;
    this.diffLine = diffLine;
    this.diffRecycler = diffRecycler;
    this.difficultyTitle = difficultyTitle;
    this.filterInfo = filterInfo;
    this.filterProgress = filterProgress;
    this.filterTitle = filterTitle;
    this.questionTypeCard = questionTypeCard;
    this.questionTypeExpand = questionTypeExpand;
    this.questionTypeLine = questionTypeLine;
    this.questionTypeRecycler = questionTypeRecycler;
    this.questionTypeTitle = questionTypeTitle;
    this.selectedConcept = selectedConcept;
    this.selectedDiff = selectedDiff;
    this.selectedQuestionType = selectedQuestionType;
    this.topHandle = topHandle;
    this.topLayout = topLayout;
  }

  /**
   * Returns the same RelativeLayout that bind received, the ancestor of every bound child.
   */
  @NonNull
  public RelativeLayout getRootView() {
    return rootView;
  }

  @NonNull
  public static QuestionFilterDialogBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent gives the root no container layout params, and false keeps the attach step
    // from touching the null parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static QuestionFilterDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes the inflater return the layout's own root rather than parent, so bind
    // gets the view it casts; attaching is done separately below.
    View root = inflater.inflate(R.layout.question_filter_dialog, parent, false);
    if (attachToParent) {
      // parent must be non-null whenever attachToParent is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static QuestionFilterDialogBinding bind(@NonNull View rootView) {
    // id holds the view being looked up, so a missing one can be named in the error.
    int id;
    // Each step stores its id before searching. A break leaves id at the first absent view and
    // jumps past the return to the throw, so later lookups never run.
    missingId: {
      id = R.id.apply_filter;
      // R.id constants are app-wide, so several ids here, such as apply_filter and top_layout, are
      // the same constants BranchFilterDialogBinding uses. Each lookup searches only this root,
      // though, so the two bindings never pick up each other's views.
      Button applyFilter = ViewBindings.findChildViewById(rootView, R.id.apply_filter);
      if (applyFilter == null) {
        break missingId;
      }

      id = R.id.bottom_layout;
      RelativeLayout bottomLayout = ViewBindings.findChildViewById(rootView, R.id.bottom_layout);
      if (bottomLayout == null) {
        break missingId;
      }

      id = R.id.center;
      ImageView center = ViewBindings.findChildViewById(rootView, R.id.center);
      if (center == null) {
        break missingId;
      }

      id = R.id.clear_filter;
      Button clearFilter = ViewBindings.findChildViewById(rootView, R.id.clear_filter);
      if (clearFilter == null) {
        break missingId;
      }

      id = R.id.concept_card;
      CardView conceptCard = ViewBindings.findChildViewById(rootView, R.id.concept_card);
      if (conceptCard == null) {
        break missingId;
      }

      id = R.id.concept_expand;
      ImageView conceptExpand = ViewBindings.findChildViewById(rootView, R.id.concept_expand);
      if (conceptExpand == null) {
        break missingId;
      }

      id = R.id.concept_line;
      ImageView conceptLine = ViewBindings.findChildViewById(rootView, R.id.concept_line);
      if (conceptLine == null) {
        break missingId;
      }

      id = R.id.concept_recycler;
      RecyclerView conceptRecycler = ViewBindings.findChildViewById(rootView, R.id.concept_recycler);
      if (conceptRecycler == null) {
        break missingId;
      }

      id = R.id.concept_title;
      TextView conceptTitle = ViewBindings.findChildViewById(rootView, R.id.concept_title);
      if (conceptTitle == null) {
        break missingId;
      }

      // For example, if diff_card is the first absent view, the nine lookups before it succeed and
      // id becomes R.id.diff_card. The break skips the other seventeen lookups, and the error
      // names diff_card.
      id = R.id.diff_card;
      CardView diffCard = ViewBindings.findChildViewById(rootView, R.id.diff_card);
      if (diffCard == null) {
        break missingId;
      }

      id = R.id.diff_expand;
      ImageView diffExpand = ViewBindings.findChildViewById(rootView, R.id.diff_expand);
      if (diffExpand == null) {
        break missingId;
      }

      id = R.id.diff_line;
      ImageView diffLine = ViewBindings.findChildViewById(rootView, R.id.diff_line);
      if (diffLine == null) {
        break missingId;
      }

      id = R.id.diff_recycler;
      RecyclerView diffRecycler = ViewBindings.findChildViewById(rootView, R.id.diff_recycler);
      if (diffRecycler == null) {
        break missingId;
      }

      id = R.id.difficulty_title;
      TextView difficultyTitle = ViewBindings.findChildViewById(rootView, R.id.difficulty_title);
      if (difficultyTitle == null) {
        break missingId;
      }

      id = R.id.filter_info;
      TextView filterInfo = ViewBindings.findChildViewById(rootView, R.id.filter_info);
      if (filterInfo == null) {
        break missingId;
      }

      id = R.id.filter_progress;
      ProgressBar filterProgress = ViewBindings.findChildViewById(rootView, R.id.filter_progress);
      if (filterProgress == null) {
        break missingId;
      }

      id = R.id.filter_title;
      TextView filterTitle = ViewBindings.findChildViewById(rootView, R.id.filter_title);
      if (filterTitle == null) {
        break missingId;
      }

      id = R.id.question_type_card;
      CardView questionTypeCard = ViewBindings.findChildViewById(rootView, R.id.question_type_card);
      if (questionTypeCard == null) {
        break missingId;
      }

      id = R.id.question_type_expand;
      ImageView questionTypeExpand = ViewBindings.findChildViewById(rootView, R.id.question_type_expand);
      if (questionTypeExpand == null) {
        break missingId;
      }

      id = R.id.question_type_line;
      ImageView questionTypeLine = ViewBindings.findChildViewById(rootView, R.id.question_type_line);
      if (questionTypeLine == null) {
        break missingId;
      }

      id = R.id.question_type_recycler;
      RecyclerView questionTypeRecycler = ViewBindings.findChildViewById(rootView, R.id.question_type_recycler);
      if (questionTypeRecycler == null) {
        break missingId;
      }

      id = R.id.question_type_title;
      TextView questionTypeTitle = ViewBindings.findChildViewById(rootView, R.id.question_type_title);
      if (questionTypeTitle == null) {
        break missingId;
      }

      id = R.id.selected_concept;
      TextView selectedConcept = ViewBindings.findChildViewById(rootView, R.id.selected_concept);
      if (selectedConcept == null) {
        break missingId;
      }

      id = R.id.selected_diff;
      TextView selectedDiff = ViewBindings.findChildViewById(rootView, R.id.selected_diff);
      if (selectedDiff == null) {
        break missingId;
      }

      id = R.id.selected_question_type;
      TextView selectedQuestionType = ViewBindings.findChildViewById(rootView, R.id.selected_question_type);
      if (selectedQuestionType == null) {
        break missingId;
      }

      id = R.id.top_handle;
      ImageView topHandle = ViewBindings.findChildViewById(rootView, R.id.top_handle);
      if (topHandle == null) {
        break missingId;
      }

      id = R.id.top_layout;
      RelativeLayout topLayout = ViewBindings.findChildViewById(rootView, R.id.top_layout);
      if (topLayout == null) {
        break missingId;
      }

      // This is reached only when all twenty-seven lookups found a view. The cast requires the
      // root to be a RelativeLayout and throws ClassCastException otherwise.
      return new QuestionFilterDialogBinding((RelativeLayout) rootView, applyFilter, bottomLayout,
          center, clearFilter, conceptCard, conceptExpand, conceptLine, conceptRecycler,
          conceptTitle, diffCard, diffExpand, diffLine, diffRecycler, difficultyTitle, filterInfo,
          filterProgress, filterTitle, questionTypeCard, questionTypeExpand, questionTypeLine,
          questionTypeRecycler, questionTypeTitle, selectedConcept, selectedDiff,
          selectedQuestionType, topHandle, topLayout);
    }
    // Turns the numeric id into its package:type/entry resource name so the error names the view
    // rather than printing an integer.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
