// Stand-in for youth Banner's IndicatorConfig (des.swiper.constant): the settings and state of a
// banner indicator: page count (indicatorSize), current page, dot colours and widths (px), the
// space between dots and the margins that place the indicator in the banner (bottom centre).
package cn.seltazo.assis.des.swiper.constant;

public class IndicatorConfig {

    private int indicatorSize;
    private int currentPosition;
    private int normalColor = 0x88FFFFFF;
    private int selectedColor = 0x88000000;
    private int normalWidth;
    private int selectedWidth;
    private int indicatorSpace;
    private Margins margins;

    public int getIndicatorSize() {
        return indicatorSize;
    }

    public void setIndicatorSize(int indicatorSize) {
        this.indicatorSize = indicatorSize;
    }

    public int getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }

    public int getNormalColor() {
        return normalColor;
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
    }

    public int getNormalWidth() {
        return normalWidth;
    }

    public void setNormalWidth(int normalWidth) {
        this.normalWidth = normalWidth;
    }

    public int getSelectedWidth() {
        return selectedWidth;
    }

    public void setSelectedWidth(int selectedWidth) {
        this.selectedWidth = selectedWidth;
    }

    public int getIndicatorSpace() {
        return indicatorSpace;
    }

    public void setIndicatorSpace(int indicatorSpace) {
        this.indicatorSpace = indicatorSpace;
    }

    public Margins getMargins() {
        if (margins == null) {
            margins = new Margins(0, 0, 0, 0);
        }
        return margins;
    }

    public void setMargins(Margins margins) {
        this.margins = margins;
    }

    public static class Margins {
        public int leftMargin;
        public int topMargin;
        public int rightMargin;
        public int bottomMargin;

        public Margins(int leftMargin, int topMargin, int rightMargin, int bottomMargin) {
            this.leftMargin = leftMargin;
            this.topMargin = topMargin;
            this.rightMargin = rightMargin;
            this.bottomMargin = bottomMargin;
        }
    }
}
