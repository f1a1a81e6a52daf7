/*
 * Keeps the full generic type ArrayList<QuestionDetail> for Gson deserialization.
 */
package com.welvodor.fulllengthtest

import app.model.QuestionDetail
import com.google.gson.reflect.TypeToken

class ItemListTypeToken: TypeToken<ArrayList<QuestionDetail>>()
