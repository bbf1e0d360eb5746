/*
 * Keeps the last-read chapter and page for each manga in a process-wide map, filled from a JSON
 * string in SharedPreferences and merged with server histories by timestamp. putHistory is where
 * merges happen, and storeRemoteHistories feeds each remote entry through it. The update methods
 * take preferences but do not write to them; changes persist only when writeHistoryToSession
 * serializes the whole map. loadLocalHistories puts stored entries without comparing times, so
 * running it after merges replaces newer entries with stored ones.
 */
package com.bramelix.app.mobile.v3.util

import android.content.SharedPreferences
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.bramelix.app.mobile.v3.bean.MangaPageHistory
import java.util.Date

object MangaPageHistoryUtil {
    var map: MutableMap<Long, MangaPageHistory> = HashMap()

    fun loadLocalHistories(pref: SharedPreferences) {

        var history: MangaPageHistory? = null
        var mangaId: Long = 0L

        var mangaPageHistorySession = pref.getString(Constant.PARAM_MANGA_PAGE_HISTORY, null)
        if (mangaPageHistorySession != null) {
            // Stored entries replace map entries with the same id and leave others in place; a
            // parse failure is swallowed.
            try {
                var storedHistories: Map<Long, MangaPageHistory> = Gson().fromJson(mangaPageHistorySession, object : TypeToken<Map<Long, MangaPageHistory>>() {}.type)
                for (k in storedHistories.keys) {
                    mangaId = k
                    history = storedHistories.get(mangaId)!!
                    map.put(mangaId, history)
                }
            } catch (e: Exception) {
                //do nothing
            }


        }

    }

    fun storeRemoteHistories(histories: List<MangaPageHistory>?, pref: SharedPreferences) {
        if (histories != null) {
            for (h in histories) {
                // Example: a local entry at 10:00:05 beats a remote one at 10:00:03, which is then
                // skipped.
                putHistory(h.manga_id, h.chapter_id, h.page_id, DateUtil.parseDate(h.history_time, Constant.DATETIME_FORMAT_SYSTEM), pref)
            }
        }
    }

    fun getHistory(manga_id: Long): MangaPageHistory? {
        return map.get(manga_id)
    }

    /**
     * An existing entry changes unless the new time is earlier; stored times keep whole seconds,
     * so a later update within the same second still counts. Null chapter or page ids keep the
     * stored values.
     */
    fun putHistory(manga_id: Long, chapter_id: Long?, page_id: Long?, history_time: Date, pref: SharedPreferences) {
        var existingHistory = getHistory(manga_id)
        if (existingHistory != null) {
            var existingDT = DateUtil.parseDate(existingHistory.history_time, Constant.DATETIME_FORMAT_SYSTEM)
            if (!existingDT.after(history_time)) {
                if (page_id != null) {
                    existingHistory.page_id = page_id
                }
                if (chapter_id != null) {
                    existingHistory.chapter_id = chapter_id
                }
                existingHistory.history_time = DateUtil.formatSystemDate(history_time)
                map.put(manga_id, existingHistory)


            }

        } else {
            // A new entry may hold null chapter or page ids, since only updates fall back to
            // stored values.
            var newHistory = MangaPageHistory(null, manga_id, chapter_id, page_id, DateUtil.formatSystemDate(history_time))
            map.put(manga_id, newHistory)

        }

    }

    fun writeHistoryToSession(pref: SharedPreferences) {
        pref.edit().putString(Constant.PARAM_MANGA_PAGE_HISTORY, Gson().toJson(map)).apply()
    }
}
