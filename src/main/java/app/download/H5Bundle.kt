package app.download

import app.config.AppConfig
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import java.io.File
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.zip.ZipInputStream

/**
 * The H5 front-end bundle: where its current version is read, how it is downloaded and unpacked.
 *
 * The manifest contract (the one place it is defined):
 *   `GET <AppConfig.h5ManifestUrl>` → HTTP 200 with
 *   `{"version": "<bundle version>", "urls": ["<zip address>", ...]}`.
 * `version` names the bundle (kept in the pref `key_h5_version`, sent to the page as `?h5Version=`);
 * `urls` are download addresses of the same zip, tried in order. The zip holds `index.html` (and
 * the page's assets) at its root. It is unpacked into `<filesDir>/h5/<version>/`.
 */
object H5Bundle {
    /** The manifest: the bundle's [version] and the [urls] it can be downloaded from. */
    data class Manifest(val version: String, val urls: List<String>)

    /** Plain client: the bundle's addresses are not the API, so none of the API's interceptors apply. */
    private val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build()
    }

    /** Reads the manifest from [AppConfig.h5ManifestUrl]; throws when it is unset or unreadable. */
    @Throws(IOException::class)
    fun fetchManifest(): Manifest {
        val url = AppConfig.h5ManifestUrl
        if (url.isBlank()) throw IOException("h5ManifestUrl is not set")
        client.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("manifest: HTTP ${response.code}")
            return parseManifest(response.body?.string() ?: "")
        }
    }

    /** Parses the manifest JSON (see the contract above). */
    fun parseManifest(json: String): Manifest {
        val obj = JSONObject(json)
        val version = obj.optString("version", "")
        if (version.isBlank()) throw IOException("manifest: no version")
        val array = obj.optJSONArray("urls")
        val urls = ArrayList<String>()
        if (array != null) {
            for (i in 0 until array.length()) {
                val u = array.optString(i, "")
                if (u.isNotBlank()) urls.add(u)
            }
        }
        return Manifest(version, urls)
    }

    /** The folder a version is unpacked into, named by the version. */
    fun dirFor(h5Dir: File, version: String): File = File(h5Dir, version)

    /**
     * Downloads the zip into [dest], trying [urls] in order; [onProgress] gets 0..100 (when the
     * size is known). Returns whether one address delivered the file.
     */
    suspend fun download(urls: List<String>, dest: File, onProgress: suspend (Int) -> Unit): Boolean {
        dest.parentFile?.mkdirs()
        for (url in urls) {
            try {
                client.newCall(Request.Builder().url(url).build()).execute().use { response ->
                    val body = response.body
                    if (!response.isSuccessful || body == null) throw IOException("HTTP ${response.code}")
                    val total = body.contentLength()
                    var received = 0L
                    var lastPercent = -1
                    body.byteStream().use { input ->
                        dest.outputStream().use { output ->
                            val buffer = ByteArray(64 * 1024)
                            while (true) {
                                val n = input.read(buffer)
                                if (n < 0) break
                                output.write(buffer, 0, n)
                                received += n
                                if (total > 0) {
                                    val percent = (received * 100 / total).toInt()
                                    if (percent != lastPercent) {
                                        lastPercent = percent
                                        onProgress(percent)
                                    }
                                }
                            }
                        }
                    }
                }
                return true
            } catch (e: IOException) {
                app.log.AppLogger.warn("H5Bundle: 下载地址不可用 $url: ${e.message}")
                dest.delete()
            }
        }
        return false
    }

    /** Unpacks [zip] into [dir] (emptied first). */
    @Throws(IOException::class)
    fun unzip(zip: File, dir: File) {
        dir.deleteRecursively()
        dir.mkdirs()
        ZipInputStream(zip.inputStream().buffered()).use { input ->
            while (true) {
                val entry = input.nextEntry ?: break
                val out = File(dir, entry.name)
                if (entry.isDirectory) {
                    out.mkdirs()
                } else {
                    out.parentFile?.mkdirs()
                    out.outputStream().use { input.copyTo(it) }
                }
            }
        }
    }
}
