/*
 * Drives RepairsActivity under Robolectric against a local Python stub server on port 8765,
 * started per test by open and stopped after each test. Helpers wait by idling the main looper,
 * tap views, and read the image grid's paths. add answers the photo chooser with an album file or
 * a camera result, and submit returns the first line the server prints after a record is stored.
 * Tests cover repairs and feedback modes, an empty house list, the six-image limit, and error
 * toasts.
 */
package com.jalterel.jzf.activity

import android.content.Intent
import android.net.Uri
import android.os.Looper.getMainLooper
import android.view.View
import android.widget.*
import androidx.recyclerview.widget.RecyclerView
import com.jalterel.jzf.R
import com.jalterel.jzf.adapter.CheckImgAdapter
import org.junit.*
import org.junit.Assert.*
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.*
import java.io.File
import java.net.Socket

@RunWith(RobolectricTestRunner::class)
class RepairsActivityTest {
    private lateinit var server: Process
    private lateinit var a: RepairsActivity

    /**
     * Polls up to 500 times, about five seconds, idling the main looper each round so posted
     * coroutine results run, and fails if done never holds.
     */
    private fun until(done: () -> Boolean) {
        repeat(500) { shadowOf(getMainLooper()).idle(); if (done()) return; Thread.sleep(10) }
        fail()
    }

    private fun open(fk: Boolean = false, vararg houses: String) {
        server = ProcessBuilder("python3", "stubs/server.py", *houses).start()
        // Waits until the stub accepts connections, so the screen's first request does not fail.
        until { runCatching { Socket("127.0.0.1", 8765).close() }.isSuccess }
        val intent = RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.jalterel.jzf")!!
        a = Robolectric.buildActivity(RepairsActivity::class.java, intent.putExtra("fk", fk)).setup().get()
        // Waits for the house load to fill the site text or for an error toast.
        until { text(R.id.userSiteText) > "" || toast() != null }
    }

    @After
    fun stop() {
        server.destroy()
        server.waitFor()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    private fun text(vararg ids: Int) = ids.joinToString(" ") { "${a.findViewById<TextView>(it).text}" }

    private fun tap(id: Int) = a.findViewById<View>(id).performClick()

    private fun cell(i: Int, id: Int) = a.findViewById<RecyclerView>(R.id.userImgs).getChildAt(i).findViewById<View>(id)

    private fun paths() = (a.findViewById<RecyclerView>(R.id.userImgs).adapter as CheckImgAdapter).data.map { it.path }

    private fun url(i: Int) = "http://127.0.0.1:8765/img/$i.jpg"

    private fun add(file: File?) {
        val size = paths().size
        cell(size - 1, R.id.userImg).performClick()
        // Item 0 of the dialog is the album and item 1 the camera; a null file means taking a
        // photo.
        ShadowAlertDialog.getLatestAlertDialog().listView.performItemClick(null, if (file == null) 1 else 0, 0)
        // Result code -1 is Activity.RESULT_OK; the camera answer carries no data Intent because
        // the photo lands in the cache file.
        shadowOf(a).receiveResult(shadowOf(a).nextStartedActivityForResult.intent, -1, file?.let { Intent().setData(Uri.fromFile(it)) })
        until { toast() != null || paths().size > size }
    }

    private fun submit(content: String): String {
        a.findViewById<EditText>(R.id.msText).setText(content)
        tap(R.id.commitBx)
        until { a.isFinishing }
        // Undoes JSON escaping of slashes so URLs in the stored body compare as plain text.
        return server.inputStream.bufferedReader().readLine().replace("\\/", "/")
    }

    @Test
    fun launcherRepairWithAlbumAndCameraPhotosIsStored() {
        open()
        assertEquals("报事报修 1栋101 张三 138", text(R.id.navTit, R.id.userSiteText, R.id.userText))
        val photo = File("src/test/resources/photo.jpg")
        add(photo)
        // The camera result is read from getCameraFile, so the photo must be there before the
        // camera answer is delivered.
        photo.copyTo(a.getCameraFile())
        add(null)
        assertEquals(listOf(url(1), url(2), "tag"), paths())
        until { (cell(1, R.id.userImg) as ImageView).drawable != null }
        cell(1, R.id.userImg).performClick()
        assertEquals(url(2), shadowOf(a).nextStartedActivity.dataString)
        assertEquals("""stored /repairs {"content":"漏水","images":["${url(1)}","${url(2)}"],"name":"张三","phone":"138","proprietorId":"H1"}""", submit("漏水"))
        assertEquals("报修内容已提交!", toast())
    }

    @Test
    fun feedbackModeHidesRecordAndContactAndIsStored() {
        open(true)
        assertEquals("意见反馈 1栋101 ", text(R.id.navTit, R.id.userSiteText, R.id.userText))
        assertEquals(listOf(View.INVISIBLE, View.GONE), listOf(R.id.bxJl, R.id.userNP).map { a.findViewById<View>(it).visibility })
        assertEquals("""stored /feedback {"content":"慢","images":[],"name":""}""", submit("慢"))
        assertEquals("已反馈!", toast())
    }

    @Test
    fun withoutHousesTheScreenAsksForOne() {
        open(false, File.createTempFile("houses", ".json").apply { writeText("[]") }.path)
        // The empty-house toast comes at load time; tapping submit and the record button then each
        // toast their own message.
        assertEquals(listOf("请添加房屋!", "还没有认证房屋!", "请添加并选择房屋!"), listOf(0, R.id.commitBx, R.id.bxJl).map { if (it > 0) tap(it); toast() })
    }

    @Test
    fun gridKeepsSixImagesAtMostAndBackCloses() {
        open()
        repeat(6) { a.uploadSuc(url(it)) }
        assertEquals(List(6, ::url), paths())
        until { cell(5, R.id.closeImg) != null }
        cell(2, R.id.closeImg).performClick()
        assertEquals(listOf(0, 1, 3, 4, 5).map(::url) + "tag", paths())
        tap(R.id.retRp)
        assertTrue(a.isFinishing)
    }

    @Test
    fun aFileThatIsNoImageAndAFailedRequestAreToasted() {
        open()
        add(File("stubs/houses.json"))
        assertEquals("图片转换失败！请反馈...", toast())
        stop()
        a.presenter.loadHouses()
        until { "Connect" in toast() }
        assertEquals(listOf("tag"), paths())
    }
}
