/*
 * Draws the pair widget from the two nearest countdowns dated today or later, handing each to
 * DaysWidget.show with its own half's view ids. With none at all, show writes the w_none text into
 * the first half, and the second half stays hidden unless at least two upcoming countdowns exist.
 */
package tw.drarinia.days

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.view.View
import android.widget.RemoteViews

/** The pair widget: the two nearest countdowns from today on, each as on the card. */
class DaysPairWidget : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { update(ctx, mgr, it) }
    }

    companion object {
        fun update(ctx: Context, mgr: AppWidgetManager, wid: Int) {
            val v = RemoteViews(ctx.packageName, R.layout.widget_days_pair)
            val j = DW.data(ctx)
            val up = DW.upcoming(DW.items(j))
            DaysWidget.show(ctx, v, j, up.getOrNull(0),
                R.id.p1_head, R.id.p1_name, R.id.p1_num, R.id.p1_unit, R.id.p1_date)
            DaysWidget.show(ctx, v, j, up.getOrNull(1),
                R.id.p2_head, R.id.p2_name, R.id.p2_num, R.id.p2_unit, R.id.p2_date)
            v.setViewVisibility(R.id.p2_root, if (up.size > 1) View.VISIBLE else View.GONE)
            mgr.updateAppWidget(wid, v)
        }
    }
}
