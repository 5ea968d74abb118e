/*
 * Drives the main screen, which receives pile test records over a Bluetooth connection and offers
 * an in-app update. On creation it reads the device from the launching intent and checks storage
 * permissions. With permissions it starts both the version check and the Bluetooth link; without
 * them it asks, and it then either does the same in the permission callback or finishes. Bluetooth
 * callbacks are turned into messages for MainHandler, which updates the progress text or shows a
 * disconnect dialog. An update fetches a "name:code" string, compares the code with the installed
 * one, downloads a zip, extracts it and opens the package installer, with failures shown as
 * toasts.
 */
package com.lorvonix.whjkdatareceive.activity

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.widget.Button
import android.widget.TextView
import com.lorvonix.data_receive.R
import com.lorvonix.whjkdatareceive.bluetooth.BluetoothConnection
import com.lorvonix.whjkdatareceive.bluetooth.OnReceiveListener
import com.lorvonix.whjkdatareceive.constant.Constants
import com.lorvonix.whjkdatareceive.domain.vo.PileVo
import com.lorvonix.whjkdatareceive.exception.ConnectException
import com.lorvonix.whjkdatareceive.exception.ParseException
import com.lorvonix.whjkdatareceive.exception.ReceiveException
import com.lorvonix.whjkdatareceive.network.DataReceiveApi
import com.lorvonix.whjkdatareceive.network.RetrofitClient
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.lang.ref.SoftReference
import java.nio.charset.Charset
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import net.lingala.zip4j.ZipFile

class MainActivity : BaseActivity(), View.OnClickListener {

    private lateinit var device: BluetoothDevice
    /**
     * Assigned only in connectBluetooth, which runs only after permissions are granted, so
     * onDestroy checks isInitialized before closing it.
     */
    private lateinit var bluetoothComm: BluetoothConnection

    /**
     * Set in onDestroy so that a disconnect message arriving after teardown shows no dialog on a
     * finished activity.
     */
    private var destroyed = false

    private lateinit var textProgress: TextView

    private lateinit var btnSeeStaticTouch: Button

    private lateinit var btnSeeResistivity: Button

    private lateinit var btnSeeReinforcementCage: Button

    private lateinit var btnUpdate: Button

    /**
     * Matched in onRequestPermissionsResult to pick out this screen's storage request.
     */
    private val REQUEST_CODE = 0

    /**
     * Holds the activity through a soft reference, so queued messages alone do not keep it
     * reachable. The handler is built while the activity is constructed, so it is bound to that
     * thread's looper.
     */
    private val handler = MainHandler(SoftReference(this))

    /**
     * All update work runs on the main dispatcher here; onDestroy cancels this scope, which also
     * stops a download still in progress.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        bindViews()

        device = intent.getParcelableExtra("KEY_BLUETOOTH_DEVICE")
        logMessage("${device.name} --- ${device.address}")

        // Both grants are required, because the update writes the zip and the extracted APK under
        // the directory from Constants.getRootDir.
        if ((ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            checkUpdate()
            connectBluetooth()
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE), REQUEST_CODE)
        }
    }


    override fun onDestroy() {
        super.onDestroy()
        destroyed = true
        if (::bluetoothComm.isInitialized) bluetoothComm.close()
        scope.cancel()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Acts only on this request when it returns exactly two results. An interrupted request
        // delivers empty arrays and is ignored here, so the activity does not finish.
        if (REQUEST_CODE == requestCode && grantResults.size == 2) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                checkUpdate()
                connectBluetooth()
                logMessage("申请到了读写权限")
            } else {
                finish()
            }
        }

    }

    override fun onClick(v: View?) {
        if (v == null) return
        when (v.id) {
            // Test type codes sent to the list screen: 1 for resistivity, 2 for static touch and 3
            // for reinforcement cage.
            R.id.btn_see_static_touch -> openConstructSiteList(2)
            R.id.btn_see_resistivity -> openConstructSiteList(1)
            R.id.btn_see_reinforcement_cage -> openConstructSiteList(3)
            R.id.btn_update -> handleUpdateClick()
        }
    }

    /**
     * The manual update runs the same version check as startup, but it downloads at once without a
     * confirmation dialog.
     */
    private fun handleUpdateClick() {
        val dataReceiveApi = RetrofitClient.getInstance().retrofit.create(DataReceiveApi::class.java)
        scope.launch {
            reportingUpdateErrors {
                // return@launch ends the coroutine from inside the block; this works because
                // reportingUpdateErrors is inline.
                if (checkAppVersion(dataReceiveApi)) return@launch
                downloadAndInstallApk(dataReceiveApi)
            }

        }
    }

