/*
 * Copies favorite filter ids once from the old local_content preferences into the s_lumera
 * preferences. A done flag in s_lumera makes later calls return false without doing any work. The
 * flag is written only after the old JSON parses, so a parse failure leaves it unset and the copy
 * is tried again on the next call.
 */
package com.elvaren.android.filter

import android.content.Context
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class FilterMigration {

	/**
	 * Returns true only when the old data parsed and the done flag was written.
	 */
	fun migrateFavorites(context: Context): Boolean {
		val prefs = context.getSharedPreferences("s_lumera", Context.MODE_PRIVATE)
		if (prefs.getBoolean("is_migration_filter_done", false)) {
			return false
		}

		val localContentPrefs = context.getSharedPreferences("local_content", Context.MODE_PRIVATE)
		val oldOptionStr = localContentPrefs.getString("new_options", "")

		// With no old data, this returns without setting the flag, so the check repeats on every
		// call.
		if (oldOptionStr.isNullOrEmpty()) {
			return false
		}

		try {
			val editor = prefs.edit()
			val jsonArray = JSONArray(oldOptionStr)
			if (jsonArray.length() > 0) {
				val favorList = JSONArray()
				for (i in 0 until jsonArray.length()) {
					val jsonObject = jsonArray[i] as JSONObject
					// Entries that have a "-2" key count as favorites, and their "id" string is
					// collected.
					if (jsonObject.has("-2")) {
						favorList.put(jsonObject.getString("id"))
					}
				}
				if (favorList.length() > 0) {
					editor.putString("pref_migration_v1_favor", favorList.toString())
				}
			}
			editor.putBoolean("is_migration_filter_done", true)
			editor.apply()
			return true
		} catch (e: JSONException) {
			e.printStackTrace()
			return false
		}
	}
}
