/*
 * One-line aliases that forward to AppUtils and the common view helpers. The one-argument
 * loadImage passes placeholder 0, which skips setting a placeholder. checkIsChinese checks only
 * the first locale's language code, so every zh region passes.
 */
package ext

import android.content.Context
import android.view.View
import android.widget.ImageView
import cn.zenlavel.footprintmap.model.BaseResp
import common.AppUtils
import common.loadImage
import common.setOnClick

fun View.clicks(block: (View) -> Unit) = setOnClick(block)

fun String.toastShort() = AppUtils.showToast(this)

fun String.track() = AppUtils.trackEvent(this)

fun trackEvent(event: String, value: String) = AppUtils.trackEventWithValue(event, value)

fun BaseResp<*>.isSuccess() = AppUtils.isSuccess(this)

fun ImageView.loadImage(url: String?) = loadImage(url, 0)

fun ImageView.loadImageWithPlaceholder(url: String?, placeholder: Int) = loadImage(url, placeholder)

/** 应用语言为中文时执行 [block] */
fun Context.checkIsChinese(block: () -> Unit) {
    if (resources.configuration.locales[0].language == "zh") block()
}