    // 更新时的网络异常与其他异常都以提示告知用户
    private inline fun reportingUpdateErrors(block: () -> Unit) {
        // Network failures from the calls or the stream arrive as IOException and get the network
        // toast. Anything else, such as a malformed version string, gets the generic toast.
        try {
            block()
        } catch (ioe: IOException) {
            ioe.printStackTrace()
            showToast("下载数据发生了异常,网络连接异常")
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            showToast("下载数据发生了异常,异常原因未知")
        }
    }

    private fun bindViews() {
        textProgress = findViewById(R.id.text_progress)
        btnSeeStaticTouch = findViewById(R.id.btn_see_static_touch)
        btnSeeResistivity = findViewById(R.id.btn_see_resistivity)
        btnSeeReinforcementCage = findViewById(R.id.btn_see_reinforcement_cage)
        btnUpdate = findViewById(R.id.btn_update)

        btnSeeStaticTouch.setOnClickListener(this)
        btnSeeResistivity.setOnClickListener(this)
        btnSeeReinforcementCage.setOnClickListener(this)
        btnUpdate.setOnClickListener(this)
    }

    private fun checkUpdate() {
        val dataReceiveApi = RetrofitClient.getInstance().retrofit.create(DataReceiveApi::class.java)
        // The startup check asks first, through a dialog that Back cannot dismiss. The button
        // callback is not a suspend context, so it starts the download in a new coroutine on the
        // same scope.
        scope.launch {
            reportingUpdateErrors {
                if (checkAppVersion(dataReceiveApi)) return@launch
                val dialog = AlertDialog.Builder(this@MainActivity)
                        .setTitle("提示")
                        .setMessage("发现新版本，请更新...")
                        .setCancelable(false)
                        .setPositiveButton("确定") { dialog, _ ->
                            logMessage("点击了确定按钮")
                            scope.launch {
                                reportingUpdateErrors {
                                    logMessage("协程开始执行")
                                    downloadAndInstallApk(dataReceiveApi)
                                    logMessage("协程执行完毕")
                                }
                            }
                            dialog.dismiss()
                        }
                        .create()
                dialog.show()
            }

        }
    }

