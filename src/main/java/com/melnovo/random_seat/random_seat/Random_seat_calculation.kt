/*
 * Draws a random ordering of the numbers 1 to studentNumber and logs it. It then writes the
 * ordering into random_seat_fragment.randomResults at row randomResultsNumber, starting at column
 * 1. If studentNumber is zero, nothing is written.
 */
package com.melnovo.random_seat.random_seat

import android.util.Log
import java.util.Random

//
//小型随机编号计算
//

fun random_seat_calculation(studentNumber:Int) {
    //此函数用于计算随机值填入数组中，填入后返回主函数
    var processNumber = arrayOfNulls<Int>(50000)//进程数字数组（用于临时交换）
    var finalNumber = arrayOfNulls<Int>(50000)//最终编号数组

    for (i in 1 .. studentNumber){
        processNumber[i-1] = i//初始化1-i的数字
    }
    for (i in 0 until  studentNumber){
        var random = Random()
        // Picks from the unpicked part at the front, which holds studentNumber-i values. For 3
        // students, i=0 picks an index from 0 to 2. The swap below then moves the chosen value to
        // the end, so it cannot be drawn again.
        var randomNumber = random.nextInt(studentNumber - i)//学生数-已经确定点学号

        finalNumber[i] = processNumber[randomNumber]

        var temporaryNumber = processNumber[randomNumber]
        processNumber[randomNumber] = processNumber[studentNumber - 1 - i]
        processNumber[studentNumber - 1 - i] = temporaryNumber
    }
    for (i in 0 until studentNumber){
        Log.i("shuchu:" + finalNumber[i].toString(),"输出")
    }

    for (i in 0 until studentNumber){
        random_seat_fragment.randomResults[random_seat_fragment.randomResultsNumber][i+1] = finalNumber[i]!!
    }

}
