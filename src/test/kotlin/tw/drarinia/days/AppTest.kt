/*
 * Robolectric tests of the app's shell activity: the page it loads and its WebView settings, link
 * handling, back navigation, file picking, and the bridge the page calls to sync data, ask about
 * notifications and save files. Sync goes through Store and Sched, so the alarm helpers read the
 * shadow AlarmManager and pair each alarm's saved intent with its trigger time, and reminders
 * narrows that to title and time of ACTION_REMIND alarms. JUnit builds a new instance per test, so
 * each test gets a fresh activity, and now is read once so expected trigger times match exactly.
 */
package tw.drarinia.days

import android.app.*
import android.app.Activity.*
import android.app.Notification.*
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore.MediaColumns.*
import android.view.ViewGroup
import android.webkit.*
import android.widget.TextView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.ByteArrayOutputStream
import java.lang.reflect.Proxy
import java.time.*

/** The shell, the bridge the page calls, reminders and their notification. */
@RunWith(RobolectricTestRunner::class)
class AppTest {
    // setup runs create, start and resume, so the WebView exists and has loaded before any test
    // reads it.
    private val act = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // This cast holds only while the WebView is the first child of the activity's content view.
    private val web = act.findViewById<ViewGroup>(android.R.id.content)!!.getChildAt(0) as WebView
    // The bridge is looked up by the name it is registered under on the WebView, so renaming that
    // interface breaks every bridge test.
    private val bridge = shadowOf(web).getJavascriptInterface("MajiApp") as MainActivity.Bridge
    private val now = System.currentTimeMillis()

    // Writes data and reschedules directly without the bridge, as the alarm tests need only Store
    // and Sched.
    private fun sync(json: String) { Store.save(act, json); Sched.reschedule(act) }
    private fun alarms() = shadowOf(act.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .map { shadowOf(it.operation).savedIntent to it }
    private fun reminders() = alarms().filter { it.first.action == Sched.ACTION_REMIND }
        .map { (i, a) -> i.getStringExtra("ti") to a.triggerAtTime }

    @Test fun opensTheWebTool() {
        assertEquals("https://countdown.example/tools/days?app=1", shadowOf(web).lastLoadedUrl)
        assertTrue(web.settings.javaScriptEnabled && web.settings.domStorageEnabled)
        assertTrue(web.settings.userAgentString.endsWith(" MajiDaysApp/1.0"))
        assertTrue(CookieManager.getInstance().acceptCookie())
    }

    @Test fun sameHostStaysOthersGoToTheSystem() {
        // The client reads only getUrl.
        fun opens(u: String) = shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, Proxy.newProxyInstance(
            javaClass.classLoader, arrayOf(WebResourceRequest::class.java)) { _, _, _ -> Uri.parse(u) } as WebResourceRequest)
        // A path on the loaded host stays in the WebView (false); a different host name, even one
        // only adding a prefix, returns true and is sent to an ACTION_VIEW activity.
        assertFalse(opens("https://countdown.example/x"))
        assertTrue(opens("https://www.countdown.example/"))
        val i = shadowOf(act).nextStartedActivity
        assertEquals(listOf(Intent.ACTION_VIEW, "https://www.countdown.example/"), listOf(i.action, i.dataString))
    }

    @Test fun backWalksHistoryThenLeaves() {
        shadowOf(web).setCanGoBack(true)
        act.onBackPressed()
        // With history, back calls goBack once and leaves the activity running; without it, back
        // finishes the activity.
        assertEquals(listOf(1, false), listOf(shadowOf(web).goBackInvocations, act.isFinishing))
        shadowOf(web).setCanGoBack(false)
        act.onBackPressed()
        assertTrue(act.isFinishing)
    }

    @Test fun fileInputGetsThePickOrNullOnCancel() {
        // install must run before a result arrives, because parseResult asks WebViewFactory's
        // provider for parseFileChooserResult.
        WebViewEngine.install()
        val params = object : WebChromeClient.FileChooserParams() {
            override fun createIntent() = Intent(Intent.ACTION_GET_CONTENT)
            override fun getMode() = 0
            override fun getAcceptTypes() = null
            override fun isCaptureEnabled() = false
            override fun getTitle() = null
            override fun getFilenameHint() = null
        }
        val got = mutableListOf<List<Uri>?>()
        val file = Uri.parse("content://files/1")
        // Two rounds, an OK result carrying a Uri and then a cancel with no data; each opens the
        // chooser anew and feeds its started intent back as the result.
        for ((result, data) in listOf(RESULT_OK to Intent().setData(file), RESULT_CANCELED to null)) {
            shadowOf(web).webChromeClient.onShowFileChooser(web, { got.add(it?.toList()) }, params)
            shadowOf(act).receiveResult(shadowOf(act).nextStartedActivityForResult.intent, result, data)
        }
        // The callback gets a one-item list for the pick and null, not an empty list, for the
        // cancel.
        assertEquals(listOf(listOf(file), null), got)
    }

