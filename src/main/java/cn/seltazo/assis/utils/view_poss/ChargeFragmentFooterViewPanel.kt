/*
 * Shows a horizontal row of picture slots, 20 of them, each starting empty as a null adapter item.
 * Tapping a slot opens the album for one picture, which fills that slot or the first empty one.
 * mCurrentAlbumFiles mirrors the filled slots so the same file can't be placed twice. uploadImg
 * sends the paths of the filled slots and reports the uploaded list. initView must run before the
 * other methods, because until then mAdapter is null and they do nothing.
 */
package cn.seltazo.assis.utils.view_poss

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.seltazo.assis.R
import cn.seltazo.assis.album.Album
import cn.seltazo.assis.album.bean.AlbumFile
import cn.seltazo.assis.album.utils.setImageLocalUrl
import cn.seltazo.assis.basic.JinBaseFragmentJin
import cn.seltazo.assis.basic.recycler_ls.JinBaseQuickAdapter
import cn.seltazo.assis.basic.recycler_ls.JinBaseViewHolder
import cn.seltazo.assis.basic.widgets.abs_view_panel.AbsViewPanel
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemChildClickListener
import com.blankj.utilcode.util.DebouncingUtils
import cn.seltazo.assis.utils.UploadImgUtil
import kotlin.math.abs

class ChargeFragmentFooterViewPanel(
    context: Context,
    mParentView: ViewGroup) : AbsViewPanel(context, mParentView) , OnItemChildClickListener {

    /**
     * Files now shown in the slots; add() returning false is how a repeated pick is rejected.
     */
    private val mCurrentAlbumFiles: MutableSet<AlbumFile> = mutableSetOf()
    private var mImageLs: RecyclerView? = null
    private var mAdapter: JinBaseQuickAdapter<AlbumFile>? = null
    /**
     * Hosts the album picker and supplies the coroutine scope for uploads, so it should be set
     * before a slot is tapped.
     */
    var attachFragment: JinBaseFragmentJin? = null
    private val maxPicItem: Int
        get() = 20
    var mCallback: (() -> Unit)? = null



    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        mImageLs?.layoutManager = LinearLayoutManager(mContext, RecyclerView.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        val layoutId = R.layout.chanel_charge_fragment_money_type_albun
        mAdapter = object : JinBaseQuickAdapter<AlbumFile>(layoutId) {
            override fun convert(holder: JinBaseViewHolder?, item: AlbumFile?) {
                super.convert(holder, item)
                onItemConvert(holder, item)
            }
        }

        // Fill the list with empty slots, one per selectable picture
        maxPicItem.takeIf {
            it > 0
        }?.also {
            (0 until  it).forEach {
                mAdapter?.addData(null as AlbumFile?)
            }
        }
        mImageLs?.adapter = mAdapter
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        mAdapter?.setOnItemChildClickListener(this)
    }

    override fun getLayoutId(): Int {
        return R.layout.chanel_charge_fragment_footer_view_holder
    }

   private fun onItemConvert(holder: JinBaseViewHolder?, item: AlbumFile?) {
        // The picture view's visibility follows whether the slot holds a file, and the file's path
        // (null for an empty slot) is loaded into it.
        holder?.setJsVisible(R.id.mPic, item != null)?.also {
            it.setImageLocalUrl(R.id.mPic, item?.path)
        }

    }


    override fun onItemChildClick(
        adapter: BaseQuickAdapter<*, *>,
        view: View,
        position: Int) {

        when(view.id) {
            R.id.mDelete -> {
            }
            R.id.my_send_issue_pic -> {
                // Drops rapid repeated taps on the same view.
                if (!DebouncingUtils.isValid(view)) return
                // With every slot filled, abs(20 - 20) = 0, so no album opens.
                if (currentAvailableCount() <= 0) return
                Album.getInstance().multipleImageAlbum(false)
                    .setMaxSelectCount(1)
                    .onSuccess {
                        it?.forEach { item ->
                            if (mCurrentAlbumFiles.add(item)) {
                                // A filled slot that is tapped gets its picture replaced, and the
                                // old file leaves the set so it can be picked again.
                                if (mAdapter?.getItem(position) != null) {
                                    // Replace the picture already shown in this slot
                                    mAdapter?.getItem(position)?.let {
                                        mCurrentAlbumFiles.remove(it)
                                    }
                                    mAdapter?.setData(position, item)
                                } else {
                                    // An empty slot that is tapped is filled in order instead:
                                    // with slots 0 and 1 filled, tapping slot 5 fills slot 2.
                                    val p = nullIndex()
                                    if (p >= 0) {
                                        mAdapter?.setData(p, item)
                                    } else {
                                        mAdapter?.setData(position, item)
                                    }
                                }
                            }
                        }
                    }
                    .execute(attachFragment)


            }
        }
    }

    /**
     * Number of still-empty slots; for example, 5 filled gives abs(5 - 20) = 15.
     */
    private fun currentAvailableCount(): Int {
        return abs(getImgSize() - maxPicItem)
    }

    /**
     * Index of the first empty slot, or -1 when none is empty.
     */
    private fun nullIndex(): Int {
        val size = mAdapter?.itemCount ?: 0
        if (size > 0) {
            for (i in 0 until  size) {
                if (mAdapter?.getItem(i) == null) return i
            }
        }
        return -1
    }

    /**
     * Stretches the panel across the parent's full width.
     */
    override fun layoutParams(): FrameLayout.LayoutParams {
        return super.layoutParams().apply {
            width = FrameLayout.LayoutParams.MATCH_PARENT
        }
    }

    /**
     * Counts the non-null items, meaning the slots that hold a picture.
     */
    fun getImgSize() =  run {
        val size = mAdapter?.itemCount ?: 0
        if (size > 0) {
            var count = 0
            for (i in 0 until size) {
                mAdapter?.getItem(i)?.also {
                    count++
                }
            }
            count
        } else 0
    }

    fun clear() {
        // Resets both the adapter and the duplicate set, so the two stay in step.
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        // Afterwards the list holds maxPicItem empty slots again, as after initView.
        (0 until maxPicItem).forEach { mAdapter?.addData(null as AlbumFile?) }
    }

    fun uploadImg(res: ((List<String>) -> Unit)) {
         val imgList = mutableListOf<String>()
         mAdapter?.also {
             val size = it.itemCount
            if (size > 0 ) {
                // Empty slots are skipped, so the paths come in slot order with no gaps; a file
                // without a path is sent as an empty string.
                for (i in 0 until size) {
                     it.getItem(i)?.also { item ->
                         imgList.add(item.path ?: "")
                     }
                }
            }
        }
        // The callback gets either every uploaded result or an empty list. It never gets a partial
        // list, so callers can treat an empty list as failure when pictures were chosen.
        UploadImgUtil.Companion.instance.onUploadImg(this.mContext, imgList, this.attachFragment?.lifecycleScope) {_imgList ->
            // An incomplete upload yields an empty result
            if (_imgList.size >= imgList.size) {
                res(_imgList)
            } else {
                res(listOf())
            }

        }

    }

    companion object {
        private const val TAG = "ChargeFragmentFooterVie"
    }

}
