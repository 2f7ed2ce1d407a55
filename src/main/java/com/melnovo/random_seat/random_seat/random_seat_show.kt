/*
 * Shows one stored random seating as a table of seat buttons and lets the user step back to
 * earlier draws, request a new draw, or close and reset. All data comes from shared fields on
 * random_seat_fragment: the student count, the seats per table row (rowsNumber), fixed seat
 * assignments in the paired arrays buttonID and inputStudentID, and the drawn sequences in
 * randomResults, chosen by randomResultsNumber. show() clears the table, and then a background
 * thread sends one message per table row to a Handler, which builds that row. The row builder
 * keeps its seat and sequence counters between messages, so rows must be built in order from a
 * single show() call; rowHandler marks which call is current.
 */
package com.melnovo.random_seat.random_seat

import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.util.DisplayMetrics
import android.util.Log
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.melnovo.random_seat.R

import kotlin.concurrent.thread

class random_seat_show : AppCompatActivity() {

    // The handler of the table on screen; rows posted to an earlier one are dropped.
    private var rowHandler: Handler? = null



    /**
     * Sets up a full-screen window, draws the current draw, and wires the three buttons to the
     * shared draw index.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, because the window rejects feature
        // requests once content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.random_seat_show)

        supportActionBar?.hide()

        //获取屏幕宽度,进而判断是横屏还是竖屏
        var displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        var screen_width:Int = displayMetrics.widthPixels
        val screen_height:Int = displayMetrics.heightPixels
        // Here orientation is only logged; show() works it out again and uses it to pick button
        // backgrounds.
        if(screen_width < screen_height) {
            Log.i("竖屏", "yes")
        }else{
            Log.i("横屏","yes")
        }

        show()//开始第一次展示




        findViewById<Button>(R.id.returnButton).setOnClickListener {
            // Stepping back stops at draw 1 with a toast, so the index never falls below 1 through
            // this button; an index of 0 or below is redrawn as it is.
            if(random_seat_fragment.randomResultsNumber >1){
                random_seat_fragment.randomResultsNumber -=1
                show()
            }else if(random_seat_fragment.randomResultsNumber == 1){
                Toast.makeText(this,R.string.random_seat_show_returnButton_Toast,Toast.LENGTH_SHORT).show()
                //提示已经到达第一张，不用再回了
            }else{
                show()
            }
        }

        findViewById<Button>(R.id.againButton).setOnClickListener {
            // Draws are capped at 50 because randomResults has 51 rows and index 0 is never used;
            // for example, from index 49 one more press fills row 50, and the next press only
            // shows a toast.
            if(random_seat_fragment.randomResultsNumber < 50){
                random_seat_fragment.randomResultsNumber +=1
                // The new sequence has to be written into row randomResultsNumber before show()
                // reads it.
                random_seat_calculation(random_seat_fragment.studentNumber)
                show()
            }else{
                Toast.makeText(this,R.string.random_seat_show_againButton_Toast,Toast.LENGTH_SHORT).show()
            }

        }

        findViewById<ImageView>(R.id.random_seat_input_show_closeButton).setOnClickListener {

            // Clearing rowHandler makes any row messages still in flight from the sender thread
            // fail the identity check in handleMessage.
            rowHandler = null
            random_seat_fragment.studentNumber = 0
            random_seat_fragment.rowsNumber = 0
            // Shared selection state is replaced with fresh empty arrays and starting counters
            // before finish(), so the next session begins with no fixed seats or draws.
            random_seat_fragment.buttonID = arrayOfNulls(50001)
            random_seat_fragment.buttonIDNumber = 1
            random_seat_fragment.inputStudentID = arrayOfNulls(50001)
            random_seat_fragment.randomResults = Array(51){IntArray(50001)}
            random_seat_fragment.randomResultsNumber = 1
            
            finish()
        }




    }

    /**
     * Rebuilds the seat table for the draw at randomResultsNumber, one table row per message, each
     * followed by a blank spacer row.
     */
    fun show(){
        findViewById<TableLayout>(R.id.ZuoWeiBiao).removeAllViews() //清空所有控件

        //获取屏幕宽度,进而判断是横屏还是竖屏
        var displayMetrics = DisplayMetrics()
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        val screen_width:Int = displayMetrics.widthPixels
        val screen_height:Int = displayMetrics.heightPixels

        // The orientation is captured once here and read by every row built from this call.
        if(screen_width < screen_height) {
            Log.i("竖屏", "yes")
        }else{
            Log.i("横屏","yes")
        }

        // textviewID (the next seat number) and randomResultsSecondNumber (the cursor into the
        // current draw) are captured by the handler and carry over from one row message to the
        // next.
        var textviewID = 1
        var randomResultsSecondNumber = 1
        var judgeWhetherToContinue: Boolean = true
        Log.i("JudgeWhetherToContinue",judgeWhetherToContinue.toString())

        // Row count is the ceiling of students over seats per row; for example, 7 students at 3
        // per row gives 7/3 = 2 plus 1 for the remainder, so 3 rows.
        var rows: Int = random_seat_fragment.studentNumber / random_seat_fragment.rowsNumber
        if((random_seat_fragment.studentNumber % random_seat_fragment.rowsNumber ) != 0){
            rows +=1
        }

        // Handler() binds to the looper of the thread running show(), so the views are built on
        // that thread, not on the sender thread.
        val handler = object : Handler(){
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // The identity check drops messages meant for a handler that a later show() call
                // or the close button has replaced.
                if (msg.what == 1 && this === rowHandler){
                    val tableRow1 = TableRow(this@random_seat_show)											//生成表格的行

                    var cal = 1
                    Log.i("cal",cal.toString())
                    Log.i("textViewID",textviewID.toString())


                    // Adds seats until the row holds rowsNumber seats or the last student is
                    // placed; with 7 students at 3 per row, the messages build seats 1–3, 4–6 and
                    // then 7.
                    while (judgeWhetherToContinue){
                        val tv = Button(this@random_seat_show)
                        val tvtable = resources.getString(R.string.random_seat_choice_button_short)

                        if(screen_width < screen_height) {
                            Log.i("竖屏", "yes")
                            tv.setBackgroundResource(R.drawable.random_seat_show_button_short)
                        }else{
                            Log.i("横屏","yes")
                            tv.setBackgroundResource(R.drawable.random_seat_show_button_long)
                        }
                        tv.text = tvtable
                        tv.id = textviewID
                        tv.minWidth = 0
                        tv.minHeight = 0
                        tv.minimumHeight = 0
                        tv.minimumWidth = 0

                        //若该编号已经被指定，则显示指定的，如果使用随机的编号，则显示随机过的编号
                        var judgeButtonIDHave: Boolean = false
                        var judgeButtonIDContinue: Boolean = true
                        var buttonIDCOunt = 1
                        // Scans the fixed-assignment pairs from index 1 through the first null
                        // buttonID entry; if a seat matches more than once, the last match sets
                        // the text.
                        while (judgeButtonIDContinue){
                            if(random_seat_fragment.buttonID[buttonIDCOunt] == textviewID ){
                                tv.text = random_seat_fragment.inputStudentID[buttonIDCOunt].toString()
                                judgeButtonIDHave = true
                            }

                            if(random_seat_fragment.buttonID[buttonIDCOunt] == null){
                                judgeButtonIDContinue = false
                            }
                            buttonIDCOunt +=1
                        }

                        //如果该编号没有被指定
                        if(!judgeButtonIDHave){
                            //搜索该随机数是否已经被指定，如果被指定则多用一个随机数。
                            var judgeInputStudentIDContinue: Boolean = true
                            var InputStudentIDCount = 1
                            // Any drawn value already fixed to some seat is skipped by moving the
                            // cursor on and restarting the scan. Example: with inputStudentID[1]=5
                            // and a draw of 5, 3, 1, seat 1 skips 5 and shows 3.
                            while (judgeInputStudentIDContinue){
                                var randomResultsNumberAds = random_seat_fragment.randomResults[random_seat_fragment.randomResultsNumber][randomResultsSecondNumber]
                                if(random_seat_fragment.inputStudentID[InputStudentIDCount] == randomResultsNumberAds){
                                    randomResultsSecondNumber +=1
                                    InputStudentIDCount = 1
                                }else{
                                    InputStudentIDCount +=1

                                    if(random_seat_fragment.inputStudentID[InputStudentIDCount] == null){
                                        judgeInputStudentIDContinue = false
                                    }
                                }
                            }
                            tv.text = random_seat_fragment.randomResults[random_seat_fragment.randomResultsNumber][randomResultsSecondNumber].toString()//显示随机数
                            // The cursor only advances for unfixed seats, so each drawn value is
                            // placed at most once.
                            randomResultsSecondNumber +=1
                        }




                        tableRow1.addView(tv)
                        //在后方加入一个textView
                        val tv1 = TextView(this@random_seat_show)
                        var tvStr = "   "
                        tv1.text = tvStr
                        tv1.setBackgroundResource(R.color.chunbai)
                        tableRow1.addView(tv1)

                        // Both end conditions are checked after the seat is added, so every row
                        // gets at least one seat.
                        if(cal == random_seat_fragment.rowsNumber){
                            judgeWhetherToContinue = false
                        }
                        if(textviewID == random_seat_fragment.studentNumber){
                            judgeWhetherToContinue = false
                        }
                        cal +=1
                        textviewID +=1
                    }
                    findViewById<TableLayout>(R.id.ZuoWeiBiao).addView(									//将自定义表格行加入到表格中
                        tableRow1,
                        TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )

                    val tableRow2 = TableRow(this@random_seat_show)
                    var tvStr2 = " "
                    val tv2 = TextView(this@random_seat_show)
                    tv2.text = tvStr2
                    tableRow2.addView(tv2)
                    findViewById<TableLayout>(R.id.ZuoWeiBiao).addView(
                        tableRow2,
                        TableLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                        )
                    )


                    // The flag is reset so that the next message for this handler builds its row.
                    judgeWhetherToContinue = true
                }
            }
        }
        rowHandler = handler



        // Sends one message per row from a worker thread, sleeping rowsNumber milliseconds between
        // sends, so the rows appear one after another instead of all at once.
        thread {
            try{
                for (i in 1..rows) {
                    val message = Message()
                    message.what = 1
                    handler.sendMessage(message)
                    Thread.sleep(random_seat_fragment.rowsNumber.toLong())
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }


    }
}
