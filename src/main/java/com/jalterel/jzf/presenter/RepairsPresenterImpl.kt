/*
 * Runs each screen action as a request through view.request and reports success to the attached
 * view, which attachView must set before any call. Repairs and feedback each post one JSON object
 * to their own path, with images as a JSON array; an upload posts the file's raw bytes and hands
 * back the response text as its URL.
 */
package com.jalterel.jzf.presenter

import com.jalterel.jzf.contract.RepairsContract
import com.xy.mvpNetwork.Api
import com.xy.mvpNetwork.base.BasePresenter
import com.xy.mvpNetwork.request
import org.json.*
import java.io.File

class RepairsPresenterImpl : BasePresenter<RepairsContract.IRepairsView>() {
    fun loadHouses() = view.request(Api::houses) { view.setData(it) }

    fun saveRepair(content: String, images: List<String>, name: String, phone: String, proprietorId: String) =
        save("repairs", mapOf("content" to content, "images" to JSONArray(images), "name" to name, "phone" to phone, "proprietorId" to proprietorId))

    fun saveFeedback(content: String, images: List<String>, name: String) =
        save("feedback", mapOf("content" to content, "images" to JSONArray(images), "name" to name))

    private fun save(path: String, body: Map<String, Any>) = view.request({ Api.call(path, "${JSONObject(body)}".toByteArray()) }) { view.saveSuc() }

    fun uploadImage(file: File) = view.request({ Api.call("upload", file.readBytes()) }) { view.uploadSuc(it) }
}
