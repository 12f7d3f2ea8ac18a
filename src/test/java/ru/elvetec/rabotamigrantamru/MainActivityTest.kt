/*
 * Robolectric tests that drive MainActivity through its full lifecycle, switch the shadowed
 * network online, and check which layout is visible and what the WebView last loaded. Each test
 * starts offline. Calling goOnline before start decides what the activity shows at creation;
 * calling it after start only affects later retries and tab changes.
 */
package ru.elvetec.rabotamigrantamru

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import com.google.android.material.bottomnavigation.BottomNavigationView
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    private val home = "https://portal.example/"

    /**
     * Gives the active network the internet capability in the shadow ConnectivityManager.
     */
    private fun goOnline() {
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    private fun start() = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    private fun MainActivity.url() = shadowOf(findViewById<WebView>(R.id.webView)).lastLoadedUrl
    private fun MainActivity.tab(id: Int) {
        findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = id
    }
    /**
     * Fails unless exactly one of the retry panel and the content layout is shown, then reports
     * whether the retry panel is the one visible.
     */
    private fun MainActivity.retryShown(): Boolean {
        val retry = findViewById<View>(R.id.noInternetLayout).isShown
        assertNotEquals(retry, findViewById<View>(R.id.internetLayout).isShown)
        return retry
    }

    @Test
    fun startShowsPortalOnlineAndRetryPanelOffline() {
        val offline = start()
        assertTrue(offline.retryShown())
        // Offline, nothing is loaded, so lastLoadedUrl stays null.
        assertNull(offline.url())
        goOnline()
        val online = start()
        assertFalse(online.retryShown())
        assertEquals(home, online.url())
    }

    @Test
    fun retryLoadsHomeFirstThenTheCurrentPage() {
        val activity = start()
        goOnline()
        val retry = activity.findViewById<View>(R.id.try_again_button)
        retry.performClick()
        assertFalse(activity.retryShown())
        assertEquals(home, activity.url())
        // Retry reloads the selected tab: once lk is selected, it gives home + "users/" instead of
        // home.
        activity.tab(R.id.lk)
        retry.performClick()
        assertEquals(home + "users/", activity.url())
    }

    @Test
    fun tabsLoadTheirPagesOrShowRetryPanel() {
        val activity = start()
        activity.tab(R.id.lk)
        assertTrue(activity.retryShown())
        goOnline()
        // The home tab's suffix is empty, so it loads the bare portal address.
        for ((tab, page) in listOf(R.id.addelon to "add/", R.id.lk to "users/", R.id.home to "")) {
            activity.tab(tab)
            assertEquals(home + page, activity.url())
        }
        assertFalse(activity.retryShown())
    }

    @Test
    fun webLinksStayInTheWebViewWithJavaScript() {
        goOnline()
        val activity = start()
        val web = activity.findViewById<WebView>(R.id.webView)
        val client = shadowOf(web).webViewClient
        assertTrue(web.settings.javaScriptEnabled)
        // A true result means the client loads the link in the WebView itself.
        assertTrue(client.shouldOverrideUrlLoading(web, home + "job/"))
        // A tel: link is handed to another app as an intent, so the WebView's last URL stays on
        // job/.
        client.shouldOverrideUrlLoading(web, "tel:1")
        assertEquals(home + "job/", activity.url())
        assertEquals("tel:1", shadowOf(activity).nextStartedActivity.dataString)
    }
}
