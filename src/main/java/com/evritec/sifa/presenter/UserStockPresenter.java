/*
 * Fetches a friend's list of watched stocks from the user service and hands it to the view as
 * beans. refreshStockList builds a protobuf request with the current user token, the friend id and
 * a single page, then queues it on the application's user request queue. The nested request class
 * parses the reply bytes and, on an OK result code, maps each entry to a UserStockInfo, fills the
 * view's adapter and then reports that loading has finished. The view is reached through
 * mBaseView.get(), which can return null, so each use is guarded by a null check.
 */
package com.evritec.sifa.presenter;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.protobuf.InvalidProtocolBufferException;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.beans.UserStockInfo;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.IUserStockView;
import com.evritec.sifa.volley.UserProtoBufRequest;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.util.ArrayList;
import java.util.List;

public class UserStockPresenter extends BasePresenter {

    public UserStockPresenter(IUserStockView view) {
        super(view);
    }

    /**
     * 刷新列表请求
     *
     * */
    public void refreshStockList(String friendId) {
        // The request is built before the view is checked, so when the view is gone it is simply
        // dropped and never queued.
        ViewUserStockListRequest vuslRequest = new ViewUserStockListRequest(getViewUserStockListReq(getUserToken(),friendId));
        // Volley can cancel every queued request carrying this tag at once.
        vuslRequest.setTag(TAG);
        IUserStockView iUser = (IUserStockView) mBaseView.get();
        if(iUser == null){
            return;
        }
        iUser.getMyApplication().getUserQueue().add(vuslRequest);
    }

    /**
     * 刷新列表请求协议
     * @param usertoken
     * @return
     */
    private MemberProPuf.ViewUserStockListReq getViewUserStockListReq(String usertoken,String friendId) {
        MemberProPuf.ViewUserStockListReq.Builder builder = MemberProPuf.ViewUserStockListReq.newBuilder();
        builder.setRequest(getRequest(BaseAgreementProPuf.ActionAPI.VIEW_USER_STOCK_LIST_INFO));
        builder.setUsertoken(usertoken);
        builder.setFriendId(friendId);
        BaseAgreementProPuf.PageInfo.Builder builderPage = BaseAgreementProPuf.PageInfo.newBuilder();
        builderPage.setPageNum(1);
        // Page 1 with a page size of Integer.MAX_VALUE asks the server for the whole list in one
        // page, so no paging state is kept here.
        builderPage.setPageSize(Integer.MAX_VALUE);//一直为第一页
        builder.setPageInfo(builderPage.build());

        return  builder.build();
    }


    final class ViewUserStockListRequest extends UserProtoBufRequest<MemberProPuf.ViewUserStockListReq, MemberProPuf.ViewUserStockListResp> {
        public ViewUserStockListRequest(MemberProPuf.ViewUserStockListReq request) {
            super(request, new Response.Listener<MemberProPuf.ViewUserStockListResp>() {
                @Override
                public void onResponse(MemberProPuf.ViewUserStockListResp viewUserStockListResp) {
                    XLog.d(TAG, "ViewUserStockListRequest.viewUserStockListResp=" + viewUserStockListResp);
                    // A null reply or one without a response header ends here silently, and
                    // onLoadFinish is not called.
                    if (viewUserStockListResp != null && viewUserStockListResp.hasResponse()) {
                        if (viewUserStockListResp.getResponse().getRetCode() == BaseAgreementProPuf.ResultCode.OK) {
                            List<MemberProPuf.UserStockInfo> userStockInfoList = viewUserStockListResp.getUserStockListList();
                            // An empty list leaves the adapter as it was, but onLoadFinish below
                            // still runs.
                            if (userStockInfoList != null && userStockInfoList.size() > 0) {
                                List<UserStockInfo> userStockLists = new ArrayList<UserStockInfo>();
                                //遍历转化自选股票数据
                                for (MemberProPuf.UserStockInfo value : userStockInfoList) {
                                    UserStockInfo userStockInfo = new UserStockInfo();
                                    userStockInfo.setaPrice(value.getAttentionPrice());
                                    userStockInfo.setRange(value.getLjzf());
                                    userStockInfo.setCode(value.getStockInfo().getStockCode());
                                    userStockInfo.setName(value.getStockInfo().getStockName());
                                    // The exchange enum is stored by its constant name as the
                                    // source string.
                                    userStockInfo.setSource(value.getStockInfo().getExchange().name());
                                    userStockInfo.setPrice(value.getPrice());
                                    userStockLists.add(userStockInfo);
                                }
                                IUserStockView view = (IUserStockView)mBaseView.get();
                                if(view!=null) {
                                    view.setListAdapter(userStockLists);
                                    view.refreshDelay();
                                }
                            }

                            // Runs for every OK reply, including an empty list, so the view can
                            // stop its loading state.
                            IUserStockView view = (IUserStockView)mBaseView.get();
                            if(view!=null) {
                                view.onLoadFinish();
                            }
                        }
                    }
                }
            }, myErrorListener);
            XLog.d(TAG, "ViewUserStockListRequest.req=" + request);
        }

        @Override
        protected Response<MemberProPuf.ViewUserStockListResp> doParse(NetworkResponse response, Cache.Entry cacheEntry) {
            Response<MemberProPuf.ViewUserStockListResp> rep = null;
            try {
                // Decodes the raw body into the response message and derives cache metadata from
                // the HTTP headers.
                rep = Response.success(MemberProPuf.ViewUserStockListResp.newBuilder().mergeFrom(response.data).build(), HttpHeaderParser.parseCacheHeaders(response));
            } catch (InvalidProtocolBufferException e) {
                // On a parse failure rep stays null and null is returned.
                e.printStackTrace();
            }
            return rep;
        }
    }
}
