// Stand-in for the WeChat OpenSDK's BaseResp (com.tencent.mm.opensdk.modelbase): WeChat's answer
// to a request; errCode 0 is success, -1 failure, -2 cancelled by the user.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {

    public static final int ERR_USER_CANCEL = -2;

    public int errCode;

    public abstract int getType();
}
