/*
 * Neither call carries data; the implementing screen fetches or shows what each one asks for.
 */
package app.listeners

/**
 * What the explore chapter's pages ask of their screen: the plans (onDataLoaded) and the chapter's
 * stats (onDataCleared).
 */
interface ResultListener {
    fun onDataLoaded()
    fun onDataCleared()
}
