package cn.seltazo.assis.basic

import androidx.appcompat.app.AppCompatActivity
import cn.seltazo.assis.des.fragmentation.ISupportFragment

/**
 * Base of every SDK activity (through JinBaseActivityJin): the Fragmentation-style activity side.
 *
 * A back press goes first to the top visible fragment (the deepest shown, resumed
 * ISupportFragment); only when that returns false does onBackPressedSupport run, which pops the
 * fragment stack while it holds more than its root page and otherwise finishes the activity.
 */
open class JinSupportActivity : AppCompatActivity() {

    /** Puts the first page into [containerId]; it stays as the root of that container's stack. */
    fun loadRootFragment(containerId: Int, toFragment: ISupportFragment?) {
        SupportTransactions.loadRoot(supportFragmentManager, containerId, toFragment)
    }

    /** Back press the fragments left unhandled. */
    open fun onBackPressedSupport() {
        if (supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        } else {
            finish()
        }
    }

    @Deprecated("Back presses go to the fragments, then to onBackPressedSupport")
    override fun onBackPressed() {
        val active = SupportTransactions.activeFragment(supportFragmentManager)
        if (active != null && active.onBackPressedSupport()) return
        onBackPressedSupport()
    }
}
