/*
 * Video album source. A constructor fills a video bean, and chainable setters add duration, size,
 * type and visibility filters to it. toVideoWithView opens a preview fragment bound to that bean
 * instead of the album panel.
 */
package cn.seltazo.assis.album.impl;

import androidx.fragment.app.FragmentManager;

import cn.seltazo.assis.album.bean.AlbumFile;
import cn.seltazo.assis.album.bean.Filter;
import cn.seltazo.assis.album.bean.FunctionVideoBean;
import cn.seltazo.assis.album.ui.AlbumSimpleVideoPreviewFragmentJinSimpleListFragment;
import cn.seltazo.assis.basic.JinBaseFragmentJin;

import java.util.List;

/**
 * video相册
 */
public class VideoAlbum extends AnAlbumSource<FunctionVideoBean> {

   //预览View
   private AlbumSimpleVideoPreviewFragmentJinSimpleListFragment mPreviewFragment;

   /**
    * VideoAlbum 构建
    *
    * @param useCamera 是否使用相机
    */
   public VideoAlbum(boolean useCamera) {
      this.functionBean = new FunctionVideoBean();
      this.functionBean.setUseCamera(useCamera);
   }


   /**
    * VideoAlbum 构建
    *
    */
   public VideoAlbum(List<AlbumFile> videoList) {
      // Preview-only setup: the camera is off and the given list is stored on the bean rather than
      // scanned.
      this.functionBean = new FunctionVideoBean();
      this.functionBean.setUseCamera(false);
      this.functionBean.withVideoList(videoList);
   }


   /**
    * video 时长过滤器
    * @param videoDurationFilter Filter VideoDurationFilter
    */
   public VideoAlbum videoDurationFilter(Filter<Long> videoDurationFilter){
      // Each filter setter only stores the filter on the bean and returns this; filtering is
      // applied later by whatever reads the bean.
      this.functionBean.videoDurationFilter(videoDurationFilter);
      return this;
   }

   /**
    * video size 过滤器，单位 M
    * @param videoMaxSizeFilter Filter VideoMaxSizeFilter
    */
   public VideoAlbum videoMaxSizeFilter(Filter<Long> videoMaxSizeFilter){
      this.functionBean.videoMaxSizeFilter(videoMaxSizeFilter);
      return this;
   }
   /**
    * video type 过滤器
    * @param videoTypeFilter Filter VideoTypeFilter
    */
   public VideoAlbum videoTypeFilter(Filter<String> videoTypeFilter){
      this.functionBean.videoTypeFilter(videoTypeFilter);
      return this;
   }

   /**
    * 过滤器不匹配的视频是否可见
    * @param visible boolean
    */
   public VideoAlbum filterVisibility(boolean visible){
      this.functionBean.filterVisibility(visible);
      return this;
   }


   /**
    * 使用 View 预览 video
    */
   public void toVideoWithView(JinBaseFragmentJin fm) {



      // Closes any album panel and pops any previous preview before starting a fresh one, so
      // repeated calls leave a single preview. albumPanel itself is not cleared here.
      if (this.albumPanel != null) {
         this.albumPanel.finish();
      }
      if (this.mPreviewFragment != null){
         this.mPreviewFragment.pop();
      }
      mPreviewFragment = new AlbumSimpleVideoPreviewFragmentJinSimpleListFragment();
      // The preview gets the same bean, so filters and callbacks set earlier apply.
      mPreviewFragment.setFunctionBean(this.functionBean);
      fm.start(mPreviewFragment);
   }


   @Override
   public void execute(FragmentManager fm) {
   }
}
