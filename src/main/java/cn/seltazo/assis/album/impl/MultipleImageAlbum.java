/*
 * Image album built on the single-image source; its constructor replaces the inherited bean with a
 * new one.
 */
package cn.seltazo.assis.album.impl;

import cn.seltazo.assis.album.bean.FunctionImageBean;

/**
 * 多图片相册
 */
public class MultipleImageAlbum extends SingleImageAlbum {

   public MultipleImageAlbum(boolean useCamera) {
      super(useCamera);
      this.functionBean = new FunctionImageBean();
      this.functionBean.setUseCamera(useCamera);
   }
}
