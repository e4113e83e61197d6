/*
 * Turns the stored JSON's tr array into one alarm per future reminder and keeps a daily widget
 * refresh alarm set. reschedule first cancels the alarms it set last time, using the count saved
 * under key n. It then schedules new alarms with request codes 0 to n-1 and saves the new count,
 * so each run undoes exactly the previous one. Both paths end in scheduleDaily.
 */
package tw.drarinia.days

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import org.json.JSONArray
import org.json.JSONObject
import java.util.Calendar

/** Inexact alarms (no exact-alarm permission needed). Schedules one PendingIntent per
 *  upcoming 提醒我 reminder, plus an automatic ~12:05am daily widget refresh. */
object Sched {

    const val ACTION_REMIND = "tw.drarinia.days.REMIND"
    const val ACTION_REFRESH = "tw.drarinia.days.REFRESH"

    /**
     * The request code i identifies the alarm. Extras are not part of PendingIntent matching, so
     * an intent built with null ti still matches the scheduled one when cancelling.
     */
    private fun remindIntent(ctx: Context, i: Int, ti: String?, b: String?): PendingIntent {
        val intent = Intent(ctx, NotifReceiver::class.java).setAction(ACTION_REMIND)
        if (ti != null) { intent.putExtra("ti", ti); intent.putExtra("b", b ?: "") }
        return PendingIntent.getBroadcast(
            ctx, i, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
    }

    fun reschedule(ctx: Context) {
        val am = ctx.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val p = Store.prefs(ctx)

        // Cancel previously-scheduled reminder alarms.
        val prev = p.getInt("n", 0)
        for (i in 0 until prev) am.cancel(remindIntent(ctx, i, null, null))

        // Nothing saved yet gives an empty string, which fails to parse; the reminder count then
        // resets to zero, but the daily refresh is still set.
        val j: JSONObject? = try { JSONObject(Store.load(ctx)) } catch (e: Exception) { null }
        if (j == null) {
            p.edit().putInt("n", 0).apply()
            scheduleDaily(ctx, am)
            return
        }

        val tr = j.optJSONArray("tr") ?: JSONArray()
        val now = System.currentTimeMillis()
        var n = 0
        for (k in 0 until tr.length()) {
            val o = tr.optJSONObject(k) ?: continue
            // A missing t reads as 0 and is skipped like any past time, so n counts only alarms
            // actually set and the request codes stay contiguous.
            val t = o.optLong("t")
            if (t > now) {
                // Inexact alarm (no exact-alarm permission).
                am.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP, t,
                    remindIntent(ctx, n, o.optString("ti"), o.optString("b"))
                )
                n++
            }
        }
        p.edit().putInt("n", n).apply()
        scheduleDaily(ctx, am)
    }

    private fun scheduleDaily(ctx: Context, am: AlarmManager) {
        val cal = Calendar.getInstance()
        // Tomorrow at 00:05:00, with seconds cleared but not milliseconds. At 15:30 today the
        // first refresh is due at 00:05 tomorrow, then about every 24 hours.
        cal.add(Calendar.DAY_OF_YEAR, 1)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 5)
        cal.set(Calendar.SECOND, 0)
        val intent = Intent(ctx, DaysWidget::class.java).setAction(ACTION_REFRESH)
        // Request code 100000 keeps this alarm apart from the reminder codes; setting it again
        // with an equal PendingIntent replaces the earlier daily alarm instead of adding one.
        val pi = PendingIntent.getBroadcast(
            ctx, 100000, intent, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )
        am.setInexactRepeating(AlarmManager.RTC, cal.timeInMillis, AlarmManager.INTERVAL_DAY, pi)
    }
}
