// Stand-in for Fragmentation's ISupportFragment (me.yokeyword.fragmentation): the type every
// navigable fragment of the SDK has (basic.JinSupportFragment implements it). Only the member the
// code calls through the interface is declared.
package cn.seltazo.assis.des.fragmentation

interface ISupportFragment {
    /**
     * Back press delivered to the fragment before its activity handles it.
     * Returns true when the fragment consumed the press.
     */
    fun onBackPressedSupport(): Boolean
}
