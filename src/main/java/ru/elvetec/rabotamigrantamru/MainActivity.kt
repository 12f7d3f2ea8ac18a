/*
 * Shows the portal site in a WebView under a bottom navigation bar, and swaps to a no-internet
 * layout whenever the device reports no internet-capable network. Startup, the try-again button
 * and each tab go through the same connectivity check before any page loads. The shared state is
 * the visibility of the two layouts: every path sets one to VISIBLE and the other to GONE.
 */
package ru.elvetec.rabotamigrantamru

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import com.google.android.material.bottomnavigation.BottomNavigationView

class MainActivity : AppCompatActivity() {
    private var bottomNavigationView: BottomNavigationView? = null
    private lateinit var webView: WebView
    private lateinit var internetLayout: RelativeLayout
    private lateinit var noInternetLayout: RelativeLayout
    private lateinit var tryAgainButton: Button
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        supportActionBar?.hide()

        // The lateinit views must be assigned before drawLayout runs, because reading an
        // unassigned one throws UninitializedPropertyAccessException.
        internetLayout = findViewById(R.id.internetLayout)
        noInternetLayout = findViewById(R.id.noInternetLayout)
        tryAgainButton = findViewById(R.id.try_again_button)
        webView = findViewById(R.id.webView)

        drawLayout()
        // Retrying runs the full check again, so a restored connection reloads the current page,
        // or the home page if none has loaded.
        tryAgainButton.setOnClickListener {
            drawLayout()
        }

        // Keep every navigated page inside the WebView
        webView.webViewClient = object : WebViewClient() {
            @Deprecated("Deprecated in Java")
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                // Returning true claims every link: web pages reload in this WebView, other schemes
                // go to their app.
                if (url != null && view != null) {
                    // startsWith("http") covers both http and https. Other URIs are parsed as
                    // intents, and runCatching drops the parse error or missing-handler error, so
                    // such a link does nothing.
                    if (url.startsWith("http")) view.loadUrl(url)
                    else runCatching { startActivity(Intent.parseUri(url, Intent.URI_INTENT_SCHEME)) }
                }
                // The load is also cancelled when url or view is null.
                return true
            }
        }
        webView.settings.javaScriptEnabled = true

        bottomNavigationView = findViewById(R.id.bottomNavigationView)

        // Returning true marks the tapped item as selected. This happens even offline, so the tab
        // stays highlighted while the no-internet layout shows. Any other id returns false.
        bottomNavigationView?.setOnItemSelectedListener { item ->
            when (item.itemId) {
                R.id.lk, R.id.home, R.id.addelon -> {
                    if (isNetworkAvailable()) {
                        internetLayout.visibility = View.VISIBLE
                        noInternetLayout.visibility = View.GONE
                        when (item.itemId) {
                            R.id.lk -> webView.loadUrl("https://portal.example/users/")
                            R.id.home -> webView.loadUrl("https://portal.example/")
                            R.id.addelon -> webView.loadUrl("https://portal.example/add/")
                        }
                    } else {
                        internetLayout.visibility = View.GONE
                        noInternetLayout.visibility = View.VISIBLE
                    }
                    true
                }
                else -> false
            }
        }

        if (isNetworkAvailable()) {
            internetLayout.visibility = View.VISIBLE
            noInternetLayout.visibility = View.GONE
            webView.loadUrl("https://portal.example/")
            webView.reload()
        } else {
            internetLayout.visibility = View.GONE
            noInternetLayout.visibility = View.VISIBLE
        }

    }

    /**
     * A null activeNetwork gives null capabilities and therefore false. NET_CAPABILITY_INTERNET
     * only says the network is meant to reach the internet, not that it has been validated.
     */
    private fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivityManager.activeNetwork
        val networkCapabilities = connectivityManager.getNetworkCapabilities(network)

        return networkCapabilities != null && networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    }

    /**
     * Reloads the page the WebView is on. When webView.url is still null, as before the first
     * load, it falls back to the home page.
     */
    private fun drawLayout() {
        if (isNetworkAvailable()) {
            internetLayout.visibility = View.VISIBLE
            noInternetLayout.visibility = View.GONE
            val currentUrl = webView.url
            if (currentUrl != null) {
                webView.loadUrl(currentUrl)
            } else {
                webView.loadUrl("https://portal.example/")
            }
        } else {
            internetLayout.visibility = View.GONE
            noInternetLayout.visibility = View.VISIBLE
        }

    }

}
