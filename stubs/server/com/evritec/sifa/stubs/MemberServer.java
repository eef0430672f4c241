package com.evritec.sifa.stubs;

import com.evritec.app.api.protobuf.base.BaseAgreementProPuf;
import com.evritec.app.api.protobuf.base.BaseAgreementProPuf.ResultCode;
import com.evritec.app.api.protobuf.stockbaseInfo.StockCodeInfoProPuf;
import com.evritec.user.api.protobuf.member.MemberProPuf;
import com.evritec.user.api.protobuf.member.MemberProPuf.FriendStatus;
import com.evritec.user.api.protobuf.member.MemberProPuf.MessageType;
import com.sun.net.httpserver.HttpServer;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the member server (http://host:12010/memberserver/member/api,
 * volley/UserProtoBufRequest): the member ActionAPI values. Each body is the action's own *Req
 * message (Request header in field 1); each answer is the action's *Resp with the Response header
 * in field 1. Keeps users (and visitors), verify codes, friends and friend requests, messages,
 * stock discussions with replies, @ and likes, and each user's stock list (added to, deleted from
 * and replaced by ADD/DELETE/REPLACE_USER_STOCK, read by VIEW_USER_STOCK_LIST_INFO); issues the RongIM
 * tokens ("rong:&lt;userId&gt;") and the upload/download tokens of {@link WebStandIn}.
 */
public final class MemberServer {
    public static final int PORT = 12010;
    public static final String PATH = "/memberserver/member/api";
    static final long CODE_TTL = 10 * 60 * 1000L;

    public static final class User {
        public String id, token, phone = "", password = "", nickName = "", sex = "MALE", logo = "", sign = "",
                address = "", usercode, unionId;
        public boolean visitor;
        long checkedAt; // last passed safety check (password, phone code)
        /** the stock list: key (SH600123) to the price when it was added */
        public final Map<String, Float> stocks = new LinkedHashMap<>();
    }

    public static final class Message {
        public String id, discussId, stockKey;
        public MessageType type;
        public String fromId, toId;
        public List<MemberProPuf.UserBoxContent> content = new ArrayList<>();
        public String createTime;
        public boolean opened;
    }

    public static final class Discuss {
        public long id;
        public String stockKey, fromId, toId, createTime;
        public MessageType type;
        public List<MemberProPuf.UserBoxContent> content = new ArrayList<>();
        public Discuss parent;
        public final Set<String> approvers = new HashSet<>();
    }

    private static final class Code {
        String code, purpose;
        long at;
    }

    public interface DiscussListener {
        void discussAdded(Discuss d, MemberProPuf.UserDiscuss message);
    }

    private static final class Fail extends Exception {
        final ResultCode code;

