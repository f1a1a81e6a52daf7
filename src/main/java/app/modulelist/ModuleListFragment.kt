/*
 * Shows a list of modules in a RecyclerView with a search box, a clear button and
 * swipe-to-refresh, and passes taps and refreshes to listener callbacks set by the host.
 * setupViews wires all of this after the view is created and again each time the fragment is
 * unhidden, building a fresh adapter from `modules` each time. Typing calls filter: a query of two
 * or more characters is scored against every module name on an io thread, and the sorted matches
 * replace the adapter's list on the main thread, while shorter queries restore the full list.
 * Child views come from findViewCache, which is emptied in onDestroyView.
 */
package app.modulelist

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.gson.Gson
import com.welvodor.AppController
import com.welvodor.R
import com.welvodor.individualmodule.IndividualModuleActivity
import com.welvodor.individualmodulelist.IndividualModuleListActivity
import com.welvodor.utils.ValueCallback
import app.ids.ViewIds
import app.individual.IndividualModuleAdapter
import app.model.IndividualModule
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.ObservableEmitter
import io.reactivex.rxjava3.core.ObservableOnSubscribe
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import org.json.JSONArray
import org.json.JSONObject
import java.util.concurrent.TimeUnit

class ModuleListFragment: Fragment() {
    /**
     * Set to the emitter of the most recent search subscription inside searchModule.
     */
    var searchEmitter: ObservableEmitter<java.util.ArrayList<IndividualModule>>? = null
    /**
     * Full, unfiltered list; setupViews builds an adapter only when it is non-null, and filter,
     * resetSearch and searchModule dereference it with !!, so it has to be assigned before any
     * search text is entered.
     */
    var modules: List<IndividualModule>? = null
    var adapter: IndividualModuleAdapter? = null
        private set
    /**
     * Receives the string "refresh" when the user pulls to refresh.
     */
    var refreshListener: ValueCallback<String>? = null
    /**
     * Both callbacks get the tapped module after selectedModule has been set to it, this one from
     * the adapter's view listener and actionListener from its resume listener.
     */
    var selectListener: ValueCallback<IndividualModule>? = null
    var actionListener: ValueCallback<IndividualModule>? = null
    var selectedModule: IndividualModule? = null
    /**
     * True while the search input holds non-blank text; resetSearch sets it back to false.
     */
    var searching = false
    /**
     * The running search's subscription, disposed before a new search starts or when the query
     * drops below two characters, so a stale result cannot overwrite a newer one.
     */
    var searchDisposable: Disposable? = null
    /**
     * Kept so that setupViews, which runs again on every unhide, can remove the previous watcher
     * instead of stacking a second one on the input.
     */
    private var searchWatcher: TextWatcher? = null
    val gson = Gson()
    // Child views looked up by id, kept until the view is destroyed
    val findViewCache: MutableMap<Int, View> = LinkedHashMap()

    companion object {
        fun create(): ModuleListFragment {
            return ModuleListFragment()
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun setupViews() {
        // The refresh spinner is pulled from offset 0 down to 300 pixels.
        val swipeRefresh = findCachedView(ViewIds.swipeRefresh) as SwipeRefreshLayout?
        swipeRefresh?.setProgressViewOffset(false, 0, 300)
        swipeRefresh?.isRefreshing = false

        modules?.let {
            val recyclerView = findCachedView(ViewIds.recyclerView) as RecyclerView?
            recyclerView?.layoutManager = LinearLayoutManager(requireActivity())
            // A new adapter is built on each call, so any filtered list shown before is replaced
            // by the full `modules` list.
            adapter = IndividualModuleAdapter(it)
            adapter?.setViewListener(object: ValueCallback<IndividualModule> {
                override fun accept(t: IndividualModule) {
                    selectedModule = t
                    selectListener?.accept(selectedModule!!)
                }
            })
            adapter?.setResumeListener(object: ValueCallback<IndividualModule> {
                override fun accept(t: IndividualModule) {
                    selectedModule = t
                    actionListener?.accept(selectedModule!!)
                }
            })
            recyclerView?.adapter = adapter
        }

        val clearButton = findCachedView(ViewIds.clearButton) as ImageView?
        clearButton?.setOnClickListener {
            clearSearch(it)
        }

        swipeRefresh?.setOnRefreshListener {
            notifyRefresh()
        }

        (findCachedView(ViewIds.recyclerView) as RecyclerView?)?.adapter?.registerAdapterDataObserver(object: RecyclerView.AdapterDataObserver() {
            // Runs on every notifyDataSetChanged from clearSearch, filter or resetSearch, so the
            // adapter's first-item flag is set again after each list swap.
            override fun onChanged() {
                adapter?.setFirstItem(true)
            }
        })

        (findCachedView(ViewIds.searchInput) as EditText?)?.setOnEditorActionListener(object: TextView.OnEditorActionListener {
            override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                // The keyboard's search key runs the filter at once and consumes the event; any
                // other action returns false and is handled by the system.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppController.getInstance().toggleKeyboard(requireActivity(), true)
                    filter((findCachedView(ViewIds.searchInput) as EditText?)?.text.toString())
                    return true
                }
                return false
            }
        })

        searchWatcher?.let { (findCachedView(ViewIds.searchInput) as EditText?)?.removeTextChangedListener(it) }
        searchWatcher = object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            // Every edit calls filter with the whole current text, so each keystroke of a longer
            // query starts a new search that disposes the previous one.
            override fun afterTextChanged(editable: Editable?) {
                if ((findCachedView(ViewIds.searchInput) as EditText?)?.text.toString().isNotBlank()) {
                    (findCachedView(ViewIds.clearButton) as ImageView?)?.visibility = View.VISIBLE
                    searching = true
                } else {
                    searching = false
                    (findCachedView(ViewIds.clearButton) as ImageView?)?.visibility = View.VISIBLE
                }
                filter((findCachedView(ViewIds.searchInput) as EditText?)?.text.toString())
            }
        }
        (findCachedView(ViewIds.searchInput) as EditText?)?.addTextChangedListener(searchWatcher)

