package com.welvodor.fulllengthtest

import app.model.QuestionDetail
import if_.a_2

/**
 * The subclass records ArrayList<QuestionDetail>, with its generic argument, in its class
 * signature.
 */
class ItemListTypeToken: a_2<ArrayList<QuestionDetail>>()
