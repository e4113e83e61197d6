package tw.drarinia.days

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context

/** The gradient widget: the card's countdown on its colour under an overlay. */
class DaysGradWidget : AppWidgetProvider() {

    override fun onUpdate(ctx: Context, mgr: AppWidgetManager, ids: IntArray) {
        ids.forEach { update(ctx, mgr, it) }
    }

    companion object {
        fun update(ctx: Context, mgr: AppWidgetManager, wid: Int) = DaysWidget.draw(ctx, mgr, wid,
            R.layout.widget_days_g, R.id.wg_root, R.id.wg_base, R.id.wg_name, R.id.wg_num, R.id.wg_unit, R.id.wg_date)
    }
}
