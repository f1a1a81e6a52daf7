/*
 * Gson type token for an ArrayList of nullable QuestionDetail entries.
 */
package questions

import app.model.QuestionDetail
import com.google.gson.reflect.TypeToken

internal class QuestionListType: TypeToken<ArrayList<QuestionDetail?>>()
