/*
 * Album panel contract: exposes its bean, finishing and back-press handling.
 */
package cn.seltazo.assis.album.interfaces;

import cn.seltazo.assis.album.bean.FunctionBean;

/**
 * 图片面板节点
 */
public interface AlbumPanelNode {

    FunctionBean getFunctionBean();

    void finish();

    void onBackPressed();
}
