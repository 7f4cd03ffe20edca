package cn.seltazo.assis.basic.almost

import com.chad.library.adapter.base.entity.MultiItemEntity

/**
 * 多样式 适配器 包装数据类接口
 */
interface JinNewMultiItemEntity : MultiItemEntity {


}
