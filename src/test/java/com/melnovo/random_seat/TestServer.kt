/*
 * Shared test support: a launch with a fixed ANDROID_ID, a loop that pumps the main looper until a
 * condition holds, and a MockWebServer whose answers and recorded requests tests set, read and
 * reset. The server object starts on first use and then writes the random_seat.server property. It
 * must therefore be touched before the app reads that setting, which each setUp's reset does.
 */
package com.melnovo.random_seat

import android.app.Dialog
import android.os.Looper
import android.provider.Settings

import com.melnovo.random_seat.random_seat.random_seat_fragment

import java.util.concurrent.CopyOnWriteArrayList

import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest

import org.junit.Assert.fail
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/**
 * Launches MainActivity as the device would, with the ANDROID_ID a phone always has and
 * Robolectric's device lacks.
 */
fun launchMainActivity(): MainActivity {
    // Set before the activity is built, so onCreate reads test-device, the value the tests expect
    // in requests.
    Settings.Secure.putString(RuntimeEnvironment.getApplication().contentResolver, Settings.Secure.ANDROID_ID, "test-device")
    return Robolectric.buildActivity(MainActivity::class.java).setup().get()
}

/** Runs the main looper until the condition holds, for answers and rows that other threads post. */
fun idleUntil(condition: () -> Boolean) {
    // Up to 1000 rounds with a 10 ms pause, so about ten seconds plus idle time before the test
    // fails. The condition is first checked after one idle.
    repeat(1000) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(10)
    }
    fail("timed out")
}

fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/**
 * One server for every test: internet_connect reads the random_seat.server setting once. It answers
 * the paths the app asks for and records each request.
 */
object TestServer {
    // A thread-safe list, because the dispatcher adds from MockWebServer's threads while the test
    // reads on its own thread.
    val requests = CopyOnWriteArrayList<RecordedRequest>()
    var feedbackAnswer = """[{"return_results":"finish"}]"""
    var updates = "[]"

    private val server = MockWebServer().apply {
        dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse {
                requests.add(request)
                val path = request.path!!
                // Matches by substring of the path, which includes the query; any other path gets
                // an empty list.
                return MockResponse().setBody(when {
                    path.contains("updataMassage.json") -> updates
                    path.contains("user_center_feedback.php") -> feedbackAnswer
                    else -> "[]"
                })
            }
        }
        start()
        // url("/") ends in a slash, which is dropped, so the property holds only the server root.
        System.setProperty("random_seat.server", url("/").toString().removeSuffix("/"))
    }

    /** The app keeps its state in companions, which outlive a test: each starts from a first launch's. */
    fun reset() {
        requests.clear()
        feedbackAnswer = """[{"return_results":"finish"}]"""
        updates = "[]"
        MainActivity.newVersion = 1
        MainActivity.updateContent = ""
        MainActivity.force_update = false
        MainActivity.major_update = false
        MainActivity.pop_up_reminder = false
        MainActivity.manual_update = false
        random_seat_fragment.randomResultsNumber = 1
        random_seat_fragment.buttonIDNumber = 1
        // Sized 50001 so that indices up to 50000 fit, the most students the start screen accepts.
        random_seat_fragment.buttonID = arrayOfNulls(50001)
        random_seat_fragment.inputStudentID = arrayOfNulls(50001)
    }

    fun requestsTo(path: String) = requests.filter { it.path!!.contains(path) }
}
