package com.welvodor.fulllengthtest

import if_.a_2

/**
 * The subclass records ArrayList<Any>, with its generic argument, in its class signature.
 */
class ObjectListTypeToken: a_2<ArrayList<Any>>()
