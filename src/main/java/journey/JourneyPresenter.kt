/*
 * Runs each REST request and passes its parsed result to a CourseListView. Every public method
 * hands its url and params to a different RestApi fetch method along with an anonymous
 * ResultCallback. The callback parses the JSON or string reply and calls one view method. Most
 * methods send success and failure to the same view method, giving it an empty list or an object
 * with an "error" key on failure. The presenter keeps no state beyond restApi and view, so its
 * methods can be called in any order.
 */
package journey

import android.util.Log
import app.api2.RestApi
import app.model.Module
import com.welvodor.utils.ResultCallback
import org.json.JSONArray
import org.json.JSONObject
import views2.CourseListView

class JourneyPresenter constructor(private val restApi: RestApi,val view: CourseListView){

    /**
     * Builds a Module from each element of the "data" array and shows them all. A request failure
     * goes to showFailure. A missing "data" array or field makes getJSONArray or getString throw,
     * and nothing here catches that.
     */
    fun loadMilestones(url:String,params:Map<String,String>){
        restApi.fetchDefaultObjectS0b(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                Log.e("CompletedJourney", "index module list: $data")
               val list:JSONArray=data.getJSONArray("data")
                val mylist=ArrayList<Module>()
                for (i:Int in 0 until list.length()){
                    val j=list.getJSONObject(i)
                    // The eight fields are passed in Module's constructor order, so adding or
                    // reordering fields must follow that constructor.
                    mylist.add(Module(j.getString("milestone_id"),j.getString("milestone_name"),j.getString("full_form"),
                        j.getString("status"),j.getString("concept_status"),j.getString("solved_example_status")
                        ,j.getString("practice_question_status"),j.getString("milestone_type")))

                }
                view.showCourses(mylist)
            }
            override fun onError(message: String) {
                view.showFailure(message)
            }
        })
    }

    fun loadConcepts(url:String,params:Map<String,String>){
        restApi.fetchHighPriorityObjectS1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // A reply without "data" is parsed as an empty object, so the view gets an empty
                // list rather than an error.
                val list:JSONObject=if (data.has("data")){
                    data.getJSONObject("data")
                } else JSONObject()
                view.showList(parseConcepts(list))
            }
            override fun onError(message: String) {
                // On failure the message is dropped and the view just sees an empty list.
                view.showList(ArrayList())
            }
        })
    }

    fun postText(url:String,params: Map<String,String>){
        restApi.fetchDefaultStringR1(url, params, object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                // The reply body and the error message both reach showError, so the view cannot
                // tell success from failure by the method called.
                view.showError(data)
            }
            override fun onError(message: String) {
                view.showError(message)
            }
        })
    }

    fun loadQuestions(url:String,params: Map<String,String>){
        restApi.fetchDefaultObjectD1(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // Copies each element of "question" into a list. An element that is not an object
                // makes getJSONObject throw.
                val list:ArrayList<JSONObject> = if (data.has("question")){
                    val list1=ArrayList<JSONObject>()
                    val jsonArray=data.getJSONArray("question")
                    for (i in 0 until jsonArray.length()){
                        list1.add(jsonArray.getJSONObject(i))
                    }
                    list1
                } else ArrayList()
                view.showItems(list)
            }
            override fun onError(message: String) {
                view.showItems(ArrayList())
            }
        })
    }

    fun loadSolvedExamples(url:String,params: Map<String,String>){
        // Parses the same "question" array as loadQuestions, but sends the list to showSubjects
        // instead.
        restApi.fetchDefaultObjectJ1b(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                Log.e("journeypresn","index solved example: "+data)
                val list:ArrayList<JSONObject> = if (data.has("question")){
                    val list1=ArrayList<JSONObject>()
                    val jsonArray=data.getJSONArray("question")
                    for (i in 0 until jsonArray.length()){
                        list1.add(jsonArray.getJSONObject(i))
                    }
                    list1
                } else ArrayList()
                view.showSubjects(list)
            }
            override fun onError(message: String) {
                view.showSubjects(ArrayList())
            }
        })
    }

    fun submitMessage(url: String,params: Map<String,String>){
        restApi.fetchDefaultObjectJ(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                // The catch covers a reply without "message". That case and a failed request both
                // show the same connection text.
                try {
                    val result=data.getString("message")
                    view.showMessage(result)
                } catch (e:Exception){
                    e.printStackTrace()
                    view.showFailure("Please check your internet connection.")
                }
            }
            override fun onError(message: String) {
                view.showFailure("Please check your internet connection.")
            }
        })
    }

    // Flattens the keyed concept objects into a list, copying each concept's full form into "concept_name".
    private fun parseConcepts(concepts: JSONObject): List<JSONObject> {
        // Each value must be an object holding "concepts_info" with a "full_form" string, or
        // getJSONObject/getString throws. For example,
        // {"7":{"concepts_info":{"full_form":"Ratio"}}} becomes a list of one object that also has
        // "concept_name":"Ratio".
        val keys = concepts.keys()
        val list=ArrayList<JSONObject>()
        while (keys.hasNext()){
            val j=concepts.getJSONObject(keys.next())
            // put changes the parsed object in place, so the returned list holds the same objects
            // found in concepts.
            j.put("concept_name",j.getJSONObject("concepts_info").getString("full_form"))
            list.add(j)
        }
        return list
    }

    fun loadText(url:String,params: Map<String,String>){
        restApi.fetchDefaultString(url, params, object : ResultCallback<String> {
            override fun onSuccess(data: String) {
                // Success text and error message both go to showWarning.
                view.showWarning(data)
            }
            override fun onError(message: String) {
                view.showWarning(message)
            }
        })
    }

    fun fetchObject(url:String,params: Map<String,String>){
        restApi.fetchV4Object2(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                view.showData(data)
            }
            override fun onError(message: String) {
                // Failures are wrapped as {"error": message}, so showData always receives a
                // JSONObject, and a failure can be recognised by its "error" key.
                val jsonObject=JSONObject()
                jsonObject.put("error",message)
                view.showData(jsonObject)
            }
        })
    }

    fun loadFirstItem(url:String,params: Map<String,String>){
        restApi.fetchDefaultObjectZ(url, params, object : ResultCallback<JSONObject> {
            override fun onSuccess(data: JSONObject) {
                if (data.has("data")){
                    // Only the first element is shown. An empty "data" array makes
                    // getJSONObject(0) throw instead of reaching the else branch.
                    val jsonObject=data.getJSONArray("data").getJSONObject(0)
                    view.showResult(jsonObject)
                } else{
                    val jsonObject=JSONObject()
                    // A reply without "data" gets a fixed error text instead of a server message.
                    jsonObject.put("error","Something went wrong!")
                    view.showResult(jsonObject)
                }
            }
            override fun onError(message: String) {
                val jsonObject=JSONObject()
                jsonObject.put("error",message)
                view.showResult(jsonObject)
            }
        })
    }

}
