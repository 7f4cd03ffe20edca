/*
 * Holds the selection settings that image and video pickers share: the count, camera use, filter
 * visibility, the success and failure callbacks, and a set of checked files. Setters store values
 * as given, with no range checks. Getters return the stored objects themselves, so callers share
 * them with this bean.
 */
package cn.seltazo.assis.album.bean;

import cn.seltazo.assis.album.interfaces.FailedCallback;
import cn.seltazo.assis.album.interfaces.SuccessCallback;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Shared selection settings. Subclasses set mMediaType in their constructors; it stays null for a
 * plain FunctionBean.
 */
public class FunctionBean implements Serializable {

    //最小选择数量
    public static final int MIN_SELECT_COUNT = 1;

    //包含图片，视频
    protected String mMediaType;

    //选择的数量
    private int selectCount = MIN_SELECT_COUNT;
    //是否显示过滤
    private boolean mFilterVisibility = true;

    //是否使用相机
    private boolean useCamera;
    //选择结果
    private final Set<AlbumFile> mCheckedFiles = new HashSet<>();
    //选择成功
    private SuccessCallback mSuccessCallback;
    //选择失败
    private FailedCallback mFailedCallback;

    /**
     * Null until setSuccessCallback is called.
     */
    public SuccessCallback getSuccessCallback() {
        return mSuccessCallback;
    }

    public void setSelectCount(int selectCount) {
        // Stored as given, with no check against MIN_SELECT_COUNT, so zero or negative values pass
        // through unchanged.
        this.selectCount = selectCount;
    }

    public int getSelectCount() {
        return selectCount;
    }


    public void setSuccessCallback(SuccessCallback successCallback) {
        this.mSuccessCallback = successCallback;
    }


    public FailedCallback getFailedCallback() {
        // Null until setFailedCallback is called.
        return mFailedCallback;
    }

    public void setFailedCallback(FailedCallback failedCallback) {
        this.mFailedCallback = failedCallback;
    }

    public boolean isUseCamera() {
        return useCamera;
    }


    public void setUseCamera(boolean useCamera) {
        this.useCamera = useCamera;
    }


    public String getMediaType() {
        // Null for a plain FunctionBean and fixed by each subclass's constructor.
        return mMediaType;
    }

    public Set<AlbumFile> getCheckedFiles() {
        // Returns the live HashSet. Membership depends on AlbumFile's equals and hashCode, so two
        // equal files are kept as one entry.
        return mCheckedFiles;
    }

    public void filterVisibility(boolean visible) {
        // The default is true, so the filter shows unless this is called with false.
        mFilterVisibility = visible;
    }

    public boolean getFilterVisibility() {
        return mFilterVisibility;
    }

}
