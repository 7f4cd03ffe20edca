package cn.seltazo.assis.basic.widgets.htmltextview

import android.text.Html

/**
 * What HtmlFormatter.formatHtml renders: the HTML text and the getter that supplies its <img>
 * pictures (for example HtmlHttpImageGetter). Both may stay null.
 */
class HtmlFormatterBuilder {

    var html: String? = null
        private set

    var imageGetter: Html.ImageGetter? = null
        private set

    fun setHtml(html: String?): HtmlFormatterBuilder {
        this.html = html
        return this
    }

    fun setImageGetter(imageGetter: Html.ImageGetter?): HtmlFormatterBuilder {
        this.imageGetter = imageGetter
        return this
    }
}
