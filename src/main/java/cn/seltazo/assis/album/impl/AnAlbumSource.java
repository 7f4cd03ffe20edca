/*
 * Shared base for album sources. Subclasses create the function bean, the chainable onSuccess and
 * onFailed store callbacks on it, and execute opens an album panel bound to that bean. The
 * albumPanel field tracks the one panel this source has open, and onDismiss clears it.
 */
package cn.seltazo.assis.album.impl;

import android.content.DialogInterface;

import cn.seltazo.assis.album.bean.FunctionBean;
import cn.seltazo.assis.album.interfaces.AlbumSource;
import cn.seltazo.assis.album.interfaces.FailedCallback;
import cn.seltazo.assis.album.interfaces.SuccessCallback;
import cn.seltazo.assis.album.ui.AlbumPanel;
import cn.seltazo.assis.basic.JinBaseFragmentJin;

/**
 * 相册抽象类
 * @param <T> FunctionBean
 */
public abstract class AnAlbumSource<T extends FunctionBean> implements AlbumSource<T>, DialogInterface.OnDismissListener {
    /**
     * 功能
     */
    protected T functionBean;
    /**
     * 功能界面
     */
    protected AlbumPanel albumPanel = null;
    /**
     * 使用相机
     */
    public void useCamera() {
        // Calls made while the bean is null are silently dropped, here and in both callback
        // setters.
        if (functionBean != null) {
            functionBean.setUseCamera(true);
        }
    }
    /**
     * 成功回调
     * @param callback  SuccessCallback
     */
    @Override
    public AnAlbumSource<T> onSuccess(SuccessCallback callback) {
        if (functionBean != null) {
            functionBean.setSuccessCallback(callback);
        }
        return this;
    }
    /**
     * 失败回调
     * @param callback  FailedCallback
     */
    @Override
    public AnAlbumSource<T> onFailed(FailedCallback callback) {
        if (functionBean != null) {
            functionBean.setFailedCallback(callback);
        }
        return this;
    }
    /**
     * 关闭回调
     * @param dialog DialogInterface
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        albumPanel = null;

    }


    /**
     * 执行
     * @param fm fragment
     */
    public void execute(JinBaseFragmentJin fm) {
        // A second execute closes the earlier panel first, so at most one panel per source is
        // open. The new panel shares the same bean, so callbacks set earlier still apply.
        if (albumPanel != null) {
            albumPanel.finish();
        }
        albumPanel = AlbumPanel.newInstance();
        albumPanel.setFunctionBean(this.functionBean);
        fm.start(albumPanel);
    }
}
