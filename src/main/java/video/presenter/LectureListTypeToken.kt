/*
 * Keeps the ArrayList<LiveClassLecture> type at runtime so Gson can build that list.
 */
package video.presenter

import app.model.LiveClassLecture
import com.google.gson.reflect.TypeToken

internal class LectureListTypeToken : TypeToken<ArrayList<LiveClassLecture>>()
