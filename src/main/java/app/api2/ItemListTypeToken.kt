/*
 * Captures the generic type ArrayList<TestQuestion> so Gson can deserialize a list of questions.
 */
package app.api2

import com.google.gson.reflect.TypeToken
import app.model.TestQuestion
import java.util.ArrayList

internal class ItemListTypeToken : TypeToken<ArrayList<TestQuestion>>()
