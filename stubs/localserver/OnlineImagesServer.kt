// Stand-in for the Pixabay and Tenor servers (they can't be reached here), started by the tests: a JDK HttpServer on
// 127.0.0.1 that answers the requests the app makes, from the image files of one folder, and serves those files.
// - Pixabay `<api>?key&q&per_page&page&image_type`: {"total", "totalHits", "hits":[{"id", "previewURL", "largeImageURL"}]}
//   over the folder's non-GIF images.
// - Tenor `<v2>featured` and `<v2>search?q` with `key&limit&pos&media_filter&searchfilter`: {"results":[{"id",
//   "media_formats":{"gif"|"gif_transparent", "tinygif"|"tinygif_transparent": {"url"}}}], "next"} over its GIFs
//   (the transparent formats when searchfilter asks for stickers); "next" is the next offset, "" after the last page.
// A query keeps the files whose name holds every query word; pages follow per_page/page and limit/pos.
// pointAppHere() sets the system properties pixabay.api / tenor.api that Constants.PIXABAY_API / TENOR_API read;
// restoreAddresses() puts back what they were.
package localserver

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

class OnlineImagesServer(private val folder: File) : AutoCloseable {
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
    private val base get() = "http://127.0.0.1:${server.address.port}/"
    val pixabayApi get() = "${base}pixabay/api/"
    val tenorApi get() = "${base}tenor/v2/"

    init {
        server.createContext("/pixabay/api/") { reply(it, "application/json", pixabay(query(it)).toString().toByteArray()) }
        server.createContext("/tenor/v2/") { reply(it, "application/json", tenor(it.requestURI.path.substringAfterLast('/'), query(it)).toString().toByteArray()) }
        server.createContext("/files/") { ex ->
            val file = File(folder, ex.requestURI.path.removePrefix("/files/"))
            if (file.isFile) reply(ex, if (file.extension == "gif") "image/gif" else "image/png", file.readBytes())
            else reply(ex, "text/plain", "not found".toByteArray(), 404)
        }
        server.start()
    }

    private val previous = listOf("pixabay.api", "tenor.api").associateWith { System.getProperty(it) }

    fun pointAppHere() {
        System.setProperty("pixabay.api", pixabayApi)
        System.setProperty("tenor.api", tenorApi)
    }

    /** Stops serving; the app's addresses keep pointing here (a server that is down) until [restoreAddresses]. */
    override fun close() = server.stop(0)

    fun restoreAddresses() = previous.forEach { (key, value) -> if (value == null) System.clearProperty(key) else System.setProperty(key, value) }

    private fun pixabay(q: Map<String, String>): JSONObject {
        val found = files(q["q"]) { it.extension != "gif" }
        val perPage = q["per_page"]?.toInt() ?: 20
        val page = q["page"]?.toInt() ?: 1
        val hits = JSONArray()
        found.drop((page - 1) * perPage).take(perPage).forEach {
            hits.put(JSONObject().put("id", found.indexOf(it) + 1).put("previewURL", url(it)).put("largeImageURL", url(it)))
        }
        return JSONObject().put("total", found.size).put("totalHits", found.size).put("hits", hits)
    }

    private fun tenor(endpoint: String, q: Map<String, String>): JSONObject {
        val found = files(if (endpoint == "search") q["q"] ?: "" else null) { it.extension == "gif" }
        val limit = q["limit"]?.toInt() ?: 20
        val pos = q["pos"]?.toIntOrNull() ?: 0
        val suffix = if (q["searchfilter"]?.split(',')?.contains("sticker") == true) "_transparent" else ""
        val results = JSONArray()
        found.drop(pos).take(limit).forEach {
            results.put(JSONObject().put("id", it.nameWithoutExtension).put("media_formats", JSONObject()
                .put("gif$suffix", JSONObject().put("url", url(it))).put("tinygif$suffix", JSONObject().put("url", url(it)))))
        }
        return JSONObject().put("results", results).put("next", if (pos + limit < found.size) "${pos + limit}" else "")
    }

    private fun files(query: String?, kind: (File) -> Boolean): List<File> {
        val words = query?.lowercase()?.split(' ')?.filter { it.isNotBlank() } ?: emptyList()
        return folder.listFiles()!!.filter { f -> kind(f) && words.all { f.name.lowercase().contains(it) } }.sortedBy { it.name }
    }

    private fun url(file: File) = "${base}files/${file.name}"

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split('&').filter { '=' in it }
        .associate { URLDecoder.decode(it.substringBefore('='), "UTF-8") to URLDecoder.decode(it.substringAfter('='), "UTF-8") }

    private fun reply(ex: HttpExchange, type: String, body: ByteArray, code: Int = 200) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(code, body.size.toLong())
        ex.responseBody.use { it.write(body) }
    }
}
