package cn.seltazo.assis.basic.widgets.statelayout

/**
 * Loading ends in Content, Empty or Error; None applies no state styling.
 */
enum class State {
    None,//默认不做样式处理
    Loading,//加载中
    Content,//loading完成且返回成功并有数据
    Empty,//loading完成且返回成功但是数据为空
    Error,//loading完成但返回错误
}
