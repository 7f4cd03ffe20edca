/*
 * Keeps a horizontal strip of image slots for composing an issue. The list starts as empty (null)
 * slots. Tapping a slot opens the album picker for one image, and the chosen file replaces that
 * slot or fills the first empty one. A set of placed files stops the same file from being placed
 * twice. getImgSize counts filled slots, clear resets the strip, and uploadImg sends the filled
 * paths through UploadImgUtil. Picking and uploading both pass attachFragment along.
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

/**
 * @描述 发表问题面板处理
 */
class MyIssueSendViewPanel(context: Context, mParentView: ViewGroup) :
    AbsViewPanel(context, mParentView), OnItemChildClickListener {

    /**
     * The picker runs against this fragment, and uploads run in its lifecycleScope; while it is
     * null, both calls receive null.
     */
    var attachFragment: JinBaseFragmentJin? = null

    private var mImageLs: RecyclerView? = null
    private var mAdapter: JinBaseQuickAdapter<AlbumFile?>? = null

    /**
     * Files currently shown in slots, deduplicated by AlbumFile equality. Its add result decides
     * whether a picked file is used at all.
     */
    private val mCurrentAlbumFiles: MutableSet<AlbumFile> = LinkedHashSet()

    override fun initView() {
        mImageLs = mContentView?.findViewById(R.id.mImageLs)
        //设置展示布局
        mImageLs?.layoutManager = LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false)
        mImageLs?.setHasFixedSize(true)
        mAdapter =
            object :
                JinBaseQuickAdapter<AlbumFile?>(R.layout.chanel_my_issue_send_fragment_item_album) {
                override fun convert(holder: JinBaseViewHolder, item: AlbumFile?) {
                    super.convert(holder, item)
                    onItemConvert(holder, item)
                }
            }
        // The list starts as maxPicItem() null items; a null item is an empty slot the user
        // taps to pick an image, e.g. 3 nulls give 3 empty slots.
        val maxPicItem = maxPicItem()
        if (maxPicItem>0) {
            for (i in 0 until maxPicItem) {
                mAdapter?.addData(null as AlbumFile?)
            }
        }
        mImageLs?.adapter = mAdapter
        //监听子类点击事件
        mAdapter?.addChildClickViewIds(R.id.mDelete, R.id.my_send_issue_pic)
        //子对象点击事件监听
        mAdapter?.setOnItemChildClickListener(this)
    }

    private fun onItemConvert(holder: JinBaseViewHolder?, item: AlbumFile?) {
        // The picture view is visible only for a non-null item, and then it is loaded from the
        // file's local path, so empty slots show no picture.
        holder?.setJsVisible(R.id.mPic, item != null)?.apply {
            setImageLocalUrl(R.id.mPic, item?.path)
        }
    }


    override fun getLayoutId(): Int = R.layout.chanel_my_issue_send_view_holder

    /**
     * The panel fills the parent's width and its height wraps the strip.
     */
    override fun layoutParams(): FrameLayout.LayoutParams = super.layoutParams().also {
        it.width = FrameLayout.LayoutParams.MATCH_PARENT
        it.height = FrameLayout.LayoutParams.WRAP_CONTENT
    }

    override fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.mDelete -> {

            }
            R.id.my_send_issue_pic -> {
                if (DebouncingUtils.isValid(view)) {
                    // The available count is the slot count minus the filled slots, e.g. 3 - 2 =
                    // 1. With all 3 filled it is 0, so even tapping a filled slot does not reopen
                    // the picker.
                    if (currentAvailableCount()<=0) {
                        return
                    }
                    Album.getInstance()
                        .multipleImageAlbum(false)
                        .setMaxSelectCount(1)
                        .onSuccess {
                            it?.forEach { item->
                                if (mCurrentAlbumFiles.add(item)) {
                                    // Tapped a filled slot: its old file leaves the set and the
                                    // new file takes its place.
                                    if (mAdapter?.getItem(position)!=null) {
                                        mCurrentAlbumFiles.remove(mAdapter?.getItem(position))
                                        mAdapter?.setData(position,item)
                                    }else {
                                        // Tapped an empty slot: the first empty slot is filled
                                        // instead, so images pack to the left. For example,
                                        // tapping slot 2 while slot 0 is empty fills slot 0.
                                        val nullIndex = nullIndex()
                                        if (nullIndex>=0) {
                                            mAdapter?.setData(nullIndex,item)
                                        }else {
                                            mAdapter?.setData(position,item)
                                        }
                                    }
                                }
                            }
                        }.execute(attachFragment)
                }
            }
        }
    }

    /**
     * 当前可用总数
     * @return Int
     */
    private fun currentAvailableCount(): Int = Math.abs(getImgSize() - maxPicItem())


    /**
     * @return 返回第一个为空的index，没有则返回-1
     */
    private fun nullIndex(): Int {
        val dataSize = mAdapter?.itemCount?:0
        if (dataSize>0) {
            var i = 0
            // The post-increment compares the old i with dataSize - 1, so the loop visits indices
            // 0 to dataSize - 1. For example, a size of 3 checks 0, 1 and 2.
            do {
                if (mAdapter?.getItem(i)==null) {
                    return i
                }
            } while (i++ < dataSize - 1)
        }
        return -1
    }

    /**
     * @return 获取已选图片数量
     */
    fun getImgSize():Int {
        val dataSize = mAdapter?.itemCount?:0
        if (dataSize>0) {
            var i = 0
            var size = 0
            // Same loop as nullIndex, counting non-null items instead of stopping at the first
            // null.
            do {
                if (mAdapter?.getItem(i)!=null) {
                    size++
                }
            } while (i++ < dataSize - 1)
            return size
        }
        return 0
    }

    /**
     * @return 图片最大可选图片数量
     */
    private fun maxPicItem(): Int = 3

    /**
     * 清除相册已上传选择
     */
    fun clear() {
        // Re-adding the null slots returns the strip to its state after initView.
        mAdapter?.clears()
        mCurrentAlbumFiles.clear()
        for (i in 0 until maxPicItem()) mAdapter?.addData(null)
    }

    /**
     * 上传图片
     */
    fun uploadImg(res: (List<String>) -> Unit) {
        val imgs = ArrayList<String>()
        for (i in 0 until (mAdapter?.itemCount ?: 0)) {
            val item = mAdapter?.getItem(i)
            if (item!=null) {
                // A null path is added as an empty string rather than dropped, so the list length
                // still matches the filled slots.
                imgs.add(item.path ?: "")
            }
        }
        UploadImgUtil.instance
            .onUploadImg(mContext, imgs, attachFragment?.lifecycleScope) {
               // Fewer results than sent paths is reported as an empty list. With no images, imgs
               // is empty and any result passes through.
               if (it.size>=imgs.size) {
                   res(it)
               }else {
                   res(emptyList())
               }
            }
    }
}
