package cn.seltazo.assis.album.constant;

/**
 * 错误描述
 */
public class AlbumErrorMode {
    /**
     * 权限获取失败 code
     */
    public static int PERMISSION_FAILED_CODE = 1;
    /**
     * 权限获取失败 msg
     */
    public static String PERMISSION_FAILED_MSG = "获取权限失败";
}
