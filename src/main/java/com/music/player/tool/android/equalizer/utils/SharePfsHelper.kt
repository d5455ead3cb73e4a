/*
 * Keeps the equalizer app's settings in one private SharedPreferences file, with typed get/put
 * helpers plus app-specific values: a vibration flag, a coin balance, an ads-removed flag and a
 * daily counter of drawer-close ad requests. Every write goes through apply(), so the new value is
 * readable at once while the disk write finishes in the background. One shared instance is built
 * lazily by getInstance. The daily counter depends on the stored request timestamp: reading the
 * count after that timestamp's day has passed zeroes it first.
 */
package com.music.player.tool.android.equalizer.utils

import android.content.Context
import android.content.SharedPreferences
import android.text.format.DateUtils

class SharePfsHelper private constructor(context: Context) {

    private val sharedPreferences: SharedPreferences =
        context.applicationContext.getSharedPreferences(PREFERENCE_FILE_NAME,
                Context.MODE_PRIVATE)

    fun putBoolean(key: String, value: Boolean) {
        val editor = sharedPreferences.edit()
        editor.putBoolean(key, value)
        editor.apply()
    }

    fun getBoolean(key: String, def: Boolean): Boolean {
        return sharedPreferences.getBoolean(key, def)
    }

    fun putInt(key: String, value: Int) {
        val editor = sharedPreferences.edit()
        editor.putInt(key, value)
        editor.apply()
    }

    fun getInt(key: String, defValue: Int): Int {
        return sharedPreferences.getInt(key, defValue)
    }

    fun putLong(key: String, value: Long) {
        val editor = sharedPreferences.edit()
        editor.putLong(key, value)
        editor.apply()
    }

    fun getLong(key: String, defvalue: Long): Long {
        return sharedPreferences.getLong(key, defvalue)
    }


    fun putString(key: String, value: String) {
        val editor = sharedPreferences.edit()
        editor.putString(key, value)
        editor.apply()
    }

    /**
     * The result is nullable because the platform getter is declared that way, even though a
     * non-null default is passed.
     */
    fun getString(key: String, defValue: String): String? {
        return sharedPreferences.getString(key, defValue)
    }

    fun setEnableVibrate(enable: Boolean) {
        putBoolean("ENABLE_VIBRATE", enable)
    }

    fun isEnableVibrate(): Boolean {
        // Vibration counts as enabled until something stores false.
        return getBoolean("ENABLE_VIBRATE", true)
    }

    /**
     * Each call adds 10 to the balance, so from the default of 5 the first call stores 15.
     */
    fun earnCoinsByWatchOneShotVideoAds() {
        putInt("ACCOUNT_COINS", getAccountCoins() + 10)
    }

    /**
     * The result can go below zero: a balance of 15 becomes -35.
     */
    fun spentCoinsToRemoveAds() {
        putInt("ACCOUNT_COINS", getAccountCoins() - 50)
    }

    fun getAccountCoins(): Int {
        // An account with nothing stored starts with 5 coins.
        return getInt("ACCOUNT_COINS", 5)
    }

    fun setSomeAdsRemoved(removed: Boolean) {
        putBoolean("SOME_ADS_REMOVED", removed)
    }

    fun isSomeAdsRemoved(): Boolean {
        return getBoolean("SOME_ADS_REMOVED", false)
    }

    fun updateCloseDrawerAdsRequestTimestamp() {
        putLong("CLOSE_DRAWER_ADS_REQUEST_TIMESTAMP", System.currentTimeMillis())
    }

    fun getCloseDrawerAdsRequestTimestamp(): Long {
        // -1 means no request has been recorded, and the count reader treats that as nothing to
        // reset.
        return getLong("CLOSE_DRAWER_ADS_REQUEST_TIMESTAMP", -1L)
    }

    /**
     * The current value is read through the day check, so the first increment on a new day stores
     * 1.
     */
    fun toggleTodayCloseDrawerAdsRequestCount() {
        putInt("CLOSE_DRAWER_ADS_REQUEST_COUNT", getTodayCloseDrawerAdsRequestCount() + 1)
    }

    /**
     * Reading can write: if the timestamp is not refreshed when requests are counted, a count from
     * an earlier day is zeroed on every read.
     */
    fun getTodayCloseDrawerAdsRequestCount(): Int {
        val timestamp = getCloseDrawerAdsRequestTimestamp()
        // The count only covers today, so reset it when the last request was on another day
        if (timestamp != -1L && !DateUtils.isToday(timestamp)) {
            putInt("CLOSE_DRAWER_ADS_REQUEST_COUNT", 0)
        }
        return getInt("CLOSE_DRAWER_ADS_REQUEST_COUNT", 0)
    }

    companion object {
        private const val PREFERENCE_FILE_NAME = "equalizer"

        @Volatile
        private var INSTANCE: SharePfsHelper? = null


        /**
         * The volatile field is checked once without the lock and again inside it, so concurrent
         * first calls create only one instance and later calls skip the lock. Only the context
         * from the first call is used.
         */
        fun getInstance(context: Context): SharePfsHelper {
            var i = INSTANCE
            if (i == null) {
                synchronized(this) {
                    i = INSTANCE
                    if (i == null) {
                        INSTANCE = SharePfsHelper(context)
                        i = INSTANCE
                    }
                }
            }
            return i!!
        }
    }
}
