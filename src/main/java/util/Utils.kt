/*
 * Wraps model downloads and the system multi-image picker. Each pick registers a one-off result
 * launcher, launches it, and unregisters it when the result arrives.
 */
package util

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import helper.ModelDownloader

/** 同 [ModelDownloader] */
object ModelManager {
    fun getModelDir() = ModelDownloader.getDir()

    fun download(url: String, success: () -> Unit, fail: () -> Unit) = ModelDownloader.download(url, success, fail)
}

/** 通过系统图片选择器选图，回调所选图片的 URI */
object ImagePicker {
    /**
     * Precondition: activity must be a ComponentActivity, or the cast throws ClassCastException.
     */
    fun pick(activity: Activity, count: Int, callback: (List<String>) -> Unit) {
        lateinit var launcher: ActivityResultLauncher<String>
        // The nanoTime key keeps overlapping picks from sharing a registry key.
        launcher = (activity as ComponentActivity).activityResultRegistry
            .register("image_picker_${System.nanoTime()}", ActivityResultContracts.GetMultipleContents()) { uris ->
                launcher.unregister()
                // A cancelled or empty pick calls nothing, so callback never fires. Otherwise at
                // most count URI strings are passed.
                if (uris.isNotEmpty()) callback(uris.take(count).map { it.toString() })
            }
        launcher.launch("image/*")
    }
}
