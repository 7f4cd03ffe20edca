// Stand-in for the OAID SDK's callback (device.info.oaid): the answer to OaidHelper.requestOaid.
package device.info.oaid;

public interface OaidCallback {
    void onOaidReceived(String oaid);

    void onOaidError(Exception exception);
}
