/*
 * Update button of a pop-up reminder dialog, built the same way as the major one: a browsable
 * ACTION_VIEW intent for MainActivity.url, started from the handler's activity.
 */
package com.melnovo.random_seat

import android.content.Intent
import android.net.Uri
import android.view.View

class OpenReminderUpdateListener(private val handler: MainActivityHandler) : View.OnClickListener {
    /**
     * Opens the download address in a browser. The activity stays open.
     */
    override fun onClick(view: View) {
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(MainActivity.url)
        handler.activity.startActivity(intent)
    }
}
