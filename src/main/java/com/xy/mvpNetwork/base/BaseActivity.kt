/*
 * Gives screens a fixed startup order (layout, then initView, then initData) plus a toast and
 * shared image picking. selectPhoto offers album or camera. Album results come back under
 * albumRequestCode and camera results under cameraRequestCode. For the camera, imgUri keeps the
 * URI of the fixed cache file the photo is written to, so a result handler can read the photo from
 * there.
 */
package com.xy.mvpNetwork.base

import android.app.*
import android.content.Intent
import android.net.Uri
import android.os.*
import android.provider.MediaStore
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

interface IBaseView { fun showToast(msg: String) }

abstract class BaseActivity : Activity(), IBaseView {
    var imgUri: Uri? = null

    abstract fun getContentView(): Int

    open fun initView() {}

    open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getContentView())
        initView()
        initData()
    }

    fun getStatusBarHeight() = resources.getDimensionPixelSize(resources.getIdentifier("status_bar_height", "dimen", "android"))

    override fun showToast(msg: String) = Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()

    fun getCameraFile() = File(cacheDir, "camera.jpg")

    fun selectPhoto() {
        AlertDialog.Builder(this).setItems(arrayOf("相册", "拍照")) { _, which ->
            if (which == 0) return@setItems startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), albumRequestCode)
            // From Android N a file: URI may not be passed to another app, so the URI comes from
            // FileProvider under the authority packageName.fileprovider.
            imgUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) FileProvider.getUriForFile(this, "$packageName.fileprovider", getCameraFile()) else Uri.fromFile(getCameraFile())
            startActivityForResult(Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, imgUri).addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), cameraRequestCode)
        }.show()
    }

    fun previewImage(path: String) = startActivity(Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(path), "image/*"))

    companion object {
        const val albumRequestCode = 1
        const val cameraRequestCode = 2
    }
}
