package app.api2

import app.model.TestQuestion
import if_.a_2
import java.util.ArrayList

/**
 * Subclassing with a concrete type argument keeps ArrayList<TestQuestion> in the generic
 * superclass, readable at runtime despite erasure.
 */
class ResultListTypeToken : a_2<ArrayList<TestQuestion>>()
