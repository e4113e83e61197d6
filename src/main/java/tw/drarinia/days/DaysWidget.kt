/*
 * Draws the single-countdown card and holds the drawing code that the widget kinds share: draw
 * picks a widget's countdown through DW.shown, show writes one countdown into a given set of view
 * ids, and updateAll redraws every placed widget of each kind through that kind's own update. The
 * refresh broadcast reaches onReceive and goes to updateAll; any other intent goes to the base
 * provider, which calls onUpdate.
 */
package tw.drarinia.days

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import org.json.JSONObject
import kotlin.math.abs

/** The card widget: one countdown. It also takes Sched's daily refresh. */
class DaysWidget : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { update(ctx, mgr, it) }
    }

    override fun onReceive(ctx: Context, intent: Intent) {
        // The refresh intent names no widget ids, so everything is redrawn; since days are counted
        // from LocalDate.now(), a redraw is what moves the numbers on.
        if (intent.action == Sched.ACTION_REFRESH) updateAll(ctx) else super.onReceive(ctx, intent)
    }

    companion object {
        fun update(ctx: Context, mgr: AppWidgetManager, wid: Int) = draw(ctx, mgr, wid, R.layout.widget_days,
            R.id.wd_root, R.id.wd_head, R.id.wd_name, R.id.wd_num, R.id.wd_unit, R.id.wd_date)

        /** Draws a widget's countdown; a tap on root opens DaysWidgetConfig for it. */
        fun draw(ctx: Context, mgr: AppWidgetManager, wid: Int, layout: Int,
                 root: Int, color: Int, name: Int, num: Int, unit: Int, date: Int) {
            val v = RemoteViews(ctx.packageName, layout)
            val j = DW.data(ctx)
            // The data is parsed once and the same JSONObject serves both the item list and the
            // date text.
            show(ctx, v, j, DW.shown(ctx, wid, DW.items(j)), color, name, num, unit, date)
            // The id as request code: one PendingIntent per widget.
            val open = Intent(ctx, DaysWidgetConfig::class.java).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid)
            v.setOnClickPendingIntent(root, PendingIntent.getActivity(
                ctx, wid, open, PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT))
            mgr.updateAppWidget(wid, v)
        }

        /** Redraws every placed widget of every kind. */
        fun updateAll(ctx: Context) {
            val mgr = AppWidgetManager.getInstance(ctx)
            fun each(c: Class<*>, up: (Context, AppWidgetManager, Int) -> Unit) =
                mgr.getAppWidgetIds(ComponentName(ctx, c)).forEach { up(ctx, mgr, it) }
            each(DaysWidget::class.java, ::update)
            each(DaysGradWidget::class.java, DaysGradWidget::update)
            each(DaysListWidget::class.java, DaysListWidget::update)
            each(DaysPairWidget::class.java, DaysPairWidget::update)
        }

        /** One countdown: colour, title, days, unit and date; with none, w_none. */
        fun show(ctx: Context, v: RemoteViews, j: JSONObject, r: DW.Item?,
                 color: Int, name: Int, num: Int, unit: Int, date: Int) {
            // With no countdown no tint is set, so the layout's own colour stays.
            if (r != null) v.setInt(color, "setColorFilter", r.color)
            v.setTextViewText(name, if (r == null) ctx.getString(R.string.w_none) else DW.title(r))
            // The number is the absolute count and unit carries the direction: a date three days
            // past shows 3 with "days since".
            v.setTextViewText(num, if (r == null) "" else abs(DW.days(r)).toString())
            v.setTextViewText(unit, if (r == null) "" else DW.unit(r))
            v.setTextViewText(date, if (r == null) "" else DW.dateText(r, j))
        }
    }
}
