/*
 * Drives a seat-randomizing home screen: it reads a student count and a row count from two text
 * fields, checks them and opens one of two follow-up screens. The counts, and the arrays they
 * index, live in the companion object, so they persist as static state beyond this fragment
 * instance. Setup runs in onActivityCreated once the inflated view exists: it sizes a spacer by
 * orientation, shows the privacy dialog on first launch, and wires the title and both start
 * buttons. Both start buttons apply the same validation and differ only in the screen they open,
 * and in whether random_seat_calculation runs first.
 */
package com.melnovo.random_seat.random_seat

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.Space
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog
import com.github.javiersantos.materialstyleddialogs.enums.Style
import com.melnovo.random_seat.MainActivity
import com.melnovo.random_seat.MyApplication
import com.melnovo.random_seat.R

class random_seat_fragment : Fragment() {

    private var randomseatViewModel: random_seat_ViewModel? = null
    /**
     * Counts taps on the title for the easter egg; it is never reset, so the mod-5 cycle repeats
     * for as long as the fragment lives.
     */
    var title_click = 0
    /**
     * Static state, so the values outlive this fragment instance and other classes can reach them
     * without a reference to it.
     */
    companion object{
        var rowsNumber = 0
        var studentNumber = 0
        /**
         * The 50001 slots fit any count up to the 50000 cap plus one, which allows 1-based
         * indexing.
         */
        var buttonID = arrayOfNulls<Int>(50001)
        var buttonIDNumber = 1
        var inputStudentID = arrayOfNulls<Int>(50001)
        /**
         * Allocated eagerly at class load: 51 rows times 50001 ints times 4 bytes is about 10.2
         * MB.
         */
        var randomResults = Array(51){IntArray(50001)}
        var randomResultsNumber = 1
    }

