package cn.seltazo.assis.album.interfaces;

import androidx.fragment.app.FragmentManager;

import cn.seltazo.assis.album.bean.FunctionBean;
import cn.seltazo.assis.album.impl.AnAlbumSource;

/**
 * 相册源接口
 * @param <T> FunctionBean
 */
public interface AlbumSource<T extends FunctionBean> {
    /**
     * 成功返回
     * @param callback SuccessCallback
     */
    AnAlbumSource<T> onSuccess(SuccessCallback callback);
    /**
     * 失败返回
     * @param callback FailedCallback
     */
    AnAlbumSource<T> onFailed(FailedCallback callback);

    /**
     * 执行
     */
    void execute(FragmentManager fm);
}
