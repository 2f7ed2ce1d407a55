/*
 * Turns the result code of an update check, on the looper it is given, into a toast or an update
 * dialog. showUpdateDialog reads MainActivity's companion flags to choose a pair of listeners,
 * fills the update_dialog layout with the notes and package size, and shows it. The listeners then
 * reach the activity through this handler, or the dialog through a shared reference.
 */
package com.melnovo.random_seat

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.Button
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import kotlin.jvm.internal.Ref

/**
 * Shows what requestUpgrade found: what 1 is a newer version, what 2 none, what 3 a failed check.
 * The update listeners reach the activity through it.
 */
class MainActivityHandler(val activity: MainActivity, looper: Looper) : Handler(looper) {

    override fun handleMessage(msg: Message) {
        when (msg.what) {
            1 -> showUpdateDialog()
            2 -> if (MainActivity.manual_update) {
                Toast.makeText(activity, R.string.update_newest_version, Toast.LENGTH_SHORT).show()
            }
            3 -> if (MainActivity.manual_update) {
                Toast.makeText(activity, R.string.update_check_failure, Toast.LENGTH_SHORT).show()
            }
        }
        // Cleared only after the branch has run, because showUpdateDialog reads manual_update to
        // decide whether a plain update shows at all. A what outside 1 to 3 still clears it.
        MainActivity.manual_update = false
    }

    /**
     * The strongest flag picks the buttons. A forced update can't be put off; a minor one found by
     * the automatic check shows nothing unless it asks for a pop-up.
     */
    private fun showUpdateDialog() {
        // An empty box is handed to the later listeners now and filled at the create call below,
        // since the dialog they close does not exist yet.
        val helpBuilderCreat = Ref.ObjectRef<AlertDialog>()
        val update: View.OnClickListener
        val later: View.OnClickListener?
        when {
            MainActivity.force_update -> { update = OpenUpdateAndFinishListener(this); later = null }
            MainActivity.major_update -> { update = OpenMajorUpdateListener(this); later = DismissMajorUpdateListener(helpBuilderCreat) }
            MainActivity.pop_up_reminder -> { update = OpenReminderUpdateListener(this); later = DismissReminderUpdateListener(helpBuilderCreat) }
            MainActivity.manual_update -> { update = OpenUpdateListener(this); later = DismissUpdateListener(helpBuilderCreat) }
            else -> return
        }
        val v = View.inflate(activity, R.layout.update_dialog, null)
        v.findViewById<TextView>(R.id.update_dialog_content).text = MainActivity.updateContent
        v.findViewById<TextView>(R.id.update_dialog_package_size).text =
            activity.getString(R.string.update_dialog_package_size, MainActivity.package_size)
        v.findViewById<Button>(R.id.update_dialog_update_button).setOnClickListener(update)
        val laterButton = v.findViewById<Button>(R.id.update_dialog_later_button)
        // With no later listener, as for a forced update, the button is hidden. The next line then
        // makes the dialog not cancelable, so neither back nor an outside tap closes it.
        if (later == null) laterButton.visibility = View.GONE else laterButton.setOnClickListener(later)
        helpBuilderCreat.element = AlertDialog.Builder(activity).setView(v).setCancelable(later != null).create()
        helpBuilderCreat.element.show()
    }
}
