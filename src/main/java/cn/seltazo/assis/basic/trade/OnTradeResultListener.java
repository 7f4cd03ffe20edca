/*
 * Callback that receives a trade's success flag and message, dialog show or hide requests, and a
 * vanish notice.
 */
package cn.seltazo.assis.basic.trade;

public interface OnTradeResultListener {

    void onResult(boolean isSuccess, String message);

    void onShowDialog(boolean show);

    void onVanish();
}
