/*
 * Banner adapter that shows each banner entry as a full-size image loaded from its images field.
 * Taps are forwarded to an optional ItemClick listener. The inflater is fetched once in init, and
 * addAll swaps the whole data set and redraws every page.
 */
package cn.seltazo.assis.apresent.sub_page.bag

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.bag.bean.PresentPackBannerBean
import cn.seltazo.assis.basic.utils.netUrl
import cn.seltazo.assis.des.swiper.adapter.BannerAdapter

class PresentPackHeaderAdapter(data: MutableList<PresentPackBannerBean?>?, val context: Context) : BannerAdapter<PresentPackBannerBean, PresentPackHeaderAdapter.GiftBagHeaderViewHolder>(data) {
    /**
     * Declared before the init block, so this null is assigned first and init then overwrites it.
     * If the init block were moved above this line, the inflater would end up reset to null.
     */
    private var layoutInflater: LayoutInflater? = null
    private var mItemClick: ItemClick? = null

    override fun onCreateHolder(parent: ViewGroup, viewType: Int): GiftBagHeaderViewHolder {
        var itemView = layoutInflater?.inflate(R.layout.main_gift_bag_fragment_header_list_item, parent, false)
        if (itemView == null) itemView = View(context)
        // Overrides the inflated layout params with MATCH_PARENT in both directions so each page
        // fills the banner.
        itemView.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        return GiftBagHeaderViewHolder(itemView)
    }

    override fun onBindView(holder: GiftBagHeaderViewHolder?, data: PresentPackBannerBean?, position: Int, size: Int) {
        // A null entry or null images value passes an empty string to netUrl.
        holder?.imageView?.netUrl(data?.images ?: "")
        // The listener is read at click time, so setItemClick works even after pages are bound.
        // When no listener is set, the tap does nothing, and the data passed on may be null.
        holder?.imageView?.setOnClickListener { mItemClick?.onItemClick(data) }
    }

    /**
     * Replaces the contents rather than appending. A null collection just clears the list, and
     * notifyDataSetChanged rebinds every page.
     */
    fun addAll(collection: Collection<PresentPackBannerBean?>?) {
        mDatas.clear()
        if (collection != null) mDatas.addAll(collection)
        notifyDataSetChanged()
    }

    /**
     * Being a fun interface, it can be set from a Kotlin lambda.
     */
    fun interface ItemClick {
        fun onItemClick(data: PresentPackBannerBean?)
    }

    fun setItemClick(mItemClick: ItemClick?) {
        this.mItemClick = mItemClick
    }

    /**
     * Looks up mImage once per holder so binding does no view search.
     */
    class GiftBagHeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.mImage)
    }

    init {
        layoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }
}
