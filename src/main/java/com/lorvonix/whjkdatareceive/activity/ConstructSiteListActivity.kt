/*
 * Lists the site folders for one test type, newest first, and when a row is tapped zips that
 * folder and shares the archive. onCreate maps the test type extra to a folder under the root, and
 * loadFiles fills the shared files list. The adapter shows that list, and zipAndShare indexes into
 * it by the tapped position. Compression runs on a worker thread, which posts its result to
 * ActivityHandler. Message 1 carries the zip File on to shareFile, and message 2 shows a failure
 * toast.
 */
package com.lorvonix.whjkdatareceive.activity

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.FileProvider
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.Toast
import com.lorvonix.data_receive.R
import com.lorvonix.whjkdatareceive.adapter.ConstructSiteAdapter
import com.lorvonix.whjkdatareceive.constant.Constants
import com.lorvonix.whjkdatareceive.utils.AppInstallUtils
import com.lorvonix.whjkdatareceive.utils.DeviceUtils
import java.io.File
import java.lang.ref.SoftReference
import net.lingala.zip4j.ZipFile
import net.lingala.zip4j.exception.ZipException

class ConstructSiteListActivity : BaseActivity() {

    private lateinit var recyclerView: RecyclerView
    /**
     * -1 marks a missing or unusable type, and onCreate then stops before loading anything.
     */
    private var testType: Int = -1
    /**
     * Holds the site folders in display order; the adapter gets this same list, so click positions
     * index straight into it.
     */
    private val files = mutableListOf<File>()
    /**
     * Built during construction, so the no-argument Handler binds to the main thread's looper; the
     * SoftReference lets the handler skip messages once the activity has been cleared.
     */
    private val handler =
        ActivityHandler(
            SoftReference(this)
        )


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_construct_site_list)

        recyclerView = findViewById(R.id.recycler_view)

        testType = intent.getIntExtra("KEY_TEST_TYPE", -1)
        // A missing extra falls back to -1, so the screen stays empty with no adapter set.
        if (testType == -1) {
            logMessage("测试类型不正确， testType == -1")
            return
        }
        // Each type picks a subfolder of the root, e.g. type 2 gives root + separator + static
        // probe name; any other value returns without loading.
        var dirPath: String?
        when (testType) {
            1 -> {
                dirPath = Constants.getRootDir() + Constants.getSeparator() + Constants.getResistivityName()
            }
            2 -> {
                dirPath = Constants.getRootDir() + Constants.getSeparator() + Constants.getStaticProbeName()
            }
            3 -> {
                dirPath = Constants.getRootDir() + Constants.getSeparator() + Constants.getRebarName()
            }
            else -> {
                return
            }
        }
        loadFiles(dirPath)



    }

    //清空下载目录下的文件夹
    private fun clearDirectory(directory: File) {
        // Recurses into subfolders and deletes only files, so the folder tree itself stays in
        // place.
        val files = directory.listFiles()
        if (files.isEmpty()) return
        for (file in files) {
            if (file.isDirectory) {
                clearDirectory(file)
            } else {
                file.delete()
            }
        }
    }

    /**
     * Handles messages on the main thread: what 1 shares the File held in obj, and what 2 shows a
     * failure toast; once the soft reference is cleared, messages are dropped.
     */
    class ActivityHandler(private val soft: SoftReference<ConstructSiteListActivity>) :
        Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            val activity = soft.get() ?: return
            when (msg?.what) {
                1 -> {
                    val file = msg.obj as File
                    activity.shareFile(file)
                }
                2 -> {
                    activity.showToast("创建压缩文件失败")
                }
            }
        }
    }


    /**
     * Empties the share folder first, so it holds only the new archive. The zip is named after the
     * site folder plus the zip extension, e.g. folder "A" becomes "A" plus that extension, and
     * compression runs on a new thread.
     */
    private fun zipAndShare(position: Int) {
        val siteDir = files[position]
        val dirPath = Constants.getRootDir() + Constants.getSeparator() + Constants.getShareDirName()
        val yaSuoDirFile = File(dirPath).apply {
            if (!exists()) mkdirs()
        }
        clearDirectory(yaSuoDirFile)
        //压缩文件夹
        val yaSuoFile = File(yaSuoDirFile, siteDir.name + Constants.getZipExt())
        Thread(Runnable {
            try {
                ZipFile(yaSuoFile.absolutePath).apply {
                    addFolder(siteDir)
                }
                val msg = handler.obtainMessage(1)
                msg.obj = yaSuoFile
                handler.sendMessage(msg)
            } catch (e: ZipException) {
                e.printStackTrace()
                handler.sendEmptyMessage(2)
            }

        }).start()

    }


    /**
     * The list and adapter are replaced only when the folder has entries; a missing or empty
     * folder leaves the RecyclerView unchanged.
     */
    private fun loadFiles(dirPath: String) {
        val dirFile = File(dirPath)
        val fileArr = dirFile.listFiles()
        if (fileArr != null && fileArr.isNotEmpty()) {
            files.clear()
            files.addAll(fileArr)
            files.sortWith(FileTimeComparator)

            val adapter =
                ConstructSiteAdapter(
                    this,
                    files,
                    object :
                        ConstructSiteAdapter.OnSiteClickListener {
                        override fun onItemClick(v: View, position: Int) {
                            zipAndShare(position)

                        }

                    })
            recyclerView.adapter = adapter
            recyclerView.layoutManager = LinearLayoutManager(this)
        }
    }

    /**
     * Sorts newest first, because comparing o2 against o1 reverses the order: a folder modified at
     * 2000 comes before one modified at 1000.
     */
    private object FileTimeComparator : Comparator<File> {
        override fun compare(o1: File, o2: File): Int {
            return o2.lastModified().compareTo(o1.lastModified())
        }
    }

    /**
     * Below API 24 the intent gets a plain file Uri. From API 24 it gets a FileProvider content
     * Uri plus a read grant, and the authority string has to match the provider the app declares.
     */
    private fun shareFile(zipFile: File) {
        val intent = Intent(Intent.ACTION_SEND)
        val zipFileUri: Uri
        //适配穿7.0广播时FileUriExposedException异常的处理
        if (Build.VERSION.SDK_INT < 24) {
            zipFileUri = Uri.fromFile(zipFile)
        } else {
            zipFileUri = FileProvider.getUriForFile(this, "com.lorvonix.whjkdatareceive.provider", zipFile)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)//临时权限
        }
        // On Xiaomi devices at API 28 or later, the chooser is skipped and the two packages are
        // tried in order. If neither is installed, only a toast is shown.
        if (DeviceUtils.isXiaomi() && Build.VERSION.SDK_INT >= 28) {
            if (tryShareTo(intent, zipFileUri, "com.tencent.mobileqq"))
                return
            if (tryShareTo(intent, zipFileUri, "com.tencent.mm"))
                return
            Toast.makeText(this, "手机未安装qq或微信，无法分享", Toast.LENGTH_LONG).show()
        } else {
            //声明sharefile的MIME类型
            intent.type = "application/zip"
            //声明要分享的文件Uri
            intent.putExtra(Intent.EXTRA_STREAM, zipFileUri)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            //设置分享界面的title
            startActivity(Intent.createChooser(intent, "分享到"))
        }
    }

    /**
     * Fills and sends the intent only when the package is installed, so on a miss the caller can
     * try the next package; it returns whether an activity was started.
     */
    private fun tryShareTo(shareIntent: Intent, fileUri: Uri, packageName: String): Boolean {
        if (AppInstallUtils.isAppInstalled(this, packageName)) {
            shareIntent.type = "application/zip"
            shareIntent.putExtra(Intent.EXTRA_STREAM, fileUri)
            shareIntent.setPackage(packageName)
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            startActivity(shareIntent)
            return true
        }
        return false
    }

}
