package cn.seltazo.assis.basic.almost

import cn.seltazo.assis.des.adapter.provider.BaseItemProvider

/**
 * 多样式 适配器 构建 item view供应者
 */
abstract class JinMultiAdapterProvider<T: JinNewMultiItemEntity> : BaseItemProvider<T>() {




}
