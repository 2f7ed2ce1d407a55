/*
 * Closes a major-update dialog from its later button. It empties MainActivity.updateContent, then
 * dismisses the dialog that MainActivityHandler put into the shared reference.
 */
package com.melnovo.random_seat

import android.view.View

import androidx.appcompat.app.AlertDialog

import kotlin.jvm.internal.Ref

class DismissMajorUpdateListener(private val helpBuilderCreat: Ref.ObjectRef<AlertDialog>) : View.OnClickListener {
    /**
     * Clears the notes so the next check starts empty instead of appending.
     */
    override fun onClick(view: View) {
        MainActivity.updateContent = ""
        // element is read at click time, so the dialog can be assigned later.
        helpBuilderCreat.element.dismiss()
    }
}
