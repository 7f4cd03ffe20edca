package cn.seltazo.assis.album.interfaces;

/**
 * 失败回调接口
 */
public interface FailedCallback {
    /**
     * 失败回调
     * @param code int
     * @param msg String
     */
    void onFailed(int code, String msg);
}
