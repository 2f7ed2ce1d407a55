/*
 * Lets the user pin chosen student numbers to particular seats before a random seating is
 * computed. onCreate lays out one button per student in a table, restores earlier pins from the
 * shared arrays random_seat_fragment.buttonID and inputStudentID, and wires each button to a
 * dialog that checks and stores a number. The two arrays are parallel and indexed from 1: slot k
 * holds a button id and the number pinned to it, and every scan walks up from 1 until it meets a
 * null, so a null must follow the last used slot. New pins are appended at
 * random_seat_fragment.buttonIDNumber. Cancel and close wipe both arrays, while continue calls
 * random_seat_calculation and opens random_seat_show.
 */
package com.melnovo.random_seat.random_seat

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.content.Intent
import android.util.DisplayMetrics
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.melnovo.random_seat.R

/**
 * Screen that shows the seat grid. All pin data lives in random_seat_fragment, not in this
 * activity, so it outlives the screen until cancel or close clears it.
 */
class random_seat_designated_seats : AppCompatActivity() {
    /**
     * Builds the whole grid and attaches every listener. The seat count and the number of buttons
     * per table row come from random_seat_fragment.studentNumber and rowsNumber, so both must be
     * set before this activity starts.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Window features must be requested before setContentView adds content, which is why this
        // comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE)//隐藏标题栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN)//隐藏状态栏
        setContentView(R.layout.random_seat_choice)

        // Hides the AppCompat action bar as well, since the window flags above do not remove it.
        supportActionBar?.hide()


        //说明
        val helpData = getSharedPreferences("data", Context.MODE_PRIVATE)
        // The flag defaults to true, so the help dialog opens only on the first visit and is
        // switched off right after.
        if (helpData.getBoolean("random_seat_designated_seats_help", true)) {
            help()
            val helpDataEdit = helpData.edit()
            helpDataEdit.putBoolean("random_seat_designated_seats_help", false)
            // apply writes the preference in the background, so onCreate does not wait for the
            // disk.
            helpDataEdit.apply()
        }

        //将textView显示到界面中
        val metric = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(metric)
        // Width and height are compared only to tell portrait from landscape, which decides the
        // button background further down.
        val width = metric.widthPixels//获取屏幕宽度
        val height = metric.heightPixels
        // Button ids run from 1 to studentNumber in reading order, so these ids are the same
        // values stored in buttonID.
        var textviewID = 1//创建ID起始值
        // Ends the inner button loop for the current row. It is set false when a row is full or
        // the last student is reached, and reset to true after each row.
        var JudgeWhetherToContinue = true//判断是否继续添加新的buttonID


        //设定表格行数
        var rowNumber : Int = random_seat_fragment.studentNumber / random_seat_fragment.rowsNumber
        //人数除以行数，余数不为零则表格多一排
        if (random_seat_fragment.studentNumber % random_seat_fragment.rowsNumber != 0) {rowNumber++}

        if(width<height) {Log.i("竖屏","yes")}
        else {Log.i("横屏","yes")}

        //查找是否已经使用的buttonID
        var i = 1
        // Logs each buttonID entry up to and including the first null. The index i found here is
        // reset before its next use.
        var whileHelper = true
        while (whileHelper){
            Log.i("ButtonID:", random_seat_fragment.buttonID[i].toString())
            if (random_seat_fragment.buttonID[i] == null) {whileHelper =false}
            i++
        }


        Log.i("JudgeWhetherToContinue",JudgeWhetherToContinue.toString())
        //创建行
        for (row in 1..rowNumber)
        {
            // rowsNumber buttons go into each table row. Example: studentNumber 23 and rowsNumber
            // 5 give 23/5 = 4 plus one for the remainder 3, so 5 rows, and the last holds ids 21
            // to 23.
            val tablerow =TableRow(this)

            var cal=1//创建列数
            Log.i("cal",cal.toString())
            Log.i("textViewID",textviewID.toString())
            //创建行中的按钮
            while (JudgeWhetherToContinue)
            {
                //创建按钮
                val tv=Button(this)
                val tvText=resources.getString(R.string.random_seat_choice_button_short)
                // Portrait uses the short background and landscape the long one. The label text is
                // the same in both.
                if (width < height)
                {
                    Log.i("竖屏","yes")
                    tv.setBackgroundResource(R.drawable.random_seat_set_button_short)
                }
                else
                {
                    Log.i("横屏","yes")
                    tv.setBackgroundResource(R.drawable.random_seat_set_button_long)}

                tv.text=tvText//设定显示文字
                tv.id = textviewID

                // Zeroing the minimum sizes lets the button take the size of its background and
                // text, not the theme's default minimum.
                tv.minWidth = 0
                tv.minHeight = 0
                tv.minimumHeight = 0
                tv.minimumWidth = 0

                //初始化，如果有已经初始化的情况，则将其显示
                var whileHelper2 = true
                // Restores an earlier pin. This scans the parallel arrays for the slot whose
                // buttonID equals this button's id, shows that slot's student number, and stops at
                // the first null. If nothing matches, the placeholder text stays.
                i = 1
                while (whileHelper2) {
                    if(  (random_seat_fragment.buttonID[i] != null ) && (random_seat_fragment.buttonID[i] == textviewID )){
                        tv.text = random_seat_fragment.inputStudentID[i].toString()
                        whileHelper2 = false
                    } else {
                        i++
                    }

                    if (random_seat_fragment.buttonID[i] == null ) {whileHelper2 =false}
                }



                //添加按钮至行中
                tablerow.addView(tv)

                //对按钮添加单击事件
                tv.setOnClickListener(object  : View.OnClickListener{
                    // Opens the input dialog for this seat. Each click inflates a fresh dialog
                    // view, so the listeners below close over this button's tv and this dialog
                    // instance.
                    override fun onClick(v: View?) {

                        //调用Dialog
                        val inputBuilder = AlertDialog.Builder(this@random_seat_designated_seats)
                        val v= View.inflate(this@random_seat_designated_seats, R.layout.random_seat_input_dialog, null)
                        inputBuilder.setView(v)
                        val BuilderCreate = inputBuilder.create()
                        BuilderCreate.show()

                        //将原有内容显示到窗口
                        val originalText = tv.text.toString()
                        // The placeholder label is not copied into the field, so an unpinned seat
                        // opens with an empty editor.
                        if (originalText != tvText) {
                            v.findViewById<EditText>(R.id.random_seat_input_dialog_EdirText).setText(originalText)
                        }


                        //“确定”按钮监听
                        v.findViewById<Button>(R.id.random_seat_input_dialog_Button_yes).setOnClickListener(object : View.OnClickListener{
                            // The input is checked in this order: empty, then already used, then
                            // out of range. Only input that passes all three is stored.
                            override fun onClick(view: View?) {
                                Log.i("random_seat_yes","setOnClickListener")

                                //查找是否有相同学号
                                val text = v.findViewById<EditText>(R.id.random_seat_input_dialog_EdirText)
                                val linshiInputNumber = text.text.toString()
                                Log.i("random_seat_yes",linshiInputNumber)

                                //假设尚未有相同直接添加
                                var student_number_already_exists = false
                                //判断输入是否为空
                                if (linshiInputNumber != ""){
                                    var i = 1
                                    var whileHelper = true
                                    //循环查找是否有相同数字
                                    while (whileHelper){
                                        // Input that is not a number becomes Int.MAX_VALUE here,
                                        // so it matches no stored number and falls through to the
                                        // range check.
                                        if (random_seat_fragment.inputStudentID[i] != null && random_seat_fragment.inputStudentID[i] == (linshiInputNumber.toIntOrNull() ?: Int.MAX_VALUE) ) {
                                            student_number_already_exists = true
                                        }
                                        if (random_seat_fragment.inputStudentID[i] == null) {whileHelper =false}
                                        i++}
                                    }


                                // An empty field only shows a toast and leaves the dialog open.
                                if (linshiInputNumber == "") {
                                    //判断输入是否为空
                                    Toast.makeText(this@random_seat_designated_seats,R.string.random_seat_input_dialog_error_null,Toast.LENGTH_SHORT).show()
                                } else if (student_number_already_exists) {

                                    //如果有相同学号，则判断相同学号与该ID是否对应
                                    var i = 1
                                    var whileHelper = true
                                    // This runs only when some stored number equals the input. If
                                    // that number is pinned to this same button, the dialog just
                                    // closes. If it is on another button, a toast is shown and
                                    // nothing changes. Example: if seat 7 holds 12, entering 12 on
                                    // seat 7 closes the dialog, and entering 12 on seat 3 shows
                                    // the toast.
                                    while (whileHelper){
                                        if (random_seat_fragment.inputStudentID[i] != null && random_seat_fragment.inputStudentID[i] == linshiInputNumber.toInt()) {
                                            whileHelper = false
                                            if (random_seat_fragment.buttonID[i] == null || random_seat_fragment.buttonID[i] != tv.id) {
                                                Toast.makeText(this@random_seat_designated_seats,R.string.random_seat_input_dialog_error_same,Toast.LENGTH_SHORT).show()
                                            } else {BuilderCreate.dismiss()}
                                        }
                                        i++}
                                } else {
                                    // 判断输入是否大于学生数量
                                    val inputNumber : Int = linshiInputNumber.toIntOrNull() ?: Int.MAX_VALUE
                                    // Student numbers below 1 or above studentNumber are rejected;
                                    // the number in use itself is accepted.
                                    if (inputNumber < 1 || inputNumber > random_seat_fragment.studentNumber) {
                                        Toast.makeText(this@random_seat_designated_seats, R.string.random_seat_input_dialog_error_bigger, Toast.LENGTH_SHORT).show()
                                    } else {


                                        //点击的按钮ID
                                        val ButtonID = tv.id
                                        var i = 1
                                        var whileHelper = true
                                        //判断是新添加还是旧数据修改的变量
                                        var NewTextViewID = true
                                        //按钮是否初始化
                                        while (whileHelper){
                                            Log.i("i=",i.toString())
                                            if ((random_seat_fragment.buttonID[i] != null)&&(random_seat_fragment.buttonID[i] == ButtonID)){
                                                whileHelper = false
                                                random_seat_fragment.inputStudentID[i] = inputNumber
                                                NewTextViewID = false//如果是旧数据的修改，则跳过新数据添加步骤
                                                Log.i("whileHelper",whileHelper.toString())
                                                Log.i("NewTextViewID",NewTextViewID.toString())

                                                Log.i("按照旧数据存储","yes")
                                                Log.i("按钮的ID",ButtonID.toString())
                                                Log.i("记录的值",inputNumber.toString())

                                                tv.text = inputNumber.toString()
                                            }
                                            if (random_seat_fragment.inputStudentID[i] == null) { whileHelper =false }
                                            i++
                                        }


                                        // A seat with no slot gets a new one at buttonIDNumber.
                                        // Both arrays are written at the same index to keep them
                                        // parallel, and the counter is advanced so the next new
                                        // pin goes to the following slot.
                                        if (NewTextViewID) {

                                            Log.i("按照新数据存储","yes")
                                            Log.i("按钮的ID",ButtonID.toString())
                                            Log.i("记录的值",inputNumber.toString())

                                            //存档按钮ID
                                            random_seat_fragment.buttonID[random_seat_fragment.buttonIDNumber] = ButtonID

                                            //存档输入值
                                            random_seat_fragment.inputStudentID[random_seat_fragment.buttonIDNumber] = inputNumber

                                            //对按钮赋值
                                            tv.text = inputNumber.toString()

                                            //按钮数量累加
                                            random_seat_fragment.buttonIDNumber++

                                            //暂时测试显示buttonID信息
                                            var i = 1
                                            // Logs every buttonID entry up to the first null after
                                            // the append.
                                            var whileHelper = true
                                            while (whileHelper){
                                                Log.i("ButtonID:", random_seat_fragment.buttonID[i].toString())
                                                if (random_seat_fragment.buttonID[i] == null) {whileHelper =false}
                                                i++
                                            }
                                        }

                                        // The dialog closes only after a number is stored. Every
                                        // error path above leaves it open for another try.
                                        BuilderCreate.dismiss()
                                    }
                                }
                            }
                        })

                        // Closes the dialog without touching the arrays or the button text.
                        v.findViewById<ImageView>(R.id.random_seat_input_dialog_Button_no).setOnClickListener(object  : View.OnClickListener {
                            override fun onClick(v: View?) {
                                BuilderCreate.dismiss()
                            }
                        })

                        // Clears this seat's pin. The slot is set to 0 instead of null because the
                        // scans stop at null; a null here would hide every later slot. Button ids
                        // start at 1, so a 0 never matches a seat.
                        v.findViewById<Button>(R.id.random_seat_input_dialog_Button_clean).setOnClickListener(object  : View.OnClickListener{
                            override fun onClick(v: View?) {
                                //判断该按钮是否已经初始化
                                var i = 1
                                var whileHelper = true
                                while (whileHelper){
                                    if ((random_seat_fragment.buttonID[i] != null) && (random_seat_fragment.buttonID[i] == tv.id )) {
                                        whileHelper = false
                                        random_seat_fragment.buttonID[i] = 0
                                        random_seat_fragment.inputStudentID[i] = 0
                                        // The text becomes empty rather than the placeholder. That
                                        // makes the next dialog for this seat start with an empty
                                        // field.
                                        tv.text = ""
                                    }
                                    if (random_seat_fragment.buttonID[i] == null) {whileHelper =false }
                                    i++
                                }
                                // The dialog closes whether or not the seat had a pin.
                                BuilderCreate.dismiss()
                            }
                        })

                    }
                })


                //按钮间使用文字框连接
                val tv2=TextView(this)
                val tvText2="   "
                tv2.text=tvText2
                // A three-space text view with a background colour separates neighbouring buttons
                // in the row.
                tv2.setBackgroundResource(R.color.chunbai)
                tablerow.addView(tv2)
                Log.i("textViewID",textviewID.toString())



                //判断是否继续添加buttonID
                if(cal == random_seat_fragment.rowsNumber) //如果该列数等于用户输入行数，则跳出循环
                {JudgeWhetherToContinue = false}
                // Ends the row at the last student even if the row is not full, which is why only
                // the final row can be short.
                if (textviewID == random_seat_fragment.studentNumber) {JudgeWhetherToContinue = false}
                Log.i("JudgeXunHuan",JudgeWhetherToContinue.toString())

                cal++//累加列数
                textviewID++ //累加ID
            }
            // Reset so the next row's button loop runs again.
            JudgeWhetherToContinue = true

            //将行添加至表中
            findViewById<TableLayout>(R.id.ZuoWeiBiao).addView(tablerow, TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT))


            //添加空行命令
            val Emptyline=TableRow(this)
            // A row holding one blank text view goes after every seat row to add vertical space
            // between rows.
            val EmptyString=" "
            //添加空行字符
            val Emptytv=TextView(this)
            Emptytv.text=EmptyString
            Emptyline.addView(Emptytv)

            findViewById<TableLayout>(R.id.ZuoWeiBiao).addView(Emptyline, TableLayout.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT))

            if (row == rowNumber)//判断行数是否等于所需输入的行数
            {break}

        }//行循环结束


        // Closing wipes both arrays and leaves the screen. Each loop checks for null before
        // overwriting, so it clears every slot, including ones zeroed by the clean button, up to
        // and including the first null.
        findViewById<ImageView>(R.id.random_seat_input_choice_closeButton).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                //清空之前记录的座位表buttonID
                var i = 1
                var whileHelper = true
                while (whileHelper){
                    if (random_seat_fragment.buttonID[i] == null) {whileHelper =false}
                    random_seat_fragment.buttonID[i] = null
                    i++
                }
                //清空之前记录的ID
                var ii = 1
                var whileHelper2 = true
                while (whileHelper2){
                    if (random_seat_fragment.inputStudentID[ii] == null ) { whileHelper2 =false }
                    random_seat_fragment.inputStudentID[ii] = null
                    ii++
                }
                finish()}
        })



        //取消按钮监听
        findViewById<Button>(R.id.cancelButton).setOnClickListener(object  : View.OnClickListener{
            // Cancel performs the same wipe as the close icon before finishing.
            override fun onClick(v: View?) {

                    //清空之前记录的座位表buttonID
                    var i = 1
                    var whileHelper = true
                    while (whileHelper){
                        if (random_seat_fragment.buttonID[i] == null) { whileHelper =false }
                        random_seat_fragment.buttonID[i] = null
                        i++ }
                    //清空之前记录的ID
                    var ii = 1
                    var whileHelper2 = true
                    while (whileHelper2){
                        if (random_seat_fragment.inputStudentID[ii] == null) { whileHelper2 =false }
                        random_seat_fragment.inputStudentID[ii] = null
                        ii++ }

                    finish()
                }
        })



        // Continue keeps the pins in the shared arrays and calls random_seat_calculation with the
        // student count. It then starts random_seat_show and finishes this activity, so Back does
        // not return here.
        findViewById<Button>(R.id.continueButton).setOnClickListener(object  : View.OnClickListener{
            override fun onClick(v: View?) {
                random_seat_calculation(random_seat_fragment.studentNumber)
                val intent = Intent(this@random_seat_designated_seats,random_seat_show::class.java)
                startActivity(intent)
                finish()
            }
        })




    }




    /**
     * Shows the help layout in a dialog. Called from onCreate on the first visit only, and its
     * single button just dismisses the dialog.
     */
    fun help() { //通过弹窗展示说明
        val helpBuilder = AlertDialog.Builder(this)
        val v = View.inflate(this,R.layout.random_seat_choice_help,null)
        helpBuilder.setView(v)
        val helpBuilderCreat = helpBuilder.create()
        helpBuilderCreat.show()

        val BackButton = v.findViewById<Button>(R.id.random_seat_choice_help_button)
        BackButton.setOnClickListener(object  : View.OnClickListener{

            override fun onClick(v : View?) {
                helpBuilderCreat.dismiss()
            }
        })
    }

}
