/*
 * Parses a JSON string into a map from each topic's "name" to its JSON object. The map, the JSON
 * string and the instance live in the companion, so every TopicCache instance shares them.
 * getOrCreate stores the first JSON it is given and one instance, and parseTopics fills the map
 * only while it is still empty.
 */
package com.welvodor.utils

import android.util.ArrayMap
import org.json.JSONObject

class TopicCache {
	fun getTopics() = topics

	fun parseTopics() {
		//return if topics is not empty
		if(getTopics().isNotEmpty()) return

		try {
			val root = JSONObject(json)

			val topicsArray = root.getJSONArray("topic")

			for (i in 0 until topicsArray.length()) {
				val topic = topicsArray.getJSONObject(i)
				// If two topics have the same name, the later one replaces the earlier one.
				topics[topic.getString("name")] = topic
			}
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	companion object {
		private var topics: ArrayMap<String, JSONObject> = ArrayMap()
		private var json: String? = null
		private var instance: TopicCache? = null

		fun getJson() = json

		fun setJson(data: String?) {
			json = data
		}

		fun getInstance() = instance

		fun setInstance(instance: TopicCache?) {
			this.instance = instance
		}

		/**
		 * Later data is ignored once the JSON has been set, unless setJson is called first to
		 * change it.
		 */
		fun getOrCreate(data: String): TopicCache {
			if (this.getJson() == null) {
				setJson(data)
			}
			if (this.getInstance() == null) {
				setInstance(TopicCache())
			}
			return this.getInstance()!!
		}
	}
}
