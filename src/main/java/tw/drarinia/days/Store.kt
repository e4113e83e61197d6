package tw.drarinia.days

import android.content.Context
import android.content.SharedPreferences

/** Local store for the web app's data (written via the native bridge). */
object Store {

    fun prefs(ctx: Context): SharedPreferences =
        ctx.getSharedPreferences("days", Context.MODE_PRIVATE)

    fun save(ctx: Context, json: String) {
        // apply writes to disk later, but later reads in this process see the new value at once.
        prefs(ctx).edit().putString("data", json).apply()
    }

    fun load(ctx: Context): String = prefs(ctx).getString("data", "") ?: ""
}
