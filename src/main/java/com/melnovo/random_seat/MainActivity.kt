/*
 * Main screen that starts a server version check and sends a usage record when it is created, and
 * offers menu actions for feedback, the privacy dialog and a manual update check. Update data
 * lives in the companion object so that the listener classes can read it. requestUpgrade fills
 * that state from the server list and posts what=1 (newer version), 2 (none) or 3 (request failed)
 * to handler. Feedback goes out through Retrofit, and feedback_handler turns the reply into a
 * toast. Two SharedPreferences helpers save the download platform across runs.
 */
package com.melnovo.random_seat

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.provider.Settings
import android.util.DisplayMetrics
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style

import java.util.Date

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class MainActivity : AppCompatActivity() {

    /**
     * This state is process-wide, not per instance, so a recreated activity sees values written by
     * an earlier check.
     */
    companion object{
        var download_platform = ""
        /**
         * Default platform that is stored on a run that finds none saved.
         */
        val original_download_platform = "Tencent"
        var AndroidID = ""
        var time=""
        var LocalVersion:Int = 1
        var newVersion:Int = 1
        var url = ""//下载安装包的网站地址
        /**
         * Each newer server entry adds a newline and its text here; onStop and
         * DismissUpdateListener reset it.
         */
        var updateContent = ""
        var package_size = ""
        /**
         * Nothing in this class sets these flags back to false once a check has set them to true.
         */
        var pop_up_reminder = false
        var major_update = false
        var force_update = false
        /**
         * Set after requestUpgrade is enqueued; the reply arrives asynchronously, so the flag is
         * already set when the result is handled.
         */
        var manual_update = false
        var sharedPreferences_name = "randomSeat"
        var width:Int = 0  //屏幕宽
        var height:Int = 0 //屏幕高
    }

    /**
     * Update results reach this handler on the main looper, so the network callbacks never touch
     * the UI directly.
     */
    val handler: Handler = MainActivityHandler(this, Looper.getMainLooper())

    /**
     * Only what=1 (success) and what=2 (failure) show a toast; any other value is ignored.
     */
    val feedback_handler: Handler = object :Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message){
            when (msg.what) {
                1 -> {
                    Toast.makeText(
                        MyApplication.context,
                        R.string.about_this_software_feedback_success,
                        Toast.LENGTH_SHORT
                    ).show()
                }
                2 -> {
                    Toast.makeText(
                        MyApplication.context,
                        R.string.about_this_software_feedback_failure,
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // The version comparison in this call's callback uses LocalVersion, which is assigned just
        // below.
        requestUpgrade()//查询可升级版本号
        val manager =packageManager
        val info=manager.getPackageInfo(packageName,0)
        LocalVersion = info.versionCode
        // take_out_String yields "" when the key is missing, which marks a first run.
        download_platform = take_out_String(sharedPreferences_name,"original_download_platform")
        if (download_platform == ""){
            download_platform = original_download_platform
            // Saving the default keeps the platform reported by later runs the same even if the
            // default changes.
            put_in_string(sharedPreferences_name,"original_download_platform", download_platform)
        }
        val date = Date()
        // Taken once per creation and sent with the usage record.
        time = date.toLocaleString()
        // Must be set before sendStatisticalData and feedBack, because both send AndroidID.
        AndroidID = Settings.Secure.getString(contentResolver, Settings.Secure.ANDROID_ID)//获取设备的 ANDROID_ID
        sendStatisticalData()
        Log.i("MainActivity","sendRequestWithOkHttp")
        //获取当前分辨率
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        width = metric.widthPixels // 宽
        height = metric.heightPixels // 高
        // Width smaller than height means portrait; only a log entry depends on it.
        if (width < height){
            Log.i("竖屏","yes")
        }else{
            Log.i("横屏","yes")
        }
    }

    override fun onStop() {
        super.onStop()
        updateContent = ""//每次关闭应用将更新内容设置为默认；更新多版本时在检查更新多次追加内容
    }


  override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
      menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Handle action bar item clicks here.
        when (item.itemId) {
            R.id.feedBack -> {

                feedBack()
            }
            R.id.privacy_sraement -> {
                privacy_statement()
            }
            R.id.updata -> {
                this.requestUpgrade()
                manual_update = true
            }
        }
        // The super result is returned so that items not matched here still get default handling.
        return super.onOptionsItemSelected(item)
    }


            /**
             * Sends the device ID, creation time, platform and version code; the reply goes to
             * SendStatisticalDataCallback.
             */
            fun sendStatisticalData() {
                //向服务器发送 安卓手机  的  唯一硬件信息，当前时间，获取来源，版本号
                val retrofit = internet_connect.create(internet_connect.sendStatisticalData::class.java)
                retrofit.getAppData(AndroidID, time, download_platform, LocalVersion)
                    .enqueue(SendStatisticalDataCallback())
            }

            fun requestUpgrade(){
                val retrofit = internet_connect_update.create(internet_connect_update.requestUpgradeServer::class.java)
                retrofit.getAppData().enqueue(object : Callback<List<internet_connect_update.requestUpgradeClass>> {
                    override fun onResponse
                                (call: Call<List<internet_connect_update.requestUpgradeClass>>, response: Response<List<internet_connect_update.requestUpgradeClass>>) {
                        // A null body skips everything below, so no message is posted for that
                        // reply.
                        val list = response.body()
                        if (list != null) {
                            // Example: LocalVersion 3 and entries with versions 5 then 4; both
                            // pass, newVersion ends at 4, url and package_size come from the 4
                            // entry, and both texts are appended.
                            for (app in list) {
                                Log.d("InterNet", "newVersion is ${app.newVersion}")
                                if (app.newVersion.toInt() > LocalVersion){
                                    newVersion = app.newVersion.toInt()
                                    url = app.url
                                    package_size = app.package_size
                                    updateContent += "\n${app.updateContent}"
                                    // A flag is set if any newer entry marks it "yes"; a later
                                    // entry never clears it.
                                    if (app.pop_up_reminder == "yes"){
                                        pop_up_reminder = true
                                        Log.i("pop_up_reminder","true")
                                    }
                                    if (app.major_update == "yes"){
                                        major_update = true
                                        Log.i("major_update","true")
                                    }
                                    if (app.force_update == "yes"){
                                        force_update = true
                                        Log.i("force_update","true")
                                    }
                                }
                            }
                            //如果有新版本
                            if (newVersion > LocalVersion){
                                val msg = Message()
                                msg.what = 1
                                handler.sendMessage(msg)
                            }
                            //如果没有新版本
                            if (newVersion <= LocalVersion){
                                val msg = Message()
                                msg.what = 2
                                handler.sendMessage(msg)

                            }
                        }
                    }

                    // A failed check is told on a manual check only, as "no new version" is.
                    override fun onFailure(call: Call<List<internet_connect_update.requestUpgradeClass>>, t: Throwable) {
                        val msg = Message()
                        msg.what = 3
                        handler.sendMessage(msg)
                    }

                })
            }


    /*
    声明软件数据使用说明
     */

    fun privacy_statement(){
        // The custom view holds a text whose click opens the service agreement and privacy policy
        // page in a browser.
        val v = View.inflate(this, R.layout.privacy_statement, null)
        val helpBuilder =MaterialStyledDialog.Builder(this)
            .setTitle("服务协议与隐私政策")
            .setDescription("本软件由李明开发")
            .setPositiveText("同意")
            .setNeutralText("不同意")
            .setCustomView(v)
            .setIcon(R.mipmap.privacy_srarement_diglog)
            .setStyle(Style.HEADER_WITH_ICON)
            .setHeaderColor(R.color.colorPrimary)
            .withDialogAnimation(false)
            .autoDismiss(true)
        val service_agreement_and_privacy_policy: TextView = v.findViewById(R.id.service_agreement_and_privacy_policy)
        service_agreement_and_privacy_policy.setOnClickListener {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://app.example/android_random_seat_app/PrivacyStatement/%E9%9A%8F%E6%9C%BA%E5%BA%A7%E4%BD%8DAPP%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE%E4%B8%8E%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html")
            startActivity(intent)
        }
        // onPositive returns the builder, so show() both builds and displays the dialog; the
        // neutral button has no handler and only closes it.
        val helpBuilderCreat = helpBuilder.onPositive(PrivacyStatementPositive)
        helpBuilderCreat.show()
    }


    /*
    反馈信息
     */
    fun feedBack() {
        val v = View.inflate(this, R.layout.about_this_software_feedback_dialog, null)
        val helpBuilder = MaterialStyledDialog.Builder(this)
            .setTitle(R.string.about_this_software_feedback)
            .setDescription(R.string.about_this_software_feedback_dialog)
            .setPositiveText(R.string.dialog_confirm_button)
            .setNeutralText(R.string.dialog_cancel_button)
            .setCustomView(v)
            .setStyle(Style.HEADER_WITH_ICON)
            .setIcon(R.mipmap.about_this_software_home_feedbake).setHeaderColor(R.color.activity_main_change_persional_signature_dialog)
            .withDialogAnimation(false)//动画效果
            .autoDismiss(true)
            .onPositive {
                // The version code is read again when the button is clicked rather than taken from
                // LocalVersion.
                val manager = packageManager
                val info = manager.getPackageInfo(packageName, 0)
                val version = info.versionCode
                val user_name = AndroidID
                // The text is read when confirm is pressed, so it is whatever the user typed;
                // empty text is sent too.
                val text = v.findViewById<EditText>(R.id.text_edittext)
                // Sends the device ID as the user name.
                feedback(user_name, text.text.toString(), version)
            }
        helpBuilder.show()
    }

//意见反馈
fun feedback(user_name:String, feedback:String, version:Int) {
    //向服务器发送反馈信息
    val retrofit = internet_connect.create(internet_connect.feedback_server::class.java)
    // Each returned entry posts its own message, so a list of two gives two toasts, and an empty
    // list or null body gives none.
    retrofit.getAppData(user_name, feedback, version).enqueue(
        object : Callback<List<internet_connect.feedback_class>> {
            override fun onResponse(call: Call<List<internet_connect.feedback_class>>,
                                    response: Response<List<internet_connect.feedback_class>>) {
                val list = response.body()
                if (list != null) {
                    for (return_message in list) {
                        //处理返回信息
                        if (return_message.return_results == "finish") {
                            val msg = Message()
                            msg.what = 1
                            feedback_handler.sendMessage(msg)
                        } else {
                            val msg = Message()
                            msg.what = 2
                            feedback_handler.sendMessage(msg)
                        }
                    }
                }
            }
            // A network error shows the same failure toast as a rejected submission.
            override fun onFailure(call: Call<List<internet_connect.feedback_class>>, t: Throwable) {
                val msg = Message()
                msg.what = 2
                feedback_handler.sendMessage(msg)
            }
        })
}

 fun put_in_string (sharedPreferences_name:String, put_in_name:String, put_in_content:String){
    // Values are read back through take_out_String with the same file name.
    val sharedPreferences: SharedPreferences? = MyApplication.context.getSharedPreferences(sharedPreferences_name, Context.MODE_PRIVATE)
    val editor =sharedPreferences?.edit()
    editor?.putString(put_in_name, put_in_content)
    // apply updates the in-memory preferences at once and writes to disk in the background, so the
    // next read in this process already sees the value.
    editor?.apply()
}

/*
取出字符串
 */
fun take_out_String (sharedPreferences_name:String, take_out_name:String) : String{
    // Returns "" both when the key is absent and when getString yields null, so callers only need
    // to check for "".
    val return_results = MyApplication.context.getSharedPreferences(sharedPreferences_name, Context.MODE_PRIVATE)
        .getString(take_out_name, "")
    return return_results ?: ""
}

}
