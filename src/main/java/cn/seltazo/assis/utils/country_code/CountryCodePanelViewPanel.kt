/*
 * Builds a searchable list of countries and their dial codes from the JVM's available locales,
 * grouped by the first letter of each name after PinyinConverter runs on it. initView binds the
 * views and an adapter over mList, wires up search, fills the list and scrolls to the current
 * code. mCountryCodeLs keeps every parsed entry, while mList holds the sorted subset on screen.
 * onSearch refills mList from the full set, and onSorted marks where each letter group starts
 * through mLast and updates the floating letter label. A click passes the clicked mList entry to
 * callback.
 */
package cn.seltazo.assis.utils.country_code

import android.content.Context
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import cn.seltazo.assis.R
import cn.seltazo.assis.basic.utils.JssSpannableString
import cn.seltazo.assis.basic.utils.listview_adapter.CommonListviewAdapter
import cn.seltazo.assis.basic.utils.listview_adapter.ListviewViewHolder
import cn.seltazo.assis.basic.widgets.EditTextWithDelete
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import com.blankj.utilcode.util.KeyboardUtils
import cn.seltazo.assis.utils.PinyinConverter
import java.util.Locale

class CountryCodePanelViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), AdapterView.OnItemClickListener {

    private var mAnchor: View? = null

    private var mLetterText: TextView? = null

    private var mSearchTv: EditTextWithDelete? = null

    private var mCountryList: ListView? = null

    /**
     * Every parsed country; searches filter from here, so narrowing the list never loses data.
     */
    private val mCountryCodeLs: MutableSet<CountryCodingV2> = mutableSetOf()

    /**
     * The adapter is built over this exact instance, so it is only cleared and refilled in place,
     * then followed by notifyDataSetChanged.
     */
    private var mList: MutableList<CountryCodingV2> = mutableListOf()

    private var mAdapter: CommonListviewAdapter<CountryCodingV2>? = null

    var anchorHeight = 0

    var mCurrentCountryCode: CountryCodingV2? = null

    var callback: ((CountryCodingV2) -> Unit)? = null


    override fun getLayoutId(): Int {
        return R.layout.main_dialog_country_picker
    }

