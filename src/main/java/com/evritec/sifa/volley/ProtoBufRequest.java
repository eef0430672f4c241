package com.evritec.sifa.volley;

import com.android.volley.AuthFailureError;
import com.android.volley.Cache;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.google.protobuf.Message;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.utils.XLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

abstract class ProtoBufRequest<ReqT extends Message, RespT extends Message> extends Request<RespT> {
    private final Response.Listener<RespT> listener;
    protected ReqT request;

    private static final Object sDecodeLock = new Object();

    public ProtoBufRequest(String url, ReqT request, Response.Listener<RespT> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.listener = listener;
        this.request = request;

        setRetryPolicy(getRetryPolicy());
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> map = new HashMap<>();
        map.put("Charset", "UTF-8");
        map.put("Content-Type", "application/x-protobuf");
        map.put("Accept", "application/x-protobuf");
        return map;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body;
        if (request == null) {
            body = super.getBody();
        } else {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            try {
                bos.write(request.toByteArray());
            } catch (IOException e) {
                return super.getBody();
            }
            body = bos.toByteArray();
        }
        return body;
    }

    @Override
    protected Response<RespT> parseNetworkResponse(NetworkResponse networkResponse) {
        synchronized (sDecodeLock) {
            try {

                BaseAgreementProPuf.BaseResponse baseRsp;
                BaseAgreementProPuf.MiniResponse miniResponse = BaseAgreementProPuf.MiniResponse.newBuilder().mergeFrom(networkResponse.data).build();
                if(miniResponse != null && miniResponse.hasResponse()) {
                    baseRsp = miniResponse.getResponse();
                }else{
                    return Response.error(new ParseError(networkResponse));
                }

                if (baseRsp.getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                    return doParse(networkResponse, HttpHeaderParser.parseCacheHeaders(networkResponse));
                }else{
                    XLog.d("ProtoBufRequest", "parseNetworkResponse.request=" + request);
                    XLog.d("ProtoBufRequest", "parseNetworkResponse.miniResponse=" + miniResponse);
                    return Response.error(new MyError(miniResponse.getResponse().getRetCode().ordinal(), miniResponse.getResponse().getRetMsg()));
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            } catch (InvalidProtocolBufferException e) {
                e.printStackTrace();
                return Response.error(new ParseError(e));
            }
        }
    }

    @Override
    public String getBodyContentType() {
       return "application/x-protobuf";
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(10*1000, 0, 1.0f);
    }

    protected abstract Response<RespT> doParse(NetworkResponse response, Cache.Entry entry);

    @Override
    protected void deliverResponse(RespT tRespT) {
        listener.onResponse(tRespT);
    }
}
