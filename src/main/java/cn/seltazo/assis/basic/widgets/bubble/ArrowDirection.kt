package cn.seltazo.assis.basic.widgets.bubble

/**
 * Side and placement of a bubble's arrow. `value` is the number the `bl_arrowDirection` attribute
 * of R.styleable.BubbleLayout carries (0 left ... 9 bottom_right).
 *
 * LEFT/RIGHT/TOP/BOTTOM put the arrow at `bl_arrowPosition` from the top (left/right sides) or
 * from the left (top/bottom sides); the *_CENTER ones centre it on that side; TOP_RIGHT and
 * BOTTOM_RIGHT measure `bl_arrowPosition` from the right edge.
 */
enum class ArrowDirection(val value: Int) {
    LEFT(0),
    RIGHT(1),
    TOP(2),
    BOTTOM(3),
    LEFT_CENTER(4),
    RIGHT_CENTER(5),
    TOP_CENTER(6),
    BOTTOM_CENTER(7),
    TOP_RIGHT(8),
    BOTTOM_RIGHT(9);

    val isLeft: Boolean get() = this == LEFT || this == LEFT_CENTER
    val isRight: Boolean get() = this == RIGHT || this == RIGHT_CENTER
    val isTop: Boolean get() = this == TOP || this == TOP_CENTER || this == TOP_RIGHT
    val isBottom: Boolean get() = this == BOTTOM || this == BOTTOM_CENTER || this == BOTTOM_RIGHT

    companion object {
        /** An unknown value falls back to LEFT, the attribute's default. */
        @JvmStatic
        fun fromInt(value: Int): ArrowDirection = values().firstOrNull { it.value == value } ?: LEFT
    }
}
