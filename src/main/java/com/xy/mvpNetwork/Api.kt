/*
 * Performs blocking HTTP calls against base, which must be set before the first call; houses turns
 * the JSON array reply into house records, where code and selectName are required and name and
 * phoneNo fall back to an empty string.
 */
package com.xy.mvpNetwork

import com.xy.mvpNetwork.base.IBaseView
import com.xy.mvpNetwork.bean.MePlotHouseBean
import kotlinx.coroutines.*
import org.json.JSONArray
import java.io.IOException
import java.net.*

object Api {
    lateinit var base: String

    fun call(path: String, body: ByteArray? = null): String {
        val c = URL(base + path).openConnection() as HttpURLConnection
        // Setting doOutput makes HttpURLConnection send a POST with these bytes; without a body
        // the call is a GET.
        if (body != null) c.apply { doOutput = true }.outputStream.use { it.write(body) }
        if (c.responseCode != HttpURLConnection.HTTP_OK) throw IOException(c.responseMessage)
        return c.inputStream.reader().readText()
    }

    fun houses() = JSONArray(call("houses")).let { a ->
        List(a.length()) { a.getJSONObject(it).run { MePlotHouseBean.Data(getString("code"), getString("selectName"), optString("name"), optString("phoneNo")) } }
    }
}

/** Runs work off the main thread, done on it; toasts a failure. */
fun <T> IBaseView.request(work: () -> T, done: (T) -> Unit) = GlobalScope.launch(Dispatchers.IO) {
    val result = runCatching(work)
    withContext(Dispatchers.Main) { result.fold(done) { showToast("$it") } }
}