        // Turns off the host's loading indicator; any host that is not IndividualModuleActivity is
        // cast to IndividualModuleListActivity.
        if (requireActivity() is IndividualModuleActivity) {
            (requireActivity() as IndividualModuleActivity).showLoading(false)
        } else {
            (requireActivity() as IndividualModuleListActivity).setLoading(false)
        }
    }

    /**
     * setText("") fires the watcher, which calls filter("") and makes the clear button visible, so
     * hiding the button has to come after it.
     */
    private fun clearSearch(view: View) {
        (findCachedView(ViewIds.searchInput) as EditText?)?.setText("")
        (findCachedView(ViewIds.clearButton) as ImageView?)?.visibility = View.GONE
        adapter?.setModules(modules)
        adapter?.notifyDataSetChanged()
    }

    private fun notifyRefresh() {
        refreshListener?.accept("refresh")
    }

    /**
     * Work happens when subscribed, not when called. For scores 0.8, 0.2 and 0.5, the 0.2 module
     * is dropped, the others get a "match" field in their JSON, and the sort yields the 0.8 module
     * then the 0.5 one before parsing back to IndividualModule.
     */
    private fun searchModule(text: String): Observable<ArrayList<IndividualModule>> {
        return Observable.create(object: ObservableOnSubscribe<ArrayList<IndividualModule>> {
            override fun subscribe(emitter: ObservableEmitter<java.util.ArrayList<IndividualModule>>) {
                searchEmitter = emitter
                var sortedList = JSONArray()
                for (module in modules!!) {
                    // Both sides are lowercased, so the score ignores letter case.
                    val similarity = AppController.getInstance().similarity(text.lowercase(), module.moduleName.lowercase())
                    Log.e("match", "match: $similarity")
                    // Only modules at least 30% similar to the query are kept
                    if (similarity >= 0.3) {
                        var moduleJson = JSONObject(gson.toJson(module))
                        moduleJson.put("match", similarity)
                        sortedList.put(moduleJson)
                    }
                }
                sortedList = AppController.getInstance().sortJsonArray(sortedList, "match", "DESC")

                var searchList = gson.fromJson<ArrayList<IndividualModule>>(sortedList.toString(), SearchTypeToken().type)
                Log.e("module", "match searchList: ${searchList}")
                // Exactly one list is emitted before completion, possibly empty when no module
                // reaches 0.3.
                emitter.onNext(searchList)
                emitter.onComplete()
            }
        })
    }

    @SuppressLint("NotifyDataSetChanged")
    public fun filter(text: String) {
        // A query such as "" or "a" cancels any pending search and shows the full list.
        if (text.length < 2) {
            searchDisposable?.dispose()
            adapter?.setModules(modules!!)
            adapter?.notifyDataSetChanged()
            return
        }

        if (searchDisposable != null) {
            searchDisposable?.dispose()
        }

        // Scoring runs on the io scheduler, and the result is delivered on the main thread after a
        // further 300 ms delay, so the adapter is only changed on the UI thread.
        searchModule(text).debounce(1000, TimeUnit.MILLISECONDS).distinctUntilChanged().delay(300, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(object: Observer<ArrayList<IndividualModule>> {
            override fun onNext(t: ArrayList<IndividualModule>) {
                adapter?.setModules(t)
                adapter?.notifyDataSetChanged()
            }

            // Stored so that the next filter call can cancel this search before its result
            // arrives.
            override fun onSubscribe(d: Disposable) {
                searchDisposable = d
            }

            // Errors are ignored, leaving whatever list was last shown.
            override fun onError(e: Throwable) {}
            override fun onComplete() {}
        })
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_module_list, container, false)
    }

    /**
     * Rewires the views each time the fragment becomes visible again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            setupViews()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews()
    }

    @SuppressLint("NotifyDataSetChanged")
    public fun resetSearch() {
        adapter?.setModules(modules!!)
        adapter?.notifyDataSetChanged()
        (findCachedView(ViewIds.searchInput) as EditText?)?.setText("")
        (findCachedView(ViewIds.clearButton) as ImageView?)?.visibility = View.GONE
        (findCachedView(ViewIds.searchInput) as EditText?)?.clearFocus()
        searching = false;
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cached views belong to the destroyed hierarchy, so they must not be served to the next
        // view.
        clearFindViewCache()
    }

    fun clearFindViewCache() {
        findViewCache.clear()
    }

    /**
     * Looks each id up once per view and caches it; returns null without caching when there is no
     * view or the id is not found.
     */
    fun findCachedView(id: Int): View? {
        var cached = findViewCache[id]
        if (cached == null) {
            cached = view?.findViewById<View>(id) ?: return null
            findViewCache[id] = cached
        }
        return cached
    }
}
