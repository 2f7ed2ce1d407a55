/*
 * Robolectric tests of MainActivity's launch, menu, feedback, update check and title taps against
 * the shared TestServer. Each test starts from TestServer.reset and sets the canned answers before
 * it launches. It waits with idleUntil for anything that crosses the network threads, then finds
 * dialogs and toasts through Robolectric's shadows.
 */
package com.melnovo.random_seat

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.melnovo.random_seat.random_seat.random_seat_ViewModel

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {

    @Before
    fun setUp() = TestServer.reset()

    /**
     * Builds an update list with one entry for the given version. Only the field named by flag is
     * "yes", so an empty flag gives an entry with every flag "no".
     */
    private fun update(version: String, flag: String) =
        """[{"newVersion":"$version","url":"https://download.test/seat.apk","updateContent":"新功能",
           "pop_up_reminder":"${if (flag == "pop_up_reminder") "yes" else "no"}",
           "major_update":"${if (flag == "major_update") "yes" else "no"}",
           "force_update":"${if (flag == "force_update") "yes" else "no"}","package_size":"5MB"}]"""

    /**
     * Returns the newest AlertDialog that is still showing and holds an update button, or null. A
     * test can therefore wait for the update dialog and also prove it never appeared.
     */
    private fun updateDialog(): AlertDialog? =
        ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().lastOrNull { it.isShowing && it.findViewById<View>(R.id.update_dialog_update_button) != null }

    /**
     * Counts over the whole test, closed dialogs included, since ShadowDialog keeps every dialog
     * shown in a test.
     */
    private fun privacyDialogs() =
        ShadowDialog.getShownDialogs().count { it.findViewById<View>(R.id.service_agreement_and_privacy_policy) != null }

    /**
     * Compares texts only, so an earlier toast with the same string also matches; tests reset
     * ShadowToast where that matters.
     */
    private fun toast(activity: Activity, id: Int) = ShadowToast.getTextOfLatestToast() == activity.getString(id)

    @Test
    fun launchShowsHomeFragmentAndMenu() {
        val activity = launchMainActivity()
        assertTrue(activity.findViewById<Button>(R.id.random_seat_home_commer_start_button).isShown)
        assertTrue(activity.findViewById<Button>(R.id.random_seat_home_choice_start_button).isShown)
        val menu = RoboMenu(activity)
        activity.onCreateOptionsMenu(menu)
        assertEquals(listOf(R.id.feedBack, R.id.privacy_sraement, R.id.updata), (0 until menu.size()).map { menu.getItem(it).itemId })
        val fragment = (activity as FragmentActivity).supportFragmentManager.findFragmentById(R.id.random_seat_fragment)!!
        // The fragment made its ViewModel already, so a factory that makes none is never asked.
        val noFactory = object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T = throw AssertionError("the fragment made no ViewModel")
        }
        ViewModelProvider(fragment.viewModelStore, noFactory).get(random_seat_ViewModel::class.java)
    }

    @Test
    fun launchSendsStatisticsWithTheStoredDownloadPlatform() {
        launchMainActivity()
        // The statistics request is sent off the main thread, so the test idles until the server
        // has recorded it.
        idleUntil { TestServer.requestsTo("data_collection.php").isNotEmpty() }
        val first = TestServer.requestsTo("data_collection.php").single().requestUrl!!
        assertEquals("test-device", first.queryParameter("code"))
        assertEquals(MainActivity.time, first.queryParameter("phone_time"))
        // A first launch sends Tencent. The next lines overwrite the stored value to show that a
        // later launch reads it back.
        assertEquals("Tencent", first.queryParameter("download_platform"))
        assertEquals("1", first.queryParameter("version"))

        // A later run sends what the first run stored.
        MyApplication.context.getSharedPreferences("randomSeat", Context.MODE_PRIVATE).edit()
            .putString("original_download_platform", "Huawei").commit()
        launchMainActivity()
        // Waits for the second launch's request; requests are recorded in the order they arrive,
        // so index 1 is that request.
        idleUntil { TestServer.requestsTo("data_collection.php").size == 2 }
        assertEquals("Huawei", TestServer.requestsTo("data_collection.php")[1].requestUrl!!.queryParameter("download_platform"))
    }

    @Test
    fun feedbackToastsSuccessOnlyWhenTheServerAnswersFinish() {
        val activity = launchMainActivity()
        // Three server answers: only finish gives the success toast. Another result, or a body
        // that is not a list, gives the failure toast.
        for ((answer, toast) in listOf(
            """[{"return_results":"finish"}]""" to R.string.about_this_software_feedback_success,
            """[{"return_results":"empty"}]""" to R.string.about_this_software_feedback_failure,
            "no list: the request fails" to R.string.about_this_software_feedback_failure,
        )) {
            TestServer.feedbackAnswer = answer
            // The last two cases share the failure text, so without this reset the third wait
            // would pass at once on the second case's toast.
            ShadowToast.reset()
            shadowOf(activity).clickMenuItem(R.id.feedBack)
            val dialog = latestDialog() as AlertDialog
            dialog.findViewById<EditText>(R.id.text_edittext)!!.setText("很好用")
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
            assertFalse(dialog.isShowing)
            idleUntil { toast(activity, toast) }
        }
        val sent = TestServer.requestsTo("user_center_feedback.php").last().requestUrl!!
        // The last feedback request carries the ANDROID_ID that launchMainActivity set, the typed
        // text and version 1.
        assertEquals(listOf("test-device", "很好用", "1"), listOf("AndroidID", "feedback", "version").map { sent.queryParameter(it) })
    }

    @Test
    fun forcedUpdateOpensTheDownloadAndFinishes() {
        TestServer.updates = update("2", "force_update")
        val activity = launchMainActivity()
        idleUntil { updateDialog() != null }
        val dialog = updateDialog()!!
        // A forced-update dialog is not cancelable, to match its hidden later button.
        assertFalse(shadowOf(dialog).isCancelable)
        assertEquals(View.GONE, dialog.findViewById<View>(R.id.update_dialog_later_button)!!.visibility)
        // The notes come with a line break in front of the entry's text.
        assertEquals("\n新功能", dialog.findViewById<TextView>(R.id.update_dialog_content)!!.text.toString())
        dialog.findViewById<Button>(R.id.update_dialog_update_button)!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://download.test/seat.apk", intent.dataString)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun majorUpdateLaterClosesTheDialogAndClearsTheNotes() {
        // An entry that is not newer, listed after the newer one, doesn't hide it.
        TestServer.updates = update("2", "major_update").removeSuffix("]") + "," + update("1", "").removePrefix("[")
        launchMainActivity()
        idleUntil { updateDialog() != null }
        val dialog = updateDialog()!!
        dialog.findViewById<Button>(R.id.update_dialog_later_button)!!.performClick()
        assertFalse(dialog.isShowing)
        assertEquals("", MainActivity.updateContent)
    }

    @Test
    fun noNewerVersionIsToldOnlyOnAManualCheck() {
        // Version 1 is what the app reports in the statistics test, so this entry is not newer.
        TestServer.updates = update("1", "")
        val activity = launchMainActivity()
        // The answer's entries are logged as it is read; its message is handled in the same idle.
        idleUntil { ShadowLog.getLogsForTag("InterNet").isNotEmpty() }
        // The automatic check found nothing new and stays silent.
        assertNull(ShadowToast.getLatestToast())
        assertNull(updateDialog())

        // The toast after this menu tap shows that the tap set manual_update, since handleMessage
        // toasts only then. handleMessage clears the flag once it has handled the answer.
        shadowOf(activity).clickMenuItem(R.id.updata)
        idleUntil { toast(activity, R.string.update_newest_version) }
        assertFalse(MainActivity.manual_update)
    }

    @Test
    fun privacyStatementShowsOnTheFirstLaunchOnly() {
        launchMainActivity()
        // Shown dialogs accumulate within a test, and preferences persist between the two
        // launches. A count still at 1 therefore means the second launch showed no statement.
        assertEquals(1, privacyDialogs())
        launchMainActivity()
        assertEquals(1, privacyDialogs())
    }

    @Test
    fun menuPrivacyStatementLinkOpensTheStatement() {
        val activity = launchMainActivity()
        shadowOf(activity).clickMenuItem(R.id.privacy_sraement)
        val dialog = latestDialog() as AlertDialog
        dialog.findViewById<TextView>(R.id.service_agreement_and_privacy_policy)!!.performClick()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.hasCategory(Intent.CATEGORY_BROWSABLE))
        assertTrue(intent.dataString!!.startsWith("https://app.example/android_random_seat_app/PrivacyStatement/"))
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        assertFalse(dialog.isShowing)
    }

    @Test
    fun titleTapsGiveTwoToastsThenADialogEveryFive() {
        val activity = launchMainActivity()
        val title = activity.findViewById<TextView>(R.id.hone_fragment_title)
        // Counted before tapping, so the check below sees exactly one new dialog from the fifth
        // tap.
        val dialogs = ShadowDialog.getShownDialogs().size
        repeat(2) { title.performClick() }
        assertNull(ShadowToast.getLatestToast())
        title.performClick()
        assertTrue(toast(activity, R.string.random_seat_title_easter_eggs_one_title_click_three))
        title.performClick()
        assertTrue(toast(activity, R.string.random_seat_title_easter_eggs_one_title_click_four))
        title.performClick()
        val egg = latestDialog()
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size)
        egg.findViewById<Button>(R.id.random_seat_easter_eggs_one_dialog_Button_yes).performClick()
        assertFalse(egg.isShowing)
        // Taps six to eight: the count restarted after the dialog, so the eighth tap counts as a
        // third tap and gives the click-three toast.
        repeat(3) { title.performClick() }
        assertTrue(toast(activity, R.string.random_seat_title_easter_eggs_one_title_click_three))
    }
}
