/*
 * Small helpers around logging, toasts, and login and response checks. Tracking only writes to
 * Logcat under the Track tag. showToast uses App.context, so it needs no Activity, while showTip
 * shows a long toast on the given activity. checkLogin counts any non-empty stored token as logged
 * in. checkResponse accepts only code 200 and otherwise toasts msg, with a null msg shown as an
 * empty toast.
 */
package common

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.Log
import android.widget.Toast
import cn.zenlavel.footprintmap.App
import cn.zenlavel.footprintmap.R
import cn.zenlavel.footprintmap.model.BaseResp
import cn.zenlavel.footprintmap.storage.BaseStorage

object AppUtils {
    fun trackEvent(event: String) {
        Log.i("Track", event)
    }

    fun trackEventWithValue(event: String, value: String) {
        Log.i("Track", "$event: $value")
    }

    fun showToast(message: String) {
        Toast.makeText(App.context, message, Toast.LENGTH_SHORT).show()
    }

    fun showTip(activity: Activity, message: String) {
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
    }

    /** 已登录（有 token）时执行 [block]，否则提示登录 */
    fun checkLogin(activity: Activity, block: () -> Unit) {
        if (TextUtils.isEmpty(BaseStorage.getToken())) {
            showTip(activity, activity.getString(R.string.base_please_login))
        } else {
            block()
        }
    }

    /** 请求成功返回 true，否则提示服务器的消息 */
    fun checkResponse(context: Context, resp: BaseResp<*>): Boolean {
        if (isSuccess(resp)) return true
        showToast(resp.msg.orEmpty())
        return false
    }

    fun isSuccess(resp: BaseResp<*>) = resp.code == 200
}
