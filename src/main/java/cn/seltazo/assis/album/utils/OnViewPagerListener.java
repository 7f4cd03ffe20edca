package cn.seltazo.assis.album.utils;

/**
 * Callbacks for a paged list: setup finished, a page released in a given direction, and a page
 * selected.
 */
public interface OnViewPagerListener {

    /**
     * 初始化完毕
     */
    void onInitComplete();

    /**
     * 页面释放
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 页面选中
     */
    void onPageSelected(int position, boolean isBottom);

}
