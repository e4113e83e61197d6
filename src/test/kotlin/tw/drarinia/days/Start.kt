/*
 * Prints a run of the app to standard output rather than asserting anything. It starts the
 * activity, syncs the JSON file named by the days.json system property through the bridge when
 * that property is set, then prints the loaded page, each scheduled alarm with its action and
 * title, and the visible text of one newly placed widget of each kind.
 */
package tw.drarinia.days

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.view.*
import android.webkit.WebView
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.Date

/** The start: see the README. */
@RunWith(RobolectricTestRunner::class)
class Start {
    /**
     * Collects text depth first, dropping empty TextViews and any view that is not visible
     * together with all its children.
     */
    private fun texts(v: View): List<String> = when {
        v.visibility != View.VISIBLE -> emptyList()
        v is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        v is TextView && v.text.isNotEmpty() -> listOf(v.text.toString())
        else -> emptyList()
    }

    @Test fun run() {
        val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val web = act.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
        System.getProperty("days.json")?.let {
            (shadowOf(web).getJavascriptInterface("MajiApp") as MainActivity.Bridge).daysSync(File(it).readText())
        }
        println("WebView loaded: ${shadowOf(web).lastLoadedUrl}")
        for (a in shadowOf(act.getSystemService(AlarmManager::class.java)).scheduledAlarms)
            println("alarm ${Date(a.triggerAtTime)}: ${shadowOf(a.operation).savedIntent.run { "$action ${getStringExtra("ti")}" }}")
        for (c in listOf(DaysWidget::class.java, DaysGradWidget::class.java, DaysListWidget::class.java, DaysPairWidget::class.java))
            println("${c.simpleName}: ${texts(shadowOf(AppWidgetManager.getInstance(act))
                .getViewFor(WidgetTest.place(c)))}")
    }
}
