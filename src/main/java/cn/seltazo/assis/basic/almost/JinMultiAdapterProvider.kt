package cn.seltazo.assis.basic.almost

import com.chad.library.adapter.base.provider.BaseItemProvider

/**
 * 多样式 适配器 构建 item view供应者
 */
abstract class JinMultiAdapterProvider<T: JinNewMultiItemEntity> : BaseItemProvider<T>() {




}