    private fun installApk() {
        // This path must match where writeApk extracts, root/apkName/appName+apkExt, so the
        // downloaded zip has to hold that APK at its top level.
        val filePath = Constants.getRootDir() + Constants.getSeparator() + Constants.getApkName() + Constants.getSeparator() + Constants.getAppName() + Constants.getApkExt()
        val apkFile = File(filePath)
        val intent: Intent
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val contentUri = FileProvider.getUriForFile(this, "com.lorvonix.whjkdatareceive.apk", apkFile)
            intent = Intent(Intent.ACTION_VIEW)
            intent.setDataAndType(contentUri, "application/vnd.android.package-archive")
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        } else {
            val fileUri = Uri.fromFile(apkFile)
            intent = Intent(Intent.ACTION_VIEW)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            intent.setDataAndType(fileUri, "application/vnd.android.package-archive")
        }
        startActivity(intent)
    }

    private fun showDisconnectedDialog() {
        if (destroyed) return
        AlertDialog.Builder(this)
                .setTitle("提示")
                .setMessage("蓝牙连接已断开")
                .setCancelable(false)
                .setPositiveButton("确定") { dialog, _ ->
                    dialog.dismiss()
                }
                .show()
    }


    /**
     * Cancelling only hides the dialog. The download keeps running, and downloadAndInstallApk
     * still dismisses the dialog in its finally block.
     */
    private fun createProgressDialog(): Dialog {
        val root = LayoutInflater.from(this).inflate(R.layout.dialog_progress, null)
        val textDesc = root.findViewById<TextView>(R.id.text_desc)
        textDesc.text = "正在下载..."
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(root)
        dialog.setCancelable(true)
        return dialog
    }

    private fun connectBluetooth() {
        bluetoothComm = BluetoothConnection(device)
        try {
            // The listener is set before connect and startThreads, so events from the threads
            // reach it. Received data is posted as what 1 carrying a PileVo, and a closed link is
            // posted as what 2.
            bluetoothComm.receiveListener = object : OnReceiveListener {
                override fun onDataReceived(constructSiteName: String, pileNum: String) {
                    logMessage("$constructSiteName-----$pileNum")
                    val message = handler.obtainMessage(1)
                    message.obj = PileVo(constructSiteName, pileNum)
                    handler.sendMessage(message)
                }

                override fun onClosed() {
                    handler.sendEmptyMessage(2)
                }

            }
            bluetoothComm.connect()
            bluetoothComm.startThreads()
            logMessage("开启接收和写出数据的线程成功")
        } catch (pe: ParseException) {
            pe.printStackTrace()
            // If the exception has no message, the elvis return leaves connectBluetooth without a
            // toast; the same applies to the two catches below.
            showToast(pe.message ?: return)
        } catch (re: ReceiveException) {
            re.printStackTrace()
            showToast(re.message ?: return)
        } catch (ce: ConnectException) {
            ce.printStackTrace()
            showToast(ce.message ?: return)
        }

    }

    private fun openConstructSiteList(testType: Int) {
        val intent = Intent(this, ConstructSiteListActivity::class.java)
        intent.putExtra("KEY_TEST_TYPE", testType)
        startActivity(intent)
    }


    // 返回 true 表示当前已是最新版本，无需更新
    private suspend fun checkAppVersion(dataReceiveApi: DataReceiveApi): Boolean {
        // Example: a body of "app:12" splits into ["app", "12"], so latest is 12. With 12
        // installed the method toasts and returns true; with 11 installed it returns false and an
        // update follows. A body without a colon throws on index 1 and lands in the generic catch.
        val responseBody = dataReceiveApi.getVersionInfo()
        val gbkBytes = responseBody.bytes()
        val gbk = Charset.forName("GBK")
        // 服务端返回的版本信息格式为 "名称:版本号"
        val propertyArray = String(gbkBytes, gbk).split(":")
        val latestVersionCode = propertyArray[1].toInt()
        val packageInfo = packageManager.getPackageInfo(packageName, 0)
        val currentVersionCode = packageInfo.versionCode
        if (latestVersionCode <= currentVersionCode) {
            showToast("当前已经是最新版本")
            return true
        }
        return false
    }


    private suspend fun downloadAndInstallApk(dataReceiveApi: DataReceiveApi) = coroutineScope {
        val dialog = createProgressDialog()
        dialog.show()
        // Because of the finally block, a failed request or write hides the dialog before the
        // exception reaches reportingUpdateErrors. installApk runs only when writing and
        // extraction succeeded.
        try {
            logMessage("开始下载")
            val responseBody = dataReceiveApi.downloadDataReceiveZip()
            logMessage("下载完成")
            val inputStream = responseBody.byteStream()
            logMessage("开始写apk文件")
            // use closes the response body after writeApk returns or throws; the byte stream
            // passed in belongs to that body.
            responseBody.use { writeApk(inputStream) }
            logMessage("写apk文件完成")
        } finally {
            dialog.dismiss()
        }
        installApk()
    }

    // 将下载的压缩包写入本地，解压后删除压缩包
    private suspend fun writeApk(inputStream: InputStream) {
        coroutineScope {
            // The copy and the extraction run on the IO dispatcher so the main thread stays
            // responsive. The caller resumes on Main afterwards, which is where installApk starts
            // the activity.
            withContext(Dispatchers.IO) {
                val dirPath = Constants.getRootDir() + Constants.getSeparator() + Constants.getApkName()
                val dataReceiveDir = File(dirPath)
                if (!dataReceiveDir.exists()) dataReceiveDir.mkdirs()
                val zipFile = File(dataReceiveDir, Constants.getAppName() + Constants.getZipExt())
                // Any zip left from an earlier run is removed and an empty file is created in its
                // place.
                if (zipFile.exists()) zipFile.delete()
                zipFile.createNewFile()
                FileOutputStream(zipFile).use { outputStream ->
                    val bytes = ByteArray(1024)
                    var len = 0
                    // Copies in chunks of up to 1024 bytes until read returns -1 at the end of the
                    // stream; each chunk writes only the len bytes actually read.
                    while (len != -1) {
                        len = inputStream.read(bytes)
                        if (len != -1) outputStream.write(bytes, 0, len)
                    }
                }
                val zipLib = ZipFile(zipFile.absolutePath)
                // Extracts into the same directory that installApk reads from, then deletes the
                // zip so only the extracted files remain.
                zipLib.extractAll(dataReceiveDir.absolutePath)
                zipFile.delete()
            }
        }
    }

    // what: 1 一根桩数据接收完成, 2 蓝牙连接已断开
    class MainHandler(private val soft: SoftReference<MainActivity>) : Handler() {
        override fun handleMessage(msg: Message?) {
            // Runs on the looper the handler was built on. Messages are dropped once the soft
            // reference has been cleared.
            val activity = soft.get() ?: return
            if (msg == null) return
            when (msg.what) {
                1 -> {
                    // A what 1 message always carries the PileVo set in onDataReceived, so the
                    // cast holds for every message this class posts.
                    val pileVo = msg.obj as PileVo
                    activity.textProgress.text = "${pileVo.constructSiteName}-${pileVo.pileNum}上传完成"
                }
                2 -> activity.showDisconnectedDialog()
            }
        }
    }

}
