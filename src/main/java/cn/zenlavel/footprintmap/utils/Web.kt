/*
 * WebActivity loads whatever URL start put in the "url" extra, and a missing extra gives an empty
 * URL. OnlineDataUtil only reads the local online_config preferences and returns default for a
 * missing or null value.
 */
package cn.zenlavel.footprintmap.utils

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import cn.zenlavel.footprintmap.App

/** 网页 */
class WebActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val webView = WebView(this)
        setContentView(webView)
        webView.loadUrl(intent.getStringExtra("url").orEmpty())
    }

    companion object {
        fun start(context: Context, url: String) {
            context.startActivity(Intent(context, WebActivity::class.java).putExtra("url", url))
        }
    }
}

/** 在线参数：取不到时用默认值 */
object OnlineDataUtil {
    fun getConfig(key: String, default: String): String =
        App.context.getSharedPreferences("online_config", Context.MODE_PRIVATE).getString(key, default) ?: default
}
