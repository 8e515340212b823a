/*
 * Drives a screen that sends either a repair report or, when the "fk" extra is true, a feedback
 * message, with up to six uploaded photos. initData asks the presenter for the user's houses, and
 * setData picks the one at indexSite to fill the address and contact line. The house picker and
 * the contact editor later update the same fields through onActivityResult. Photos from the album
 * or camera are compressed off the main thread and uploaded by the presenter. Their URLs come back
 * through uploadSuc into array, which mirrors the adapter's list and ends with the shared tag item
 * while fewer than six photos are held.
 */
package com.jalterel.jzf.activity

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import common.kit.app.helper.FileHelper
import common.kit.app.helper.ImageHelper
import common.kit.app.helper.UriHelper

import com.jalterel.jzf.JzApp
import com.jalterel.jzf.R
import com.jalterel.jzf.adapter.CheckImgAdapter
import com.jalterel.jzf.bean.CheckImgBean
import com.jalterel.jzf.contract.RepairsContract
import com.jalterel.jzf.presenter.RepairsPresenterImpl
import com.tencent.bugly.crashreport.CrashReport
import com.xy.mvpNetwork.base.BaseActivity
import com.xy.mvpNetwork.base.BaseMvpActivity
import com.xy.mvpNetwork.bean.MePlotHouseBean

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class RepairsActivity : BaseMvpActivity<RepairsPresenterImpl>() ,RepairsContract.IRepairsView, View.OnClickListener {

    override fun getContentView(): Int {
        return R.layout.activity_repairs
    }

    /**
     * Set from the "fk" extra in initView; true means feedback mode, which hides the record link
     * and contact row and never copies name or phone from the chosen house.
     */
    private  var isFk = false
    private  var imgAdapter:CheckImgAdapter?=null
    /**
     * Position of the chosen house in the presenter's list; it is sent to the house picker and
     * used by setData, and a picker result overwrites it.
     */
    private var indexSite = 0
    private var dataUser:MePlotHouseBean.Data?=null
    /**
     * Kept in step with the adapter's data: every add or remove is applied to both, so the
     * positions given to click callbacks index this list correctly.
     */
    private var array = ArrayList<CheckImgBean>()
    private var nameText = ""
    private var phoneText = ""
    /**
     * One shared placeholder whose path "tag" marks the add-photo cell; other code finds it by
     * comparing path, not by identity.
     */
    private val tag = CheckImgBean(path = "tag")
    /**
     * House code taken from dataUser and passed to saveRepair.
     */
    private var proprietorId = ""

    override fun initData() {
        super.initData()
        presenter = RepairsPresenterImpl()
        presenter.attachView(this)
        // The house list arrives later through setData, which fills dataUser.
        presenter.loadHouses()
        // The list starts with only the placeholder, so the user first sees a single add cell.
        array.add(tag)
        imgAdapter = CheckImgAdapter()
        imgAdapter?.a(true)
        findViewById<RecyclerView>(R.id.userImgs).adapter = imgAdapter
        imgAdapter?.setList(array)
        imgAdapter?.setOnItemClickListener { adapter, view, position ->

        }
        imgAdapter?.addChildClickViewIds(R.id.closeImg,R.id.userImg)
        imgAdapter?.setOnItemChildClickListener { adapter, view, position ->
            when(view.id){
                R.id.closeImg->{
                        // The entry is removed from both lists. If all six slots held photos, no
                        // placeholder is left, so it is appended again; for example, six photos
                        // become five photos plus tag.
                        array.removeAt(position)
                        adapter.removeAt(position)
                    if(!array[array.size - 1].path.equals("tag")) {
                        array.add(tag)
                        adapter.addData(tag)
                    }
                }
                R.id.userImg->{
                    val  item = adapter.data[position]
                    // The placeholder opens the photo picker; any other entry previews its
                    // uploaded URL.
                    if(item.path?.equals("tag")!!){
                        this.selectPhoto()
                    }else{
                        previewImage(item.path!!)
                    }

                }
            }
        }
    }




    override fun initView() {
        super.initView()
        findViewById<FrameLayout>(R.id.rpStatus).setPadding(0,getStatusBarHeight(),0,0)
        findViewById<ImageView>(R.id.retRp).setOnClickListener(this)
        findViewById<TextView>(R.id.userSiteText).setOnClickListener(this)
        findViewById<TextView>(R.id.updText).setOnClickListener(this)
        findViewById<TextView>(R.id.bxJl).setOnClickListener(this)
        findViewById<Button>(R.id.commitBx).setOnClickListener(this)
        // The mode must be read before the title and row visibility are set below.
        isFk = intent.getBooleanExtra("fk",false)
        if(isFk){  findViewById<TextView>(R.id.navTit).text = "意见反馈"
            findViewById<TextView>(R.id.bxJl).visibility = View.INVISIBLE
            findViewById<LinearLayout>(R.id.userNP).visibility = View.GONE
        }else{  findViewById<TextView>(R.id.navTit).text = "报事报修"
            findViewById<TextView>(R.id.bxJl).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.userNP).visibility = View.VISIBLE
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // A house picker result is taken only with RESULT_CANCELED and non-null data; the returned
        // index is stored so the next picker launch gets it back.
        if(requestCode == 100 && resultCode == Activity.RESULT_CANCELED && data != null){
            dataUser = data.extras?.getParcelable<MePlotHouseBean.Data>("data")!!
            indexSite = data.extras!!.getInt("index")
            proprietorId = dataUser?.code!!
            findViewById<TextView>(R.id.userSiteText).text = dataUser?.selectName
            if(!isFk){
                nameText = dataUser?.name.toString()
                phoneText = dataUser?.phoneNo.toString()
                findViewById<TextView>(R.id.userText).text = nameText + " " + phoneText
            }

        }
        // The contact editor result changes only nameText and phoneText; dataUser keeps its own
        // name and phone, which updText still sends to the editor.
        if(requestCode == 200 && resultCode == Activity.RESULT_CANCELED && data != null){
            nameText = data.extras?.getString("name").toString()
            phoneText = data.extras?.getString("phone").toString()
            findViewById<TextView>(R.id.userText).text = nameText + " " + phoneText
        }

        // 结果码不等于取消时候
        if (resultCode == Activity.RESULT_OK) {

            // An album result is a content Uri, resolved to a file path before compressing.
            if (requestCode == BaseActivity.albumRequestCode) {
                val path = UriHelper.getPath(this, data?.data)

                compress(path)

            } else if (requestCode == BaseActivity.cameraRequestCode) {
                var file : String? = ""
                // On Android N and above the camera file comes from getCameraFile(); older
                // versions read the path from imgUri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    file = getCameraFile().toString()
                }else{
                    file = imgUri?.encodedPath
                }
                compress(file!!)

            }

        }
    }


    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.retRp -> onBackPressed()
            R.id.userSiteText->{
                var readA = Intent(this,MePlotHouseActivity::class.java)
                readA.putExtra("isResult",true)
                readA.putExtra("index",indexSite)
                readA.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivityForResult(readA,100)
            }
            R.id.updText->{
                var readA = Intent(this,AddContactActivity::class.java)
                readA.putExtra("name",dataUser?.name)
                readA.putExtra("phone",dataUser?.phoneNo)
                readA.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                startActivityForResult(readA,200)
            }
            R.id.bxJl->{
                if(dataUser != null) {
                    var readA = Intent(this, RepairsRecordActivity::class.java)
                    readA.putExtra("code", dataUser?.code)
                    readA.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    startActivity(readA)
                }else{
                    showToast("请添加并选择房屋!")
                }

            }
            R.id.commitBx->{
                val repairContent = findViewById<EditText>(R.id.msText).text.toString().trim()
                val images = ArrayList<String>()
                // Every entry except the placeholder is sent as an image path.
                if(array.size != 0){
                    for (i in 0 until array.size){
                        if(!array[i].path.equals("tag")){
                            images.add(array[i].path.toString())
                        }
                    }
                }
                // Both modes need a chosen house, even though saveFeedback gets only the content,
                // images and name.
                if(dataUser == null){
                    showToast("还没有认证房屋!")
                }else {
                    if (!isFk){
                        presenter.saveRepair(repairContent,images,nameText,phoneText,proprietorId)
                    }else{
                        presenter.saveFeedback(repairContent,images,nameText)
                    }
                }
            }

        }
    }

    // 压缩原图
    private fun compress(path:String){
        // Compression runs on the IO dispatcher; the upload call and any toast are launched back
        // on Main.
        GlobalScope.launch(Dispatchers.IO) {

            val filePath = FileHelper.getImagePath(JzApp.instance)
            try {

                // The original is compressed to a new file from FileHelper, with 720 and 540
                // passed as size bounds.
                ImageHelper.compress(path, filePath, 720, 540)
                GlobalScope.launch(Dispatchers.Main){
                    presenter.uploadImage(File(filePath))
                }


            } catch (e: Exception) {
                // Any failure is reported to Bugly and the user sees a toast; nothing is uploaded.
                CrashReport.postCatchedException(e)
                GlobalScope.launch(Dispatchers.Main){
                    showToast("图片转换失败！请反馈...")
                }

            }


        }


    }


    override fun setData(data: List<MePlotHouseBean.Data>) {
        // A house is chosen only when indexSite is in range: with indexSite 0 and two houses, the
        // first is used; an empty list leaves dataUser null.
        if( data.size > indexSite){
            dataUser = data[indexSite]
            proprietorId = dataUser?.code!!
            findViewById<TextView>(R.id.userSiteText).text = dataUser?.selectName
                if(!isFk){
                    nameText = dataUser?.name.toString()
                    phoneText = dataUser?.phoneNo.toString()
                    findViewById<TextView>(R.id.userText).text = nameText + " " + phoneText
                }
        }
        if(data.isEmpty()){
            showToast("请添加房屋!")
        }
    }

    override fun saveSuc() {
        if(isFk){
            showToast("已反馈!")
        }else{
            showToast("报修内容已提交!")
        }

        // The screen closes after either kind of successful save.
        finish()

    }

    override fun uploadSuc(url: String) {
        val checkImage = CheckImgBean(path = url)
        // Six entries means five photos plus tag; the tag at index 5 is replaced by the new photo,
        // giving six photos and no add cell.
        if(array.size == 6){
            array.removeAt(5)
            imgAdapter?.removeAt(5)
            array.add(checkImage)
            imgAdapter?.addData(checkImage)
        }
        // Below six, the trailing tag becomes the photo and a new tag is appended: [tag] becomes
        // [photo, tag]. After the branch above, the size is six, so this one is skipped.
        if(array.size < 6 && array.size != 0) {
            array[array.size-1] = checkImage
            array.add(tag)
            imgAdapter?.setList(array)
        }

    }


}
