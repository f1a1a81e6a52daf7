/*
 * Gives Gson the full generic type of an ArrayList of TestQuestion for deserialising.
 */
package app.api2

import app.model.TestQuestion
import com.google.gson.reflect.TypeToken
import java.util.ArrayList

class ResultListTypeToken : TypeToken<ArrayList<TestQuestion>>()
