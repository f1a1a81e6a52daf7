package app.api2

import if_.a_2
import app.model.TestQuestion
import java.util.ArrayList

/**
 * Empty subclass whose only content is the type argument ArrayList<TestQuestion>.
 */
internal class ItemListTypeToken : a_2<ArrayList<TestQuestion>>()
