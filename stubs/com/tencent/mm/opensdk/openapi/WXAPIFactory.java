// Stand-in for the WeChat OpenSDK's WXAPIFactory (com.tencent.mm.opensdk.openapi), with the
// IWXAPI it makes. There is no WeChat app here, so nothing is ever paid: sendReq sends nothing
// and returns false (as the real API does when WeChat is missing). handleIntent reads a WeChat
// answer from an Intent's extras ("wx_resp_type", "wx_resp_err_code") and hands it to the
// handler; the stand-in itself never makes a success answer.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

public final class WXAPIFactory {

    public static final String EXTRA_RESP_TYPE = "wx_resp_type";
    public static final String EXTRA_RESP_ERR_CODE = "wx_resp_err_code";

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(appId);
    }

    private static final class StandInWXAPI implements IWXAPI {
        private String appId;

        StandInWXAPI(String appId) {
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            Log.i("WXAPI", "stand-in: WeChat is not installed, request not sent (appId " + appId + "): " + req);
            return false;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || handler == null || !intent.hasExtra(EXTRA_RESP_TYPE)) {
                return false;
            }
            final int type = intent.getIntExtra(EXTRA_RESP_TYPE, 0);
            BaseResp resp = new BaseResp() {
                @Override
                public int getType() {
                    return type;
                }
            };
            resp.errCode = intent.getIntExtra(EXTRA_RESP_ERR_CODE, BaseResp.ERR_USER_CANCEL);
            handler.onResp(resp);
            return true;
        }
    }
}
