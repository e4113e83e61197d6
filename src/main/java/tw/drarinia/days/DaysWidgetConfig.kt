/*
 * Lets the user choose which countdown an app widget shows, then stores that choice for the widget
 * id and redraws the widget. onCreate reads the widget id from the launching intent and builds a
 * scrollable list of rows in code: an automatic entry, then one row for each item from DW.items.
 * Each row's click calls pick with that row's value. pick saves the value with DW.setChoice,
 * refreshes the widget through the provider class that hosts it, and returns RESULT_OK with the
 * id.
 */
package tw.drarinia.days

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView

/** Tap-to-configure: pick which countdown a widget shows. */
class DaysWidgetConfig : Activity() {

    /**
     * Widget id from the launching intent; it is set in onCreate before any row exists, so pick
     * always sees it.
     */
    private var wid = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Set first so that leaving by Back, or the early finish below, reports the configuration
        // as cancelled.
        setResult(RESULT_CANCELED)
        wid = intent?.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
            AppWidgetManager.INVALID_APPWIDGET_ID) ?: AppWidgetManager.INVALID_APPWIDGET_ID
        // A missing extra or a missing intent both end here.
        if (wid == AppWidgetManager.INVALID_APPWIDGET_ID) { finish(); return }

        val d = resources.displayMetrics.density
        // Converts density-independent units to pixels; at density 2.0, dp(18) gives 36.
        fun dp(v: Int) = (v * d).toInt()
        val j = DW.data(this)
        val all = DW.items(j)
        val cur = DW.choice(this, wid)

        val root = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(dp(18), dp(16), dp(18), dp(12))
        }
        root.addView(TextView(this).apply {
            text = getString(R.string.w_pick)
            textSize = 18f
            setTypeface(null, Typeface.BOLD)
            setPadding(0, 0, 0, dp(8))
        })

        if (all.isEmpty()) {
            root.addView(TextView(this).apply {
                text = getString(R.string.w_none)
                textSize = 15f
                setPadding(0, dp(8), 0, dp(8))
            })
            root.addView(TextView(this).apply {
                text = "OK"
                setPadding(0, dp(10), 0, dp(10))
                // With nothing to choose, OK still stores an empty choice, the same value the
                // automatic row stores.
                setOnClickListener { pick("") }
            })
        } else {
            fun row(label: String, color: Int, selected: Boolean, value: String) {
                val tv = TextView(this).apply {
                    text = label
                    textSize = 15f
                    gravity = Gravity.CENTER_VERTICAL
                    setPadding(dp(12), dp(12), dp(12), dp(12))
                    background = GradientDrawable().apply {
                        cornerRadius = dp(12).toFloat()
                        setColor(if (selected) 0xFFF1EEFF.toInt() else 0xFFF6F6F8.toInt())
                        setStroke(dp(if (selected) 2 else 1), color)
                    }
                    if (selected) setTypeface(null, Typeface.BOLD)
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply { topMargin = dp(6) }
                    setOnClickListener { pick(value) }
                }
                root.addView(tv)
            }

            // The automatic row carries the empty string and is highlighted when no choice is
            // stored.
            row(getString(R.string.w_auto), 0xFF845EF7.toInt(), cur.isEmpty(), "")
            // Each label is the title, a full-width space, and the date text cut at its first
            // space: "A B" gives "A", and text with no space stays whole. The row is highlighted
            // when its id equals the stored choice.
            all.forEach { r ->
                row("${DW.title(r)}　${DW.dateText(r, j).substringBefore(' ')}",
                    r.color, r.id == cur, r.id)
            }
        }

        setContentView(ScrollView(this).apply { addView(root) })
    }

    private fun pick(v: String) {
        DW.setChoice(this, wid, v)
        val mgr = AppWidgetManager.getInstance(this)
        val info = mgr.getAppWidgetInfo(wid)
        // Only the gradient provider gets its own update; any other provider, or a null info for
        // an unknown id, falls back to DaysWidget.
        if (info?.provider?.className == DaysGradWidget::class.java.name)
            DaysGradWidget.update(this, mgr, wid)
        else DaysWidget.update(this, mgr, wid)
        setResult(RESULT_OK, Intent().putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, wid))
        finish()
    }
}
