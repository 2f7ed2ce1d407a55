/*
 * A stateless singleton, so every privacy dialog can share it; its empty onClick changes nothing.
 */
package com.melnovo.random_seat

import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog

/**
 * Agreeing to the privacy statement only closes it, which autoDismiss already does.
 */
object PrivacyStatementPositive : MaterialStyledDialog.SingleButtonCallback {
    override fun onClick() {
    }
}
