/*
 * Serves a fixed list of fragment instances to a ViewPager2 hosted by a fragment. addAll first
 * removes every previously held fragment from the host's child fragment manager, then replaces the
 * list and refreshes the pager. createFragment returns the stored instance instead of building a
 * new one.
 */
package cn.seltazo.assis.apresent.sub_page

import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter

class ViewPagerAdapter(
    private val fm: Fragment
) : FragmentStateAdapter(fm) {

    private val mLs = mutableListOf<Fragment>()

    override fun getItemCount(): Int = mLs.size

    override fun createFragment(position: Int): Fragment = mLs[position]

    fun addAll(ls: Collection<Fragment>) {
        removeAllFragments()
        mLs.addAll(ls)
        notifyDataSetChanged()
    }

    private fun removeAllFragments() {
        if (mLs.isEmpty())
            return
        mLs.forEach {
            removeFragmentInternal(it)
        }
        mLs.clear()
    }

    private fun removeFragmentInternal(
        subFmb: Fragment
    ) {
        fm.childFragmentManager
            .beginTransaction()
            .also { sb ->
                sb.remove(subFmb)
                // commitNow finishes each removal at once, before mLs is cleared and refilled.
                sb.commitNow()
            }
    }

}
