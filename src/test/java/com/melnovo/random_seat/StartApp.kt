/*
 * A single run with no assertions. After the launch it drains the main looper on a fixed schedule
 * rather than until a condition, then walks the views and prints what they show.
 */
package com.melnovo.random_seat

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * The app's start here (README.md): Robolectric hosts MainActivity, which talks to the server that
 * -Drandom_seat.server names. It prints the texts of the home screen and of the dialogs it shows.
 * Not one of the tests: surefire leaves it out unless -Dtest names it.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    /**
     * Depth-first walk that collects the text of every shown TextView, buttons included since
     * Button extends TextView. Hidden views and other leaves add nothing.
     */
    private fun texts(view: View): List<String> = when (view) {
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        is TextView -> if (view.isShown) listOf(view.text.toString()) else listOf()
        else -> listOf()
    }

    @Test
    fun start() {
        val activity = launchMainActivity()
        // The statistics and the update check reach the server; their answers come back here.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        println("random_seat.server = ${internet_connect.server_root}")
        println("home screen: " + texts(activity.window.decorView))
        for (dialog in ShadowDialog.getShownDialogs().filter { it.isShowing }) {
            println("dialog: " + texts(dialog.window!!.decorView))
        }
    }
}
