/*
 * View helpers and a small asynchronous image loader. loadImage opens the URI through openUri and
 * decodes it on a shared cached thread pool. runInBackground posts the result to the main looper.
 * The ImageView extension shows the placeholder first and applies the image only if the view's tag
 * still holds the same URL.
 */
package common

import android.app.Activity
import android.content.ContentResolver
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import java.io.File
import java.io.InputStream
import java.net.URL
import java.util.concurrent.Executors

object ViewUtils {
    fun setStatusBarPadding(view: View) {
        val id = view.resources.getIdentifier("status_bar_height", "dimen", "android")
        // A missing status_bar_height dimen gives id 0 and leaves padding alone; otherwise the
        // other three paddings are reset to 0.
        if (id > 0) view.setPadding(0, view.resources.getDimensionPixelSize(id), 0, 0)
    }

    /** 状态栏颜色；[dark] 为 true 时状态栏文字为深色 */
    @Suppress("DEPRECATION")
    fun setStatusBarMode(activity: Activity, color: Int, dark: Boolean) {
        activity.window.statusBarColor = color
        val decor = activity.window.decorView
        // Assigning 0 clears every system UI flag on the decor view, not just the light-status
        // one.
        decor.systemUiVisibility = if (dark) View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR else 0
    }
}

private val background = Executors.newCachedThreadPool()
private val main = Handler(Looper.getMainLooper())

/** Runs [work] off the main thread and hands its result to [done] on the main thread. */
fun <T> runInBackground(work: () -> T, done: (T) -> Unit) {
    background.execute {
        // If work throws, done is never posted.
        val result = work()
        main.post { done(result) }
    }
}

/** Opens an http(s), file, content or android.resource URI, or a plain file path. */
fun openUri(context: Context, uri: String): InputStream {
    val parsed = Uri.parse(uri)
    // Plain paths have no scheme and open as files. Any other scheme, such as content or file,
    // goes to the content resolver, and a null stream from it throws at the !!, which loadImage
    // catches.
    return when (parsed.scheme) {
        "http", "https" -> URL(uri).openStream()
        null -> File(uri).inputStream()
        ContentResolver.SCHEME_ANDROID_RESOURCE -> context.resources.openRawResource(
            context.resources.getIdentifier(parsed.lastPathSegment, parsed.pathSegments[0], parsed.authority)
        )
        else -> context.contentResolver.openInputStream(parsed)!!
    }
}

/** 加载图片，在主线程回调（失败时为 null） */
fun loadImage(context: Context, url: String, callback: (Drawable?) -> Unit) {
    val appContext = context.applicationContext
    runInBackground({
        try {
            // decodeStream returns null for undecodable data, which becomes a null drawable.
            openUri(appContext, url).use { BitmapFactory.decodeStream(it) }?.let { BitmapDrawable(appContext.resources, it) }
        } catch (e: Exception) {
            null
        }
    }, callback)
}

fun ImageView.loadImage(url: String?, placeholder: Int) {
    if (placeholder != 0) setImageResource(placeholder)
    if (url.isNullOrEmpty()) return
    tag = url
    // The tag check drops a late result once the view has been given another URL, as happens with
    // recycled rows.
    loadImage(context, url) { drawable -> if (drawable != null && tag == url) setImageDrawable(drawable) }
}

fun ImageView.loadAvatar(url: String?, placeholder: Int) = loadImage(url, placeholder)

fun View.setOnClick(block: (View) -> Unit) = setOnClickListener { block(it) }
