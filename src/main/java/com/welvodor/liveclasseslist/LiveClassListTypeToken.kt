package com.welvodor.liveclasseslist

import com.google.gson.reflect.TypeToken
import app.model.LiveClass

/**
 * Passed to gson.fromJson through getType() as the target type for each cached JSON array.
 */
class LiveClassListTypeToken : TypeToken<ArrayList<LiveClass>>() {

}
