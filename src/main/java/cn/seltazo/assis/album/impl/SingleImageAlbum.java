/*
 * Image album source that creates an image bean at construction and offers chainable setters for
 * camera use and the selection limit.
 */
package cn.seltazo.assis.album.impl;

import androidx.fragment.app.FragmentManager;

import cn.seltazo.assis.album.bean.FunctionImageBean;

/**
 * 单图片相册
 */
public class SingleImageAlbum extends AnAlbumSource<FunctionImageBean> {

    public SingleImageAlbum(boolean useCamera){
        this.functionBean = new FunctionImageBean();
        this.functionBean.setUseCamera(useCamera);
    }


    @Override
    public void execute(FragmentManager fm) {

    }

    public SingleImageAlbum useCamera2() {
        super.useCamera();
        return this;
    }
    /**
     * 限制数量
     * @param count 限制数量
     */
    public SingleImageAlbum setMaxSelectCount(int count) {
        // The count goes to the bean unchecked; useCamera2 likewise returns this for chaining.
        this.functionBean.setSelectCount(count);
        return this;
    }
}
