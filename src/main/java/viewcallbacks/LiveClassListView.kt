/*
 * Single callback that receives a loaded mutable list of AvatarData items.
 */
package viewcallbacks

import app.model2.AvatarData

interface LiveClassListView {
    fun onLiveClassesLoaded(classlist: ArrayList<AvatarData>)
}
