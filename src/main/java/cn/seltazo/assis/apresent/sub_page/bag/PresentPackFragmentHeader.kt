/*
 * Header view for the gift-pack list: it inflates its layout, finds a container and a banner
 * carousel, and attaches a circle page indicator and an initially empty adapter to the banner. The
 * adapter is exposed so callers can fill it later. setBannerVisibility shows or hides the
 * container and the banner together.
 */
package cn.seltazo.assis.apresent.sub_page.bag

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.BannerCircleIndicator
import cn.seltazo.assis.apresent.sub_page.bag.bean.PresentPackBannerBean
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.des.swiper.Banner
import cn.seltazo.assis.des.swiper.constant.IndicatorConfig

class PresentPackFragmentHeader @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {

    private lateinit var mFrame: LinearLayout
    private lateinit var mBanner: Banner<PresentPackBannerBean, PresentPackHeaderAdapter>
    /**
     * Created empty in init. Callers fill it through its addAll, and the banner already holds this
     * same instance.
     */
    val adapter: PresentPackHeaderAdapter

    init {
        inflate(context, R.layout.main_gift_bag_fragment_header, this)
        mFrame = findViewById(R.id.mBag)
        mBanner = findViewById(R.id.mBanner)
        adapter = PresentPackHeaderAdapter(ArrayList(), context)
        // Indicator colours and widths come from resources. Only the last Margins argument is
        // non-zero: a dimension read through the ArenTry context and truncated to whole pixels.
        mBanner.setIndicator(BannerCircleIndicator(context)
                .onNormalColor(R.color.gift_bag_banner_normal_color)
                .onSelectedColor(R.color.gift_bag_banner_selected_color)
                .onNormalWidth(R.dimen.gift_bag_banner_normal_width)
                .onSelectedWidth(R.dimen.gift_bag_banner_selected_width)
                .onIndicatorSpace(R.dimen.gift_bag_banner_indicator_space)
                .onMargins(IndicatorConfig.Margins(0, 0, 0, ArenTry.getContext().resources.getDimension(R.dimen.gift_bag_banner_margins).toInt())))
        mBanner.setAdapter(adapter)
    }

    /**
     * Takes a View visibility constant and applies it to both views so they never disagree.
     */
    fun setBannerVisibility(mVisibility: Int) {
        mFrame.visibility = mVisibility
        mBanner.visibility = mVisibility
    }
}
