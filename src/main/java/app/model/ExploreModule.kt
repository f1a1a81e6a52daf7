package app.model

import com.google.gson.annotations.SerializedName as c_2

/**
 * Count keys differ from property names: total_concept sets videoCount, total_solved_example sets
 * examplesCount, total_practice sets exerciseCount. exploreModuleData defaults to null, and the
 * rest default to empty or zero.
 */
data class ExploreModule(
    @c_2("class_id")
    var classId: String="",

    @c_2("concept_id")
    var conceptId: String="",

    @c_2("concept_involved")
    var conceptInvolved: String="",

    @c_2("created_date")
    var createdDate: String="",

    @c_2("explore_module_data")
    var exploreModuleData: ExploreModuleData?=null,

    @c_2("id")
    var id: String="",

    @c_2("load_status_concept")
    var loadStatusConcept: String="",

    @c_2("load_status_practice_question")
    var loadStatusPracticeQuestion: String="",

    @c_2("load_status_solved_example")
    var loadStatusSolvedExample: String="",

    @c_2("module_id")
    var moduleId: String="",

    @c_2("module_name")
    var moduleName: String="",

    @c_2("subject_id")
    var subjectId: String="",

    @c_2("topic_id")
    var topicId: String="",

    @c_2("concept_thumbnail")
    var conceptThumbnail: String="",

    @c_2("total_concept")
    var videoCount: Int=0,

    @c_2("total_solved_example")
    var examplesCount: Int=0,

    @c_2("total_practice")
    var exerciseCount: Int=0
)
