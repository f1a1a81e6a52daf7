/*
 * Connects a screen's PresenterView to RestApi. Each public load method passes its url and input
 * map to one RestApi fetch call, along with an anonymous ResultCallback, and then reports the
 * outcome through one matching view callback. In many methods, failures are turned into a
 * JSONObject that holds only an "error" key, so the view gets success and failure through the same
 * callback. Other methods report failures through showError, an empty list, an empty map or an
 * empty string, and loadRewards reports nothing. Some methods reshape the response before
 * delivery: they build Module lists, parse VideoDetails or LeaderboardUser with the shared gson,
 * add concept names or compute reward totals.
 */
package ok

import android.util.ArrayMap
import android.util.Log
import androidx.collection.arrayMapOf
import com.google.gson.Gson
import com.welvodor.utils.ResultCallback
import app.api2.RestApi
import app.model.LeaderboardUser
import app.model.Module
import app.model.VideoDetails
import view.PresenterView
import org.json.JSONArray
import org.json.JSONObject

class ApiPresenter(private val restApi: RestApi, val view: PresenterView) {

    /**
     * A single Gson instance shared by every callback that parses VideoDetails or LeaderboardUser.
     * Gson fills fields from matching JSON keys and ignores keys it does not recognise.
     */
    val gson : Gson = Gson()

    /**
     * Turns an object keyed by arbitrary ids into a list of its values, following the keys()
     * iteration order. Each value gets a "concept_name" copied from concepts_info.full_form, and
     * it is changed in place inside element. For example,
     * {"a":{"concepts_info":{"full_form":"X"}}} gives one object that keeps concepts_info and
     * gains "concept_name":"X". An empty object gives an empty list. A value without concepts_info
     * or full_form throws JSONException, which is not caught here.
     */
    private fun addConceptNames(element:JSONObject):List<JSONObject>{
        val concepts = arrayListOf<JSONObject>()
        val keys = element.keys()
        while (keys.hasNext()){
            val next = keys.next()
            val conceptsInfo = element.getJSONObject(next)
            // get the object name
            val foInfo = conceptsInfo.getJSONObject("concepts_info")
            val conceptName = foInfo.getString("full_form")
            conceptsInfo.put("concept_name",conceptName)
            concepts.add(conceptsInfo)
        }
        return concepts
    }

    /**
     * Adds up every entry as an Int, for example [2,3,5] gives 10, and an empty array gives 0.
     * getInt throws JSONException for an entry that cannot be read as a number, and the sum wraps
     * silently on Int overflow.
     */
    private fun sumIntArray(item:JSONArray):Int{
        var total = 0
        for(i  in 0 until item.length()){
            total+= item.getInt(i)
        }
        return total
    }


    /**
     * On failure the message is put under "error" and delivered to the same onPageDataLoaded
     * callback as a success.
     */
    fun loadPageData(url:String,input:Map<String,String>){
        restApi.verifyJourneyC2(url, input ,object: ResultCallback<JSONObject> {
            override fun onSuccess(output: JSONObject) {
                view.onPageDataLoaded(output)
            }

            override fun onError(error: String) {
                val  output = JSONObject()
                output.put("error",error)
                view.onPageDataLoaded(output)
            }
        })
    }

    /**
     * Same success/error wrapping as loadPageData, but through fetchDefaultObjectM2 and
     * onHomeDataLoaded.
     */
    fun loadHomeData(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectM2(url,input,object : ResultCallback<JSONObject> {
            override fun onSuccess(output: JSONObject) {
                view.onHomeDataLoaded(output)
            }

            override fun onError(error: String) {
                val  output = JSONObject()
                output.put("error",error)
                view.onHomeDataLoaded(output)
            }
        })
    }


