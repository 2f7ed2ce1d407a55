// Stand-in for the MaterialStyledDialogs library, which no registry here serves; see README.md.
package com.github.javiersantos.materialstyleddialogs.enums

/** How the dialog's header is drawn: a coloured band with the icon in it. */
enum class Style {
    HEADER_WITH_ICON
}
