package com.evritec.sifa.volley;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.user.api.protobuf.member.MemberProPuf;
import com.google.protobuf.InvalidProtocolBufferException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** Every server answer goes through ProtoBufRequest's header check before the request's own parse. */
@RunWith(RobolectricTestRunner.class)
public class ProtoBufRequestTest {

    private static class LoginRequest extends UserProtoBufRequest<MemberProPuf.UserLoginReq, MemberProPuf.UserLoginResp> {
        LoginRequest() {
            super(MemberProPuf.UserLoginReq.getDefaultInstance(), null, null);
        }

        @Override
        protected Response<MemberProPuf.UserLoginResp> doParse(NetworkResponse response, Cache.Entry entry) {
            try {
                return Response.success(MemberProPuf.UserLoginResp.parseFrom(response.data), entry);
            } catch (InvalidProtocolBufferException e) {
                return Response.error(new MyError(-1, e.getMessage()));
            }
        }
    }

    private static Response<MemberProPuf.UserLoginResp> answer(BaseAgreementProPuf.ResultCode code, String msg) {
        MemberProPuf.UserLoginResp resp = MemberProPuf.UserLoginResp.newBuilder()
                .setResponse(BaseAgreementProPuf.Response.newBuilder().setRetCode(code).setRetMsg(msg))
                .setUserInfo(MemberProPuf.UserInfo.newBuilder().setNickName("Li"))
                .build();
        return new LoginRequest().parseNetworkResponse(new NetworkResponse(resp.toByteArray()));
    }

    @Test
    public void okHeaderReachesTheRequestsOwnParse() {
        Response<MemberProPuf.UserLoginResp> r = answer(BaseAgreementProPuf.ResultCode.OK, "");
        assertTrue(r.isSuccess());
        assertEquals("Li", r.result.getUserInfo().getNickName());
    }

    @Test
    public void otherResultCodeBecomesMyErrorWithItsOrdinalAndMessage() {
        Response<MemberProPuf.UserLoginResp> r = answer(BaseAgreementProPuf.ResultCode.LOGIN_USERPWD_ERROR, "bad password");
        MyError error = (MyError) r.error;
        assertEquals(BaseAgreementProPuf.ResultCode.LOGIN_USERPWD_ERROR.ordinal(), error.getCode());
        assertEquals("bad password", error.getMessage());
    }

    @Test
    public void stockCodeDescriptorBuildsOnBaseAgreement() {
        assertSame(BaseAgreementProPuf.getDescriptor(), StockCodeInfoProPuf.getDescriptor().getDependencies().get(0));
        StockCodeInfoProPuf.QueryStockBaseInfoReq req = StockCodeInfoProPuf.QueryStockBaseInfoReq.newBuilder()
                .setRequest(BaseAgreementProPuf.Request.newBuilder().setApi(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_BASE_INFO))
                .buildPartial();
        assertEquals(BaseAgreementProPuf.ActionAPI.QUERY_STOCK_BASE_INFO, req.getRequest().getApi());
    }
}
