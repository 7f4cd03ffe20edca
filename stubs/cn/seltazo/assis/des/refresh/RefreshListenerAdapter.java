// Stand-in for TwinklingRefreshLayout's RefreshListenerAdapter (des.refresh): told when a pull
// starts a refresh or a load-more; the layout stays in that state until finishRefreshing() or
// finishLoadmore() is called.
package cn.seltazo.assis.des.refresh;

public abstract class RefreshListenerAdapter {

    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }

    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }
}
