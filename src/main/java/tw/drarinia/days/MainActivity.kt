/*
 * Hosts the web tool in a full-screen WebView and connects it to native storage, reminders,
 * widgets, notifications and file saving. onCreate turns on JavaScript, DOM storage and cookies
 * and tags the user agent. It installs a chrome client for file inputs and a view client that
 * keeps same-host links inside, exposes Bridge to page scripts as MajiApp, then loads HOME. File
 * choices go out through startActivityForResult and come back through onActivityResult into the
 * single pending fileCb. Lifecycle callbacks are forwarded to the WebView, and Back walks the
 * WebView history before leaving the activity.
 */
package tw.drarinia.days

import android.annotation.SuppressLint
import android.app.Activity
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.provider.Settings
import android.util.Base64
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

/** The app is a thin native shell around the web tool. */
@SuppressLint("SetJavaScriptEnabled")
class MainActivity : Activity() {

    private lateinit var web: WebView
    /**
     * Callback for the file chooser that is currently open; at most one is held, and it is cleared
     * once answered.
     */
    private var fileCb: ValueCallback<Array<Uri>>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        web = WebView(this)
        web.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(web)

        val s = web.settings
        s.javaScriptEnabled = true
        s.domStorageEnabled = true
        s.cacheMode = WebSettings.LOAD_DEFAULT
        // Appends a marker to the default user agent so the page can tell it is running inside
        // this app.
        s.userAgentString = s.userAgentString + " MajiDaysApp/1.0"

        // Keep the sign-in session (cookies) alive.
        CookieManager.getInstance().setAcceptCookie(true)
        CookieManager.getInstance().setAcceptThirdPartyCookies(web, true)

        // File picker for file inputs in the page.
        web.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                v: WebView, cb: ValueCallback<Array<Uri>>, params: FileChooserParams
            ): Boolean {
                // A newer chooser request replaces an unanswered one; the old callback receives
                // null, which the WebView treats as a cancel, so it is not left waiting.
                fileCb?.onReceiveValue(null)
                fileCb = cb
                return try {
                    startActivityForResult(params.createIntent(), REQ_FILE)
                    true
                } catch (e: Exception) {
                    fileCb = null
                    false
                }
            }
        }

        web.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(v: WebView, r: WebResourceRequest): Boolean {
                val u = r.url
                // Links to the same host stay in the WebView. Any other host, including a null
                // one, is handed to an external app, and a link nothing can open is ignored.
                if (u.host == HOST) return false // keep navigation inside the app
                try { startActivity(Intent(Intent.ACTION_VIEW, u)) } catch (_: Exception) {}
                return true
            }
        }

        web.addJavascriptInterface(Bridge(), "MajiApp")
        web.loadUrl(HOME)
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(code: Int, result: Int, data: Intent?) {
        if (code == REQ_FILE) {
            val cb = fileCb
            // Cleared before delivery so a later chooser request never finds an already answered
            // callback; parseResult yields null for a cancelled or empty result.
            fileCb = null
            cb?.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(result, data))
        } else {
            super.onActivityResult(code, result, data)
        }
    }

    override fun onResume() { super.onResume(); web.onResume() }
    override fun onPause() { web.onPause(); super.onPause() }
    override fun onDestroy() { web.destroy(); super.onDestroy() }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        if (web.canGoBack()) web.goBack() else super.onBackPressed()
    }

    private fun notifOn(): Boolean {
        val nm = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
        return nm.areNotificationsEnabled()
    }

    // ---------- JS <-> native bridge (window.MajiApp) ----------
    inner class Bridge {
        @JavascriptInterface
        fun daysSync(json: String) {
            Store.save(this@MainActivity, json)
            Sched.reschedule(this@MainActivity)
            DaysWidget.updateAll(this@MainActivity)
        }

        @JavascriptInterface
        fun daysPerm(): String = if (notifOn()) "yes" else "no"

        @JavascriptInterface
        fun daysAsk() {
            val a = this@MainActivity
            // Bridge methods run on a WebView background thread, so the permission prompt or
            // settings screen is started from the UI thread.
            a.runOnUiThread {
                // From Android 13 notifications need a runtime permission; on older versions there
                // is no prompt, so the app's notification settings screen is opened instead.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    a.requestPermissions(arrayOf("android.permission.POST_NOTIFICATIONS"), REQ_NOTIF)
                } else {
                    val i = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                        .putExtra(Settings.EXTRA_APP_PACKAGE, a.packageName)
                    try { a.startActivity(i) } catch (_: Exception) {}
                }
            }
        }

        /** Save a base64-encoded file to Downloads/DayCountdown, native. */
        @JavascriptInterface
        fun saveFile(name: String, mime: String, b64: String, toast: String) {
            val a = this@MainActivity
            a.runOnUiThread {
                try {
                    // Malformed base64 throws here and ends in the failure toast.
                    val bytes = Base64.decode(b64, Base64.DEFAULT)
                    val v = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, name)
                        put(MediaStore.MediaColumns.MIME_TYPE, mime)
                        put(MediaStore.MediaColumns.RELATIVE_PATH, "Download/DayCountdown")
                    }
                    val uri = a.contentResolver.insert(
                        MediaStore.Downloads.getContentUri("external_primary"), v
                    )
                    // The file is created in Download/DayCountdown under the page-given name and
                    // MIME type; when insert returns null, no bytes are written.
                    if (uri != null) a.contentResolver.openOutputStream(uri)?.use { it.write(bytes) }
                    Toast.makeText(a, toast, Toast.LENGTH_LONG).show()
                } catch (e: Exception) {
                    Toast.makeText(a, "Save failed", Toast.LENGTH_LONG).show()
                }
            }
        }
    }

    /**
     * REQ_FILE matches file-picker results in onActivityResult, and REQ_NOTIF tags the
     * notification permission request.
     */
    companion object {
        const val HOST = "countdown.example"
        const val HOME = "https://$HOST/tools/days?app=1"
        private const val REQ_FILE = 3
        private const val REQ_NOTIF = 4
    }
}
