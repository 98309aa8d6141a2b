/*
 * Sends the app's HTTP requests to the backend and turns each JSON reply into a BaseResp. Api.call
 * builds the URL from the base-URL string resource plus a path and adds the stored token as a
 * header. It switches to POST only when a body supplier is given, and parses the reply with a
 * BaseResp type built at runtime from the data type. Errors while connecting, writing or parsing
 * are caught and become a BaseResp with code -1. The two repositories only choose the path, data
 * type and body they pass to Api.call.
 */
package repository

import android.net.Uri
import cn.zenlavel.footprintmap.App
import cn.zenlavel.footprintmap.R
import cn.zenlavel.footprintmap.model.BaseResp
import cn.zenlavel.footprintmap.model.MarkerModel
import cn.zenlavel.footprintmap.storage.BaseStorage
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import common.openUri
import common.runInBackground
import java.lang.reflect.Type
import java.net.HttpURLConnection
import java.net.URL

/** The app's API: [path] under the base-URL setting, answered on the main thread. */
object Api {
    /**
     * One Gson instance is shared by reply parsing in call and body building in json.
     */
    val gson = Gson()

    /**
     * Builds the runtime type List<type>. For example, listOf(MarkerModel::class.java) gives
     * List<MarkerModel>, so Gson creates MarkerModel elements rather than generic maps.
     */
    fun listOf(type: Type): Type = TypeToken.getParameterized(List::class.java, type).type

    /**
     * Precondition: dataType must describe T, because T is erased and Gson builds whatever
     * dataType names.
     */
    fun <T> call(path: String, dataType: Type, body: (() -> ByteArray)?, callback: (BaseResp<T>) -> Unit) {
        runInBackground({
            try {
                // The path is appended as is, and these paths have no leading slash, so the
                // base-URL setting must end with the separator.
                val connection = URL(App.context.getString(R.string.api_base_url) + path).openConnection() as HttpURLConnection
                // The token header goes on every request, GETs included.
                connection.setRequestProperty("token", BaseStorage.getToken())
                // A non-null body supplier is the only thing that selects POST. deleteMarker
                // passes an empty body just for this.
                if (body != null) {
                    connection.requestMethod = "POST"
                    connection.doOutput = true
                    // body() runs here on the background block, so file reads and JSON building
                    // stay off the caller's path.
                    connection.outputStream.use { it.write(body()) }
                }
                // Reading the input stream sends the request. HttpURLConnection throws for error
                // statuses, and that lands in the catch below.
                connection.inputStream.reader().use {
                    gson.fromJson<BaseResp<T>>(it, TypeToken.getParameterized(BaseResp::class.java, dataType).type)
                }
            } catch (e: Exception) {
                // -1 marks a local failure. The message is the exception's toString and data is
                // null.
                BaseResp<T>(-1, e.toString(), null)
            }
        }, callback)
    }

    /**
     * Returns a supplier, so serialisation happens only when call invokes it. With a duplicate
     * key, mapOf keeps the last value.
     */
    fun json(vararg fields: Pair<String, String>): () -> ByteArray = { gson.toJson(mapOf(*fields)).toByteArray() }
}

class MarkerRepository {
    /**
     * No body, so this is a GET.
     */
    fun getMyMarkerList(callback: (BaseResp<List<MarkerModel>>) -> Unit) =
        Api.call("marker/list", Api.listOf(MarkerModel::class.java), null, callback)

    /**
     * The id travels in the query string. The empty body only forces POST.
     */
    fun deleteMarker(id: Int, callback: (BaseResp<Any?>) -> Unit) =
        Api.call("marker/delete?id=$id", Any::class.java, { ByteArray(0) }, callback)
}

/**
 * The body supplier reads the whole image into memory and sends it as the raw POST body, with no
 * content type set.
 */
class UploadRepository {
    /** 上传图片（URI 或文件路径）作为我的标记 */
    fun upload(image: String, callback: (BaseResp<Any?>) -> Unit) =
        Api.call("marker/upload", Any::class.java, { openUri(App.context, image).use { it.readBytes() } }, callback)
}
