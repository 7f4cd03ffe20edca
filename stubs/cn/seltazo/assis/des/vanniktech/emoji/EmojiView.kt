// Stand-in for vanniktech emoji's EmojiView (des.vanniktech.emoji): an emoji keyboard built in
// code. setUp(...) fills it: a tab row with one tab per category of the installed provider
// (EmojiManager), a recent tab first when recentEmoji has any, a search field when searchEmoji
// is not NoSearchEmoji, and a backspace key; below, a grid of the chosen category's emoji.
// A tap on an emoji adds it to recentEmoji, types it into editText (when one is given) at its
// cursor, and calls onEmojiClick; backspace deletes before the cursor of editText (when given)
// and calls onEmojiBackspaceClick. tearDown() empties the view.
package cn.seltazo.assis.des.vanniktech.emoji

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.seltazo.assis.des.vanniktech.common.Emoji
import cn.seltazo.assis.des.vanniktech.common.EmojiCategory
import cn.seltazo.assis.des.vanniktech.common.EmojiManager
import cn.seltazo.assis.des.vanniktech.common.recent.RecentEmoji
import cn.seltazo.assis.des.vanniktech.common.search.NoSearchEmoji
import cn.seltazo.assis.des.vanniktech.common.search.SearchEmoji
import cn.seltazo.assis.des.vanniktech.emoji.listeners.OnEmojiBackspaceClickListener
import cn.seltazo.assis.des.vanniktech.emoji.listeners.OnEmojiClickListener

/**
 * Unlike the library's EmojiView, which puts each category on its own page of a ViewPager so
 * categories can be swiped, this stub has a single grid whose contents change only when a tab is
 * tapped or the search text changes.
 */
class EmojiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    private var onEmojiClickListener: OnEmojiClickListener? = null
    private var onEmojiBackspaceClickListener: OnEmojiBackspaceClickListener? = null
    private var editText: EditText? = null
    private var recentEmoji: RecentEmoji? = null
    private val tabs = mutableListOf<TextView>()
    private val adapter = EmojiAdapter()
    private var grid: RecyclerView? = null

    init {
        orientation = VERTICAL
    }

    /**
     * rootView is ignored here, whereas the library's view uses it to anchor its popups.
     */
    fun setUp(
        rootView: View,
        onEmojiClickListener: OnEmojiClickListener?,
        onEmojiBackspaceClickListener: OnEmojiBackspaceClickListener?,
        editText: EditText?,
        theming: EmojiTheming,
        recentEmoji: RecentEmoji,
        searchEmoji: SearchEmoji
    ) {
        tearDown()
        this.onEmojiClickListener = onEmojiClickListener
        this.onEmojiBackspaceClickListener = onEmojiBackspaceClickListener
        this.editText = editText
        this.recentEmoji = recentEmoji
        setBackgroundColor(theming.backgroundColor)

        val categories = mutableListOf<EmojiCategory>()
        val recents = recentEmoji.getRecentEmojis().toList()
        // The recent tab appears only when recents is non-empty at setUp, and it holds a copy
        // taken at that moment, so emoji added later show only after the next setUp; the library's
        // view keeps a recent tab for any recentEmoji other than NoRecentEmoji, even an empty one.
        if (recents.isNotEmpty()) {
            categories += EmojiCategory("Recent", "\uD83D\uDD58", recents)
        }
        categories += EmojiManager.categories()

        val bar = LinearLayout(context).apply { orientation = HORIZONTAL; gravity = Gravity.CENTER_VERTICAL }
        val tabRow = LinearLayout(context).apply { orientation = HORIZONTAL }
        categories.forEachIndexed { index, category ->
            val tab = cell(category.icon, 22f)
            tab.setOnClickListener { select(index, category.emojis) }
            tabRow.addView(tab, LayoutParams(dp(44), dp(44)))
            tabs += tab
        }
        val tabScroll = HorizontalScrollView(context).apply { isHorizontalScrollBarEnabled = false }
        tabScroll.addView(tabRow)
        bar.addView(tabScroll, LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        val backspace = cell("\u232B", 22f)
        backspace.contentDescription = "backspace"
        // Each tap deletes once; unlike the library's backspace key, holding it down does not keep
        // deleting.
        backspace.setOnClickListener { backspace() }
        bar.addView(backspace, LayoutParams(dp(48), dp(44)))
        addView(bar, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))

        if (searchEmoji !== NoSearchEmoji) {
            val search = EditText(context).apply {
                hint = "\uD83D\uDD0D"
                setSingleLine()
                setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            }
            search.addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val query = s?.toString()?.trim().orEmpty()
                    if (query.isEmpty()) select(0, categories[0].emojis) else show(searchEmoji.search(query))
                }
            })
            addView(search, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        }

        addView(View(context).apply { setBackgroundColor(0x1F000000) }, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1))

        val recycler = RecyclerView(context)
        recycler.layoutManager = GridLayoutManager(context, 8)
        recycler.adapter = adapter
        addView(recycler, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        grid = recycler
        updateSpanCount(width)

        select(0, categories[0].emojis)
    }

    fun tearDown() {
        removeAllViews()
        tabs.clear()
        grid = null
        adapter.submit(emptyList())
        onEmojiClickListener = null
        onEmojiBackspaceClickListener = null
        editText = null
        recentEmoji = null
    }

    private fun select(index: Int, emojis: List<Emoji>) {
        tabs.forEachIndexed { i, tab -> tab.setBackgroundColor(if (i == index) 0x22000000 else 0) }
        show(emojis)
    }

    private fun show(emojis: List<Emoji>) {
        adapter.submit(emojis)
        grid?.scrollToPosition(0)
    }

    private fun onEmojiClick(emoji: Emoji) {
        recentEmoji?.addEmoji(emoji)
        editText?.let { input ->
            val start = maxOf(0, minOf(input.selectionStart, input.selectionEnd))
            val end = maxOf(0, maxOf(input.selectionStart, input.selectionEnd))
            input.text.replace(start, end, emoji.unicode)
        }
        onEmojiClickListener?.onEmojiClick(emoji)
    }

    private fun backspace() {
        editText?.let { input ->
            input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
            input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL))
        }
        onEmojiBackspaceClickListener?.onEmojiBackspaceClick()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateSpanCount(w)
    }

    /** As many columns of about 44dp as fit. */
    private fun updateSpanCount(width: Int) {
        val manager = grid?.layoutManager as? GridLayoutManager ?: return
        if (width > 0) {
            manager.spanCount = maxOf(1, width / dp(44))
        }
    }

    private fun cell(text: String, sizeSp: Float): TextView = TextView(context).apply {
        this.text = text
        gravity = Gravity.CENTER
        setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }

    private fun dp(value: Int): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value.toFloat(), resources.displayMetrics).toInt()

    private inner class EmojiAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private var items: List<Emoji> = emptyList()

        fun submit(emojis: List<Emoji>) {
            items = emojis
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val view = cell("", 26f)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(44))
            return object : RecyclerView.ViewHolder(view) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val emoji = items[position]
            val view = holder.itemView as TextView
            view.text = emoji.unicode
            view.setOnClickListener { onEmojiClick(emoji) }
        }

        override fun getItemCount(): Int = items.size
    }
}
