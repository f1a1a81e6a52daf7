package com.welvodor.fulllengthtest

import android.util.Log
import androidx.appcompat.app.AppCompatActivity
import app.model.QuestionDetail
import app.question.PaletteAdapter
import com.google.gson.Gson
import com.welvodor.AppController
import org.json.JSONArray
import org.json.JSONObject
import callback.ActivityCallback

/**
 * Holds the state of one full-length test attempt. scoreAttempts rebuilds every counter below from
 * questions and writes a result into attemptArray for each question.
 */
class FullLengthTestActivity : AppCompatActivity(), ActivityCallback,
    PaletteAdapter.PaletteClickListener {

    // DATA
    private var examName: String = ""

    /**
     * Chooses partial-credit scoring, but only when hasGradeSettings is true and examName is
     * JEE_ADVANCE.
     */
    private var isAdvancedMode: Boolean = false
    /**
     * Mark values are read from here by key: numerial_correct, multiple_correct, single_correct,
     * numerial_wrong, multiple_wrong, single_wrong. The wrong-answer values are subtracted, so
     * they are stored as positive numbers.
     */
    private var gradeSettings: JSONObject? = null
    /**
     * When false, gradeSettings is never read for correct answers and the fixed marks are used.
     */
    private var hasGradeSettings: Boolean = false
    /**
     * Holds the maths score, not a question index.
     */
    private var currentQuestion: Int = 0
    private var physicsScore: Int = 0
    /**
     * Holds the botany score. BIOLOGY answers are added here as well.
     */
    private var botanyScore: Int = 0
    /**
     * Holds the zoology score.
     */
    private var chemistryPosition: Int = 0
    /**
     * Holds the total score across all subjects. It goes up and down in step with the subject
     * score that was changed.
     */
    private var answeredCount: Int = 0
    /**
     * Holds the chemistry score, plus marks for any subject name that matched no check.
     */
    private var answeredCount2: Int = 0
    /**
     * Holds the count of wrong answers, whatever their subject.
     */
    private var chemistryAnswered: Int = 0
    /**
     * Holds the count of questions with an empty answer.
     */
    private var answeredCount3: Int = 0
    /**
     * Holds the count of correct answers.
     */
    private var correctCount3: Int = 0
    /**
     * Holds one JSONObject per question, in the same order as questions, since both are read with
     * the same index i. Each object gets "user_answer" (the raw answer, or "skip" when blank).
     * Answered questions also get "correct" as the string "1" or "0". Skipped questions get no
     * "correct" field.
     */
    private var attemptArray: JSONArray?=null
    private var zoologyAttemptArray: JSONArray? = null
    private var physicsAttemptArray: JSONArray? = null
    /**
     * Must be non-null when scoreAttempts runs, since every path reads it with !!. An empty list
     * leaves all counters at 0.
     */
    private var questions: MutableList<QuestionDetail>? = null

    // Scores the attempts of a full-length test by walking the questions and adding or taking away marks.
    private fun scoreAttempts(subjectName:String?) {

        // The counters are reset before scoring because they are fields, not locals. Without the
        // reset, calling scoreAttempts twice would add every mark twice.
        Log.e("check_click_live", "isDynamicMarks "+ hasGradeSettings)
        correctCount3 = 0
        chemistryAnswered = 0
        answeredCount3 = 0
        answeredCount = 0
        botanyScore = 0
        chemistryPosition = 0
        currentQuestion = 0
        physicsScore = 0
        answeredCount2 = 0

        // Only IndexOutOfBoundsException is caught. When it fires, the totals gathered up to that
        // question stay as they are, and the log lines after the try still print them. Any other
        // exception, such as a JSONException from getInt or getJSONObject, leaves the method.
        try {
            // This check picks where the marks come from. With hasGradeSettings true, each mark is
            // read from gradeSettings by key. Otherwise (the branch at the final else) fixed marks
            // are used: +4 or +3 for a correct answer, -2 or -1 for a wrong one.
            if (hasGradeSettings) {
                // Two separate strings are compared with JEE_ADVANCE. examName picks the outer
                // path, and the subjectName parameter decides whether correct answers are marked
                // by type. If examName is JEE_ADVANCE but subjectName is anything else, or null,
                // every correct answer gets the flat multiple_correct mark.
                if (examName == "JEE_ADVANCE") {
                    // Advanced mode checks answers with isPartialAnswerCorrect, passing
                    // isAdvancedMode. The other paths use isAnswerCorrect. For multi-letter keys
                    // the mark added comes from calculateLevel, not from the flat multiple_correct
                    // value.
                    if (isAdvancedMode) {
                        for (i in questions!!.indices) {
                            if (questions != null && i < questions!!.size) {
                                // Only a zero-length answer counts as skipped. An answer of spaces
                                // is treated as given and is checked against the key.
                                if (questions!![i].userAnswer.isEmpty()) {
                                    // A skipped question changes no score. It only raises the
                                    // skipped count and stores "skip" as the user answer.
                                    answeredCount3++

                                    if (attemptArray!=null) {
                                        // An empty or null attemptArray turns off every write into
                                        // it, but scoring still runs. When it is non-empty, it
                                        // needs a JSONObject at every index questions has, because
                                        // getJSONObject(i) throws otherwise.
                                        if (attemptArray!!.length() > 0) {
                                            attemptArray?.getJSONObject(i)?.put("user_answer", "skip")
                                        }
                                    }

                                } else {
                                    if (AppController.instance.isPartialAnswerCorrect(
                                            questions!![i].correctAnswer,
                                            questions!![i].userAnswer, isAdvancedMode
                                        )
                                    ) {

                                        if (attemptArray!=null) {
                                            if (attemptArray!!.length() > 0) {
                                                // "correct" and "user_answer" are stored as strings,
                                                // "1" or "0" and the raw answer, not as a boolean or
                                                // number.
                                                attemptArray?.getJSONObject(i)?.put("correct", "1")
                                                attemptArray?.getJSONObject(i)
                                                    ?.put("user_answer", questions!![i].userAnswer)
                                            }
                                        }

                                        correctCount3++
                                        if (subjectName == "JEE_ADVANCE") {
                                            when {
                                                // matches() needs the whole string to fit the
                                                // pattern. "[0-9]" therefore accepts only a
                                                // one-digit key such as "7", not "12", and "[a-z]"
                                                // accepts one lowercase letter only. when takes the
                                                // first branch that fits. A correct answer whose key
                                                // fits none of them adds no marks but is already
                                                // counted in correctCount3.
                                                questions!![i].correctAnswer.matches("[0-9]".toRegex()) -> {
                                                    // The elvis default applies only when gradeSettings
                                                    // itself is null. If gradeSettings is set but the
                                                    // key "numerial_correct" is missing, getInt throws
                                                    // JSONException instead of falling back to 4. The
                                                    // key spellings must match the settings object
                                                    // exactly.
                                                    answeredCount += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    // On this JEE_ADVANCE path there is no BIOLOGY,
                                                    // BOTANY or ZOOLOGY check. Marks for those subjects
                                                    // fall through to answeredCount2.
                                                    if (questions!!.get(i).subjectName
                                                            .equals("Math", true)
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    } else if (questions!!.get(i).subjectName
                                                            .equals("PHYSICS", true)
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    }
                                                }

                                                questions!![i].correctAnswer.matches("[a-z]".toRegex()) && questions!![i].correctAnswer.length > 2 -> {
                                                    // calculateLevel gets the user answer, the key, the
                                                    // full mark (multiple_correct, 4 by default) and 2.
                                                    // Its result is added to the total unchanged, so the
                                                    // total moves by whatever it returns.
                                                    answeredCount += calculateLevel(
                                                        questions!![i].userAnswer,
                                                        questions!![i].correctAnswer,
                                                        gradeSettings?.getInt("multiple_correct") ?: 4,
                                                        2
                                                    )

                                                    if (questions!![i].subjectName.equals(
                                                            "Math",
                                                            true
                                                        )
                                                    ) {
                                                        currentQuestion += calculateMarks(
                                                            questions!![i].userAnswer,
                                                            questions!![i].correctAnswer,
                                                            gradeSettings?.getInt("multiple_correct") ?: 4,
                                                            2
                                                        )
                                                    } else if (questions!![i].subjectName.equals(
                                                            "PHYSICS",
                                                            true
                                                        )
                                                    ) {
                                                        physicsScore += calculateLevel(
                                                            questions!![i].userAnswer,
                                                            questions!![i].correctAnswer,
                                                            gradeSettings?.getInt("multiple_correct") ?: 4,
                                                            2
                                                        )
                                                    } else {
                                                        answeredCount2 += calculateLevel(
                                                            questions!![i].userAnswer,
                                                            questions!![i].correctAnswer,
                                                            gradeSettings?.getInt("multiple_correct") ?: 4,
                                                            2
                                                        )
                                                    }
                                                }

                                                questions!![i].correctAnswer.matches("[a-z]".toRegex()) -> {
                                                    // For example, JEE_ADVANCE with gradeSettings
                                                    // {"single_correct": 3, "single_wrong": 1} scores
                                                    // two correct and one wrong single-letter PHYSICS
                                                    // answer as follows. physicsScore and answeredCount
                                                    // both end at 3 + 3 - 1 = 5, correctCount3 at 2 and
                                                    // chemistryAnswered at 1.
                                                    answeredCount += gradeSettings?.getInt("single_correct") ?: 3
                                                    // equals(..., true) ignores case, so "physics" and
                                                    // "Physics" both go to physicsScore. Any subject
                                                    // name that matches none of the checks, including
                                                    // "Chemistry", is added to answeredCount2.
                                                    if (questions!![i].subjectName.equals(
                                                            "Math",
                                                            true
                                                        )
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("single_correct") ?: 3
                                                    } else if (questions!![i].subjectName.equals(
                                                            "PHYSICS",
                                                            true
                                                        )
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("single_correct") ?: 3
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("single_correct") ?: 3
                                                    }
                                                }
                                            }
                                        } else {
                                            answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4
                                            if (questions!![i].subjectName.equals("Math", true)) {
                                                currentQuestion += calculateLevel(
                                                    questions!![i].userAnswer,
                                                    questions!![i].correctAnswer,
                                                    gradeSettings?.getInt("multiple_correct") ?: 4,
                                                    2
                                                )


                                            } else if (questions!![i].subjectName.equals("PHYSICS", true)) {
                                                physicsScore += calculateLevel(
                                                    questions!![i].userAnswer,
                                                    questions!![i].correctAnswer,
                                                    gradeSettings?.getInt("multiple_correct") ?: 4,
                                                    2
                                                )
                                            } else if (questions!![i].subjectName.equals("BIOLOGY", true)) {
                                                botanyScore += calculateLevel(
                                                    questions!![i].userAnswer,
                                                    questions!![i].correctAnswer,
                                                    gradeSettings?.getInt("multiple_correct") ?: 4,
                                                    2
                                                )
                                            } else {
                                                answeredCount2 += calculateLevel(
                                                    questions!![i].userAnswer,
                                                    questions!![i].correctAnswer,
                                                    gradeSettings?.getInt("multiple_correct") ?: 4,
                                                    2
                                                )
                                            }
                                        }
                                    } else {
                                        // A wrong answer is counted in chemistryAnswered only when
                                        // its key is a single digit or a single lowercase letter.
                                        // Any other key is neither scored nor counted, and
                                        // attemptArray gets no entry for it.
                                        if (questions!![i].correctAnswer.matches("[0-9]".toRegex())) {
                                            chemistryAnswered++

                                            if (examName == "NEET") {
                                                answeredCount -= gradeSettings?.getInt("numerial_wrong") ?: 0

                                                if (questions!!.get(i).subjectName.equals(
                                                        "MATHS",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else if (questions!![i].subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else if (questions!![i].subjectName.equals(
                                                        "BIOLOGY",
                                                        true
                                                    )
                                                ) {
                                                    botanyScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                }
                                            }

                                            if (attemptArray!=null) {
                                                if (attemptArray!!.length() > 0) {
                                                    attemptArray?.getJSONObject(i)
                                                        ?.put("user_answer", questions!![i].userAnswer)
                                                    attemptArray?.getJSONObject(i)?.put("correct", "0")
                                                }
                                            }
                                        } else if (questions!![i].correctAnswer.matches("[a-z]".toRegex())) {
                                            // Letter keys split two ways. Keys longer than 2
                                            // characters, when subjectName is JEE_ADVANCE, lose
                                            // multiple_wrong. Every other letter key loses
                                            // single_wrong.
                                            if (questions!![i].correctAnswer.length > 2 && subjectName == "JEE_ADVANCE"
                                            ) {
                                                // In advanced mode, with gradeSettings null, the
                                                // defaults are 2 for multiple_wrong and 1 for
                                                // single_wrong. The other graded paths default both
                                                // to 0, so a wrong answer there costs nothing unless
                                                // gradeSettings gives a value.
                                                answeredCount -= gradeSettings?.getInt("multiple_wrong") ?: 2
                                                if (questions!!.get(i).subjectName.equals(
                                                        "Math",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("multiple_wrong") ?: 2
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("multiple_wrong") ?: 2
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("multiple_wrong") ?: 2
                                                }
                                            } else {
                                                answeredCount -= gradeSettings?.getInt("single_wrong") ?: 1
                                                if (questions!!.get(i).subjectName.equals(
                                                        "MATHS",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("single_wrong") ?: 1
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("single_wrong") ?: 1
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "BIOLOGY",
                                                        true
                                                    )
                                                ) {
                                                    botanyScore -= gradeSettings?.getInt("single_wrong") ?: 1
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("single_wrong") ?: 1
                                                }
                                            }

                                            if (attemptArray!=null) {
                                                if (attemptArray!!.length() > 0) {
                                                    attemptArray?.getJSONObject(i)
                                                        ?.put("user_answer", questions!![i].userAnswer)
                                                    attemptArray?.getJSONObject(i)?.put("correct", "0")
                                                }
                                            }
                                            chemistryAnswered++
                                        }
                                    }

                                }
                            }
                        }
                    } else {
                        // Not advanced mode: correctness is an isAnswerCorrect match with no
                        // partial credit. A correct multi-letter key gets the full
                        // multiple_correct mark.
                        for (i in questions!!.indices) {

                            if (questions != null && i < questions!!.size) {
                                Log.e(
                                    "check_submit_fulllength",
                                    "subject " + questions!![0].subjectName
                                )
                                Log.e(
                                    "check_full_length_crs",
                                    "i " + i + ", attemptArray  " + attemptArray?.length()
                                )

                                if (questions!![i].userAnswer.isEmpty()) {
                                    answeredCount3++

                                    if (attemptArray!=null) {
                                        if (attemptArray!!.length() > 0) {
                                            // Skipped questions get "skip" in place of the empty
                                            // answer, so a stored blank never appears.
                                            attemptArray?.getJSONObject(i)?.put("user_answer", "skip")
                                        }
                                    }
                                } else {
                                    if (AppController.instance.isAnswerCorrect(
                                            questions!![i].correctAnswer,
                                            questions!![i].userAnswer
                                        )
                                    ) {

                                        if (attemptArray!=null) {
                                            if (attemptArray!!.length() > 0) {
                                                attemptArray?.getJSONObject(i)?.put("correct", "1")
                                                attemptArray?.getJSONObject(i)
                                                    ?.put("user_answer", questions!![i].userAnswer)
                                            }
                                        }
                                        correctCount3++
                                        if (subjectName == "JEE_ADVANCE") {
                                            when {
                                                questions!![i].correctAnswer.matches("[0-9]".toRegex()) -> {
                                                    // numerial_correct, multiple_correct and
                                                    // single_correct default to 4, 4 and 3 when
                                                    // gradeSettings is null. The same defaults are used
                                                    // on every graded path.
                                                    answeredCount += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    if (questions!!.get(i).subjectName
                                                            .equals("Math", true)
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    } else if (questions!!.get(i).subjectName
                                                            .equals("PHYSICS", true)
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("numerial_correct") ?: 4
                                                    }
                                                }

                                                questions!![i].correctAnswer.matches("[a-z]".toRegex()) && questions!![i].correctAnswer.length > 2 -> {
                                                    answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4

                                                    if (questions!![i].subjectName.equals(
                                                            "Math",
                                                            true
                                                        )
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("multiple_correct") ?: 4
                                                    } else if (questions!![i].subjectName.equals(
                                                            "PHYSICS",
                                                            true
                                                        )
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("multiple_correct") ?: 4
                                                    }
                                                }

                                                questions!![i].correctAnswer.matches("[a-z]".toRegex()) -> {
                                                    answeredCount += gradeSettings?.getInt("single_correct") ?: 3
                                                    if (questions!![i].subjectName.equals(
                                                            "Math",
                                                            true
                                                        )
                                                    ) {
                                                        currentQuestion += gradeSettings?.getInt("single_correct") ?: 3
                                                    } else if (questions!![i].subjectName.equals(
                                                            "PHYSICS",
                                                            true
                                                        )
                                                    ) {
                                                        physicsScore += gradeSettings?.getInt("single_correct") ?: 3
                                                    } else {
                                                        answeredCount2 += gradeSettings?.getInt("single_correct") ?: 3
                                                    }
                                                }
                                            }
                                        } else {
                                            // With subjectName other than JEE_ADVANCE, every
                                            // correct answer earns multiple_correct whatever its
                                            // key type. A correct single-letter answer is then
                                            // worth 4 by default, not 3.
                                            answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4
                                            if (questions!![i].subjectName.equals("Math", true)) {
                                                currentQuestion += gradeSettings?.getInt("multiple_correct") ?: 4
                                            } else if (questions!![i].subjectName.equals("PHYSICS", true)) {
                                                physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                            } else if (questions!![i].subjectName.equals("BIOLOGY", true)) {
                                                botanyScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                            } else {
                                                answeredCount2 += gradeSettings?.getInt("multiple_correct") ?: 4
                                            }
                                        }
                                    } else {
                                        if (questions!![i].correctAnswer.matches("[0-9]".toRegex())) {
                                            chemistryAnswered++

                                            if (examName == "NEET") {
                                                answeredCount -= gradeSettings?.getInt("numerial_wrong") ?: 0

                                                if (questions!!.get(i).subjectName.equals(
                                                        "MATHS",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else if (questions!![i].subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else if (questions!![i].subjectName.equals(
                                                        "BIOLOGY",
                                                        true
                                                    )
                                                ) {
                                                    botanyScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                                }
                                            }

                                            if (attemptArray!=null) {
                                                if (attemptArray!!.length() > 0) {
                                                    attemptArray?.getJSONObject(i)
                                                        ?.put("user_answer", questions!![i].userAnswer)
                                                    attemptArray?.getJSONObject(i)?.put("correct", "0")
                                                }
                                            }
                                        } else if (questions!![i].correctAnswer.matches("[a-z]".toRegex())) {
                                            if (questions!![i].correctAnswer.length > 2 && subjectName == "JEE_ADVANCE"
                                            ) {
                                                // With gradeSettings null this path subtracts 0.
                                                // With gradeSettings {"multiple_wrong": 2}, a wrong
                                                // answer on a PHYSICS multi-letter key takes 2 from
                                                // both answeredCount and physicsScore.
                                                answeredCount -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                                if (questions!!.get(i).subjectName.equals(
                                                        "Math",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                                }
                                            } else {
                                                answeredCount -= gradeSettings?.getInt("single_wrong") ?: 0
                                                if (questions!!.get(i).subjectName.equals(
                                                        "MATHS",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion -= gradeSettings?.getInt("single_wrong") ?: 0
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                                } else if (questions!!.get(i).subjectName.equals(
                                                        "BIOLOGY",
                                                        true
                                                    )
                                                ) {
                                                    botanyScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                                } else {
                                                    answeredCount2 -= gradeSettings?.getInt("single_wrong") ?: 0
                                                }
                                            }

                                            if (attemptArray!=null) {
                                                if (attemptArray!!.length() > 0) {
                                                    attemptArray?.getJSONObject(i)
                                                        ?.put("user_answer", questions!![i].userAnswer)
                                                    attemptArray?.getJSONObject(i)?.put("correct", "0")
                                                }
                                            }
                                            chemistryAnswered++
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // This graded path serves every exam except JEE_ADVANCE. Here BOTANY and
                    // BIOLOGY both add to botanyScore, and ZOOLOGY adds to chemistryPosition.
                    for (i in questions!!.indices) {
                        Log.e(
                            "check_submit_fulllength",
                            " subjectName--- " + Gson().toJson(questions!!.get(i).subjectName)
                        )

                        if (questions != null && i < questions!!.size) {
                            if (questions!![i].userAnswer.isEmpty()) {
                                answeredCount3++

                                if (attemptArray!=null) {
                                    if (attemptArray!!.length() > 0) {
                                        attemptArray?.getJSONObject(i)?.put("user_answer", "skip")
                                    }
                                }
                            } else {
                                if (AppController.instance.isAnswerCorrect(
                                        questions!![i].correctAnswer,
                                        questions!![i].userAnswer
                                    )
                                ) {

                                    if (attemptArray!=null) {
                                        if (attemptArray!!.length() > 0) {
                                            attemptArray?.getJSONObject(i)?.put("correct", "1")
                                            attemptArray?.getJSONObject(i)
                                                ?.put("user_answer", questions!![i].userAnswer)
                                        }
                                    }
                                    correctCount3++

                                    if (subjectName == "JEE_ADVANCE") {

                                        when {
                                            questions!![i].correctAnswer.matches("[0-9]".toRegex()) -> {
                                                answeredCount += gradeSettings?.getInt("numerial_correct") ?: 4
                                                if (questions!!.get(i).subjectName
                                                        .equals("Math", true)
                                                ) {
                                                    currentQuestion += gradeSettings?.getInt("numerial_correct") ?: 4
                                                } else if (questions!!.get(i).subjectName
                                                        .equals("PHYSICS", true)
                                                ) {
                                                    physicsScore += gradeSettings?.getInt("numerial_correct") ?: 4
                                                } else {
                                                    answeredCount2 += gradeSettings?.getInt("numerial_correct") ?: 4
                                                }
                                            }

                                            questions!![i].correctAnswer.matches("[a-z]".toRegex()) && questions!![i].correctAnswer.length > 2 -> {
                                                answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4

                                                if (questions!![i].subjectName.equals(
                                                        "Math",
                                                        true
                                                    )
                                                ) {
                                                    currentQuestion += gradeSettings?.getInt("multiple_correct") ?: 4
                                                } else if (questions!![i].subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                                } else {
                                                    answeredCount2 += gradeSettings?.getInt("multiple_correct") ?: 4
                                                }
                                            }

                                            questions!![i].correctAnswer.matches("[a-z]".toRegex()) -> {
                                                answeredCount += gradeSettings?.getInt("single_correct") ?: 3
                                                if (questions!![i].subjectName.equals("Math", true)) {
                                                    currentQuestion += gradeSettings?.getInt("single_correct") ?: 3
                                                } else if (questions!![i].subjectName.equals(
                                                        "PHYSICS",
                                                        true
                                                    )
                                                ) {
                                                    physicsScore += gradeSettings?.getInt("single_correct") ?: 3
                                                } else {
                                                    answeredCount2 += gradeSettings?.getInt("single_correct") ?: 3
                                                }
                                            }
                                        }

                                    } else {
                                        // The total and the matching subject score move by the
                                        // same amount here. With multiple_correct 4, a correct
                                        // ZOOLOGY answer adds 4 to answeredCount and 4 to
                                        // chemistryPosition.
                                        answeredCount += gradeSettings?.getInt("multiple_correct") ?: 4
                                        if (questions!!.get(i).subjectName.equals("Math", true)) {
                                            currentQuestion += gradeSettings?.getInt("multiple_correct") ?: 4


                                        } else if (questions!!.get(i).subjectName.equals("PHYSICS", true)) {
                                            physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                        } else if (questions!!.get(i).subjectName.equals("BIOLOGY", true)) {
                                            botanyScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                        } else if (questions!!.get(i).subjectName.equals("BOTANY", true)) {
                                            botanyScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                        } else if (questions!!.get(i).subjectName.equals("ZOOLOGY", true)) {
                                            chemistryPosition += gradeSettings?.getInt("multiple_correct") ?: 4
                                        } else {
                                            answeredCount2 += gradeSettings?.getInt("multiple_correct") ?: 4
                                        }
                                    }

                                }
                                else {
                                    // The numerical penalty here covers six subject routes.
                                    // BIOLOGY and BOTANY share botanyScore, and ZOOLOGY uses
                                    // chemistryPosition.
                                    if (questions!![i].correctAnswer.matches("[0-9]".toRegex())) {
                                        chemistryAnswered++
                                        if (examName == "NEET") {
                                            answeredCount -= gradeSettings?.getInt("numerial_wrong") ?: 0

                                            if (questions!!.get(i).subjectName.equals(
                                                    "MATHS",
                                                    true
                                                )
                                            ) {
                                                currentQuestion -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else if (questions!![i].subjectName.equals(
                                                    "PHYSICS",
                                                    true
                                                )
                                            ) {
                                                physicsScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else if (questions!![i].subjectName.equals(
                                                    "BIOLOGY",
                                                    true
                                                )
                                            ) {
                                                botanyScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else if (questions!![i].subjectName.equals(
                                                    "BOTANY",
                                                    true
                                                )
                                            ) {
                                                botanyScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else if (questions!![i].subjectName.equals(
                                                    "ZOOLOGY",
                                                    true
                                                )
                                            ) {
                                                chemistryPosition -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            } else {
                                                answeredCount2 -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                            }
                                        }

                                        if (attemptArray!=null) {
                                            if (attemptArray!!.length() > 0) {
                                                attemptArray?.getJSONObject(i)
                                                    ?.put("user_answer", questions!![i].userAnswer)
                                                attemptArray?.getJSONObject(i)?.put("correct", "0")
                                            }
                                        }
                                    } else if (questions!![i].correctAnswer.matches("[a-z]".toRegex())) {

                                        // On this path both wrong-answer penalties default to 0.
                                        // Only a gradeSettings value makes a wrong answer cost
                                        // marks.
                                        if (questions!![i].correctAnswer.length > 2 && subjectName == "JEE_ADVANCE"
                                        ) {
                                            answeredCount -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                            if (questions!!.get(i).subjectName.equals("Math", true)) {
                                                currentQuestion -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "PHYSICS",
                                                    true
                                                )
                                            ) {
                                                physicsScore -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                            } else {
                                                answeredCount2 -= gradeSettings?.getInt("multiple_wrong") ?: 0
                                            }
                                        } else {
                                            answeredCount -= gradeSettings?.getInt("single_wrong") ?: 0
                                            if (questions!!.get(i).subjectName.equals("MATHS", true)) {
                                                currentQuestion -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "PHYSICS",
                                                    true
                                                )
                                            ) {
                                                physicsScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "BIOLOGY",
                                                    true
                                                )
                                            ) {
                                                botanyScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "BOTANY",
                                                    true
                                                )
                                            ) {
                                                botanyScore -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else if (questions!!.get(i).subjectName.equals(
                                                    "ZOOLOGY",
                                                    true
                                                )
                                            ) {
                                                chemistryPosition -= gradeSettings?.getInt("single_wrong") ?: 0
                                            } else {
                                                answeredCount2 -= gradeSettings?.getInt("single_wrong") ?: 0
                                            }
                                        }

                                        if (attemptArray!=null) {
                                            if (attemptArray!!.length() > 0) {
                                                attemptArray?.getJSONObject(i)
                                                    ?.put("user_answer", questions!![i].userAnswer)
                                                attemptArray?.getJSONObject(i)?.put("correct", "0")
                                            }
                                        }
                                        chemistryAnswered++
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // Without grade settings the marks are fixed. For example, a NEET paper with
                // subjectName not JEE_ADVANCE and five BIOLOGY questions might have three correct,
                // one wrong single-letter and one skipped. That gives answeredCount = 4 + 4 + 4 -
                // 1 = 11 and botanyScore 11, with correct 3, wrong 1 and skipped 1.
                for (i in questions!!.indices) {
                    if (questions != null && i < questions!!.size) {
                    Log.e(
                        "check_full_length_crs",
                        "i " + i + ", attemptArray  " + attemptArray?.length()
                    )

                    if (questions!![i].userAnswer.isEmpty()) {
                        answeredCount3++

                        if (attemptArray!=null) {
                            if (attemptArray!!.length() > 0) {
                                attemptArray?.getJSONObject(i)?.put("user_answer", "skip")
                            }
                        }

                    } else {
                        if (AppController.instance.isAnswerCorrect(
                                questions!![i].correctAnswer,
                                questions!![i].userAnswer
                            )
                        ) {

                            if (attemptArray!=null) {
                                if (attemptArray!!.length() > 0) {
                                    attemptArray?.getJSONObject(i)?.put("correct", "1")
                                    attemptArray?.getJSONObject(i)
                                        ?.put("user_answer", questions!![i].userAnswer)
                                }
                            }

                            correctCount3++
                            if (subjectName == "JEE_ADVANCE") {
                                // With subjectName JEE_ADVANCE, fixed marks depend on the key: +4
                                // for a one-digit key, +4 for a letter key longer than 2, +3 for a
                                // single letter.
                                when {
                                    questions!![i].correctAnswer.matches("[0-9]".toRegex()) -> {
                                        answeredCount += 4
                                        if (questions!!.get(i).subjectName
                                                .equals("Math", true)
                                        ) {
                                            currentQuestion += 4
                                        } else if (questions!!.get(i).subjectName.equals(
                                                "PHYSICS",
                                                true
                                            )
                                        ) {
                                            physicsScore += 4
                                        } else {
                                            answeredCount2 += 4
                                        }
                                    }

                                    questions!![i].correctAnswer.matches("[a-z]".toRegex()) && questions!![i].correctAnswer.length > 2 -> {
                                        answeredCount += 4

                                        if (questions!![i].subjectName.equals("Math", true)) {
                                            currentQuestion += 4
                                        } else if (questions!![i].subjectName.equals(
                                                "PHYSICS",
                                                true
                                            )
                                        ) {
                                            physicsScore += 4
                                        } else {
                                            answeredCount2 += 4
                                        }
                                    }

                                    questions!![i].correctAnswer.matches("[a-z]".toRegex()) -> {
                                        answeredCount += 3
                                        if (questions!![i].subjectName.equals("Math", true)) {
                                            currentQuestion += 3
                                        } else if (questions!![i].subjectName.equals("PHYSICS", true)) {
                                            physicsScore += 3
                                        } else {
                                            answeredCount2 += 3
                                        }
                                    }
                                }
                            } else {
                                // Outside JEE_ADVANCE a correct answer is always worth 4 on this
                                // path, whatever its key type.
                                answeredCount += 4
                                if (questions!!.get(i).subjectName.equals("Math", true)) {
                                    currentQuestion += 4
                                } else if (questions!!.get(i).subjectName.equals("PHYSICS", true)) {
                                    physicsScore += gradeSettings?.getInt("multiple_correct") ?: 4
                                } else if (questions!!.get(i).subjectName.equals("BIOLOGY", true)) {
                                    botanyScore += 4
                                } else if (questions!!.get(i).subjectName.equals("BOTANY", true)) {
                                    botanyScore += 4
                                } else if (questions!!.get(i).subjectName.equals("ZOOLOGY", true)) {
                                    chemistryPosition += 4
                                } else {
                                    answeredCount2 += 4
                                }
                            }

                        } else {
                            // A wrong one-digit answer costs marks only when examName is NEET.
                            // Other exams count it as wrong without a penalty.
                            if (questions!![i].correctAnswer.matches("[0-9]".toRegex())) {
                                chemistryAnswered++

                                if (examName == "NEET") {
                                    answeredCount -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                    if (questions!!.get(i).subjectName.equals(
                                            "MATHS",
                                            true
                                        )
                                    ) {
                                        currentQuestion -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                    } else if (questions!![i].subjectName.equals(
                                            "PHYSICS",
                                            true
                                        )
                                    ) {
                                        physicsScore -= gradeSettings?.getInt("numerial_wrong") ?: 0
                                    } else if (questions!![i].subjectName.equals(
                                            "BIOLOGY",
                                            true
                                        )
                                    ) {
                                        botanyScore -= 1
                                    } else if (questions!![i].subjectName.equals(
                                            "BOTANY",
                                            true
                                        )
                                    ) {
                                        botanyScore -= 1
                                    } else if (questions!![i].subjectName.equals(
                                            "ZOOLOGY",
                                            true
                                        )
                                    ) {
                                        chemistryPosition -= 1
                                    } else {
                                        answeredCount2 -= 1
                                    }
                                }

                                if (attemptArray!=null) {
                                    if (attemptArray!!.length() > 0) {
                                        attemptArray?.getJSONObject(i)
                                            ?.put("user_answer", questions!![i].userAnswer)
                                        attemptArray?.getJSONObject(i)?.put("correct", "0")
                                    }
                                }
                            } else if (questions!![i].correctAnswer.matches("[a-z]".toRegex())) {

                                // Fixed penalties: -2 for a letter key longer than 2 when
                                // subjectName is JEE_ADVANCE, -1 for any other letter key.
                                if (questions!![i].correctAnswer.length > 2 && subjectName == "JEE_ADVANCE"
                                ) {
                                    answeredCount -= 2
                                    if (questions!!.get(i).subjectName.equals("Math", true)) {
                                        currentQuestion -= 2
                                    } else if (questions!!.get(i).subjectName.equals("PHYSICS", true)) {
                                        physicsScore -= 2
                                    } else {
                                        answeredCount2 -= 2
                                    }
                                } else {
                                    // Scores are never floored, so a subject or the total can go
                                    // below zero. For example, three wrong single-letter PHYSICS
                                    // answers leave physicsScore at -3.
                                    answeredCount -= 1
                                    if (questions!!.get(i).subjectName.equals("MATHS", true)) {
                                        currentQuestion -= 1
                                    } else if (questions!!.get(i).subjectName.equals("PHYSICS", true)) {
                                        physicsScore -= 1
                                    } else if (questions!!.get(i).subjectName.equals("BIOLOGY", true)) {
                                        botanyScore -= 1
                                    } else if (questions!!.get(i).subjectName.equals("BOTANY", true)) {
                                        botanyScore -= 1
                                    } else if (questions!!.get(i).subjectName.equals("ZOOLOGY", true)) {
                                        chemistryPosition -= 1
                                    } else {
                                        answeredCount2 -= 1
                                    }
                                }


                                if (attemptArray!=null) {
                                    if (attemptArray!!.length() > 0) {
                                        attemptArray?.getJSONObject(i)
                                            ?.put("user_answer", questions!![i].userAnswer)
                                        attemptArray?.getJSONObject(i)?.put("correct", "0")
                                    }
                                }

                                chemistryAnswered++
                            }
                        }

                    }

                }
                }
            }

        } catch (e :IndexOutOfBoundsException) {
            // The exception is logged and swallowed, so scoring ends early without telling the
            // caller.
            Log.e("check_submit_fulllength", "exception "+e.message)

            e.printStackTrace()
        }

        // These logs are the only output of the totals in this method. Each label names what its
        // counter really holds.
        Log.e("check_submit_fulllength", "correct " + correctCount3)
        Log.e("check_submit_fulllength", "wrong " + chemistryAnswered)
        Log.e("check_submit_fulllength", "skipped " + answeredCount3)
        Log.e("check_submit_fulllength", "score " + answeredCount)
        Log.e("check_submit_fulllength", "botonyScore " + botanyScore)
        Log.e("check_submit_fulllength", "zoologyScore " + chemistryPosition)
        Log.e("check_submit_fulllength", "mathsScore " + currentQuestion)
        Log.e("check_submit_fulllength", "physicsScore " + physicsScore)
        Log.e("check_submit_fulllength", "chemistryScore " + answeredCount2)
        Log.e("check_submit_fulllength", "---------------------------------------------------------------")
    }

}
