/*
 * Shows the privacy policy by loading the address in the privacy_link string resource into the
 * layout's WebView.
 */
package com.lanlaro.colorcallccreen.activity

import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.lanlaro.colorcallccreen.R

class PolicyActivity : AppCompatActivity(R.layout.activity_policy) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<WebView>(R.id.webView).loadUrl(getString(R.string.privacy_link))
    }
}
