/*
 * Selection settings preset for images: the constructor sets the media type to
 * AlbumMedia.MEDIA_FOR_IMAGE.
 */
package cn.seltazo.assis.album.bean;

import cn.seltazo.assis.album.constant.AlbumMedia;

public class FunctionImageBean extends FunctionBean {

    public FunctionImageBean() {
        mMediaType = AlbumMedia.MEDIA_FOR_IMAGE;
    }
}
