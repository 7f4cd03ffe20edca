/*
 * Time unit enum; Second is its only constant.
 */
package cn.seltazo.assis.basic.utils.timer

enum class TimerUnit {
    Second
}
