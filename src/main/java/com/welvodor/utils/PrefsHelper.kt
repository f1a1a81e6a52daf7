/*
 * Keeps a single shared instance that reads and writes one private SharedPreferences file. Each
 * getter and setter reloads prefs from the context it is given before using it, while clear uses
 * whatever prefs was last loaded. Writes go through apply, which saves to disk in the background.
 */
package com.welvodor.utils

import android.content.Context
import android.content.SharedPreferences

class PrefsHelper {
	/**
	 * This stays null until a method that takes a Context has run, so before that clear does
	 * nothing.
	 */
	private var prefs: SharedPreferences? = null

	private fun initPrefs(context: Context) {
		prefs = context.getSharedPreferences("my_prefrences", Context.MODE_PRIVATE)
	}

	fun clear() {
		prefs?.edit()?.clear()?.apply()
	}

	fun getBoolean(context: Context, key: String): Boolean {
		initPrefs(context)
		// A missing key gives false and, in getString, an empty string.
		return prefs?.getBoolean(key, false)!!
	}

	fun getString(context: Context, key: String): String {
		initPrefs(context)
		return prefs?.getString(key, "")!!


	}

	fun remove(context: Context, key: String) {
		initPrefs(context)
		prefs?.edit()?.remove(key)?.apply()
	}

	fun putBoolean(context: Context, key: String, b: Boolean) {
		initPrefs(context)
		prefs?.edit()?.putBoolean(key, b)?.apply()
	}

	fun putString(context: Context, key: String, value: String) {
		initPrefs(context)
		prefs?.edit()?.putString(key, value)?.apply()
	}

	companion object {

		private var instance: PrefsHelper? = null

		/**
		 * The instance is created on the first call and the same one is returned on every later
		 * call.
		 */
		fun getInstance(): PrefsHelper {

			if (instance == null) {
				Companion.setInstance(PrefsHelper())
			}
			return instance!!
		}

		private fun setInstance(instance: PrefsHelper?) {
			Companion.instance = instance
		}
	}
}