    override fun initView() {

        mAnchor = mContentView?.findViewById(R.id.mAnchor)
        mLetterText = mContentView?.findViewById(R.id.mLetterText)
        // Stays hidden until onSorted finds a group start on the first row.
        mLetterText?.isVisible = false

        mSearchTv = mContentView?.findViewById(R.id.mSearchTv)
        mCountryList = mContentView?.findViewById(R.id.rv_country)
        mAdapter = object : CommonListviewAdapter<CountryCodingV2>(
            mContext,
            R.layout.main_item_country,
            mList
        ) {
            override fun convert(
                viewHolder: ListviewViewHolder?,
                item: CountryCodingV2?,
                position: Int
            ) {
                this@CountryCodePanelViewPanel.onConvert(viewHolder, item, position)
            }
        }

        mCountryList?.adapter = mAdapter

        // Turns off the fullscreen extracted editor and shows a search action key.
        mSearchTv?.imeOptions = EditorInfo.IME_FLAG_NO_FULLSCREEN or EditorInfo.IME_ACTION_SEARCH
        // Filters on every edit; the IME search key below runs the same filter after hiding the
        // keyboard.
        mSearchTv?.setOnAfterTextChanged {
            onSearch()
        }

        mSearchTv?.setOnEditorActionListener { _, actionId, _ ->
            when (actionId) {
                EditorInfo.IME_ACTION_SEARCH -> {
                    mSearchTv?.let { KeyboardUtils.hideSoftInput(it) }

                    onSearch()


                    // Returning true consumes the search action; other actions go back to the
                    // default handling.
                    true
                }
                else -> false
            }
        }

        // An exception while parsing, such as a null countryName or an empty converter result, is
        // printed, and the selection step is skipped; the click and scroll listeners after the
        // catch are still attached.
        try {
            onParseList()
            // Falls through to the list size when the current code is not found
            var index = 0
            for (v in mList) {
                if (v.code == mCurrentCountryCode?.code) {
                    break
                }
                index++
            }
            mCountryList?.setSelection(index)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        mCountryList?.onItemClickListener = this

        mCountryList?.setOnScrollListener(object : AbsListView.OnScrollListener{
            override fun onScrollStateChanged(view: AbsListView?, scrollState: Int) {

            }

            override fun onScroll(
                view: AbsListView?,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                // The check matters because an empty list has no item at firstVisibleItem;
                // otherwise the floating label follows the letter of the top visible row.
                if(visibleItemCount > 0){
                    val v = mAdapter?.getItem(firstVisibleItem)
                    mLetterText?.text = v?.onFirstLetter
                }
            }
        })
    }


    private fun onConvert(viewHolder: ListviewViewHolder?, item: CountryCodingV2?, position: Int){
        // Each entry of relatedKeyWord is passed to first(...) and coloured cs_line inside the
        // name.
        val string = JssSpannableString(mContext, item?.countryName ?:"")
        item?.relatedKeyWord?.let {
            for(i in it){
                string.first(i).textColor(R.color.cs_line)
            }
        }
        viewHolder
            ?.setText(R.id.tv_name, string)
            ?.setText(R.id.tv_code, item?.onCode)
            ?.setText(R.id.iv_flag_tv, item?.flagUnicode)
            ?.setText(R.id.mLeText, item?.onFirstLetter)
            ?.setTextColor(R.id.tv_code, ContextCompat.getColor(mContext, if(item?.code == mCurrentCountryCode?.code) R.color.cs_line else R.color.white))
            ?.setTextColor(R.id.tv_name, ContextCompat.getColor(mContext, if(item?.code == mCurrentCountryCode?.code) R.color.cs_line else R.color.white))
            ?.setVisible(R.id.mLeText, item?.mLast != null && position > 0)

    }

    private fun onSearch(){
        // Blank or missing input becomes "", and that string is handed to compared for each entry.
        val s = mSearchTv?.textString?.trim() ?:""
        Log.d(TAG, "onSearch: $s")
        mList.clear()
        mutableListOf<CountryCodingV2>().apply {
            for (v in mCountryCodeLs) {
                // keyWord is set on every entry, even one that won't match, before compared
                // decides.
                v.keyWord = s
                if (v.compared(s)) add(v)
            }
        }.also {
            mList.addAll(onSorted(it))
        }
        Log.d(TAG, "onSearch: ${mList.size}")
        mAdapter?.notifyDataSetChanged()
    }


    private fun onParseList() {
        // The source is Locale.getAvailableLocales; locales that have no code are skipped.
        mCountryCodeLs.clear()
        Locale.getAvailableLocales().forEach {
            val code = CountryUtils.getCountryCodeByLanguage(it) ?: ""
            val countryName = it.displayCountry
            val name = it.getDisplayCountry(Locale.US)

            if (code == "") return@forEach

            // Arguments are the code, the locale's country, the English display name and the name
            // in the default locale.
            val country = CountryCodingV2(code, it.country, name, countryName)

            val pinyin = PinyinConverter.onConverter(country.countryName!!.trim())

            // The group letter is the first character of the converter output for the trimmed
            // localized name.
            country.firstLetter = pinyin[0].toString()

            mCountryCodeLs.add(country)
        }

        mList.addAll(onSorted(mCountryCodeLs))
        Log.d(TAG, "onParseList: ${mList.size}")
        mAdapter?.notifyDataSetChanged()
    }

    private fun onSorted(mCountryCodeLs: Collection<CountryCodingV2>): Collection<CountryCodingV2> {
        val list: MutableList<CountryCodingV2> = mutableListOf()
        list.addAll(mCountryCodeLs)
        list.run {
            // sortBy is stable, so entries with the same letter keep the set's insertion order.
            if (size > 1) {
                sortBy { countryCoding ->
                    countryCoding.firstLetter
                }
            }
        }

        // Holds the most recent group start, which the next entries are compared against.
        var last: CountryCodingV2? = null
        list.forEach {
            // Elvis binds tighter than !=, so the first entry is compared against "". For letters
            // A, A, B, only the first A and the B get mLast; the rest lose one an earlier
            // search gave them.
            if (it.onFirstLetter != last?.onFirstLetter ?: "") {
                it.mLast = it
                last = it
            } else {
                it.mLast = null
            }
        }
        // After each sort, the floating label shows the first row's letter, and it is hidden when
        // the list is empty.
        if (list.isNotEmpty()) {
            list[0].apply {
                if (mLast != null) {
                    mLetterText?.isVisible = true
                    mLetterText?.text = onFirstLetter
                } else {
                    mLetterText?.isVisible = false
                }
            }
        } else {
            mLetterText?.isVisible = false
        }
        return list
    }


    /**
     * When true, a click also removes this panel from its parent; the popup sets it to false.
     */
    var isAutoDismiss = true

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // position indexes mList directly, because that is the list the adapter displays.
        callback?.invoke(mList[position])
        if(isAutoDismiss) removeFromParent()
    }

    override fun layoutParams(): FrameLayout.LayoutParams {
        val layoutParams = super.layoutParams()
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
        return layoutParams
    }

    /**
     * Sizes the top anchor view to the status bar height, which pushes the content below the bar.
     */
    fun onStatusBar(mStatusBarHeight: Int) {
        mAnchor?.updateLayoutParams {
            height = mStatusBarHeight
        }
    }

    fun onKeyboardHeightChange(height: Int) {
    }




    companion object{
        private const val TAG = "CountryCodePanelViewHol"
    }

}
