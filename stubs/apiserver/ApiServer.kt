// Stand-in for the app's API server (not available here): a small HTTP server on the JDK's
// com.sun.net.httpserver with in-memory data loaded from api-data.json. Answers are {code, msg, data},
// code 200 meaning success. Run: see README.
package apiserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.zip.ZipEntry
import java.util.zip.ZipOutputStream
import javax.imageio.ImageIO

class ApiServer(port: Int) {
    private val gson = Gson()
    private val data = gson.fromJson(
        javaClass.getResourceAsStream("/apiserver/api-data.json")!!.reader(Charsets.UTF_8), JsonObject::class.java
    )
    private val markers = data.getAsJsonArray("markers").map { it.asJsonObject }.toMutableList()
    private val routes = data.getAsJsonArray("routes").map { it.asJsonObject }.toMutableList()
    private val uploads = HashMap<String, ByteArray>()
    private val server = HttpServer.create(InetSocketAddress("localhost", port), 0)

    /** Every request's method and path, in order. */
    val requests: MutableList<String> = java.util.Collections.synchronizedList(ArrayList())

    init {
        server.createContext("/") { exchange ->
            try {
                handle(exchange)
            } catch (e: Exception) {
                reply(exchange, 500, "application/json", gson.toJson(mapOf("code" to 500, "msg" to e.toString())).toByteArray())
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { '=' in it }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        val body = exchange.requestBody.readBytes()
        requests.add("${exchange.requestMethod} $path")
        val base = "http://${exchange.requestHeaders.getFirst("Host")}/files/"
        if (path == "/model/xiaoche.zip") return reply(exchange, 200, "application/zip", zip("xiaoche.obj")!!)
        if (path.startsWith("/files/")) {
            val name = path.removePrefix("/files/")
            val bytes = when {
                name in uploads -> uploads[name]
                name.endsWith(".zip") -> zip(name.removeSuffix(".zip"))
                name.endsWith(".png") -> png(name)
                else -> null
            }
            return if (bytes == null) reply(exchange, 404, "text/plain", "not found".toByteArray())
            else reply(exchange, 200, if (name.endsWith(".zip")) "application/zip" else "image/png", bytes)
        }
        val result: Any? = synchronized(this) {
            when (path) {
                "/model/list" -> data.getAsJsonArray("models").map {
                    val name = it.asJsonObject["fileName"].asString
                    mapOf("fileName" to name, "isVip" to it.asJsonObject["isVip"].asInt, "image" to "$base$name.png", "url" to "$base$name.zip")
                }
                "/marker/list" -> markers.map {
                    mapOf("id" to it["id"].asInt, "isSystemIcon" to it["isSystemIcon"].asBoolean, "marker" to "${base}marker_${it["id"]}.png")
                }
                "/marker/upload" -> {
                    if (body.isEmpty()) return fail(exchange, "no image")
                    val id = (markers.maxOfOrNull { it["id"].asInt } ?: 0) + 1
                    uploads["marker_$id.png"] = body
                    markers.add(JsonObject().apply { addProperty("id", id); addProperty("isSystemIcon", false) })
                    null
                }
                "/marker/delete" -> {
                    val id = query["id"]?.toIntOrNull()
                    if (!markers.removeIf { it["id"].asInt == id }) return fail(exchange, "no marker $id")
                    null
                }
                "/user/defaults" -> data["defaults"]
                "/route/list" -> routes
                "/route/upload" -> {
                    val route = gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
                    route.addProperty("id", (routes.maxOfOrNull { it["id"].asInt } ?: 0) + 1)
                    routes.add(route)
                    null
                }
                "/route/update" -> {
                    val info = gson.fromJson(String(body, Charsets.UTF_8), JsonObject::class.java)
                    val route = routes.lastOrNull() ?: return fail(exchange, "no route")
                    info.entrySet().forEach { route.add(it.key, it.value) }
                    null
                }
                else -> return reply(exchange, 404, "text/plain", "not found".toByteArray())
            }
        }
        reply(exchange, 200, "application/json", gson.toJson(mapOf("code" to 200, "msg" to "ok", "data" to result)).toByteArray())
    }

    private fun fail(exchange: HttpExchange, msg: String) =
        reply(exchange, 200, "application/json", gson.toJson(mapOf("code" to 400, "msg" to msg)).toByteArray())

    private fun zip(model: String): ByteArray? {
        val entry = data.getAsJsonArray("models").map { it.asJsonObject }.firstOrNull { it["fileName"].asString == model } ?: return null
        val out = ByteArrayOutputStream()
        ZipOutputStream(out).use { zip ->
            entry.getAsJsonArray("files").forEach {
                zip.putNextEntry(ZipEntry(it.asString))
                zip.write(data["obj"].asString.toByteArray())
                zip.closeEntry()
            }
        }
        return out.toByteArray()
    }

    private fun png(name: String): ByteArray {
        val image = BufferedImage(48, 48, BufferedImage.TYPE_INT_ARGB)
        image.createGraphics().apply {
            color = Color(Color.HSBtoRGB((name.hashCode() and 0xff) / 255f, 0.7f, 0.9f))
            fillOval(4, 4, 40, 40)
            dispose()
        }
        return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
    }

    private fun reply(exchange: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        exchange.responseHeaders.add("Content-Type", type)
        exchange.sendResponseHeaders(status, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.firstOrNull()?.toInt() ?: 8765
            ApiServer(port).start()
            println("API server on http://localhost:$port/")
        }
    }
}
