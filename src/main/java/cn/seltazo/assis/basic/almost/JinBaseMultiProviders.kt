/*
 * Supplies the list of item providers that a multi-type adapter registers when built.
 */
package cn.seltazo.assis.basic.almost

import cn.seltazo.assis.basic.almost.basic.JinBaseItemProvider
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder

interface JinBaseMultiProviders<T : JinNewMultiItemEntity, P : JinBaseItemProvider<T, JinBaseViewHolder>> {
    fun listItemProvider(): List<P>
}
