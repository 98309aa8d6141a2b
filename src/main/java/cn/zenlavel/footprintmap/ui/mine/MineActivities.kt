/*
 * Two text-only screens built in code with 48 px padding and no layout file. One shows the app
 * name over the installed versionName read from PackageManager; the other shows the vip_text
 * string.
 */
package cn.zenlavel.footprintmap.ui.mine

import android.os.Bundle
import android.widget.TextView
import androidx.activity.ComponentActivity
import cn.zenlavel.footprintmap.R

/** 关于：应用名与版本 */
class AboutActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val version = packageManager.getPackageInfo(packageName, 0).versionName
        setContentView(TextView(this).apply {
            text = "${getString(R.string.app_name)}\nv$version"
            setPadding(48, 48, 48, 48)
        })
    }
}

/** 会员说明（开通会员未接入，会员状态不会被本应用打开） */
class VipActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(TextView(this).apply {
            setText(R.string.vip_text)
            setPadding(48, 48, 48, 48)
        })
    }
}
