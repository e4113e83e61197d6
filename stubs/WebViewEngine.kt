// Stand-in for the device's WebView engine, which Robolectric lacks: it answers only
// FileChooserParams.parseResult, with the picked file's Uri, or null when the pick was cancelled.
package tw.drarinia.days

import android.app.Activity
import android.content.Intent
import android.webkit.WebViewFactory
import android.webkit.WebViewFactoryProvider
import java.lang.reflect.Proxy

object WebViewEngine {
    fun install() {
        val statics = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider.Statics::class.java)) { _, m, a ->
            if (m.name == "parseFileChooserResult" && a[0] == Activity.RESULT_OK) (a[1] as Intent?)?.data?.let { arrayOf(it) } else null
        }
        val engine = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(WebViewFactoryProvider::class.java)) { _, _, _ -> statics }
        WebViewFactory::class.java.getDeclaredField("sProviderInstance").apply { isAccessible = true }.set(null, engine)
    }
}
