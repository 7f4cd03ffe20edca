// Stand-in for youth Banner's Indicator (des.swiper.indicator): what Banner needs of an indicator:
// its view, its config, and being told the page count and the selected page.
package cn.seltazo.assis.des.swiper.indicator;

import android.view.View;

import cn.seltazo.assis.des.swiper.constant.IndicatorConfig;

public interface Indicator {

    View getIndicatorView();

    IndicatorConfig getIndicatorConfig();

    /** The pages changed: there are count of them and currentPosition is shown. */
    void onPageChanged(int count, int currentPosition);

    void onPageSelected(int position);
}