    /**
     * Only inflates the layout; all view lookups wait for onActivityCreated, when requireView() is
     * valid.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) : View{
        randomseatViewModel = ViewModelProvider(this).get(random_seat_ViewModel::class.java)
        return inflater.inflate(R.layout.random_seat_home_fragment, container, false)

    }
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val space =  requireView().findViewById<Space>(R.id.random_seat_home_space)
        val params=space.layoutParams
        // Portrait is width strictly less than height, so a square screen gets the landscape
        // height. Heights are in pixels, not dp.
        if (MainActivity.width < MainActivity.height){
            Log.i("竖屏","yes")
            params.height=100
            // Assigning layoutParams again is what makes the view request a new layout; changing
            // the params object alone does not.
            requireView().findViewById<Space>(R.id.random_seat_home_space).layoutParams = params
        }
        else{
            Log.i("横屏","yes")
            params.height=400
            requireView().findViewById<Space>(R.id.random_seat_home_space).layoutParams = params
        }
        // take_out_String returns "" when the key was never written, so the dialog shows only
        // until the flag is stored. The flag is written right after show(), whichever button the
        // user later presses.
        if(take_out_String(MainActivity.sharedPreferences_name,"firstSetUp") == ""){
            privacy_statement()
            put_in_string(MainActivity.sharedPreferences_name,"firstSetUp","false")
        }
        requireView().findViewById<TextView>(R.id.hone_fragment_title).setOnClickListener {
            title_click += 1
            // Tap cycle by remainder: 1 and 2 do nothing, 3 and 4 show toasts, 0 shows the dialog.
            // For example, tap 5 opens the dialog and tap 8 shows the first toast again.
            if (title_click % 5 == 1 ||  title_click % 5 == 2){

            } else if (title_click % 5 == 3 ){
                Toast.makeText(activity,R.string.random_seat_title_easter_eggs_one_title_click_three,Toast.LENGTH_SHORT).show()
            } else if (title_click % 5 == 4 ){
                Toast.makeText(activity,R.string.random_seat_title_easter_eggs_one_title_click_four,Toast.LENGTH_SHORT).show()
            } else{
                // If the fragment is detached, context is null, so builder and builderCreate stay
                // null and nothing is shown. The inflated view is then unused.
                val builder = context?.let {
                    AlertDialog.Builder(it)
                }//产生构建器，这个就是直接调出来即可，注意这里加了“？”
                val v1: View = View.inflate(context,R.layout.random_seat_title_easter_eggs_one,null)//实例化view
                builder?.setView(v1)//dialog中使用自定义view
                val builderCreate: AlertDialog? = builder?.create()
                builderCreate?.show()
                v1.findViewById<Button>(R.id.random_seat_easter_eggs_one_dialog_Button_yes).setOnClickListener {
                    builderCreate?.dismiss()
                }
            }
        }
        // The checks run in order: both fields empty, then students empty, then rows empty, then
        // the numeric rules. Only the first failing check shows a toast.
        requireView().findViewById<Button>(R.id.random_seat_home_commer_start_button).setOnClickListener {
            if (requireView().findViewById<EditText>(R.id.random_seat_student_number_EditText).text.toString() == "" && requireView().findViewById<EditText>(R.id.random_seat_rows_number_EditText).text.toString() == ""){
                Toast.makeText(activity,R.string.random_seat_home_no_student_and_row_number_Toast,Toast.LENGTH_SHORT).show()
            } else if (requireView().findViewById<EditText>(R.id.random_seat_student_number_EditText).text.toString() == ""){
                Toast.makeText(activity,R.string.random_seat_home_no_student_number_Toast,Toast.LENGTH_SHORT).show()
            } else if (requireView().findViewById<EditText>(R.id.random_seat_rows_number_EditText).text.toString() == ""){
                Toast.makeText(activity,R.string.random_seat_home_no_rows_number_Toast,Toast.LENGTH_SHORT).show()
            } else{
                val linshiStudentNumber: String = requireView().findViewById<EditText>(R.id.random_seat_student_number_EditText).text.toString()
                val linshiRowsNumber: String = requireView().findViewById<EditText>(R.id.random_seat_rows_number_EditText).text.toString()
                // Text that is not an Int becomes Int.MAX_VALUE. With rows "abc" and students
                // "30", rowsNumber is MAX, so 30 < MAX triggers the count-mismatch toast rather
                // than the too-big one.
                studentNumber = linshiStudentNumber.toIntOrNull() ?: Int.MAX_VALUE
                rowsNumber = linshiRowsNumber.toIntOrNull() ?: Int.MAX_VALUE
                // Students must be at least the number of rows. Both counts are capped at 50000,
                // which fits the 50001-slot arrays below; a number too long for an Int counts as
                // too big.
                if (studentNumber < rowsNumber){
                    Toast.makeText(activity,R.string.random_seat_home_number_error_Toast,Toast.LENGTH_SHORT).show()
                } else if ( studentNumber > 50000){
                    Toast.makeText(activity,R.string.random_seat_home_bigger_student_number_Toast,Toast.LENGTH_SHORT).show()
                } else if ( rowsNumber > 50000){
                    Toast.makeText(activity,R.string.random_seat_home_bigger_rows_number_Toast,Toast.LENGTH_SHORT).show()
                } else{
                    // Runs synchronously before startActivity, so whatever it stores in the
                    // companion fields is set before the next screen is launched.
                    random_seat_calculation(studentNumber)
                    val intent = Intent(activity, random_seat_show::class.java)
                    startActivity(intent)
                }
            }

        }
        // Same validation as the other button, but it stores only the two counts and launches a
        // different activity without calling random_seat_calculation.
        requireView().findViewById<Button>(R.id.random_seat_home_choice_start_button).setOnClickListener {
            Log.i("按钮","固定座位")
            if (requireView().findViewById<EditText>(R.id.random_seat_student_number_EditText).text.toString() == "" && requireView().findViewById<EditText>(R.id.random_seat_rows_number_EditText).text.toString() == ""){
                Toast.makeText(activity,R.string.random_seat_home_no_student_and_row_number_Toast,Toast.LENGTH_SHORT).show()
            } else if (requireView().findViewById<EditText>(R.id.random_seat_student_number_EditText).text.toString() == ""){
                Toast.makeText(activity,R.string.random_seat_home_no_student_number_Toast,Toast.LENGTH_SHORT).show()
            } else if (requireView().findViewById<EditText>(R.id.random_seat_rows_number_EditText).text.toString() == ""){
                Toast.makeText(activity,R.string.random_seat_home_no_rows_number_Toast,Toast.LENGTH_SHORT).show()
            } else{
                val linshiStudentNumber: String = requireView().findViewById<EditText>(R.id.random_seat_student_number_EditText).text.toString()
                val linshiRowsNumber: String = requireView().findViewById<EditText>(R.id.random_seat_rows_number_EditText).text.toString()
                studentNumber = linshiStudentNumber.toIntOrNull() ?: Int.MAX_VALUE
                rowsNumber = linshiRowsNumber.toIntOrNull() ?: Int.MAX_VALUE
                if (studentNumber < rowsNumber){
                    Toast.makeText(activity,R.string.random_seat_home_number_error_Toast,Toast.LENGTH_SHORT).show()
                } else if ( studentNumber > 50000){
                    Toast.makeText(activity,R.string.random_seat_home_bigger_student_number_Toast,Toast.LENGTH_SHORT).show()
                } else if ( rowsNumber > 50000){
                    Toast.makeText(activity,R.string.random_seat_home_bigger_rows_number_Toast,Toast.LENGTH_SHORT).show()
                } else{
                    val intent = Intent(activity, random_seat_designated_seats::class.java)
                    startActivity(intent)
                }
            }

        }
    }
    /**
     * Builds the dialog only if the fragment has an activity; otherwise the builder stays null and
     * show() is skipped. Both buttons only close the dialog, because autoDismiss is on and
     * onPositive is empty.
     */
    fun privacy_statement(){

        var dialogprivacy_statement : MaterialStyledDialog.Builder? = null
        val v: View = View.inflate(activity,R.layout.privacy_statement,null)
        // Tapping the policy text sends an ACTION_VIEW intent with the browsable category, so a
        // browser handles the page.
        v.findViewById<TextView>(R.id.service_agreement_and_privacy_policy).setOnClickListener{
            val intent = Intent(Intent.ACTION_VIEW)
            intent.addCategory(Intent.CATEGORY_BROWSABLE)
            intent.data = Uri.parse("https://app.seat-app.example/android_random_seat_app/PrivacyStatement/%E9%9A%8F%E6%9C%BA%E5%BA%A7%E4%BD%8DAPP%E6%9C%8D%E5%8A%A1%E5%8D%8F%E8%AE%AE%E4%B8%8E%E9%9A%90%E7%A7%81%E6%94%BF%E7%AD%96.html")
            startActivity(intent)
        }
        activity?.let {
            dialogprivacy_statement = MaterialStyledDialog.Builder(it)

                .setTitle("服务协议与隐私政策")  //设置标题
                .setDescription("本软件由王小明开发")  //设置简介
                .setPositiveText("同意")
                .setNeutralText("不同意")
                .setCustomView(v)
                .setIcon(R.mipmap.privacy_srarement_diglog)
                .setStyle(Style.HEADER_WITH_ICON)
                .setHeaderColor(R.color.colorPrimary)
                .withDialogAnimation(false)//进入退出动画
                .autoDismiss(true)//自动关闭
                .onPositive { }
        }

        dialogprivacy_statement?.show()
    }
    /**
     * Writes one string into the named private preferences file through the application context,
     * so it works even when the fragment is detached.
     */
    fun put_in_string(sharedPreferences_name:String,put_in_name:String,put_in_content:String){
        val sharedPreferences:SharedPreferences?= MyApplication.context.getSharedPreferences(sharedPreferences_name,Context.MODE_PRIVATE)
        val editor: SharedPreferences.Editor?= sharedPreferences?.edit()
        editor?.putString(put_in_name,put_in_content)
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a read right after this call already sees the value.
        editor?.apply()
    }
    /**
     * Reads one string and passes "" as the default, so a missing key yields "".
     */
    fun take_out_String(sharedPreferences_name: String,take_out_name: String):String{
        val sharedPreferences:SharedPreferences= MyApplication.context.getSharedPreferences(sharedPreferences_name,Context.MODE_PRIVATE)
        var result :String?=""
        result = sharedPreferences.getString(take_out_name,result)
        // getString is typed nullable, so a null result is also mapped to "" to keep the return
        // type non-null.
        if(result == null){
            result = ""
        }
        return result
    }
}
