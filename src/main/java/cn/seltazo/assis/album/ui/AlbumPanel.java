/*
 * Fragment container for the album screens. It keeps the FunctionBean passed to setFunctionBean
 * and exposes it to children through AlbumPanelNode. On lazy initialisation it loads the simple
 * list fragment into mContainer once the permissions from AlbumUtils are granted, and requests
 * them first if they are not. Back presses go to child fragments first and otherwise pop this
 * panel.
 */
package cn.seltazo.assis.album.ui;

import android.os.Bundle;
import android.view.View;

import cn.seltazo.assis.R;
import cn.seltazo.assis.album.bean.FunctionBean;
import cn.seltazo.assis.album.interfaces.AlbumPanelNode;
import cn.seltazo.assis.album.utils.AlbumUtils;
import cn.seltazo.assis.basic.JinBaseFragmentJin;
import com.blankj.utilcode.util.AppUtils;

import com.blankj.utilcode.util.PermissionUtils;

public class AlbumPanel extends JinBaseFragmentJin implements AlbumPanelNode {

    /**
     * Held only in memory, not in the arguments Bundle, so a recreated instance holds null until
     * setFunctionBean is called again.
     */
    private FunctionBean functionBean;

    public static AlbumPanel newInstance() {
        // The arguments carry nothing; all configuration comes through setFunctionBean.
        Bundle args = new Bundle();
        AlbumPanel fragment = new AlbumPanel();
        fragment.setArguments(args);
        return fragment;
    }

    public void setFunctionBean(FunctionBean functionBean){
        this.functionBean = functionBean;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.album_panel_layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    protected void lazyInit() {
        super.lazyInit();
        // With the permissions already granted, the list loads at once and no request is made.
        if(AlbumUtils.INSTANCE.isPermissionGranted(_mActivity)){
            loadRootFragment(R.id.mContainer, AlbumFragmentJinSimpleListFragment.newInstance());
        }else{
            PermissionUtils.permissionGroup(AlbumUtils.INSTANCE.permissions())
                    .callback((allGranted, grantedList, permanentlyDeniedList, deniedList) -> {
                        if(allGranted){
                            loadRootFragment(R.id.mContainer, AlbumFragmentJinSimpleListFragment.newInstance());
                        }else{
                            // A permanently denied permission gets no system dialog again, so the
                            // app settings page is opened and the panel stays open; a plain denial
                            // backs out instead.
                            if(permanentlyDeniedList.size() > 0){
                                AppUtils.launchAppDetailsSettings();
                            }else{
                                onBackPressedSupport();
                            }
                        }
                    }).request();
        }
    }

    @Override
    public boolean onBackPressedSupport() {
        // Child fragments handle the back press first, and only if none does is this panel popped;
        // returning true always reports the event as consumed.
        if(!super.onBackPressedSupport()){
            pop();
        }
        return true;
    }

    @Override
    public FunctionBean getFunctionBean() {
        return functionBean;
    }

    @Override
    public void onBackPressed() {
        // Lets AlbumPanelNode callers trigger the same back handling as the system back key.
        onBackPressedSupport();
    }

    @Override
    public void finish() {
        // Closing the album from a child pops this whole panel off the fragment stack.
        pop();
    }
}
