/*
 * Gives Gson the generic ArrayList<IndividualModule> type for parsing search results.
 */
package app.modulelist

import com.google.gson.reflect.TypeToken
import app.model.IndividualModule

class SearchTypeToken: TypeToken<ArrayList<IndividualModule>>() {
}
