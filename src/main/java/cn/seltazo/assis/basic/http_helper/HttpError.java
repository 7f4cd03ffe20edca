package cn.seltazo.assis.basic.http_helper;

/**
 * A failed request: the server code (or -1 when there is none) and its message. Kotlin reads
 * these as {@code code} / {@code msg}, Java and some Kotlin callers as getCode() / getMsg().
 */
public class HttpError {

    private final int code;
    private final String msg;

    public HttpError(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "HttpError{code=" + code + ", msg=" + msg + "}";
    }
}