        Fail(ResultCode code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private final Market market;
    private final WebStandIn web;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Code> codes = new HashMap<>();
    private final Map<String, String> pendingIds = new HashMap<>(); // phone -> id handed out with a REGISTE code
    private final Map<String, Map<String, FriendStatus>> relations = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final List<Discuss> discusses = new ArrayList<>();
    private final Map<String, Map<String, Long>> seen = new HashMap<>(); // user -> stock -> last seen discuss id
    private final Map<String, Set<String>> contacts = new HashMap<>(); // user -> phone numbers of the uploaded contacts
    private final List<DiscussListener> discussListeners = new CopyOnWriteArrayList<>();
    private long seq = 1000;
    private long lastMessageTime;
    private HttpServer server;

    public MemberServer(Market market, WebStandIn web) {
        this.market = market;
        this.web = web;
    }

    public void start(String bindHost) throws Exception {
        server = Http.server(bindHost, PORT);
        server.createContext(PATH, Http.protobuf(new Http.Body() {
            @Override
            public byte[] answer(byte[] body) throws Exception {
                return handle(body);
            }
        }));
        server.start();
    }

    public void stop() {
        if (server != null) server.stop(0);
    }

    public void addDiscussListener(DiscussListener l) { discussListeners.add(l); }

    /* ---------------------------------------------------------- state for tests and console -- */

    /** The code last issued for a phone (null when none is pending). */
    public synchronized String lastCode(String phone) {
        Code c = codes.get(phone);
        return c == null ? null : c.code;
    }

    public synchronized User user(String id) { return users.get(id); }

    public synchronized User userByPhone(String phone) {
        for (User u : users.values()) if (phone.equals(u.phone)) return u;
        return null;
    }

    public synchronized List<User> users() { return new ArrayList<>(users.values()); }

    /** A registered user, as if signed up by phone. */
    public synchronized User addUser(String phone, String password, String nickName) {
        User u = newUser(newId());
        u.phone = phone;
        u.password = password;
        u.nickName = nickName;
        return u;
    }

    /** Adds a stock (e.g. "SH600123") to a user's list at its current price. */
    public synchronized void addUserStock(String userId, String key) {
        User u = users.get(userId);
        Market.Instrument ins = market.find(key);
        if (u == null || ins == null) throw new IllegalArgumentException("unknown user or stock");
        u.stocks.put(ins.key(), market.quote(ins).price);
    }

    public synchronized FriendStatus relation(String userId, String otherId) {
        Map<String, FriendStatus> m = relations.get(userId);
        FriendStatus s = m == null ? null : m.get(otherId);
        return s == null ? FriendStatus.F_STRANGE : s;
    }

    public synchronized List<Message> messagesOf(String userId) {
        List<Message> list = new ArrayList<>();
        for (Message m : messages) if (m.toId.equals(userId)) list.add(m);
        return list;
    }

    public synchronized List<Discuss> discusses() { return new ArrayList<>(discusses); }

    /* ----------------------------------------------------------------------- handling -------- */

    byte[] handle(byte[] body) throws Exception {
        BaseAgreementProPuf.Request req = BaseAgreementProPuf.AppUpdateReq.parseFrom(body).getRequest();
        try {
            synchronized (this) {
                return dispatch(req.getApi(), body);
            }
        } catch (Fail f) {
            return BaseAgreementProPuf.MiniResponse.newBuilder().setResponse(BaseAgreementProPuf.BaseResponse.newBuilder()
                    .setRetCode(f.code).setRetMsg(f.getMessage())).build().toByteArray();
        }
    }

    private static BaseAgreementProPuf.Response ok() {
        return BaseAgreementProPuf.Response.newBuilder().setRetCode(ResultCode.OK).setRetMsg("OK").build();
    }

    private byte[] dispatch(BaseAgreementProPuf.ActionAPI api, byte[] body) throws Exception {
        switch (api) {
            case USER_LOGIN: {
                MemberProPuf.UserLogin l = MemberProPuf.UserLoginReq.parseFrom(body).getLogin();
                User u;
                if (l.getLoginName().isEmpty()) {
                    u = newUser(newId()); // a visitor
                    u.visitor = true;
                } else {
                    u = userByPhone(l.getLoginName());
                    if (u == null) u = users.get(l.getLoginName());
                    boolean match = u != null && (u.visitor ? u.token.equals(l.getPassword()) : u.password.equals(l.getPassword()));
                    if (!match) throw new Fail(ResultCode.LOGIN_USERPWD_ERROR, "wrong user name or password");
                }
                return MemberProPuf.UserLoginResp.newBuilder().setResponse(ok()).setUserInfo(ownInfo(u))
                        .setRongCloudToken("rong:" + u.id).build().toByteArray();
            }
            case USER_REGISTER: {
                MemberProPuf.UserRegister r = MemberProPuf.UserRegisterReq.parseFrom(body).getRegisterinfo();
                MemberProPuf.UserInfo in = r.getUserInfo();
                User u;
                MemberProPuf.IsRegisted was = MemberProPuf.IsRegisted.R_NO;
                if (r.getRegType() == MemberProPuf.RegisteType.R_WX) {
                    if (r.getOpenId().isEmpty()) throw new Fail(ResultCode.HANDLE_FAIL, "no WeChat id");
                    u = userByUnionId(r.getOpenId());
                    if (u != null) {
                        was = MemberProPuf.IsRegisted.R_YES;
                    } else {
                        u = newUser(newId());
                        u.unionId = r.getOpenId();
                        u.nickName = in.getNickName();
                        u.logo = in.getUserLogo();
                        u.sex = in.hasSex() ? in.getSex().name() : "MALE";
                    }
                } else {
                    String phone = in.getPhone();
                    if (!phone.matches("^1\\d{10}$")) throw new Fail(ResultCode.HANDLE_FAIL, "bad phone number");
                    if (userByPhone(phone) != null) throw new Fail(ResultCode.REGISTER_PHONE_EXIST, "phone already registered");
                    useCode(phone, r.getVerifyCode(), "REGISTE");
                    if (in.getPassword().length() < 6) throw new Fail(ResultCode.HANDLE_FAIL, "password too short");
                    String id = pendingIds.remove(phone);
                    if (id == null || users.containsKey(id)) id = newId();
                    u = newUser(id);
                    u.phone = phone;
                    u.password = in.getPassword();
                    u.nickName = in.getNickName();
                    u.logo = in.getUserLogo();
                    u.sex = in.getSex().name();
                }
                return MemberProPuf.UserRegisterResp.newBuilder().setResponse(ok()).setUserInfo(ownInfo(u))
                        .setRongToken("rong:" + u.id).setIsRegisted(was).build().toByteArray();
            }
            case GET_VERIFY_CODE_API: {
                MemberProPuf.GetVerifyCodeReq r = MemberProPuf.GetVerifyCodeReq.parseFrom(body);
                String phone = r.getPhoneNum();
                if (!phone.matches("^1\\d{10}$")) throw new Fail(ResultCode.HANDLE_FAIL, "bad phone number");
                MemberProPuf.GetVerifyCodeResp.Builder b = MemberProPuf.GetVerifyCodeResp.newBuilder().setResponse(ok());
                if (r.getVerifyType() == MemberProPuf.VerifyType.REGISTE) {
                    if (userByPhone(phone) != null) throw new Fail(ResultCode.REGISTER_PHONE_EXIST, "phone already registered");
                    String id = pendingIds.get(phone);
                    if (id == null) {
                        id = newId();
                        pendingIds.put(phone, id);
                    }
                    String key = "logo/" + id + ".jpg";
                    b.setUserId(id).setUserLogoFile(key).setQiniuToken(web.uploadToken(key));
                } else if (userByPhone(phone) == null) {
                    throw new Fail(ResultCode.USER_NOEXIST, "no user with this phone");
                }
                issueCode(phone, r.getVerifyType().name());
                return b.build().toByteArray();
            }
            case CHECK_VERIFY_CODE_API: {
                MemberProPuf.CheckVerifyCodeReq r = MemberProPuf.CheckVerifyCodeReq.parseFrom(body);
                useCode(r.getPhoneNum(), r.getVerifyCode(), null);
                User u = byToken(r.getUserToken(), false);
                if (u != null && u.phone.equals(r.getPhoneNum())) u.checkedAt = System.currentTimeMillis();
                return MemberProPuf.CheckVerifyCodeResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case WECHAT_BIND_USER_PHONE: {
                MemberProPuf.CheckVerifyCodeReq r = MemberProPuf.CheckVerifyCodeReq.parseFrom(body);
                User u = member(r.getUserToken());
                String phone = r.getPhoneNum();
                User other = userByPhone(phone);
                if (other != null && other != u) throw new Fail(ResultCode.REGISTER_PHONE_EXIST, "phone already registered");
                useCode(phone, r.getVerifyCode(), null);
                u.phone = phone;
                if (!r.getPassword().isEmpty()) u.password = r.getPassword();
                return MemberProPuf.CheckVerifyCodeResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case UPDATE_PHONE_CHECK_USER_INFO: {
                MemberProPuf.UpdatePhoneCheckUserInfoReq r = MemberProPuf.UpdatePhoneCheckUserInfoReq.parseFrom(body);
                User u = member(r.getUserToken());
                if (r.getCheckType() == MemberProPuf.CheckType.CHECK_PHONE) {
                    if (u.phone.isEmpty() || !u.phone.equals(r.getPhone())) throw new Fail(ResultCode.HANDLE_FAIL, "not your phone");
                    issueCode(u.phone, "VERIFY"); // the second step checks this code
                } else {
                    if (!u.password.equals(r.getPassword())) throw new Fail(ResultCode.HANDLE_FAIL, "wrong password");
                    u.checkedAt = System.currentTimeMillis();
                }
                return MemberProPuf.UpdatePhoneCheckUserInfoResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case UPDATE_USER_PASSWORD: {
                MemberProPuf.UpdateUserPasswordReq r = MemberProPuf.UpdateUserPasswordReq.parseFrom(body);
                User u;
                if (!r.getPhoneNum().isEmpty()) { // forgotten password: phone and code
                    u = userByPhone(r.getPhoneNum());
                    if (u == null) throw new Fail(ResultCode.USER_NOEXIST, "no user with this phone");
                    useCode(r.getPhoneNum(), r.getVerifyCode(), null);
                } else { // after a safety check
                    u = member(r.getUserToken());
                    requireCheck(u);
                }
                if (r.getPassword().length() < 6) throw new Fail(ResultCode.HANDLE_FAIL, "password too short");
                u.password = r.getPassword();
                u.checkedAt = 0;
                return MemberProPuf.UpdateUserPasswordResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case UPDATE_USER_PHONE: {
                MemberProPuf.UpdateUserPhoneReq r = MemberProPuf.UpdateUserPhoneReq.parseFrom(body);
                User u = member(r.getUserToken());
                requireCheck(u);
                User other = userByPhone(r.getPhoneNum());
                if (other != null && other != u) throw new Fail(ResultCode.REGISTER_PHONE_EXIST, "phone already registered");
                useCode(r.getPhoneNum(), r.getVerifyCode(), null);
                u.phone = r.getPhoneNum();
                if (r.getPassword().length() >= 6) u.password = r.getPassword(); // the screen sets the password with the new phone
                u.checkedAt = 0;
                return MemberProPuf.UpdateUserPhoneResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case GET_USER_LOGO_UPLOAD_TOKEN: {
                MemberProPuf.GetUserLogoUploadTokenReq r = MemberProPuf.GetUserLogoUploadTokenReq.parseFrom(body);
                User u = member(r.getUserToken());
                String key = "logo/" + u.id + "-" + (++seq) + ".jpg";
                return MemberProPuf.GetUserLogoUploadTokenResp.newBuilder().setResponse(ok())
                        .setQiniuToken(web.uploadToken(key)).setUserLogoFile(key).build().toByteArray();
            }
            case UPDATE_USER_INFO: {
                MemberProPuf.UpdateUserInfoReq r = MemberProPuf.UpdateUserInfoReq.parseFrom(body);
                User u = member(r.getUserToken());
                MemberProPuf.UserInfo in = r.getUserInfo();
                if (in.hasNickName() && in.getNickName().trim().isEmpty()) throw new Fail(ResultCode.HANDLE_FAIL, "empty nickname");
                if (in.hasUserLogo() && !in.getUserLogo().isEmpty() && !in.getUserLogo().equals(u.logo)
                        && web.file(in.getUserLogo()) == null) throw new Fail(ResultCode.HANDLE_FAIL, "no such avatar file");
                if (in.hasNickName()) u.nickName = in.getNickName();
                if (in.hasUserSign()) u.sign = in.getUserSign();
                if (in.hasSex()) u.sex = in.getSex().name();
                if (in.hasUserAddress()) u.address = in.getUserAddress();
                if (in.hasUserLogo()) u.logo = in.getUserLogo();
                return MemberProPuf.UpdateUserInfoResp.newBuilder().setResponse(ok()).setUserInfo(ownInfo(u)).build().toByteArray();
            }
            case PHONE_BINDING_WX_API: {
                MemberProPuf.PhoneBindingWXReq r = MemberProPuf.PhoneBindingWXReq.parseFrom(body);
                User u = member(r.getUserToken());
                User other = userByUnionId(r.getWxToken());
                if (other != null && other != u) throw new Fail(ResultCode.WX_EXIST, "WeChat bound to another account");
                if (r.getWxToken().isEmpty()) throw new Fail(ResultCode.HANDLE_FAIL, "no WeChat id");
                u.unionId = r.getWxToken();
                return MemberProPuf.PhoneBindingWXResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case GET_QINIU_TOKEN: {
                MemberProPuf.GetQiniuTokenReq r = MemberProPuf.GetQiniuTokenReq.parseFrom(body);
                User u = byToken(r.getUsertoken(), true);
                if (u.logo.isEmpty()) throw new Fail(ResultCode.NOT_DATA, "no logo");
                return MemberProPuf.GetQiniuTokenResp.newBuilder().setResponse(ok()).setQiniuToken(logoUrl(u.logo)).build().toByteArray();
            }
            case SEND_ADD_FRIEND: {
                MemberProPuf.SendAddFriendReq r = MemberProPuf.SendAddFriendReq.parseFrom(body);
                User me = member(r.getUserToken());
                User f = other(r.getFriendId(), me);
                FriendStatus mine = relation(me.id, f.id);
                if (mine == FriendStatus.F_ACCEPT) {
                    // already friends
                } else if (mine == FriendStatus.F_BE_HANDLE) {
                    accept(me, f);
                } else {
                    setRelation(me.id, f.id, FriendStatus.F_BE_RESPONSE);
                    setRelation(f.id, me.id, FriendStatus.F_BE_HANDLE);
                    message(MessageType.ADD_FRIEND, me.id, f.id, null, null, null);
                }
                return MemberProPuf.SendAddFriendResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case HANDLE_ADD_FRIEND: {
                MemberProPuf.HandleAddFriendReq r = MemberProPuf.HandleAddFriendReq.parseFrom(body);
                User me = member(r.getUserToken());
                User f = other(r.getFriendId(), me);
                FriendStatus mine = relation(me.id, f.id);
                if (r.getHandleType() == MemberProPuf.HandleType.H_ACCEPT) {
                    if (mine != FriendStatus.F_BE_HANDLE && mine != FriendStatus.F_ACCEPT) throw new Fail(ResultCode.HANDLE_FAIL, "no request to accept");
                    if (mine == FriendStatus.F_BE_HANDLE) accept(me, f);
                } else {
                    if (mine != FriendStatus.F_BE_HANDLE) throw new Fail(ResultCode.HANDLE_FAIL, "no request to refuse");
                    setRelation(me.id, f.id, FriendStatus.F_REFUSE);
                    setRelation(f.id, me.id, FriendStatus.F_REFUSE);
                }
                return MemberProPuf.HandleAddFriendResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case QUERY_USER_FRIEND: {
                MemberProPuf.QueryUserFriendReq r = MemberProPuf.QueryUserFriendReq.parseFrom(body);
                User me = member(r.getUserToken());
                String kw = r.getKeyWord().trim().toLowerCase(Locale.ROOT);
                List<User> found = new ArrayList<>();
                for (User u : users.values()) {
                    if (u.visitor || (u == me && kw.isEmpty())) continue; // a search by name finds yourself too
                    if (kw.isEmpty() ? relation(me.id, u.id) != FriendStatus.F_STRANGE
                            : u.nickName.toLowerCase(Locale.ROOT).contains(kw) || kw.equals(u.phone) || kw.equals(u.usercode)) {
                        found.add(u);
                    }
                }
                int size = r.getPageInfo().getPageSize() > 0 ? r.getPageInfo().getPageSize() : 20;
                int num = Math.max(1, r.getPageInfo().getPageNum());
                MemberProPuf.QueryUserFriendResp.Builder b = MemberProPuf.QueryUserFriendResp.newBuilder().setResponse(ok());
                for (User u : page(found, num, size)) b.addUserFriendList(friend(u, me));
                b.setPageInfo(BaseAgreementProPuf.PageInfo.newBuilder().setPageNum(num).setPageSize(size).setTotal(found.size()));
                return b.build().toByteArray();
            }
            case QUERY_USER_PHONE_CONTACTS_FRIEND: {
                MemberProPuf.QueryUserPhoneContactFriendReq r = MemberProPuf.QueryUserPhoneContactFriendReq.parseFrom(body);
                User me = member(r.getUserToken());
                MemberProPuf.QueryUserPhoneContactFriendResp.Builder b = MemberProPuf.QueryUserPhoneContactFriendResp.newBuilder().setResponse(ok());
                for (User u : contactUsers(me)) {
                    if (relation(me.id, u.id) != FriendStatus.F_ACCEPT) b.addUserFriend(friend(u, me));
                }
                return b.build().toByteArray();
            }
            case UPLOAD_USER_PHONE_CONTACTS: {
                MemberProPuf.UploadUserPhoneContactsReq r = MemberProPuf.UploadUserPhoneContactsReq.parseFrom(body);
                User me = member(r.getUserToken());
                Set<String> phones = new HashSet<>();
                for (String p : r.getPhoneList()) {
                    String digits = p.replaceAll("\\D", "");
                    phones.add(digits.length() == 13 && digits.startsWith("86") ? digits.substring(2) : digits);
                }
                contacts.put(me.id, phones);
                MemberProPuf.UploadUserPhoneContactsResp.Builder b = MemberProPuf.UploadUserPhoneContactsResp.newBuilder().setResponse(ok());
                for (User u : contactUsers(me)) b.addUserFriend(friend(u, me));
                return b.build().toByteArray();
            }
            case VIEW_USER_COMMENT_LIST_INFO: {
                MemberProPuf.ViewUserCommentListReq r = MemberProPuf.ViewUserCommentListReq.parseFrom(body);
                User me = member(r.getUsertoken());
                User f = users.get(r.getFriendId());
                if (f == null) throw new Fail(ResultCode.USER_NOEXIST, "no such user");
                List<Discuss> list = new ArrayList<>();
                for (int i = discusses.size() - 1; i >= 0; i--) if (discusses.get(i).fromId.equals(f.id)) list.add(discusses.get(i));
                int size = r.getPageInfo().getPageSize() > 0 ? r.getPageInfo().getPageSize() : 20;
                MemberProPuf.ViewUserCommentListResp.Builder b = MemberProPuf.ViewUserCommentListResp.newBuilder().setResponse(ok());
                for (Discuss d : page(list, Math.max(1, r.getPageInfo().getPageNum()), size)) {
                    b.addUserMessage(MemberProPuf.UserMessage.newBuilder().setMessageId(String.valueOf(d.id)).setMessageType(d.type)
                            .setFromUserInfo(friend(users.get(d.fromId), me)).setStockInfo(stockInfo(d.stockKey))
                            .addAllContent(d.content).setCreateTime(d.createTime));
                }
                return b.build().toByteArray();
            }
            case VIEW_USER_STOCK_LIST_INFO: {
                MemberProPuf.ViewUserStockListReq r = MemberProPuf.ViewUserStockListReq.parseFrom(body);
                member(r.getUsertoken());
                User f = users.get(r.getFriendId());
                if (f == null) throw new Fail(ResultCode.USER_NOEXIST, "no such user");
                MemberProPuf.ViewUserStockListResp.Builder b = MemberProPuf.ViewUserStockListResp.newBuilder().setResponse(ok());
                for (Map.Entry<String, Float> e : f.stocks.entrySet()) {
                    Market.Instrument ins = market.find(e.getKey());
                    if (ins == null) continue;
                    float price = market.quote(ins).price;
                    float base = e.getValue();
                    b.addUserStockList(MemberProPuf.UserStockInfo.newBuilder().setStockInfo(AppServer.baseInfo(ins))
                            .setPrice(price).setAttentionPrice(base)
                            .setLjzf(Market.pct(base > 0 ? (price - base) / base * 100 : 0)));
                }
                return b.build().toByteArray();
            }
            case ADD_USER_STOCK:
            case DELETE_USER_STOCK:
            case REPLACE_USER_STOCK: {
                MemberProPuf.SyncUserStockReq r = MemberProPuf.SyncUserStockReq.parseFrom(body);
                User me = member(r.getUserToken());
                Map<String, Float> old = new LinkedHashMap<>(me.stocks);
                if (api == BaseAgreementProPuf.ActionAPI.REPLACE_USER_STOCK) me.stocks.clear();
                for (StockCodeInfoProPuf.StockBaseInfo si : r.getStockInfoList()) {
                    String key = stockKey(si);
                    if (key == null) continue;
                    if (api == BaseAgreementProPuf.ActionAPI.DELETE_USER_STOCK) me.stocks.remove(key);
                    else if (!me.stocks.containsKey(key)) me.stocks.put(key, old.containsKey(key) ? old.get(key) : market.quote(market.find(key)).price);
                }
                return MemberProPuf.SyncUserStockResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case QUERY_USER_NEW_MESSAGE_LIST_BY_TYPE: {
                MemberProPuf.QueryUserNewMessageListByTypeReq r = MemberProPuf.QueryUserNewMessageListByTypeReq.parseFrom(body);
                User me = member(r.getUserToken());
                boolean friendKind = r.getQueryMessageType() == MemberProPuf.QueryMessageType.FRIEND;
                List<Message> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (!m.toId.equals(me.id)) continue;
                    boolean isFriend = m.type == MessageType.ADD_FRIEND || m.type == MessageType.ADD_FRIEND_ACCEPT;
                    if (isFriend != friendKind) continue;
                    if (friendKind && m.type == MessageType.ADD_FRIEND && relation(me.id, m.fromId) != FriendStatus.F_BE_HANDLE) continue;
                    // the app pages by createTime: beginId is the oldest shown (pull up), endId the newest (pull down)
                    if (!r.getBeginId().isEmpty() && num(m.createTime) >= num(r.getBeginId())) continue;
                    if (!r.getEndId().isEmpty() && num(m.createTime) <= num(r.getEndId())) continue;
                    list.add(m);
                }
                int wanted = r.getWantedCount() > 0 ? r.getWantedCount() : 30;
                MemberProPuf.QueryUserNewMessageListByTypeResp.Builder b = MemberProPuf.QueryUserNewMessageListByTypeResp.newBuilder().setResponse(ok());
                for (Message m : list.subList(0, Math.min(wanted, list.size()))) b.addMessageList(userMessage(m, me));
                return b.build().toByteArray();
            }
            case QUERY_USER_MESSAGE_LIST: {
                MemberProPuf.QueryUserMessageListReq r = MemberProPuf.QueryUserMessageListReq.parseFrom(body);
                User me = member(r.getUserToken());
                List<Message> list = new ArrayList<>();
                for (int i = messages.size() - 1; i >= 0; i--) {
                    Message m = messages.get(i);
                    if (m.toId.equals(me.id) && (r.getMessageStatus() != MemberProPuf.MessageStatus.NEW_MSG || !m.opened)) list.add(m);
                }
                int size = r.getPageInfo().getPageSize() > 0 ? r.getPageInfo().getPageSize() : 20;
                MemberProPuf.QueryUserMessageListResp.Builder b = MemberProPuf.QueryUserMessageListResp.newBuilder().setResponse(ok());
                for (Message m : page(list, Math.max(1, r.getPageInfo().getPageNum()), size)) b.addMessageList(userMessage(m, me));
                return b.build().toByteArray();
            }
            case QUERY_OPEN_USER_MESSAGE_LIST: {
                MemberProPuf.QueryOpenUserMessageListReq r = MemberProPuf.QueryOpenUserMessageListReq.parseFrom(body);
                User me = member(r.getUserToken());
                MemberProPuf.QueryOpenUserMessageListResp.Builder b = MemberProPuf.QueryOpenUserMessageListResp.newBuilder().setResponse(ok());
                int n = 0;
                for (int i = messages.size() - 1; i >= 0 && n < 50; i--) {
                    if (messages.get(i).toId.equals(me.id)) {
                        b.addMessageList(userMessage(messages.get(i), me));
                        n++;
                    }
                }
                return b.build().toByteArray();
            }
            case OPEN_USER_MESSAGE_LIST: {
                MemberProPuf.OpenUserMessageListReq r = MemberProPuf.OpenUserMessageListReq.parseFrom(body);
                User me = member(r.getUserToken());
                for (Message m : messages) if (m.toId.equals(me.id) && r.getMessageIdList().contains(m.id)) m.opened = true;
                return MemberProPuf.OpenUserMessageListResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case SEND_STOCK_DISCUSS: {
                MemberProPuf.SendStockDiscussReq r = MemberProPuf.SendStockDiscussReq.parseFrom(body);
                User me = member(r.getUserToken());
                sendDiscuss(me, r.getUserDiscuss());
                return MemberProPuf.SendStockDiscussResp.newBuilder().setResponse(ok()).build().toByteArray();
            }
            case QUERY_STOCK_DISCUSS_LIST_SPECIALID: {
                MemberProPuf.QueryStockDiscussListSpecialIdReq r = MemberProPuf.QueryStockDiscussListSpecialIdReq.parseFrom(body);
                User me = byToken(r.getUserToken(), false);
                List<Discuss> all = ofStock(stockKey(r.getStockInfo()));
                long id = num(r.getDiscussId());
                int wanted = r.getWantedCount() > 0 ? r.getWantedCount() : 30;
                int at = 0;
                while (at < all.size() && all.get(at).id < id) at++;
                int from = Math.max(0, Math.min(at - wanted / 2, all.size() - wanted));
                List<Discuss> out = all.subList(Math.max(0, from), Math.min(all.size(), Math.max(0, from) + wanted));
                markSeen(me, r.getStockInfo(), all);
                return discussList(out, me);
            }
            case QUERY_STOCK_DISCUSS_LIST_BY_DIRECTION: {
                MemberProPuf.QueryStockDiscussListByDirectionReq r = MemberProPuf.QueryStockDiscussListByDirectionReq.parseFrom(body);
                User me = byToken(r.getUserToken(), false);
                List<Discuss> all = ofStock(stockKey(r.getStockInfo()));
                List<Discuss> picked = new ArrayList<>();
                for (Discuss d : all) {
                    if (!r.getBeginId().isEmpty() && d.id <= num(r.getBeginId())) continue; // newer than beginId
                    if (!r.getEndId().isEmpty() && d.id >= num(r.getEndId())) continue;     // older than endId
                    picked.add(d);
                }
                int wanted = r.getWantedCount() > 0 ? r.getWantedCount() : 30;
                markSeen(me, r.getStockInfo(), all);
                // the newest ones, oldest first
                return discussList(picked.subList(Math.max(0, picked.size() - wanted), picked.size()), me);
            }
            case QUERY_WONDER_STOCK_DISCUSS_LIST: {
                MemberProPuf.QueryWonderStockDiscussListReq r = MemberProPuf.QueryWonderStockDiscussListReq.parseFrom(body);
                User me = byToken(r.getUserToken(), false);
                List<Discuss> hot = new ArrayList<>();
                for (Discuss d : ofStock(stockKey(r.getStockInfo()))) if (!d.approvers.isEmpty()) hot.add(d);
                Collections.sort(hot, new java.util.Comparator<Discuss>() {
                    @Override
                    public int compare(Discuss a, Discuss b) {
                        int c = Integer.compare(b.approvers.size(), a.approvers.size());
                        return c != 0 ? c : Long.compare(b.id, a.id);
                    }
                });
                MemberProPuf.QueryWonderStockDiscussListResp.Builder b = MemberProPuf.QueryWonderStockDiscussListResp.newBuilder().setResponse(ok());
                for (Discuss d : hot.subList(0, Math.min(10, hot.size()))) b.addUserDiscussList(userDiscuss(d, me, true));
                return b.build().toByteArray();
            }
            case QUERY_STOCK_DISCUSS_COUNT: {
                MemberProPuf.QureyStockDiscussCountReq r = MemberProPuf.QureyStockDiscussCountReq.parseFrom(body);
                User me = member(r.getUserToken());
                MemberProPuf.QureyStockDiscussCountResp.Builder b = MemberProPuf.QureyStockDiscussCountResp.newBuilder().setResponse(ok());
                Map<String, Long> mine = seen.get(me.id);
                for (String key : me.stocks.keySet()) {
                    Market.Instrument ins = market.find(key);
                    if (ins == null) continue;
                    long last = mine == null || mine.get(key) == null ? 0 : mine.get(key);
                    int n = 0;
                    for (Discuss d : ofStock(key)) if (d.id > last && !d.fromId.equals(me.id)) n++;
                    b.addStockDiscussCount(MemberProPuf.StockDiscussCount.newBuilder().setStockBaseInfo(AppServer.baseInfo(ins)).setNewDiscussCount(n));
                }
                return b.build().toByteArray();
            }
            case USER_DISCUSS_APPROVE_API: {
                MemberProPuf.UserApproveReq r = MemberProPuf.UserApproveReq.parseFrom(body);
                User me = member(r.getUserToken());
                Discuss d = discuss(num(r.getDiscussId()));
                if (d == null) throw new Fail(ResultCode.NOT_DATA, "no such discussion");
                if (r.getUserApproveType() == MemberProPuf.UserApproveType.APPROVE_CANCLE) d.approvers.remove(me.id);
                else d.approvers.add(me.id);
                return MemberProPuf.UserApproveResp.newBuilder().setResponse(ok()).setDiscussApproveCount(d.approvers.size()).build().toByteArray();
            }
            default:
                throw new Fail(ResultCode.HANDLE_FAIL, "not a member server action: " + api);
        }
    }

    /* ------------------------------------------------------------------------ helpers -------- */

    private String newId() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    private User newUser(String id) {
        User u = new User();
        u.id = id;
        u.token = newId();
        u.usercode = String.valueOf(100000 + users.size() + 1);
        users.put(id, u);
        return u;
    }

    private User userByUnionId(String unionId) {
        if (unionId == null || unionId.isEmpty()) return null;
        for (User u : users.values()) if (unionId.equals(u.unionId)) return u;
        return null;
    }

    /** The user of a token; with required, an unknown or empty token fails with LOGIN_TOKEN_ERROR. */
    private User byToken(String token, boolean required) throws Fail {
        if (token != null && !token.isEmpty()) {
            for (User u : users.values()) if (token.equals(u.token)) return u;
            throw new Fail(ResultCode.LOGIN_TOKEN_ERROR, "token not valid");
        }
        if (required) throw new Fail(ResultCode.LOGIN_TOKEN_ERROR, "login required");
        return null;
    }

    /** A registered (not visitor) user by token. */
    private User member(String token) throws Fail {
        User u = byToken(token, true);
        if (u.visitor) throw new Fail(ResultCode.LOGIN_TOKEN_ERROR, "visitors must log in");
        return u;
    }

    private User other(String id, User me) throws Fail {
        User f = users.get(id);
        if (f == null || f.visitor) throw new Fail(ResultCode.USER_NOEXIST, "no such user");
        if (f == me) throw new Fail(ResultCode.HANDLE_FAIL, "that is you");
        return f;
    }

    /** The other members whose phone numbers are among the contacts the user uploaded. */
    private List<User> contactUsers(User me) {
        Set<String> phones = contacts.get(me.id);
        List<User> list = new ArrayList<>();
        for (User u : users.values()) {
            if (u != me && !u.visitor && phones != null && phones.contains(u.phone)) list.add(u);
        }
        return list;
    }

    private void requireCheck(User u) throws Fail {
        if (System.currentTimeMillis() - u.checkedAt > CODE_TTL) throw new Fail(ResultCode.HANDLE_FAIL, "safety check first");
    }

    private void issueCode(String phone, String purpose) {
        Code c = new Code();
        c.code = String.format(Locale.ROOT, "%04d", random.nextInt(10000));
        c.purpose = purpose;
        c.at = System.currentTimeMillis();
        codes.put(phone, c);
        System.out.println("[member] verify code for " + phone + " (" + purpose + "): " + c.code);
    }

    /** Accepts the pending code of a phone once; a wrong, stale or replaced code fails with HANDLE_FAIL. */
    private void useCode(String phone, String code, String purpose) throws Fail {
        Code c = codes.get(phone);
        if (c == null || System.currentTimeMillis() - c.at > CODE_TTL || (purpose != null && !purpose.equals(c.purpose))) {
            throw new Fail(ResultCode.HANDLE_FAIL, "no valid verify code, ask for a new one");
        }
        if (!c.code.equals(code)) throw new Fail(ResultCode.HANDLE_FAIL, "wrong verify code");
        codes.remove(phone);
    }

    private void setRelation(String a, String b, FriendStatus s) {
        Map<String, FriendStatus> m = relations.get(a);
        if (m == null) relations.put(a, m = new HashMap<>());
        m.put(b, s);
    }

    private void accept(User me, User f) {
        setRelation(me.id, f.id, FriendStatus.F_ACCEPT);
        setRelation(f.id, me.id, FriendStatus.F_ACCEPT);
        message(MessageType.ADD_FRIEND_ACCEPT, me.id, f.id, null, null, null);
    }

    private Message message(MessageType type, String from, String to, Discuss d, String stockKey, List<MemberProPuf.UserBoxContent> content) {
        Message m = new Message();
        m.id = String.valueOf(++seq);
        m.type = type;
        m.fromId = from;
        m.toId = to;
        m.discussId = d == null ? null : String.valueOf(d.id);
        m.stockKey = stockKey;
        if (content != null) m.content.addAll(content);
        lastMessageTime = Math.max(System.currentTimeMillis(), lastMessageTime + 1); // distinct, for paging by time
        m.createTime = String.valueOf(lastMessageTime);
        messages.add(m);
        return m;
    }

    private void sendDiscuss(User me, MemberProPuf.UserDiscuss in) throws Fail {
        String key = stockKey(in.getStockInfo());
        if (key == null) throw new Fail(ResultCode.HANDLE_FAIL, "unknown stock");
        Discuss d = new Discuss();
        d.id = ++seq;
        d.stockKey = key;
        d.fromId = me.id;
        d.type = in.hasMessageType() ? in.getMessageType() : MessageType.COMMENT;
        d.content.addAll(in.getContentList());
        d.createTime = in.getCreateTime().isEmpty() ? String.valueOf(System.currentTimeMillis()) : in.getCreateTime();
        if (in.hasParentUserDiscuss()) d.parent = discuss(num(in.getParentUserDiscuss().getDiscussId()));
        String to = in.getToUserInfo().getUserInfo().getUserId();
        if (users.containsKey(to)) d.toId = to;
        else if (d.parent != null && d.type == MessageType.REPLY) d.toId = d.parent.fromId;
        discusses.add(d);
        // notifications: the reply target, each @ user, the author of a commented discussion
        Set<String> told = new HashSet<>();
        told.add(me.id);
        if (d.toId != null && told.add(d.toId)) message(MessageType.REPLY, me.id, d.toId, d, key, d.content);
        for (MemberProPuf.UserBoxContent c : d.content) {
            String at = c.getContentType() == MemberProPuf.ContentType.USERINFO ? c.getUserInfo().getUserInfo().getUserId() : "";
            if (users.containsKey(at) && told.add(at)) message(MessageType.AT, me.id, at, d, key, d.content);
        }
        if (d.parent != null && told.add(d.parent.fromId)) message(MessageType.COMMENT, me.id, d.parent.fromId, d, key, d.content);
        MemberProPuf.UserDiscuss pushed = userDiscuss(d, null, true);
        for (DiscussListener l : discussListeners) {
            try {
                l.discussAdded(d, pushed);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    private Discuss discuss(long id) {
        for (Discuss d : discusses) if (d.id == id) return d;
        return null;
    }

    private List<Discuss> ofStock(String key) {
        List<Discuss> list = new ArrayList<>();
        for (Discuss d : discusses) if (d.stockKey.equals(key)) list.add(d);
        return list;
    }

    private void markSeen(User me, StockCodeInfoProPuf.StockBaseInfo si, List<Discuss> all) {
        if (me == null || all.isEmpty()) return;
        Map<String, Long> m = seen.get(me.id);
        if (m == null) seen.put(me.id, m = new HashMap<>());
        m.put(stockKey(si), all.get(all.size() - 1).id);
    }

    private byte[] discussList(List<Discuss> list, User viewer) {
        MemberProPuf.QueryStockDiscussListCommonResp.Builder b = MemberProPuf.QueryStockDiscussListCommonResp.newBuilder().setResponse(ok());
        for (Discuss d : list) b.addUserDiscussList(userDiscuss(d, viewer, true));
        return b.build().toByteArray();
    }

    private String stockKey(StockCodeInfoProPuf.StockBaseInfo si) {
        Market.Instrument ins = market.get(si.getExchange().name(), si.getStockCode());
        return ins == null ? null : ins.key();
    }

    private StockCodeInfoProPuf.StockBaseInfo stockInfo(String key) {
        return AppServer.baseInfo(market.find(key));
    }

    private static long num(String id) {
        try {
            return Long.parseLong(id.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static <T> List<T> page(List<T> list, int num, int size) {
        int from = Math.min(list.size(), (int) Math.min(Integer.MAX_VALUE, (long) (num - 1) * size));
        return list.subList(from, (int) Math.min(list.size(), (long) from + size));
    }

    private String logoUrl(String logo) {
        return logo.startsWith("http://") || logo.startsWith("https://") ? logo : web.downloadUrl(logo);
    }

    /** What the user is told about themselves (no password). */
    private MemberProPuf.UserInfo ownInfo(User u) {
        return publicInfo(u).toBuilder().setUserToken(u.token).setPhone(u.phone)
                .setWxIsRegisted(u.unionId != null ? MemberProPuf.IsRegisted.R_YES : MemberProPuf.IsRegisted.R_NO).build();
    }

    private static MemberProPuf.UserInfo publicInfo(User u) {
        return MemberProPuf.UserInfo.newBuilder().setUserId(u.id).setNickName(u.nickName).setUserSign(u.sign)
                .setUserLogo(u.logo).setUsercode(u.usercode).setSex(MemberProPuf.Sex.valueOf(u.sex))
                .setUserAddress(u.address).build();
    }

    private MemberProPuf.UserFriend friend(User u, User viewer) {
        MemberProPuf.UserFriend.Builder b = MemberProPuf.UserFriend.newBuilder().setUserInfo(publicInfo(u))
                .setFriendStatus(viewer == null ? FriendStatus.F_STRANGE : relation(viewer.id, u.id));
        if (!u.logo.isEmpty()) b.setUserLogoUrl(logoUrl(u.logo));
        return b.build();
    }

    private MemberProPuf.UserMessage userMessage(Message m, User viewer) {
        MemberProPuf.UserMessage.Builder b = MemberProPuf.UserMessage.newBuilder().setMessageId(m.id).setMessageType(m.type)
                .setFromUserInfo(friend(users.get(m.fromId), viewer)).setToUserInfo(friend(users.get(m.toId), viewer))
                .addAllContent(m.content).setCreateTime(m.createTime);
        if (m.stockKey != null) b.setStockInfo(stockInfo(m.stockKey));
        return b.build();
    }

    MemberProPuf.UserDiscuss userDiscuss(Discuss d, User viewer, boolean withParent) {
        MemberProPuf.UserDiscuss.Builder b = MemberProPuf.UserDiscuss.newBuilder().setDiscussId(String.valueOf(d.id))
                .setMessageType(d.type).setFromUserInfo(friend(users.get(d.fromId), viewer))
                .setStockInfo(stockInfo(d.stockKey)).addAllContent(d.content).setCreateTime(d.createTime)
                .setDiscussApproveCount(d.approvers.size())
                .setIsApproved(viewer != null && d.approvers.contains(viewer.id) ? MemberProPuf.IsApproved.Approved_YES : MemberProPuf.IsApproved.Approved_NO);
        if (d.toId != null) b.setToUserInfo(friend(users.get(d.toId), viewer));
        if (withParent && d.parent != null) b.setParentUserDiscuss(userDiscuss(d.parent, viewer, false));
        return b.build();
    }
}
