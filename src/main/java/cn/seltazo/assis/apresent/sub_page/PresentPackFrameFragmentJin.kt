/*
 * Builds a tabbed screen in which a bottom bar of tabs and a ViewPager2 of sub-page fragments stay
 * in step. Candidate pages come from pageLs. A page is kept only if a configured button has the
 * same page id and is not hidden, and kept pages follow the configured button order. Each kept
 * page gets a tab with its icon, its title and an unread marker taken from a status map. The page
 * id passed in the arguments picks the first tab shown. Selecting a tab moves the pager and
 * selecting a page moves the bar, each only when the positions differ.
 */
package cn.seltazo.assis.apresent.sub_page

import android.os.Bundle
import android.view.View

import androidx.viewpager2.widget.ViewPager2

import cn.seltazo.assis.R
import cn.seltazo.assis.apresent.sub_page.bag.PresentPackFragmentJinSimpleListFragment
import cn.seltazo.assis.apresent.sub_page.charge.StoreExChangeV2FragmentJin
import cn.seltazo.assis.apresent.sub_page.profile.ProfileFragmentJin
import cn.seltazo.assis.apresent.sub_page.service.ServiceV2FragmentJinSimpleListFragment
import cn.seltazo.assis.arentry.ArenTry
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.widgets.bottom_bar.BottomBar
import cn.seltazo.assis.basic.widgets.bottom_bar.BottomBarTab

class PresentPackFrameFragmentJin : JinBaseFragmentJin(),
    BottomBar.OnTabSelectedListener {

    private var mBottomBar: BottomBar? = null
    private var mViewPager: ViewPager2? = null

    private var mAdapter: ViewPagerAdapter? = null

    private val mFragments: MutableList<JinBaseFragmentJin> = mutableListOf()


    /**
     * This is a page id, not a position, and it defaults to 1 when no argument was given.
     */
    private var mPageIndex: Int = 1

    /**
     * Position in mFragments of the page whose id equals mPageIndex; it stays 0 when no kept page
     * matches.
     */
    private var mShowIndex = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mPageIndex = arguments?.getInt("mPageIndex", 1) ?: 1
    }

    override fun getLayoutId(): Int = R.layout.main_gift_bag_v2_frame_fragment

    override fun onInitView(view: View, savedInstanceState: Bundle?) {
        super.onInitView(view, savedInstanceState)

        mBottomBar = view.findViewById(R.id.mBottomBar)
        mViewPager = view.findViewById(R.id.mViewPager)
        mAdapter = ViewPagerAdapter(this@PresentPackFrameFragmentJin)

        mViewPager?.apply {
            adapter = mAdapter
        }
        mViewPager?.setPageTransformer(ViewPagerTransformer(_mActivity))
        mViewPager?.registerOnPageChangeCallback(changeCallback)

        // to add fragments

        val pages: List<JinBaseFragmentJin> = pageLs()

        // With no configuration mFragments stays empty, and a page whose id matches two visible
        // buttons is added twice. Every entry of pageLs must implement PresentPackSubPageIdeal, or
        // the cast throws.
        ArenTry.getConfigurator().gameConfig?.buttonConfigLs?.forEach { btn ->
            pages.forEach {
                if ((it as PresentPackSubPageIdeal).pageId() == btn.id && !btn.isOnHide) {
                    mFragments.add(it)
                }
            }
        }

        // to create button map-list
        val mapLs: Map<String, String> =
            (ArenTry.getConfigurator().gameReadStatus?.toMap()
                ?: mapOf<String, String>())

        // to add btn and other stuff
        var index = mShowIndex
        // Example: kept pages with ids 3, 1 and 4 and mPageIndex 1 give mShowIndex 1, because
        // index counts positions from 0 on the first run.
        mFragments.forEach {
            val ideal = it as PresentPackSubPageIdeal
            if (mPageIndex == ideal.pageId()) {
                mShowIndex = index
            }
            index++
            _mActivity?.apply {
                if (mBottomBar == null)
                    return@apply
                // The marker shows when the status map holds a value other than "0" for this page
                // id, and a missing key counts as "0".
                mBottomBar?.addItem(
                    BottomBarTab(
                        this
                    ).setIconRes(ideal.icon())
                        .setTitleRes(ideal.title())
                        .setUnreadCountVisible((mapLs[ideal.pageId().toString()] ?: "0") != "0")
                )
            }
        }
        // Pages go to the adapter in the same order the tabs were added, so tab positions and
        // pager positions match.
        mAdapter?.addAll(mFragments)
        mBottomBar?.apply {
            setOnTabSelectedListener(this@PresentPackFrameFragmentJin)
            setCurrentItem(mShowIndex)
        }
    }

    private fun pageLs() = listOf<JinBaseFragmentJin>(
        PresentPackFragmentJinSimpleListFragment.newInstance(),
        ServiceV2FragmentJinSimpleListFragment.newInstance(),
        StoreExChangeV2FragmentJin.newInstance(),
        ProfileFragmentJin.newInstance()
    )

    override fun onTabSelected(position: Int, prePosition: Int) {
        // The position check keeps a tab click from resetting a pager that already shows that
        // page.
        if ((mViewPager?.currentItem ?: -1) != position) mViewPager?.setCurrentItem(position, true)
    }

    override fun onTabUnselected(position: Int) {
    }

    override fun onTabReselected(position: Int) {
    }


    private val changeCallback: ViewPager2.OnPageChangeCallback =
        object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // This is the same guard in the other direction, so pager and bar updates don't
                // keep re-triggering each other.
                if ((mBottomBar?.currentItemPosition ?: -1) != position)
                    mBottomBar?.setCurrentItem(position)
            }
        }

    override fun onDestroy() {
        super.onDestroy()
        // The callback is an inner object that refers to mBottomBar, so it is removed from the
        // pager here.
        mViewPager?.unregisterOnPageChangeCallback(changeCallback)
    }

    companion object {
        /**
         * The id of the page to open first is stored under "mPageIndex" and read back in onCreate.
         */
        fun newInstance(mPageIndex: Int): PresentPackFrameFragmentJin {
            val args = Bundle()
            args.putInt("mPageIndex", mPageIndex)
            val fragment = PresentPackFrameFragmentJin()
            fragment.arguments = args
            return fragment
        }
    }

}
