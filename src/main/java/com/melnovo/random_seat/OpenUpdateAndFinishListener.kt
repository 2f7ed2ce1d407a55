/*
 * Update button of a forced-update dialog, the only button that dialog shows. It starts the
 * browser intent from the activity and then finishes the activity; MainActivityTest checks both.
 */
package com.melnovo.random_seat

import android.content.Intent
import android.net.Uri
import android.view.View

class OpenUpdateAndFinishListener(private val handler: MainActivityHandler) : View.OnClickListener {
    override fun onClick(view: View) {
        // Opens the download address in a browser and then finishes the activity, so it does not
        // stay open behind the download.
        val intent = Intent(Intent.ACTION_VIEW)
        intent.addCategory(Intent.CATEGORY_BROWSABLE)
        intent.data = Uri.parse(MainActivity.url)
        handler.activity.startActivity(intent)
        handler.activity.finish()
    }
}
