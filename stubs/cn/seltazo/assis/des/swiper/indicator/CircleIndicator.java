// Stand-in for youth Banner's CircleIndicator (des.swiper.indicator): one dot per page in a row,
// the selected one in selectedColor and selectedWidth, the others in normalColor and normalWidth,
// indicatorSpace apart. Subclasses read and set the protected mPaint, mNormalRadius,
// mSelectedRadius, maxRadius and config; with overDraw set the subclass draws the dots itself and
// this class draws none. Hidden (nothing measured or drawn) with fewer than two pages.
package cn.seltazo.assis.des.swiper.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.seltazo.assis.des.swiper.constant.IndicatorConfig;

public class CircleIndicator extends View implements Indicator {

    protected final IndicatorConfig config = new IndicatorConfig();
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected int mNormalRadius;
    protected int mSelectedRadius;
    protected int maxRadius;
    /** True: the subclass draws the dots; this class draws none. */
    protected boolean overDraw;

    public CircleIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int dot = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources().getDisplayMetrics()));
        config.setNormalWidth(dot);
        config.setSelectedWidth(dot);
        config.setIndicatorSpace(dot);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(config.getNormalColor());
    }

    @Override
    public View getIndicatorView() {
        return this;
    }

    @Override
    public IndicatorConfig getIndicatorConfig() {
        return config;
    }

    @Override
    public void onPageChanged(int count, int currentPosition) {
        config.setIndicatorSize(count);
        config.setCurrentPosition(currentPosition);
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageSelected(int position) {
        config.setCurrentPosition(position);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = config.getIndicatorSize();
        if (count <= 1) {
            setMeasuredDimension(0, 0);
            return;
        }
        mNormalRadius = config.getNormalWidth() / 2;
        mSelectedRadius = config.getSelectedWidth() / 2;
        maxRadius = Math.max(mNormalRadius, mSelectedRadius);
        int width = config.getNormalWidth() * (count - 1) + config.getSelectedWidth()
                + config.getIndicatorSpace() * (count - 1);
        setMeasuredDimension(width, Math.max(config.getNormalWidth(), config.getSelectedWidth()));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = config.getIndicatorSize();
        if (overDraw || count <= 1) {
            return;
        }
        float left = 0;
        for (int i = 0; i < count; i++) {
            boolean selected = i == config.getCurrentPosition();
            int radius = selected ? mSelectedRadius : mNormalRadius;
            mPaint.setColor(selected ? config.getSelectedColor() : config.getNormalColor());
            canvas.drawCircle(left + radius, maxRadius, radius, mPaint);
            left += (selected ? config.getSelectedWidth() : config.getNormalWidth()) + config.getIndicatorSpace();
        }
    }
}
