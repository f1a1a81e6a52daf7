/*
 * A Gson type token for an ArrayList of elements of any type.
 */
package com.welvodor.fulllengthtest

import com.google.gson.reflect.TypeToken

class ObjectListTypeToken: TypeToken<ArrayList<Any>>()
