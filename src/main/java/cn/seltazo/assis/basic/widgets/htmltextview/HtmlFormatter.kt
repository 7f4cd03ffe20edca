package cn.seltazo.assis.basic.widgets.htmltextview

import android.text.Html
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned

/**
 * Turns HTML into styled text for a TextView (`textView.text = HtmlFormatter.formatHtml(...)`).
 */
object HtmlFormatter {

    /**
     * Renders builder.html with Html.fromHtml (legacy mode), asking builder.imageGetter for each
     * <img>. Null or empty HTML gives empty text. The blank lines Html.fromHtml leaves after the
     * last paragraph are trimmed.
     */
    @JvmStatic
    fun formatHtml(builder: HtmlFormatterBuilder): Spanned {
        val html = builder.html
        if (html.isNullOrEmpty()) return SpannableString("")
        val spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, builder.imageGetter, null)
        var end = spanned.length
        while (end > 0 && Character.isWhitespace(spanned[end - 1])) end--
        return if (end == spanned.length) spanned else SpannableStringBuilder(spanned, 0, end)
    }
}
