/*
 * Open base class with internal visibility that declares no members.
 */
package ranges

internal open class RangesBase
