package com.welvodor.liveclasseslist

import if_.a_2
import app.model.LiveClass

/**
 * Passed to gson.fromJson through e() as the target type for each cached JSON array.
 */
class LiveClassListTypeToken : a_2<ArrayList<LiveClass>>() {

}