    /**
     * Delivers the verifyJourneyY2 result to onDetailsLoaded. A failure arrives as an object with
     * only an "error" key.
     */
    fun loadDetails(url:String,input:Map<String,String>){
        restApi.verifyJourneyY2(url,input,object : ResultCallback<JSONObject> {
            override fun onSuccess(output: JSONObject) {
                view.onDetailsLoaded(output)
            }

            override fun onError(error: String) {
                val  output = JSONObject()
                output.put("error",error)
                view.onDetailsLoaded(output)
            }
        })
    }


    /**
     * On failure the error text itself is passed to onTextDataLoaded, so the view gets a String
     * either way and no flag marks it as an error.
     */
    fun loadTextData(url:String,input:Map<String,String>){
        restApi.fetchDefaultString(url,input,object : ResultCallback<String> {
            override fun onSuccess(output: String) {
                view.onTextDataLoaded(output)
            }

            override fun onError(error: String) {
                view.onTextDataLoaded(error)
            }
        })
    }

    /**
     * Only the "message" string of a successful response reaches the view.
     */
    fun loadMessage(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectJ(url,input,object : ResultCallback<JSONObject> {
            override fun onSuccess(output: JSONObject) {
                // If "message" is missing, the exception is printed and the view receives no
                // callback at all.
                try {
                    val message = output.getString("message")
                    view.onMessageLoaded(message)
                }catch (exception:Exception){
                    exception.printStackTrace()
                }
            }

            override fun onError(error: String) {
                // The error text from RestApi is discarded, and a fixed connection message is
                // shown for every failure.
                view.showError("Please check your internet connection.")
            }
        })
    }




    /**
     * Follows the "error"-key pattern through fetchV4Object2 and onSummaryLoaded.
     */
    fun loadSummary(url:String,input:Map<String,String>){
        restApi.fetchV4Object2(url,input,object: ResultCallback<JSONObject> {
            override fun onSuccess(output: JSONObject) {
                view.onSummaryLoaded(output)
            }

            override fun onError(error: String) {
                val  output = JSONObject()
                output.put("error",error)
                view.onSummaryLoaded(output)
            }
        })
    }


    /**
     * Follows the "error"-key pattern through fetchDefaultObjectE and onVideoInfoLoaded.
     */
    fun loadVideoInfo(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectE(url,input,object: ResultCallback<JSONObject> {
            override fun onSuccess(output: JSONObject) {
                view.onVideoInfoLoaded(output)
            }

            override fun onError(error: String) {
                val  output = JSONObject()
                output.put("error",error)
                view.onVideoInfoLoaded(output)
            }
        })
    }