    @Test fun syncStoresTheDataSetsRemindersAndRedrawsWidgets() {
        val wid = WidgetTest.place(DaysWidget::class.java)
        // The far-off date keeps the countdown upcoming whenever the test runs, and the reminder
        // six seconds ahead stays in the future for Sched.
        val json = """{"ev":[{"id":"a","ti":"Trip","d":"2999-01-05"}],"tr":[{"t":${now + 6000},"ti":"A"}]}"""
        bridge.daysSync(json)
        assertEquals(json, Store.load(act))
        assertEquals(listOf("A" to now + 6000), reminders())
        // The card was placed before the sync and now shows the new title, so daysSync also
        // redraws widgets.
        assertEquals("Trip", WidgetTest.view<TextView>(wid, R.id.wd_name).text)
    }

    @Test fun permAnswersTheNotificationState() {
        // daysPerm answers "no" or "yes" from whether the notification manager reports
        // notifications enabled.
        assertEquals(listOf("no", "yes"), listOf(false, true).map {
            shadowOf(act.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(it)
            bridge.daysPerm()
        })
    }

    @Test fun askRequestsPostNotifications() {
        bridge.daysAsk()
        assertEquals("android.permission.POST_NOTIFICATIONS", shadowOf(act).lastRequestedPermission.requestedPermissions.single())
    }

    @Test fun saveFileWritesToDownloadsOrSaysItFailed() {
        val out = ByteArrayOutputStream()
        val cr = shadowOf(act.contentResolver)
        cr.registerOutputStream(Uri.parse("content://media/external_primary/downloads/1"), out)
        // The arguments are file name, MIME type, base64 content and the toast text shown on
        // success; the bytes go to the registered downloads Uri.
        bridge.saveFile("days.csv", "text/csv", "YSxi", "Saved")
        val v = cr.insertStatements.single().contentValues
        // The insert's values carry the given name and MIME type and a relative path in the app's
        // folder under Download.
        assertEquals(listOf("a,b", "Saved", "days.csv", "text/csv", "Download/DayCountdown"), listOf(out.toString(),
            ShadowToast.getTextOfLatestToast()) + listOf(DISPLAY_NAME, MIME_TYPE, RELATIVE_PATH).map { v.getAsString(it) })
        // Content that is not base64 makes saveFile toast "Save failed" instead of throwing.
        bridge.saveFile("x", "text/plain", "!!not base64!!", "Saved")
        assertEquals("Save failed", ShadowToast.getTextOfLatestToast())
    }

    @Test fun futureRemindersGetAlarmsAndTheRefreshIsTomorrowAt0005() {
        // Of four entries only A and B get alarms: one is six seconds past and one has no time at
        // all.
        sync("""{"tr":[{"t":${now + 6000},"ti":"A"},{"t":${now - 6000}},{},{"t":${now + 9000},"ti":"B"}]}""")
        assertEquals(listOf("A" to now + 6000, "B" to now + 9000), reminders())
        val (refresh, daily) = alarms().single { it.first.action == Sched.ACTION_REFRESH }
        val at = LocalDateTime.ofInstant(Instant.ofEpochMilli(daily.triggerAtTime), ZoneId.systemDefault()).withNano(0)
        // The refresh first fires at 00:05 tomorrow, local time; sub-second parts are dropped
        // before comparing.
        assertEquals(LocalDate.now().plusDays(1).atTime(0, 5), at)
        // It repeats each day and targets DaysWidget, whose onReceive turns it into updateAll.
        assertEquals(listOf(AlarmManager.INTERVAL_DAY, DaysWidget::class.java.name), listOf(daily.interval, refresh.component!!.className))
        // Later syncs cancel earlier alarms; unparsable data still keeps the refresh.
        sync("""{"tr":[{"t":${now + 6000},"ti":"A"}]}""")
        assertEquals(listOf("A" to now + 6000), reminders())
        sync("not json")
        // After a sync of invalid JSON the refresh alarm is the only one left.
        assertEquals(listOf(Sched.ACTION_REFRESH), alarms().map { it.first.action })
    }

    @Test fun anAlarmPostsItsNotificationAndNoTitlePostsNothing() {
        sync("""{"tr":[{"t":${now + 6000},"ti":"Trip","b":"Tomorrow"}]}""")
        val nm = shadowOf(act.getSystemService(NotificationManager::class.java))
        // An ACTION_REMIND intent without a title extra posts nothing.
        NotifReceiver().onReceive(act, Intent(Sched.ACTION_REMIND))
        assertEquals(0, nm.allNotifications.size)
        // The alarm's own saved intent carries the title and body extras, which become the
        // notification's title and text.
        NotifReceiver().onReceive(act, alarms().first { it.first.action == Sched.ACTION_REMIND }.first)
        val n = nm.allNotifications.single()
        assertEquals(listOf("Trip", "Tomorrow"), listOf(EXTRA_TITLE, EXTRA_TEXT).map { n.extras.getString(it) })
        // Tapping the notification opens MainActivity.
        assertEquals(MainActivity::class.java.name, shadowOf(n.contentIntent).savedIntent.component!!.className)
    }
}
