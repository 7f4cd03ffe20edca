package cn.seltazo.assis.album.interfaces;

import cn.seltazo.assis.album.bean.AlbumFile;

import java.util.List;

/**
 * 成功回调接口
 */
public interface SuccessCallback {
    /**
     * 成功回调
     * @param result List AlbumFile 结果
     */
    void onSuccess(List<AlbumFile> result);
}
