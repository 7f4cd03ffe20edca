/*
 * Groups album files under a folder name with a checked flag. Files are appended in call order to
 * a list that is created once in the constructor and never replaced.
 */
package cn.seltazo.assis.album.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Des:相册模型类
 */

public class AlbumFolder implements Serializable {
    private String name;//相册名称

    private final List<AlbumFile> mAlbumFiles;//相册文件集合

    private boolean isChecked;//是否是选中的相册

    public AlbumFolder() {
        this.mAlbumFiles = new ArrayList<>();
    }

    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }


    public List<AlbumFile> getAlbumFiles() {
        // Returns the live list rather than a copy, so a caller's changes alter this folder's
        // contents.
        return mAlbumFiles;
    }


    public void addAlbumFile(AlbumFile albumFile) {
        // No duplicate check, so adding the same file twice keeps both entries.
        this.mAlbumFiles.add(albumFile);
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }
}
