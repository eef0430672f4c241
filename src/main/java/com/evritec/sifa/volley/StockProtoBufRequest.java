package com.evritec.sifa.volley;

import com.android.volley.Response;
import com.google.protobuf.Message;

public abstract class StockProtoBufRequest<ReqT extends Message, RespT extends Message> extends ProtoBufRequest<ReqT, RespT> {

    public StockProtoBufRequest(ReqT request, Response.Listener<RespT> listener, Response.ErrorListener errorListener) {
        super("http://" + System.getProperty("sifa.host", "203.0.113.10") + ":9000/appserver/app/api", request, listener, errorListener);
    }
}
