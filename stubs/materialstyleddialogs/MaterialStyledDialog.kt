// Stand-in for the MaterialStyledDialogs library, which no registry here serves; see README.md.
// It holds only the members the app calls, and shows a real dialog built from them.
package com.github.javiersantos.materialstyleddialogs

import android.content.Context
import android.content.DialogInterface
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.view.View

import androidx.appcompat.app.AlertDialog

import com.github.javiersantos.materialstyleddialogs.enums.Style

class MaterialStyledDialog private constructor() {

    /** What a button runs when it is tapped. */
    fun interface SingleButtonCallback {
        /**
         * Takes no arguments in this stub, whereas the library's onPositive takes a
         * MaterialDialog.SingleButtonCallback whose onClick receives the dialog and the pressed
         * action.
         */
        fun onClick()
    }

    class Builder(private val context: Context) {
        private var title: CharSequence? = null
        private var description: CharSequence? = null
        private var positiveText: CharSequence? = null
        private var neutralText: CharSequence? = null
        private var customView: View? = null
        private var icon = 0
        private var style = Style.HEADER_WITH_ICON
        private var headerColor = 0
        private var dialogAnimation = true
        private var autoDismiss = true
        private var positive: SingleButtonCallback? = null

        fun setTitle(title: CharSequence): Builder = apply { this.title = title }
        fun setTitle(titleRes: Int): Builder = setTitle(context.getText(titleRes))
        fun setDescription(description: CharSequence): Builder = apply { this.description = description }
        fun setDescription(descriptionRes: Int): Builder = setDescription(context.getText(descriptionRes))
        fun setPositiveText(text: CharSequence): Builder = apply { positiveText = text }
        fun setPositiveText(textRes: Int): Builder = setPositiveText(context.getText(textRes))
        fun setNeutralText(text: CharSequence): Builder = apply { neutralText = text }
        fun setNeutralText(textRes: Int): Builder = setNeutralText(context.getText(textRes))
        fun setCustomView(view: View): Builder = apply { customView = view }
        fun setIcon(iconRes: Int): Builder = apply { icon = iconRes }
        fun setStyle(style: Style): Builder = apply { this.style = style }
        fun setHeaderColor(colorRes: Int): Builder = apply { headerColor = colorRes }
        fun withDialogAnimation(animation: Boolean): Builder = apply { dialogAnimation = animation }
        fun autoDismiss(dismiss: Boolean): Builder = apply { autoDismiss = dismiss }
        fun onPositive(callback: SingleButtonCallback): Builder = apply { positive = callback }

        fun show() {
            val content = LinearLayout(context)
            content.orientation = LinearLayout.VERTICAL
            if (style == Style.HEADER_WITH_ICON) {
                val header = ImageView(context)
                header.setImageResource(icon)
                if (headerColor != 0) header.setBackgroundColor(context.getColor(headerColor))
                header.setPadding(0, 48, 0, 48)
                content.addView(header)
            }
            for (text in listOf(title, description)) {
                val textView = TextView(context)
                textView.text = text
                textView.setPadding(48, 24, 48, 0)
                content.addView(textView)
            }
            customView?.let { content.addView(it) }
            val dialog = AlertDialog.Builder(context)
                .setView(content)
                .setPositiveButton(positiveText, null)
                .setNeutralButton(neutralText, null)
                .create()
            if (!dialogAnimation) dialog.window?.setWindowAnimations(0)
            dialog.show()
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                positive?.onClick()
                if (autoDismiss) dialog.dismiss()
            }
            dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setOnClickListener {
                if (autoDismiss) dialog.dismiss()
            }
        }
    }
}
