package com.evritec.sifa.volley;

import com.android.volley.VolleyError;

/**
 * A server answer whose header is not OK: the BaseAgreementProPuf.ResultCode ordinal and the
 * server's message.
 */
public class MyError extends VolleyError {

    private final int code;

    public MyError(int code, String message) {
        super(message);
        this.code = code;
    }

    /**
     * Compared with BaseAgreementProPuf.ResultCode.X.ordinal().
     */
    public int getCode() {
        return code;
    }
}
