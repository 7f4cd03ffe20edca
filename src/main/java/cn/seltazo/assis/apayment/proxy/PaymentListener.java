package cn.seltazo.assis.apayment.proxy;

import cn.seltazo.assis.auth.proxy.AuthCallback;

/**
 * 支付相关
 */
public interface PaymentListener extends AuthCallback {

    /**
     * 登录成功
     *
     * @param userId 用户 id
     */
    @Override
    default void onLoginSuccess(String userId) {

    }

    /**
     * 支付成功
     */
    void success();

    /**
     * 支付失败
     */
    void error();

}