    /**
     * Follows the "error"-key pattern through fetchDefaultObjectF and onVideoHistoryLoaded.
     */
    fun loadVideoHistory(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectF(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                view.onVideoHistoryLoaded(output)
            }

            override fun onError(error: String) {
                val  output = JSONObject()
                output.put("error",error)
                view.onVideoHistoryLoaded(output)
            }
        })
    }

    fun loadHistory(url:String,input:Map<String,String>){
        restApi.fetchV2ObjectT(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                view.onHistoryLoaded(output)
            }

            override fun onError(error: String) {
                val  output = JSONObject()
                // Unlike the similar methods, the error message is dropped, and "error" always
                // holds the literal "1".
                output.put("error","1")
                view.onHistoryLoaded(output)
            }
        })
    }

    fun loadAnswers(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectZ(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                // If "data" is present but is not an array, getJSONArray throws out of this
                // callback and the view is not called.
                if (output.has("data")){
                    // get the data
                    val jsonArray = output.getJSONArray("data")
                    // Only the first entry of "data" is used. An empty array gives the same
                    // error as a missing "data" key.
                    val answerObject = jsonArray.optJSONObject(0) ?: JSONObject().put("error","Something went wrong!")
                    view.onAnswersLoaded(answerObject)
                }else{
                    // A response without "data" produces the same generic error object that an
                    // empty array does.
                    val response = JSONObject()
                    response.put("error","Something went wrong!")
                    view.onAnswersLoaded(response)
                }
            }

            override fun onError(error: String) {
                val response = JSONObject()
                response.put("error",error)
                view.onAnswersLoaded(response)
            }
        })
    }

    fun loadVideoById(url:String,input:Map<String,String>){
        restApi.fetchDefaultArrayB0(url,input,object :ResultCallback<JSONArray>{
            override fun onSuccess(output: JSONArray) {
                // Only the first element is used. An empty array is reported through showError.
                val obj = output.optJSONObject(0)
                if (obj == null) {
                    view.showError("No data available")
                    return
                }
                // The first element is converted back to a string so that Gson can map it onto
                // VideoDetails.
                val video = gson.fromJson(obj.toString(), VideoDetails::class.java)
                view.onVideoLoaded(video)
            }

            // Unlike the JSON-returning methods, failures here go to showError, and onVideoLoaded
            // is never called with an error.
            override fun onError(error: String) {
                view.showError(error)
            }
        })
    }

    fun loadMilestones(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectS0b(url,input,object :ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                // Each of the eight keys read below must be present in every element. A single
                // missing key, or a missing "data" array, throws JSONException out of the
                // callback, and onMilestonesLoaded is not called for any entry.
                val dataArray = output.getJSONArray("data")
                val entries = arrayListOf<Module>()
                for (i in 0 until dataArray.length()){
                    val element = dataArray.getJSONObject(i)
                    // Maps milestone_name to moduleNum and full_form to moduleName. Response order
                    // is kept in the list.
                    val module = Module(
                        mileStoneId = element.getString("milestone_id"),
                        moduleNum = element.getString("milestone_name"),
                        moduleName = element.getString("full_form"),
                        status = element.getString("status"),
                        conceptStatus = element.getString("concept_status"),
                        solvedExampleStatus = element.getString("solved_example_status"),
                        practiceQuestionStatus = element.getString("practice_question_status"),
                        type = element.getString("milestone_type")
                    )
                    entries.add(module)
                }
                view.onMilestonesLoaded(entries)
            }

            override fun onError(error: String) {
                view.showError(error)
            }
        })
    }

    /**
     * The view receives an ArrayMap that holds either "video" (a VideoDetails) or "error", but
     * never both.
     */
    fun loadConceptVideo(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectK0(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(response: JSONObject) {
                try {
                    val map = ArrayMap<String, Any>()
                    // The video array sits two levels deep, at response.data.data. If the outer
                    // "data" object is missing, getJSONObject throws, the catch below prints the
                    // exception, and the view gets no callback.
                    val data = response.getJSONObject("data")
                    val hasData = data.has("data")
                    if (hasData) {
                        val array = data.getJSONArray("data")
                        if (array.length() > 0) {
                            val obj = array.getJSONObject(0)
                            // A first entry without "video_id" counts as no data, even when other
                            // fields are present.
                            if (obj.has("video_id")) {
                                val video = gson.fromJson(obj.toString(), VideoDetails::class.java)
                                map["video"] = video
                                view.onConceptVideoLoaded(map)
                            } else {
                                map["error"] = "No data available"
                                view.onConceptVideoLoaded(map)
                            }
                        } else {
                            // the array is empty
                            map["error"] = "No data available"
                            view.onConceptVideoLoaded(map)
                        }
                    } else {
                        map["error"] = "No data available"
                        view.onConceptVideoLoaded(map)
                    }
                }catch(e:Exception){
                    e.printStackTrace()
                }
            }

            override fun onError(error: String) {
                Log.e("homePresenter", "concept data error: $error")
                // A network failure sends an empty map with neither "video" nor "error". The view
                // can tell this case apart from the "No data available" cases only by checking for
                // that missing key.
                view.onConceptVideoLoaded(arrayMapOf())
            }
        })
    }

    /**
     * Follows the "error"-key pattern through fetchDefaultObjectL0 and onRelatedLoaded.
     */
    fun loadRelated(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectL0(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                view.onRelatedLoaded(output)
            }

            override fun onError(error: String) {
                val response = JSONObject()
                response.put("error",error)
                view.onRelatedLoaded(response)
            }
        })
    }

    /**
     * Follows the "error"-key pattern through fetchDefaultObjectM0 and onProgressLoaded.
     */
    fun loadProgress(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectM0(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                view.onProgressLoaded(output)
            }

            override fun onError(error: String) {
                val response = JSONObject()
                response.put("error",error)
                view.onProgressLoaded(response)
            }
        })
    }


    fun loadModules(url:String,input:Map<String,String>){
        // RestApi already parses the Module list here, so this method only forwards it.
        restApi.fetchProductList(url,input,object : ResultCallback<List<Module>>{
            override fun onSuccess(output: List<Module>) {
                view.onModulesLoaded(output)
            }

            override fun onError(error: String) {
                Log.e("ModulePresenter","error: $error")
                // The second argument true is passed only on failure, so the view can tell an
                // error from a successful empty list.
                view.onModulesLoaded(arrayListOf(), true)
            }
        })
    }


    fun loadQuestions(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectD1(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                // A missing "question" key and a network error both give an empty list, so the
                // view cannot tell them apart. A non-object entry in the array throws out of the
                // callback.
                if (output.has("question")){
                    val array = output.getJSONArray("question")
                    val questions = arrayListOf<JSONObject>()
                    for (i in 0 until array.length()){
                        val questionObject = array.getJSONObject(i)
                        questions.add(questionObject)
                    }
                    view.onQuestionsLoaded(questions)
                }else{
                    view.onQuestionsLoaded(arrayListOf())
                }
            }

            override fun onError(error: String) {
                view.onQuestionsLoaded(arrayListOf())
            }
        })
    }


    fun loadRewards(url:String,input:Map<String,String>){
        restApi.fetchV2ObjectC0(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                // Every key starts at 0 before parsing, so the map has all three keys even if
                // parsing fails. This is also why the !! reads below cannot throw.
                val earlyMap = arrayMapOf<String,Int>()
                earlyMap["effortless"] = 0
                earlyMap["challenging"] = 0
                earlyMap["rigiorous"] = 0

                // Each level becomes (MODULES value + sum of the ASSIGNMENT array + 15) * 4. For
                // example, LOW 2 with ASSIGNMENT LOW [1,3] gives (2 + 4 + 15) * 4 = 84. The steps
                // run in a fixed order, so an exception midway leaves a mix of values. For
                // instance, if ASSIGNMENT is missing, each key holds its raw MODULES value with no
                // +15 or *4 applied, and that partial map is still delivered by the catch block.
                try{
                    Log.e("JourneyPresenter","rewards info $output")
                    val module = output.getJSONObject("MODULES")
                    earlyMap["effortless"] = module.getInt("LOW")
                    earlyMap["challenging"] = module.getInt("MEDIUM")
                    earlyMap["rigiorous"] = module.getInt("HIGH")
                    val assignment = output.getJSONObject("ASSIGNMENT")
                    earlyMap["effortless"] = earlyMap["effortless"]!! +  sumIntArray(assignment.getJSONArray("LOW"))
                    earlyMap["challenging"] = earlyMap["challenging"]!!+  sumIntArray(assignment.getJSONArray("MEDIUM"))
                    earlyMap["rigiorous"] = earlyMap["rigiorous"]!! +  sumIntArray(assignment.getJSONArray("HIGH"))
                    earlyMap["effortless"] = earlyMap["effortless"]!! +15
                    earlyMap["challenging"] = earlyMap["challenging"]!! + 15
                    earlyMap["rigiorous"] = earlyMap["rigiorous"]!! + 15

                    earlyMap["effortless"] = earlyMap["effortless"]!! *4
                    earlyMap["challenging"] = earlyMap["challenging"]!! *4
                    earlyMap["rigiorous"] = earlyMap["rigiorous"]!! *4

                    view.onRewardsLoaded(earlyMap)
                }catch (e:Exception){
                    e.printStackTrace()
                    view.onRewardsLoaded(earlyMap)
                }
            }

            // A failed request is ignored, and onRewardsLoaded is never called in that case.
            override fun onError(error: String) {
            }
        })
    }


    fun loadSolvedExamples(url:String,input:Map<String,String>){
        restApi.fetchDefaultObjectJ1b(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                // The whole response is logged at error level on every success.
                Log.e("journeypresn", "index solved example: $output")
                // Works like loadQuestions: each object in "question" is copied in order, and a
                // missing key or a failure gives an empty list.
                if (output.has("question")) {
                    val array = output.getJSONArray("question")
                    val randomQuestions = ArrayList<JSONObject>()
                    for (i in 0 until array.length()) {
                        val obj = array.getJSONObject(i)
                        randomQuestions.add(obj)
                    }
                    view.onSolvedExamplesLoaded(randomQuestions)
                } else {
                    view.onSolvedExamplesLoaded(arrayListOf())
                }
            }

            override fun onError(error: String) {
                view.onSolvedExamplesLoaded(arrayListOf())
            }
        })
    }

    fun loadSection(url:String,input:Map<String,String>){
        restApi.fetchHighPriorityObjectS1(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                // "data" must be an object keyed by id. addConceptNames turns it into a list, and
                // any JSONException it throws is not caught here.
                if (output.has("data")) {
                    val obj = output.getJSONObject("data")
                    val content = addConceptNames(obj)
                    view.onSectionLoaded(content)
                }else{
                    // This local list shadows the output parameter inside the else branch only.
                    val output = arrayListOf<JSONObject>()
                    view.onSectionLoaded(output)
                }
            }

            override fun onError(error: String) {
                val output = arrayListOf<JSONObject>()
                view.onSectionLoaded(output)
            }
        })
    }

    fun loadUserName(url:String,input:Map<String,String>){
        restApi.fetchV2Object(url,input,object : ResultCallback<JSONObject>{
            override fun onSuccess(output: JSONObject) {
                try {
                    // getString also accepts a number or boolean and returns it as text. A missing
                    // "data" key falls into the catch and delivers an empty string.
                    val data = output.getString("data")
                    view.onUserNameLoaded(data)
                }catch (exception:Exception){
                    exception.printStackTrace()
                    view.onUserNameLoaded("")
                }
            }

            override fun onError(error: String) {
                // Failure also delivers an empty string, the same value as a missing "data" key.
                view.onUserNameLoaded("")
            }
        })
    }





    /**
     * Each array element is parsed with Gson into a LeaderboardUser and delivered to
     * onLeaderboardLoaded, in array order. An element that is not an object throws out of the
     * callback, and a failure gives an empty list.
     */
    fun loadConceptList(url:String,input:Map<String,String>){
        restApi.fetchV2ArrayY(url,input,object : ResultCallback<JSONArray>{
            override fun onSuccess(output: JSONArray) {
                val entries = arrayListOf<LeaderboardUser>()
                for (i in 0 until output.length()){
                    val element = output.getJSONObject(i)
                    val item = gson.fromJson(element.toString(),LeaderboardUser::class.java)
                    entries.add(item)
                }
                view.onLeaderboardLoaded(entries)
            }

            override fun onError(error: String) {
                view.onLeaderboardLoaded(arrayListOf())
            }
        })
    }


    /**
     * Works like loadTextData but calls fetchDefaultStringR1 and onTextLoaded. On failure the
     * error text is passed as if it were the loaded text.
     */
    fun loadText(url:String,input:Map<String,String>){
        restApi.fetchDefaultStringR1(url,input,object : ResultCallback<String>{
            override fun onSuccess(output: String) {
                view.onTextLoaded(output)
            }

            override fun onError(error: String) {
                view.onTextLoaded(error)
            }
        })
    }

}
