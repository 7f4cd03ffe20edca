package cn.seltazo.assis.album.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Des:相册文件（图片或视频）
 * Two files are equal when their paths are equal, so a picked file matches the same file of a
 * later scan (HashSet, checkedFiles). The natural order is newest first (addDate descending).
 */
public class AlbumFile implements Serializable, Comparable<AlbumFile> {

    //媒体类型：图片
    public static final int TYPE_IMAGE = 1;
    //媒体类型：视频
    public static final int TYPE_VIDEO = 2;

    private String path;//文件路径
    private String bucketName;//所在相册名
    private String mimeType;//类型
    private long addDate;//添加时间（秒）
    private float latitude;//纬度
    private float longitude;//经度
    private long size;//文件大小（字节）
    private long duration;//视频时长（毫秒）
    private int mediaType;//1 图片，2 视频
    private String thumbnailPath;//视频缩略图路径
    private String editorPath;//编辑后的路径
    private boolean disable;//被过滤，不可选
    private boolean checked;//是否选中

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBucketName() {
        return bucketName;
    }

    public void setBucketName(String bucketName) {
        this.bucketName = bucketName;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public long getAddDate() {
        return addDate;
    }

    public void setAddDate(long addDate) {
        this.addDate = addDate;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int mediaType) {
        this.mediaType = mediaType;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getEditorPath() {
        return editorPath;
    }

    public void setEditorPath(String editorPath) {
        this.editorPath = editorPath;
    }

    public boolean isDisable() {
        return disable;
    }

    public void setDisable(boolean disable) {
        this.disable = disable;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * The picture to show for this file: a video's saved thumbnail (its own path when no thumbnail
     * was made), an image's own path. Never null.
     */
    public String getPrePath() {
        if (mediaType == TYPE_VIDEO && !TextUtils.isEmpty(thumbnailPath)) {
            return thumbnailPath;
        }
        return path == null ? "" : path;
    }

    /**
     * True for a file on this device, false for a network address (http/https), e.g. a video of
     * the chat handed to VideoAlbum(List).
     */
    public boolean isLocal() {
        if (path == null) {
            return true;
        }
        String p = path.toLowerCase();
        return !(p.startsWith("http://") || p.startsWith("https://"));
    }

    @Override
    public int compareTo(AlbumFile o) {
        // Newest first: a larger addDate sorts earlier.
        return Long.compare(o.addDate, addDate);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AlbumFile)) return false;
        AlbumFile other = (AlbumFile) o;
        return path == null ? other.path == null : path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return path == null ? 0 : path.hashCode();
    }
}
