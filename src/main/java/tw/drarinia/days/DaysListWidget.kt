/*
 * Fills the list widget from the synced countdowns: each redraw reloads the data, keeps those
 * dated today or later in date order, and writes at most five into fixed rows. The four id arrays
 * line up by index, so row k's chip, name and day text sit at position k of each, and every row
 * gets a visibility on each pass.
 */
package tw.drarinia.days

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews

/** The list widget: up to five countdowns from today on, nearest first, one a row. */
class DaysListWidget : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { update(ctx, mgr, it) }
    }

    companion object {
        /**
         * All four arrays must keep the same length and order; ROWS.size also caps how many
         * countdowns are taken.
         */
        private val ROWS = intArrayOf(R.id.r0, R.id.r1, R.id.r2, R.id.r3, R.id.r4)
        private val CHIPS = intArrayOf(R.id.rc0, R.id.rc1, R.id.rc2, R.id.rc3, R.id.rc4)
        private val NAMES = intArrayOf(R.id.rn0, R.id.rn1, R.id.rn2, R.id.rn3, R.id.rn4)
        private val DAYS = intArrayOf(R.id.rt0, R.id.rt1, R.id.rt2, R.id.rt3, R.id.rt4)

        fun update(ctx: Context, mgr: AppWidgetManager, wid: Int) {
            val v = RemoteViews(ctx.packageName, R.layout.widget_days_list)
            val up = DW.upcoming(DW.items(DW.data(ctx))).take(ROWS.size)
            // The empty text shows only when nothing is dated today or later, since past
            // countdowns never reach this list.
            v.setViewVisibility(R.id.wl_empty, if (up.isEmpty()) View.VISIBLE else View.GONE)
            for (k in ROWS.indices) {
                val r = up.getOrNull(k)
                v.setViewVisibility(ROWS[k], if (r == null) View.GONE else View.VISIBLE)
                if (r == null) continue
                v.setInt(CHIPS[k], "setColorFilter", r.color)
                v.setTextViewText(NAMES[k], DW.title(r))
                // Days are never negative here because upcoming dropped past dates, so the unit is
                // always "days left" and a countdown dated today reads "0 days left".
                v.setTextViewText(DAYS[k], "${DW.days(r)} ${DW.unit(r)}")
            }
            mgr.updateAppWidget(wid, v)
        }
    }
}
