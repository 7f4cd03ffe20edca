// Stand-in for youth Banner (des.swiper): a ViewPager2 that pages the items of a BannerAdapter,
// with an Indicator laid over its bottom centre (moved by the indicator config's margins) that
// follows the page count and the selected page.
package cn.seltazo.assis.des.swiper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import cn.seltazo.assis.des.swiper.adapter.BannerAdapter;
import cn.seltazo.assis.des.swiper.constant.IndicatorConfig;
import cn.seltazo.assis.des.swiper.indicator.Indicator;

/**
 * Unlike youth Banner, which by default turns its pages on a timer and wraps round from the last
 * page to the first, this stub never turns pages by itself and stops at either end, so pages move
 * only when the ViewPager2 is swiped.
 */
public class Banner<T, BA extends BannerAdapter<T, ? extends RecyclerView.ViewHolder>> extends FrameLayout {

    private final ViewPager2 viewPager;
    private BA adapter;
    private Indicator indicator;
    private final RecyclerView.AdapterDataObserver dataObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            pagesChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            pagesChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            pagesChanged();
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        viewPager = new ViewPager2(context);
        addView(viewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                if (indicator != null) {
                    indicator.onPageSelected(position);
                }
            }
        });
    }

    public Banner<T, BA> setAdapter(BA adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterAdapterDataObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerAdapterDataObserver(dataObserver);
        }
        viewPager.setAdapter(adapter);
        pagesChanged();
        return this;
    }

    public Banner<T, BA> setIndicator(Indicator indicator) {
        if (this.indicator != null) {
            removeView(this.indicator.getIndicatorView());
        }
        this.indicator = indicator;
        if (indicator != null) {
            View view = indicator.getIndicatorView();
            IndicatorConfig.Margins m = indicator.getIndicatorConfig().getMargins();
            LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            lp.setMargins(m.leftMargin, m.topMargin, m.rightMargin, m.bottomMargin);
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            addView(view, lp);
            indicator.onPageChanged(itemCount(), viewPager.getCurrentItem());
        }
        return this;
    }

    private int itemCount() {
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private void pagesChanged() {
        int count = itemCount();
        if (indicator != null) {
            indicator.onPageChanged(count, Math.max(0, Math.min(viewPager.getCurrentItem(), count - 1)));
        }
    }
}
