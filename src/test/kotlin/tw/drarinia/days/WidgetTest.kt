/*
 * Robolectric tests of the four widget kinds, their configure screen and the daily refresh. Each
 * test writes countdowns into Store with sync, places a widget so its provider draws it, then
 * reads the drawn views back through the shadow AppWidgetManager; redraw goes through updateAll as
 * a refresh would. Countdowns are named T plus their offset in days from today, so a title also
 * gives the expected number.
 */
package tw.drarinia.days

import android.app.Activity.*
import android.appwidget.*
import android.appwidget.AppWidgetManager.*
import android.content.*
import android.graphics.*
import android.view.*
import android.widget.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate

/** The widgets, their configure screen, the daily refresh. */
@RunWith(RobolectricTestRunner::class)
class WidgetTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val today = LocalDate.now()
    /**
     * ImageView.setColorFilter with a colour sets this kind of filter; only the countdown at +2 is
     * red, so a red tint means T2 was drawn there.
     */
    private val red = PorterDuffColorFilter(0xFFFF0000.toInt(), PorterDuff.Mode.SRC_ATOP)

    /** A countdown per number of days from today, named by it; 2 is red. */
    private fun sync(vararg days: Long) = Store.save(ctx, """{"ev":[${days.joinToString(",") {
        """{"id":"$it","ti":"T$it","d":"${today.plusDays(it)}","c":"${if (it == 2L) "#FF0000" else "#4C6EF5"}"}"""
    }}]}""")
    private fun text(wid: Int, vararg ids: Int) = ids.map { view<TextView>(wid, it).text.toString() }
    private fun shown(wid: Int, vararg ids: Int) = ids.map { view<View>(wid, it).visibility == View.VISIBLE }
    private fun tint(wid: Int, id: Int) = view<ImageView>(wid, id).colorFilter
    private fun redraw() = DaysWidget.updateAll(ctx)
    private fun config(i: Intent) = Robolectric.buildActivity(DaysWidgetConfig::class.java, i).setup().get()
    /**
     * Row 0 is never checked; with countdowns, row 1 is the automatic choice and each later row
     * one countdown in data order.
     */
    private fun rows(a: DaysWidgetConfig) = ((a.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0)
        as ViewGroup).getChildAt(0) as ViewGroup).let { g -> (0 until g.childCount).map { g.getChildAt(it) as TextView } }

    companion object {
        /**
         * Shared by every place call, including those from AppTest and Start, so each placed
         * widget gets a new id.
         */
        private var lastId = 0

        /** Places a widget as the host does and has its provider draw it. */
        fun place(c: Class<out AppWidgetProvider>): Int {
            val ctx = RuntimeEnvironment.getApplication()
            val info = AppWidgetProviderInfo().apply { provider = ComponentName(ctx, c) }
            // Registering the provider and binding the id lets updateAll's getAppWidgetIds lookup
            // and getViewFor find this widget.
            shadowOf(getInstance(ctx)).addInstalledProvider(info)
            shadowOf(getInstance(ctx)).bindAppWidgetId(++lastId, info.provider)
            // Going through onReceive with ACTION_APPWIDGET_UPDATE, not onUpdate, also covers
            // DaysWidget's override passing other actions to the base class.
            c.getDeclaredConstructor().newInstance().onReceive(ctx,
                Intent(ACTION_APPWIDGET_UPDATE).putExtra(EXTRA_APPWIDGET_IDS, intArrayOf(lastId)))
            return lastId
        }
        fun <T : View> view(wid: Int, id: Int): T =
            shadowOf(getInstance(RuntimeEnvironment.getApplication())).getViewFor(wid).findViewById<T>(id)!!
    }

    @Test fun cardShowsTheAutomaticCountdownAndATapConfiguresIt() {
        // With no pick the nearest upcoming, T2, is shown; the past -3 and the later 9 are passed
        // over.
        sync(9, 2, -3)
        val wid = place(DaysWidget::class.java)
        assertEquals(listOf("T2", "2", "days left"), text(wid, R.id.wd_name, R.id.wd_num, R.id.wd_unit))
        assertTrue(text(wid, R.id.wd_date)[0].startsWith("${today.plusDays(2)} "))
        assertEquals(red, tint(wid, R.id.wd_head))
        // performClick fires the root's pending intent, which starts the configure screen with
        // this widget's id.
        view<View>(wid, R.id.wd_root).performClick()
        val open = shadowOf(ctx).nextStartedActivity
        assertEquals(DaysWidgetConfig::class.java.name, open.component!!.className)
        assertEquals(wid, open.getIntExtra(EXTRA_APPWIDGET_ID, 0))
    }

    @Test fun theCountdownShownFollowsThePickThenTheDates() {
        sync(9, 2, -3)
        val wid = place(DaysWidget::class.java)
        // shows redraws every widget and then compares name, number and unit.
        fun shows(vararg t: String) = assertEquals(t.toList(), redraw().let { text(wid, R.id.wd_name, R.id.wd_num, R.id.wd_unit) })
        DW.setChoice(ctx, wid, "9")
        shows("T9", "9", "days left")
        // A pick whose id is not in the data falls back to the nearest upcoming.
        DW.setChoice(ctx, wid, "gone")
        shows("T2", "2", "days left")
        // With only -10 and -3, all past, the latest date wins: T-3 as 3 days since.
        sync(-10, -3)
        shows("T-3", "3", "days since")
        // A countdown dated today counts as upcoming, with 0 days left.
        sync(0)
        shows("T0", "0", "days left")
        sync()
        shows(ctx.getString(R.string.w_none), "", "")
    }

    @Test fun gradientShowsTheCountdownOnItsColour() {
        sync(9, 2)
        val wid = place(DaysGradWidget::class.java)
        assertEquals(listOf("T2", "2", "days left"), text(wid, R.id.wg_name, R.id.wg_num, R.id.wg_unit))
        assertEquals(red, tint(wid, R.id.wg_base))
    }

    @Test fun listShowsUpcomingNearestFirstOrTheEmptyText() {
        sync(9, -3, 2)
        val wid = place(DaysListWidget::class.java)
        // -3 is skipped and the rest sorted by date, whatever their order in the data.
        assertEquals(listOf("T2", "2 days left", "T9", "9 days left"), text(wid, R.id.rn0, R.id.rt0, R.id.rn1, R.id.rt1))
        assertEquals(red, tint(wid, R.id.rc0))
        // Two upcoming fill rows 0 and 1, so row 2 and the empty text are hidden.
        assertEquals(listOf(true, false, false), shown(wid, R.id.r1, R.id.r2, R.id.wl_empty))
        sync()
        redraw()
        assertEquals(listOf(true, false), shown(wid, R.id.wl_empty, R.id.r0))
    }

    @Test fun pairShowsTheTwoNearestSideBySide() {
        // -1 is past and 30 comes third, so the halves get T2 and T9.
        sync(-1, 9, 2, 30)
        val wid = place(DaysPairWidget::class.java)
        assertEquals(listOf("T2", "2", "T9", "9"), text(wid, R.id.p1_name, R.id.p1_num, R.id.p2_name, R.id.p2_num))
        assertEquals(red, tint(wid, R.id.p1_head))
    }

    @Test fun configSavesThePickAndRedrawsWithTheWidgetsOwnProvider() {
        sync(2, 9)
        val wid = place(DaysGradWidget::class.java)
        val act = config(Intent().putExtra(EXTRA_APPWIDGET_ID, wid))
        // Each countdown row joins title and date with a full-width space.
        assertEquals(listOf(ctx.getString(R.string.w_auto), "T2　${today.plusDays(2)}", "T9　${today.plusDays(9)}"),
            rows(act).drop(1).map { it.text })
        // Row 3 is T9; the click saves its id as the pick and redraws the gradient widget through
        // its own provider, as its wg_name shows.
        rows(act)[3].performClick()
        assertEquals(listOf("9", "T9"), listOf(DW.choice(ctx, wid), text(wid, R.id.wg_name)[0]))
        assertEquals(listOf(RESULT_OK, wid), shadowOf(act).run { listOf(resultCode, resultIntent.getIntExtra(EXTRA_APPWIDGET_ID, 0)) })
        assertTrue(act.isFinishing)
    }

    @Test fun configWithNoIdFinishesAndWithNoCountdownsOffersOk() {
        // Without an app widget id the screen finishes at once with RESULT_CANCELED.
        val none = config(Intent())
        assertTrue(none.isFinishing)
        assertEquals(RESULT_CANCELED, shadowOf(none).resultCode)
        val act = config(Intent().putExtra(EXTRA_APPWIDGET_ID, place(DaysWidget::class.java)))
        assertEquals(ctx.getString(R.string.w_none), rows(act)[1].text)
        // With no countdowns, the row after the w_none text confirms with RESULT_OK.
        rows(act)[2].performClick()
        assertEquals(RESULT_OK, shadowOf(act).resultCode)
    }

    @Test fun dailyRefreshRedrawsEveryKind() {
        // One widget of each kind is placed before any data is synced.
        val names = listOf(DaysWidget::class.java to R.id.wd_name, DaysGradWidget::class.java to R.id.wg_name,
            DaysListWidget::class.java to R.id.rn0, DaysPairWidget::class.java to R.id.p1_name).map { (c, id) -> place(c) to id }
        sync(2)
        // The refresh goes to DaysWidget alone, yet every kind's first title becomes T2.
        DaysWidget().onReceive(ctx, Intent(Sched.ACTION_REFRESH))
        names.forEach { (wid, id) -> assertEquals(listOf("T2"), text(wid, id)) }
    }
}
