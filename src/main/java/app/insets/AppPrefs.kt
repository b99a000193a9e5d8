package app.insets

import android.content.Context
import android.content.SharedPreferences
import holder.AppContextHolder

/** The app's one preferences file, under every call form its callers use. */
object AppPrefs {
    private const val NAME = "app_prefs"

    @JvmStatic
    val prefs: SharedPreferences
        get() = AppContextHolder.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE)

    @JvmStatic
    fun get(): SharedPreferences = prefs

    @JvmStatic
    fun prefs(): SharedPreferences = prefs

    @JvmStatic
    fun putString(key: String, value: String?) = prefs.edit().putString(key, value).apply()

    @JvmStatic
    fun put(key: String, value: String?) = putString(key, value)

    @JvmStatic
    fun putInt(key: String, value: Int) = prefs.edit().putInt(key, value).apply()

    @JvmStatic
    fun remove(key: String) = prefs.edit().remove(key).apply()
}
