/*
 * Robolectric tests of the seat draw. Each test goes through the home screen, then builds the
 * activity that the start button asked for from the recorded intent, since Robolectric does not
 * follow startActivity. The shared state lives in random_seat_fragment's companion, which setUp
 * resets. Result rows are posted from another thread, so reads wait with idleUntil.
 */
package com.melnovo.random_seat.random_seat

import android.app.Activity
import android.app.AlertDialog
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TableLayout
import android.widget.TableRow

import com.melnovo.random_seat.R
import com.melnovo.random_seat.TestServer
import com.melnovo.random_seat.idleUntil
import com.melnovo.random_seat.latestDialog
import com.melnovo.random_seat.launchMainActivity

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class RandomSeatTest {

    @Before
    fun setUp() = TestServer.reset()

    /** Types the two numbers into the home screen and taps a start button; returns the screen it opens. */
    private fun start(students: String, perRow: String, button: Int): Activity? {
        // Each call launches a fresh home screen, so the cases in one test share no typed input.
        val home = launchMainActivity()
        home.findViewById<EditText>(R.id.random_seat_student_number_EditText).setText(students)
        home.findViewById<EditText>(R.id.random_seat_rows_number_EditText).setText(perRow)
        // Cleared so the caller reads only the toast that this tap produced.
        ShadowToast.reset()
        home.findViewById<Button>(button).performClick()
        // No started activity means the input was refused; the caller then checks the toast.
        val intent = shadowOf(home).nextStartedActivity ?: return null
        return Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<Activity>, intent).setup().get()
    }

    /** The seat numbers of each row of the result table, once its thread has posted every row. */
    private fun seats(show: Activity, rows: Int): List<List<String>> {
        val table = show.findViewById<TableLayout>(R.id.ZuoWeiBiao)
        // Each seat row is followed by one more child, so 3 rows mean 6 children. Within a row the
        // buttons sit at even indices, so every other child is read.
        idleUntil { table.childCount == rows * 2 }
        return (0 until rows).map { row ->
            val tableRow = table.getChildAt(row * 2) as TableRow
            (0 until tableRow.childCount step 2).map { (tableRow.getChildAt(it) as Button).text.toString() }
        }
    }

    private fun inputDialog(seat: Button): AlertDialog {
        seat.performClick()
        return latestDialog() as AlertDialog
    }

    private fun enter(dialog: AlertDialog, number: String) {
        dialog.findViewById<EditText>(R.id.random_seat_input_dialog_EdirText).setText(number)
        dialog.findViewById<Button>(R.id.random_seat_input_dialog_Button_yes).performClick()
    }

    private fun toast(activity: Activity, id: Int) = assertEquals(activity.getString(id), ShadowToast.getTextOfLatestToast())

    @Test
    fun drawShowsEveryStudentOnceRowByRow() {
        val show = start("7", "3", R.id.random_seat_home_commer_start_button) as random_seat_show
        val rows = seats(show, 3)
        // 7 students at 3 per row give rows of 3 and 3 plus the remainder of 1.
        assertEquals(listOf(3, 3, 1), rows.map { it.size })
        // Sorted numerically, the seats must be exactly 1 to 7, so no number is missing or
        // repeated.
        assertEquals((1..7).map { it.toString() }, rows.flatten().sortedBy { it.toInt() })
    }

    @Test
    fun startRefusesMissingOrWrongNumbers() {
        // Two students at three per row is refused as a wrong number. 50001 is one over the 50000
        // the arrays index. A value beyond Int range must give the same toast rather than fail to
        // parse. Both start buttons run the same checks.
        for ((students, perRow, message) in listOf(
            Triple("", "", R.string.random_seat_home_no_student_and_row_number_Toast),
            Triple("", "3", R.string.random_seat_home_no_student_number_Toast),
            Triple("7", "", R.string.random_seat_home_no_rows_number_Toast),
            Triple("2", "3", R.string.random_seat_home_number_error_Toast),
            Triple("50001", "3", R.string.random_seat_home_bigger_student_number_Toast),
            Triple("99999999999", "3", R.string.random_seat_home_bigger_student_number_Toast),
        )) {
            for (button in listOf(R.id.random_seat_home_commer_start_button, R.id.random_seat_home_choice_start_button)) {
                assertNull(start(students, perRow, button))
                assertEquals(RuntimeEnvironment.getApplication().getString(message), ShadowToast.getTextOfLatestToast())
            }
        }
    }

    @Test
    fun againReturnAndCloseOnTheResultScreen() {
        val show = start("7", "3", R.id.random_seat_home_commer_start_button) as random_seat_show
        val first = seats(show, 3)
        show.findViewById<Button>(R.id.returnButton).performClick()
        // With only the first draw there is nothing to go back to, so return just shows a toast.
        toast(show, R.string.random_seat_show_returnButton_Toast)

        show.findViewById<Button>(R.id.againButton).performClick()
        // Again draws anew and counts the draw, so the counter goes from 1 to 2.
        assertEquals(2, random_seat_fragment.randomResultsNumber)
        assertEquals((1..7).map { it.toString() }, seats(show, 3).flatten().sortedBy { it.toInt() })
        show.findViewById<Button>(R.id.returnButton).performClick()
        // Return after the second draw shows the first draw's table again.
        assertEquals(first, seats(show, 3))

        // At 50 results, again is refused with a toast and the counter stays at 50.
        random_seat_fragment.randomResultsNumber = 50
        show.findViewById<Button>(R.id.againButton).performClick()
        toast(show, R.string.random_seat_show_againButton_Toast)
        assertEquals(50, random_seat_fragment.randomResultsNumber)

        show.findViewById<ImageView>(R.id.random_seat_input_show_closeButton).performClick()
        assertTrue(show.isFinishing)
        // Close resets the counters, so the next start begins as a first draw.
        assertEquals(0, random_seat_fragment.studentNumber)
        assertEquals(1, random_seat_fragment.randomResultsNumber)
        // Indices 1..50000 and 1..50 fit again after a close.
        assertEquals(50001, random_seat_fragment.buttonID.size)
        assertEquals(51, random_seat_fragment.randomResults.size)
        assertEquals(50001, random_seat_fragment.randomResults[50].size)
    }

    @Test
    fun designatedSeatsAreKeptInTheDraw() {
        val choice = start("5", "2", R.id.random_seat_home_choice_start_button) as random_seat_designated_seats
        val help = latestDialog()
        help.findViewById<Button>(R.id.random_seat_choice_help_button).performClick()
        assertFalse(help.isShowing)
        val grid = choice.findViewById<TableLayout>(R.id.ZuoWeiBiao)
        // 5 students at 2 per row give 2, 2 and 1 seats. Half of each row's children are seats, as
        // in seats().
        assertEquals(listOf(2, 2, 1), (0 until 3).map { (grid.getChildAt(it * 2) as TableRow).childCount / 2 })
        // Seat buttons use their seat number as view id, and an empty seat shows the short
        // placeholder text.
        assertEquals(choice.getString(R.string.random_seat_choice_button_short), choice.findViewById<Button>(1).text)

        enter(inputDialog(choice.findViewById(2)), "5")
        enter(inputDialog(choice.findViewById(4)), "1")
        assertEquals("5", choice.findViewById<Button>(2).text)

        choice.findViewById<Button>(R.id.continueButton).performClick()
        val intent = shadowOf(choice).nextStartedActivity
        val show = Robolectric.buildActivity(random_seat_show::class.java, intent).setup().get()
        val seats = seats(show, 3).flatten()
        // Seat n lands at index n minus 1 of the flattened table, so seat 2 still holds 5 and seat
        // 4 still holds 1 after the draw.
        assertEquals("5", seats[1])
        assertEquals("1", seats[3])
        // The fixed numbers are not drawn again, so each of 1 to 5 appears once.
        assertEquals((1..5).map { it.toString() }, seats.sortedBy { it.toInt() })
    }

    @Test
    fun seatDialogRefusesEmptyTakenAndTooBigNumbersAndCleans() {
        val choice = start("5", "2", R.id.random_seat_home_choice_start_button) as random_seat_designated_seats
        val first = choice.findViewById<Button>(1)
        enter(inputDialog(first), "3")

        val dialog = inputDialog(choice.findViewById(2))
        // Errors keep the dialog open, so one dialog takes each wrong entry in turn: empty, a
        // number already on seat 1, and one above the 5 students.
        enter(dialog, "")
        toast(choice, R.string.random_seat_input_dialog_error_null)
        enter(dialog, "3")
        toast(choice, R.string.random_seat_input_dialog_error_same)
        enter(dialog, "6")
        toast(choice, R.string.random_seat_input_dialog_error_bigger)
        // The next case expects the same text as this one, so the toast is cleared first.
        ShadowToast.reset()
        enter(dialog, "99999999999")
        toast(choice, R.string.random_seat_input_dialog_error_bigger)
        assertTrue(dialog.isShowing)
        dialog.findViewById<ImageView>(R.id.random_seat_input_dialog_Button_no).performClick()
        assertFalse(dialog.isShowing)

        // The same number again on its own seat just closes.
        val again = inputDialog(first)
        // The dialog opens filled with the seat's current number.
        assertEquals("3", again.findViewById<EditText>(R.id.random_seat_input_dialog_EdirText).text.toString())
        enter(again, "3")
        assertFalse(again.isShowing)

        // Clean empties the seat and frees its number, so seat 2 can take 3 afterwards.
        inputDialog(first).findViewById<Button>(R.id.random_seat_input_dialog_Button_clean).performClick()
        assertEquals("", first.text)
        enter(inputDialog(choice.findViewById(2)), "3")
        assertEquals("3", choice.findViewById<Button>(2).text)
    }

    @Test
    fun cancelClearsTheFixedSeatsAndHelpShowsOnce() {
        val choice = start("5", "2", R.id.random_seat_home_choice_start_button) as random_seat_designated_seats
        enter(inputDialog(choice.findViewById(1)), "3")
        choice.findViewById<Button>(R.id.cancelButton).performClick()
        assertTrue(choice.isFinishing)
        // Cancel empties the fixed-seat arrays, so a later start has no leftover seat.
        assertNull(random_seat_fragment.buttonID[1])
        assertNull(random_seat_fragment.inputStudentID[1])

        val helps = ShadowDialog.getShownDialogs().count { it.findViewById<Button>(R.id.random_seat_choice_help_button) != null }
        // Built with no intent. The count of help dialogs does not change, so help shows once
        // rather than on every open.
        val reopened = Robolectric.buildActivity(random_seat_designated_seats::class.java).setup().get()
        assertEquals(helps, ShadowDialog.getShownDialogs().count { it.findViewById<Button>(R.id.random_seat_choice_help_button) != null })
        // The seat fixed before cancel is gone, and seat 1 shows the placeholder again.
        assertEquals(reopened.getString(R.string.random_seat_choice_button_short), reopened.findViewById<Button>(1).text)
    }
}
