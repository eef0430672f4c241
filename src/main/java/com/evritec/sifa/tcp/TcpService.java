package com.evritec.sifa.tcp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.evritec.relay.protobuf.subscribe.SubscribeProPuf;
import com.evritec.sifa.BaseService;
import com.evritec.sifa.beans.BeanUtil;
import com.evritec.sifa.beans.EnumUtil;
import com.evritec.sifa.beans.Stock;
import com.evritec.sifa.beans.StockFiveRangeInfoBean;
import com.evritec.sifa.beans.StockK;
import com.evritec.sifa.beans.StockOrderInfo;
import com.evritec.sifa.beans.StockTimes;
import com.evritec.sifa.beans.StockTradeInfoBean;
import com.evritec.sifa.presenter.TcpServicePresenter;
import com.evritec.sifa.utils.NetUtil;
import com.evritec.sifa.utils.XLog;
import com.evritec.sifa.view.ITcpServiceView;
import com.evritec.user.api.protobuf.member.MemberProPuf;

import java.lang.ref.WeakReference;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.future.ConnectFuture;
import org.apache.mina.core.service.IoConnector;
import org.apache.mina.core.service.IoHandlerAdapter;
import org.apache.mina.core.session.IdleStatus;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolCodecFilter;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.keepalive.KeepAliveFilter;
import org.apache.mina.filter.keepalive.KeepAliveMessageFactory;
import org.apache.mina.filter.keepalive.KeepAliveRequestTimeoutHandler;
import org.apache.mina.transport.socket.nio.NioSocketConnector;

public class TcpService extends BaseService implements ITcpServiceView {
    private static final String TAG = TcpService.class.getSimpleName();
    private static final byte[] MSG_HEART_REQUEST = new byte[]{0x7E, 0x00, 0x7E};
    private static final byte[] MSG_HEART_RESPONSE = new byte[]{0x7E, 0x01, 0x7E};

    private int seq = 1;//包序列号,随着发送增长
    private boolean hasAuthentication = false;//是否通过鉴权
    private int authenticationSeq = 0;//用户认证序列号
    private int orderStockSeq = 0;//用户订阅股票序列号
    private int orderDiscussSeq = 0;//用户订阅讨论序列号

    private boolean isDestory = false;//Service是否销毁
    private MinaThread minaThread = null;
    private MyHandler myHandler = new MyHandler(this);
    private TcpServicePresenter tcpServicePresenter;
    private Gson gson = new Gson();

    private long resCluster1TimeStamp;//查询最新股价
    private long resCluster2TimeStamp;//法人监控
    private long resCluster3TimeStamp;//微日k查询,日K查询
    private long resCluster4TimeStamp;//法人监控 推送
    private long resCluster5TimeStamp;//微日k查询,日K推送
    private long resCluster6TimeStamp;//查询涨跌幅排名

    @Override
    public void onCreate() {
        super.onCreate();
        tcpServicePresenter = new TcpServicePresenter(this);
        registerScreenStatReceiver();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            //操作码
            int code = intent.getIntExtra("actionCode", 0);
            List<Stock> stockList = intent.getParcelableArrayListExtra("stocks");
            //K线类型
            int klineType = intent.getIntExtra("kLineType", 0);
            XLog.d(TAG, "onStartCommand.code=" + code);
            XLog.d(TAG, "onStartCommand.stockList=" + gson.toJson(stockList));
            XLog.d(TAG, "onStartCommand.klineType=" + klineType);
            if (code == 0) {
                //停止Service
                stopSelf();
            } else if (code == 1) {
                //用户鉴权: a login replaces the visitor the connection was authenticated as (or
                // was still sending)
                hasAuthentication = false;
                authenticationSeq = 0;
                myHandler.removeMessages(3);
                userAuthentication();
            } else if (code == 2) {
                //查询最新股价
                if (stockList != null && stockList.size() > 0) {
                    byte[] bs = getSubscribeReq(stockList, "1");
                    if (bs != null && bs.length > 0) {
                        orderStock(bs);
                    }
                }
            } else if (code == 3) {
                //法人监控
                if (stockList != null && stockList.size() > 0) {
                    byte[] bs = getSubscribeReq(stockList, "2");
                    if (bs != null && bs.length > 0) {
                        orderStock(bs);
                    }
                }
            } else if (code == 4) {
                //请求日K/周K/月K
                if (stockList != null && stockList.size() > 0) {
                    byte[] bs = getSubscribeReq(stockList, "3", klineType);
                    if (bs != null && bs.length > 0) {
                        orderStock(bs);
                    }
                }
            } else if (code == 5) {
                if (stockList != null && stockList.size() > 0) {
                    byte[] bs = getSubscribeReq(stockList, "4");
                    if (bs != null && bs.length > 0) {
                        orderStock(bs);
                    }
                }
            } else if (code == 6) {
                if (stockList != null && stockList.size() > 0) {
                    byte[] bs = getSubscribeReq(stockList, "5", klineType);
                    if (bs != null && bs.length > 0) {
                        orderStock(bs);
                    }
                }
            } else if (code == 7) {
                //法人监控摘要
                if (stockList != null && stockList.size() > 0) {
                    byte[] bs = getSubscribeReq(stockList, "2_6", klineType);
                    if (bs != null && bs.length > 0) {
                        orderStock(bs);
                    }
                }
            } else if (code == 8) {
                //微日k数据请求
                if (stockList != null && stockList.size() > 0) {
                    byte[] bs = getSubscribeReq(stockList, "3_6", klineType);
                    if (bs != null && bs.length > 0) {
                        orderStock(bs);
                    }
                }
            } else if (code == 9) {
                //请求最近讨论
                if (stockList != null && stockList.size() > 0) {
                    byte[] bs = getSubscribeReq(stockList, "7");
                    if (bs != null && bs.length > 0) {
                        orderDiscuss(bs);
                    }
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isDestory = true;
        XLog.d(TAG, "onDestroy");
        unregisterScreenStatReceiver();
        stopMinaThread();
        myHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onNetworkChanged() {
        if (NetUtil.isNetworkConnected(this)) {
            startMinaThread();
        } else {
            stopMinaThread();
        }
    }

    private static class MyHandler extends Handler {
        private WeakReference<TcpService> mService;

        MyHandler(TcpService service) {
            mService = new WeakReference<TcpService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            TcpService service = mService.get();
            switch (msg.what) {
                case 1://连接已断开,重置状态并重启线程建立新连接

                    if (service != null && (msg.obj == service.minaThread || service.minaThread == null)) {
                        service.hasAuthentication = false;
                        service.minaThread = null;
                        service.authenticationSeq = 0;
                        service.onNetworkChanged();
                    }
                    break;
                case 2://发送心跳包
                    if (service != null) {
                        if (service.minaThread != null) {
                            service.minaThread.sendMsg(MSG_HEART_REQUEST);
                        }
                        sendEmptyMessageDelayed(msg.what, 60 * 1000);
                    }
                    break;
                case 3: {//每三秒请求一次用户认证,直到收到用户认证成功(获取授权)
                    if (service != null) {
                        Object obj = msg.obj;
                        if (obj instanceof byte[]) {
                            byte[] mBytes = (byte[]) obj;
                            if (service.minaThread != null) {
                                service.minaThread.sendMsg(mBytes);
                            }
                            Message _msg = Message.obtain();
                            _msg.what = msg.what;
                            _msg.obj = obj;
                            sendMessageDelayed(_msg, 1000 * 3);
                        }
                    }
                }
                break;
                case 4: {//每三秒发送一次订阅股票,直到订阅成功
                    if (service != null) {
                        Object obj = msg.obj;
                        if (obj instanceof byte[]) {
                            byte[] mBytes = (byte[]) obj;
                            if (service.hasAuthentication && service.minaThread != null) {
                                service.minaThread.sendMsg(mBytes);
                            }
                            Message _msg = Message.obtain();
                            _msg.what = msg.what;
                            _msg.obj = obj;
                            sendMessageDelayed(_msg, 1000 * 3);
                        }
                    }
                }
                break;
                case 5: {//每三秒发送一次订阅讨论,直到订阅成功
                    if (service != null) {
                        Object obj = msg.obj;
                        if (obj instanceof byte[]) {
                            byte[] mBytes = (byte[]) obj;
                            if (service.hasAuthentication && service.minaThread != null) {
                                service.minaThread.sendMsg(mBytes);
                            }
                            Message _msg = Message.obtain();
                            _msg.what = msg.what;
                            _msg.obj = obj;
                            sendMessageDelayed(_msg, 1000 * 3);
                        }
                    }
                }
                break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /* 监听屏幕开锁/锁屏事件 */
    private ScreenStatReceiver mScreenStatReceiver = null;

    public class ScreenStatReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                XLog.d(TAG, "屏幕锁定");
                stopSelf();
            } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                XLog.d(TAG, "屏幕开启");
            } else if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                XLog.d(TAG, "屏幕解锁");
            }
        }
    }

    /**
     * 注册开锁/锁屏接收器
     */
    private void registerScreenStatReceiver() {
        if (mScreenStatReceiver == null) {
            mScreenStatReceiver = new ScreenStatReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_USER_PRESENT);
            registerReceiver(mScreenStatReceiver, filter);
        }
    }

    /**
     * 注销开锁/锁屏接收器
     */
    private void unregisterScreenStatReceiver() {
        if (mScreenStatReceiver != null) {
            unregisterReceiver(mScreenStatReceiver);
            mScreenStatReceiver = null;
        }
    }

    private void startMinaThread() {
        if (minaThread == null) {
            minaThread = new MinaThread();
            minaThread.start();
        }
    }

    private void stopMinaThread() {
        if (minaThread != null) {
            minaThread.close();
            minaThread.interrupt();
            minaThread = null;
        }
    }

    private static class RelayMinaCodecFactory implements ProtocolCodecFactory {
        private ProtocolEncoder protocolEncoder;
        private ProtocolDecoder protocolDecoder;

        @Override
        public ProtocolEncoder getEncoder(IoSession session) throws Exception {
            return protocolEncoder;
        }

        @Override
        public ProtocolDecoder getDecoder(IoSession session) throws Exception {
            return protocolDecoder;
        }

        public RelayMinaCodecFactory(ProtocolEncoder protocolEncoder,
                                     ProtocolDecoder protocolDecoder) {
            this.protocolEncoder = protocolEncoder;
            this.protocolDecoder = protocolDecoder;
        }
    }

    private class MinaThread extends Thread {

        // 会话
        private IoSession session = null;
        private IoConnector connector;

        @Override
        public void run() {
            XLog.d(TAG, "客户端链接开始...");
            connector = new NioSocketConnector();
            // 设置链接超时时间
            connector.setConnectTimeoutMillis(30000);
            // 心跳处理filter
            KeepAliveFilter kaf = new KeepAliveFilter(new KeepAliveMessageFactory() {
                @Override
                public boolean isRequest(IoSession session, Object message) {
                    return false;
                }

                @Override
                public boolean isResponse(IoSession session, Object message) {
                    if (message != null && message instanceof byte[]) {
                        byte[] mBytes = (byte[]) message;
                        if (mBytes.length == MSG_HEART_RESPONSE.length && mBytes[0] == MSG_HEART_RESPONSE[0] && mBytes[1] == MSG_HEART_RESPONSE[1] && mBytes[2] == MSG_HEART_RESPONSE[2]) {
                            return true;
                        }
                    }
                    return false;
                }

                @Override
                public Object getRequest(IoSession session) {
                    return MSG_HEART_REQUEST;
                }

                @Override
                public Object getResponse(IoSession session, Object request) {
                    return null;
                }
            }, IdleStatus.READER_IDLE, KeepAliveRequestTimeoutHandler.CLOSE);
            kaf.setForwardEvent(true);
            kaf.setRequestInterval(60 * 1000);//60s
            kaf.setRequestTimeout(10 * 1000);//10s
            // 消息核心处理器
            connector.getFilterChain().addLast(
                    "codec",
                    new ProtocolCodecFilter(new RelayMinaCodecFactory(new ProtocolEncoderAdapter() {
                        @Override
                        public void encode(IoSession session, Object message,
                                           ProtocolEncoderOutput out) throws Exception {
                            byte[] mBytes = (byte[]) message;
                            IoBuffer buf = IoBuffer.allocate(100).setAutoExpand(true);
                            buf.put(mBytes);
                            buf.flip();
                            out.write(buf);
                        }
                    }, new CumulativeProtocolDecoder() {
                        @Override
                        protected boolean doDecode(IoSession session, IoBuffer in,
                                                   ProtocolDecoderOutput out) throws Exception {
                            XLog.d(TAG, "CumulativeProtocolDecoder.doDecode.in.remaining()=" + in.remaining());
                            if (in.remaining() > 0) {//有可读数据
                                in.mark();
                                byte[] mBytes = new byte[in.remaining()];
                                in.get(mBytes, 0, in.remaining());
                                int left = 0;
                                int right = -1;
                                while (left < mBytes.length - 1 && mBytes[left] == 0x7E) {//是头
                                    int tailIndex = -1;
                                    for (int j = left + 1; j < mBytes.length; j++) {
                                        if (mBytes[j] == 0x7E) {//是尾
                                            tailIndex = j;
                                            break;
                                        }
                                    }
                                    if (tailIndex <= 0) {
                                        break;
                                    }
                                    right = tailIndex;
                                    int _length = tailIndex - left + 1;
                                    if (_length >= MSG_HEART_RESPONSE.length) {
                                        byte[] _mBytes = new byte[tailIndex - left + 1];
                                        System.arraycopy(mBytes, left, _mBytes, 0, _mBytes.length);
                                        out.write(_mBytes);
                                        left = tailIndex + 1;
                                    } else {
                                        left = tailIndex;
                                    }
                                    if (left >= in.remaining() - 1) {
                                        break;
                                    }
                                }
                                in.reset();
                                if (right > 0) {
                                    byte[] _leftBytes = new byte[right + 1];
                                    in.get(_leftBytes, 0, _leftBytes.length - 1);
                                    return true;
                                }
                            }
                            return false;
                        }
                    })));
            connector.getFilterChain().addBefore("codec", "keeplive", kaf);
            connector.setHandler(new MinaClientHandler());
            try {
                ConnectFuture future = connector.connect(new InetSocketAddress(System.getProperty("sifa.host", "203.0.113.10"), 6002));
                future.awaitUninterruptibly();// 一直等待，直到连接被建立或建立失败
                session = future.getSession();
                userAuthentication();
            } catch (Exception e) {
                e.printStackTrace();
                XLog.d(TAG, "客户端链接异常...");
            }
            if (session != null) {
                session.getCloseFuture().awaitUninterruptibly();// 等待连接断开
            }
            XLog.d(TAG, "客户端断开...");
            connector.dispose();
            if (!isDestory) {
                XLog.d(TAG, "重新启动");
                myHandler.sendMessageDelayed(myHandler.obtainMessage(1, this), 3000);
            }
        }

        public void sendMsg(byte[] bs) {
            if (session != null && bs != null && bs.length > 0) {
                session.write(bs);
            }
        }

        /**
         * 关闭客户端
         */
        public void close() {
            if (connector != null) {
                connector.dispose();
            }
        }
    }

    /**
     * 客户端消息处理器
     */
    private class MinaClientHandler extends IoHandlerAdapter {

        /**
         * 连接异常触发
         *
         * @param session 会话
         * @param cause   异常信息
         */
        @Override
        public void exceptionCaught(IoSession session, Throwable cause)
                throws Exception {
            XLog.d(TAG, "客户端发生异常");
            super.exceptionCaught(session, cause);
            onNetworkChanged();
        }

        /**
         * 回传消息触发
         *
         * @param session 会话
         * @param message 消息
         */
        @Override
        public void messageReceived(IoSession session, Object message)
                throws Exception {
            super.messageReceived(session, message);
            if (message instanceof byte[]) {
                byte[] mBytes = (byte[]) message;
                XLog.d(TAG, "客户端接收到的信息为:" + Tools.bytesToHexString(mBytes));
            }
            if (message instanceof byte[]) {
                byte[] mBytes = (byte[]) message;
                if (mBytes.length > 3 && mBytes[0] == 0x7E && mBytes[mBytes.length - 1] == 0x7E) {
                    //做译码
                    decodeBytes(mBytes);
                    if (mBytes[1] == 0x00 && mBytes[2] == 0x01) {//用户认证
                        if (mBytes.length > 5 && mBytes[5] == 0x01) {
                            byte[] mbs = new byte[2];
                            System.arraycopy(mBytes, 3, mbs, 0, mbs.length);
                            int s = Integer.parseInt(Tools.parseByte2HexStr(mbs), 16);
                            XLog.d(TAG, "鉴权.s=" + s);
                            XLog.d(TAG, "鉴权.authenticationSeq=" + authenticationSeq);
                            if (s == authenticationSeq) {//序列号相同,说明鉴权成功
                                authenticationSeq = 0;
                                hasAuthentication = true;
                                myHandler.removeMessages(3);
                                XLog.d(TAG, "鉴权成功");
                                myHandler.removeMessages(2);
                                myHandler.sendEmptyMessage(2);
                            }
                        }
                    } else if (mBytes[1] == 0x00 && mBytes[2] == 0x02) {//订阅/取消订阅
                        if (mBytes.length > 5 && mBytes[5] == 0x01) {
                            XLog.d(TAG, "订阅成功");
                            byte[] mbs = new byte[2];
                            System.arraycopy(mBytes, 3, mbs, 0, mbs.length);
                            int s = Integer.parseInt(Tools.parseByte2HexStr(mbs), 16);
                            XLog.d(TAG, "s=" + s);
                            XLog.d(TAG, "orderStockSeq=" + orderStockSeq);
                            if (s == orderStockSeq) {
                                myHandler.removeMessages(4);
                            } else if (s == orderDiscussSeq) {
                                myHandler.removeMessages(5);
                            }
                        }
                    } else if (mBytes[1] == 0x00 && mBytes[2] == 0x03 && mBytes.length >= 8) {//数据推送
                        byte[] mbs = new byte[2];
                        System.arraycopy(mBytes, 6, mbs, 0, mbs.length);
                        int dataLength = Integer.parseInt(Tools.parseByte2HexStr(mbs), 16);
                        if (dataLength > mBytes.length - 8) {
                            return;
                        }
                        byte[] protobufBytes = new byte[dataLength];
                        System.arraycopy(mBytes, 8, protobufBytes, 0, dataLength);
                        if (mBytes[5] == 0x01) {//最新股价回包
                            SubscribeProPuf.ResCluster1 resCluster1 = SubscribeProPuf.ResCluster1.newBuilder().mergeFrom(protobufBytes).build();
                            long timeStamp = resCluster1.getTimeStamp();
                            if (timeStamp >= resCluster1TimeStamp) {
                                if (resCluster1 != null && resCluster1.getStockLatestPricesCount() > 0) {
                                    resCluster1TimeStamp = timeStamp;
                                    List<SubscribeProPuf.StockLatestPrice> stockLatestPriceArrayList = resCluster1.getStockLatestPricesList();
                                    ArrayList<StockTimes> stockTimeses = new ArrayList<StockTimes>();
                                    for (SubscribeProPuf.StockLatestPrice stockLatestPrice : stockLatestPriceArrayList) {
                                        StockTimes stockTimes = new StockTimes();
                                        stockTimes.setStock(BeanUtil.getStock(stockLatestPrice.getStockBrief()));
                                        stockTimes.setPrice(stockLatestPrice.getXianJia());
                                        stockTimes.setZde(stockLatestPrice.getZhangDieE());
                                        stockTimes.setZdf(stockLatestPrice.getZhangFu());
                                        stockTimeses.add(stockTimes);
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("com.evritec.sifa.stock_lastest_received");
                                    intent.putParcelableArrayListExtra("stockTimes", stockTimeses);
                                    sendLocalBroadcast(intent);
                                }
                            }
                        } else if (mBytes[5] == 0x02) {//法人监控回包
                            SubscribeProPuf.ResCluster2 resCluster2 = SubscribeProPuf.ResCluster2.newBuilder().mergeFrom(protobufBytes).build();
                            long timeStamp = resCluster2.getTimeStamp();
                            if (timeStamp >= resCluster2TimeStamp && resCluster2 != null
                                    && resCluster2.getStockBrief() != null) {
                                resCluster2TimeStamp = timeStamp;
                                //证券代码相关信息
                                SubscribeProPuf.StockBrief stockBrief = resCluster2.getStockBrief();
                                Stock stock = BeanUtil.getStock(stockBrief);
                                //股票业务
                                SubscribeProPuf.StockSummary stockSummary = resCluster2.getStockSummary();
                                //指数业务
                                SubscribeProPuf.IndexSummary indexSummary = resCluster2.getIndexSummary();
                                StockTradeInfoBean stockTradeInfoBean = null;
                                if (stockSummary != null && stockSummary.getXianJia() > 0) {
                                    stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stock, stockSummary);
                                } else if (indexSummary != null && indexSummary.getXianJia() > 0) {
                                    stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stock, indexSummary);
                                }
                                //分时的广播
                                long fenZhongChenJiaoLiang = resCluster2.getFenZhongChenJiaoLiang();
                                String date = resCluster2.getDate();
                                String time = resCluster2.getTime();
                                sendStockTimesBroadcast(stock, fenZhongChenJiaoLiang, date, time, stockTradeInfoBean);
                                //买卖五档信息
                                StockFiveRangeInfoBean stockFiveRangeInfoBean = BeanUtil.getStockFiveRangeInfoBean(resCluster2.getStockLiveBidList());
                                Intent intent = new Intent();
                                intent.setAction("com.evritec.sifa.stock_message_received");
                                intent.putExtra("stockTradeInfoBean", stockTradeInfoBean);
                                if (stockFiveRangeInfoBean != null) {
                                    intent.putExtra("stockFiveRangeInfoBean", stockFiveRangeInfoBean);
                                }
                                sendLocalBroadcast(intent);
                            }
                        } else if (mBytes[5] == 0x03) {//日k线回包
                            SubscribeProPuf.ResCluster3 resCluster3 = SubscribeProPuf.ResCluster3.newBuilder().mergeFrom(protobufBytes).build();
                            long timeStamp = resCluster3.getTimeStamp();
                            if (timeStamp >= resCluster3TimeStamp && resCluster3 != null
                                    && resCluster3.getStockBrief() != null) {
                                resCluster3TimeStamp = timeStamp;
                                //证券代码相关信息
                                SubscribeProPuf.StockBrief stockBrief = resCluster3.getStockBrief();
                                Stock stock = BeanUtil.getStock(stockBrief);
                                SubscribeProPuf.StockSummary stockSummary = resCluster3.getTodayStockSummary();
                                SubscribeProPuf.IndexSummary indexSummary = resCluster3.getTodayIndexSummary();
                                StockTradeInfoBean stockTradeInfoBean = null;
                                if (stockSummary != null && stockSummary.getXianJia() > 0) {
                                    stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stock, stockSummary);
                                } else if (indexSummary != null && indexSummary.getXianJia() > 0) {
                                    stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stock, indexSummary);
                                }
                                //日K线的广播
                                SubscribeProPuf.KlineType klineType = resCluster3.getKlineType();
                                List<SubscribeProPuf.MaValue> maValuesList = resCluster3.getMaValuesList();
                                String date = resCluster3.getDate();
                                SubscribeProPuf.StockSummary _stockSummary = resCluster3.getStockSummary();
                                SubscribeProPuf.IndexSummary _indexSummary = resCluster3.getIndexSummary();
                                sendStockKBroadcast(klineType, maValuesList, date, _stockSummary, _indexSummary);
                                //买卖五档信息
                                StockFiveRangeInfoBean mStockFiveRangeInfoBean = BeanUtil.getStockFiveRangeInfoBean(resCluster3.getStockLiveBidList());
                                Intent intent = new Intent();
                                intent.setAction("com.evritec.sifa.stock_message_received");
                                intent.putExtra("stockTradeInfoBean", stockTradeInfoBean);
                                if (mStockFiveRangeInfoBean != null) {
                                    intent.putExtra("stockFiveRangeInfoBean", mStockFiveRangeInfoBean);
                                }
                                sendLocalBroadcast(intent);
                            }
                        } else if (mBytes[5] == 0x04) {//法人监控 推送
                            SubscribeProPuf.ResCluster4 resCluster4 = SubscribeProPuf.ResCluster4.newBuilder().mergeFrom(protobufBytes).build();
                            long timeStamp = resCluster4.getTimeStamp();
                            if (timeStamp >= resCluster4TimeStamp && resCluster4 != null
                                    && resCluster4.getStockBrief() != null) {
                                resCluster4TimeStamp = timeStamp;
                                //证券代码相关信息
                                SubscribeProPuf.StockBrief stockBrief = resCluster4.getStockBrief();
                                Stock stock = BeanUtil.getStock(stockBrief);
                                //股票业务
                                SubscribeProPuf.StockSummary stockSummary = resCluster4.getStockSummary();
                                //指数业务
                                SubscribeProPuf.IndexSummary indexSummary = resCluster4.getIndexSummary();
                                StockTradeInfoBean stockTradeInfoBean = null;
                                if (stockSummary != null && stockSummary.getXianJia() > 0) {
                                    stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stock, stockSummary);
                                } else if (indexSummary != null && indexSummary.getXianJia() > 0) {
                                    stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stock, indexSummary);
                                }
                                //分时的广播
                                long fenZhongChenJiaoLiang = resCluster4.getFenZhongChenJiaoLiang();
                                String date = resCluster4.getDate();
                                String time = resCluster4.getTime();
                                sendStockTimesBroadcast(stock, fenZhongChenJiaoLiang, date, time, stockTradeInfoBean);
                                Intent intent = new Intent();
                                intent.setAction("com.evritec.sifa.stock_message_received");
                                intent.putExtra("stockTradeInfoBean", stockTradeInfoBean);
                                sendLocalBroadcast(intent);
                            }
                        } else if (mBytes[5] == 0x05) {//日K线推送
                            SubscribeProPuf.ResCluster5 resCluster5 = SubscribeProPuf.ResCluster5.newBuilder().mergeFrom(protobufBytes).build();
                            long timeStamp = resCluster5.getTimeStamp();
                            if (timeStamp >= resCluster5TimeStamp && resCluster5 != null
                                    && resCluster5.getStockBrief() != null) {
                                resCluster5TimeStamp = timeStamp;
                                //证券代码相关信息
                                SubscribeProPuf.StockBrief stockBrief = resCluster5.getStockBrief();
                                Stock stock = BeanUtil.getStock(stockBrief);
                                SubscribeProPuf.StockSummary stockSummary = resCluster5.getTodayStockSummary();
                                SubscribeProPuf.IndexSummary indexSummary = resCluster5.getTodayIndexSummary();
                                StockTradeInfoBean stockTradeInfoBean = null;
                                if (stockSummary != null && stockSummary.getXianJia() > 0) {
                                    stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stock, stockSummary);
                                } else if (indexSummary != null && indexSummary.getXianJia() > 0) {
                                    stockTradeInfoBean = BeanUtil.getStockTradeInfoBean(stock, indexSummary);
                                }
                                //日K线的广播
                                SubscribeProPuf.KlineType klineType = resCluster5.getKlineType();
                                List<SubscribeProPuf.MaValue> maValuesList = resCluster5.getMaValuesList();
                                String date = resCluster5.getDate();
                                SubscribeProPuf.StockSummary _stockSummary = resCluster5.getStockSummary();
                                SubscribeProPuf.IndexSummary _indexSummary = resCluster5.getIndexSummary();
                                sendStockKBroadcast(klineType, maValuesList, date, _stockSummary, _indexSummary);
                                Intent intent = new Intent();
                                intent.setAction("com.evritec.sifa.stock_message_received");
                                intent.putExtra("stockTradeInfoBean", stockTradeInfoBean);
                                sendLocalBroadcast(intent);
                            }
                        } else if (mBytes[5] == 0x06) {//查询涨跌幅排名回包
                            SubscribeProPuf.ResCluster6 resCluster6 = SubscribeProPuf.ResCluster6.newBuilder().mergeFrom(protobufBytes).build();
                            long timeStamp = resCluster6.getTimeStamp();
                            if (timeStamp >= resCluster6TimeStamp && resCluster6 != null
                                    && resCluster6.getStockBrief() != null) {
                                resCluster6TimeStamp = timeStamp;
                                if (resCluster6.getStockSortInfoCount() > 0) {
                                    List<SubscribeProPuf.StockSortInfo> stockSortInfos = resCluster6.getStockSortInfoList();
                                    ArrayList<StockOrderInfo> stockOrderInfos = new ArrayList<>();
                                    for (SubscribeProPuf.StockSortInfo stockSortInfo : stockSortInfos) {
                                        StockOrderInfo stockOrderInfo = BeanUtil.getStockSortInfo(stockSortInfo);
                                        stockOrderInfos.add(stockOrderInfo);
                                    }
                                    Intent intent = new Intent();
                                    intent.setAction("com.evritec.sifa.stock_rank_received");
                                    intent.putParcelableArrayListExtra("stockOrderInfos", stockOrderInfos);
                                    sendLocalBroadcast(intent);
                                }
                            }
                        }
                    } else if (mBytes[1] == 0x00 && mBytes[2] == 0x06 && mBytes.length >= 8) {//讨论广播/回包
                        byte[] mbs = new byte[2];
                        System.arraycopy(mBytes, 6, mbs, 0, mbs.length);
                        int dataLength = Integer.parseInt(Tools.parseByte2HexStr(mbs), 16);
                        if (dataLength > mBytes.length - 8) {
                            return;
                        }
                        byte[] protobufBytes = new byte[dataLength];
                        System.arraycopy(mBytes, 8, protobufBytes, 0, dataLength);
                        if (mBytes[5] == 0x07) {//讨论广播
                            MemberProPuf.UserDiscuss userDiscuss = MemberProPuf.UserDiscuss.newBuilder().mergeFrom(protobufBytes).build();
                            Intent intent = new Intent();
                            intent.setAction("com.evritec.sifa.sotck_discuss_received");
                            intent.putExtra("userDiscuss", BeanUtil.getUserDiscuss(userDiscuss));
                            sendLocalBroadcast(intent);
                        }
                    }
                }
            }
        }

        /**
         * 发送消息触发
         *
         * @param session 会话
         * @param message 消息
         */
        @Override
        public void messageSent(IoSession session, Object message)
                throws Exception {
            super.messageSent(session, message);
            if (message instanceof byte[]) {
                byte[] mBytes = (byte[]) message;
                if (mBytes.length > 2 && mBytes[1] == 0x00 && mBytes[2] == 0x01) {//鉴权包含令牌,不打印内容
                    XLog.d(TAG, "客户端发送鉴权信息");
                } else {
                    XLog.d(TAG, "客户端发送的信息为:" + Tools.bytesToHexString(mBytes));
                }
            }
        }

        /**
         * 发送分时数据通知
         *
         * @param stock
         * @param vol
         * @param date
         * @param time
         * @param stockTradeInfoBean
         */
        private void sendStockTimesBroadcast(Stock stock, long vol, String date, String time, StockTradeInfoBean stockTradeInfoBean) {
            if (stockTradeInfoBean != null) {
                StockTimes stockTimes = new StockTimes();
                stockTimes.setStock(stock);
                stockTimes.setVol(vol);
                stockTimes.setDate(date);
                stockTimes.setTime(time);
                stockTimes.setHigh(stockTradeInfoBean.getHigh());
                stockTimes.setLow(stockTradeInfoBean.getLow());
                stockTimes.setOpen(stockTradeInfoBean.getOpen());
                stockTimes.setPrevClose(stockTradeInfoBean.getPrevClose());
                stockTimes.setPrice(stockTradeInfoBean.getPrice());
                stockTimes.setZde(stockTradeInfoBean.getZde());
                stockTimes.setZd(stockTradeInfoBean.getZd());
                stockTimes.setZf(stockTradeInfoBean.getZf());
                stockTimes.setZdf(stockTradeInfoBean.getZdf());
                Intent intent = new Intent();
                intent.setAction("com.evritec.sifa.stock_times_received");
                intent.putExtra("stockTimes", stockTimes);
                sendLocalBroadcast(intent);
            }
        }

        /**
         * 发送K线数据通知
         *
         * @param kLineType
         * @param maValues
         * @param date
         * @param ss
         * @param is
         */
        private void sendStockKBroadcast(SubscribeProPuf.KlineType kLineType, List<SubscribeProPuf.MaValue> maValues, String date,
                                         SubscribeProPuf.StockSummary ss, SubscribeProPuf.IndexSummary is) {
            StockK stockK = new StockK();
            if (ss != null && ss.getXianJia() > 0) {
                stockK.setOpen(ss.getJinKai());
                stockK.setPrevClose(ss.getZuoShou());
                stockK.setLow(ss.getZuiDi());
                stockK.setHigh(ss.getZuiGao());
                stockK.setClose(ss.getXianJia());
                stockK.setDate(date);
                stockK.setVol(ss.getZongChenJiaoLiang());
            } else if (is != null && is.getXianJia() > 0) {
                stockK.setOpen(is.getJinKai());
                stockK.setPrevClose(is.getZuoShou());
                stockK.setLow(is.getZuiDi());
                stockK.setHigh(is.getZuiGao());
                stockK.setClose(is.getXianJia());
                stockK.setDate(date);
                stockK.setVol(is.getZongChenJiaoLiang());
            }
            if (maValues != null && maValues.size() > 0) {
                for (SubscribeProPuf.MaValue maValue : maValues) {
                    if (maValue.getKey().equals("MA5")) {
                        stockK.setMa5(Float.parseFloat(maValue.getValue()));
                    } else if (maValue.getKey().equals("MA10")) {
                        stockK.setMa10(Float.parseFloat(maValue.getValue()));
                    } else if (maValue.getKey().equals("MA20")) {
                        stockK.setMa20(Float.parseFloat(maValue.getValue()));
                    } else if (maValue.getKey().equals("MA60")) {
                        stockK.setMa60(Float.parseFloat(maValue.getValue()));
                    }
                }
            }
            //判断是日、周、还是月K
            if (SubscribeProPuf.KlineType.DAY.name().equals(kLineType.name())) {
                Intent intent = new Intent();
                intent.setAction("com.evritec.sifa.stock_days_received");
                intent.putExtra("stockK", stockK);
                sendLocalBroadcast(intent);
            } else if (SubscribeProPuf.KlineType.WEEK.name().equals(kLineType.name())) {
                Intent intent = new Intent();
                intent.setAction("com.evritec.sifa.stock_weeks_received");
                intent.putExtra("stockK", stockK);
                sendLocalBroadcast(intent);
            } else if (SubscribeProPuf.KlineType.MONTH.name().equals(kLineType.name())) {
                Intent intent = new Intent();
                intent.setAction("com.evritec.sifa.stock_months_received");
                intent.putExtra("stockK", stockK);
                sendLocalBroadcast(intent);
            }
        }
    }

    /*********************************************协议生成部分********************************************************/

    /**
     * 用户鉴权
     */
    public void userAuthentication() {
        XLog.d(TAG, "userAuthentication.hasAuthentication=" + hasAuthentication);
        XLog.d(TAG, "userAuthentication.authenticationSeq=" + authenticationSeq);
        if (!hasAuthentication && authenticationSeq == 0) {
            XLog.d(TAG, "userAuthentication");
            byte[] usBytes;
            if (tcpServicePresenter.isUserLogin()) {
                String userId = tcpServicePresenter.getUserId();
                usBytes = userId.getBytes();
            } else {
                String visitorId = tcpServicePresenter.getVisitorId();
                usBytes = visitorId.getBytes();
            }
            String token = tcpServicePresenter.getUserToken();
            byte[] tsBytes = token.getBytes();
            if (usBytes != null && usBytes.length == 32
                    && tsBytes != null && tsBytes.length == 32) {
                seq++;
                authenticationSeq = seq;
                byte[] head = new byte[1]; //标识头(origin：7E)
                byte version = 0x01; //协议版本号
                byte[] jsonLengthBytes = {0x00, 0x40};
                byte[] type = {0x00, 0x01};
                byte[] seqs = Tools.sortToByte(Tools.int2Bytes(seq, 2));
                byte[] bodyBytes = new byte[64];
                System.arraycopy(usBytes, 0, bodyBytes, 0, 32);
                System.arraycopy(tsBytes, 0, bodyBytes, 32, 32);
                byte[] tail = new byte[1];     //标识尾(origin：7E)
                head[0] = 0x7E;
                tail[0] = 0x7E;
                byte[] mBytes = new byte[1 + 2 + 1 + 2 + 2 + 64 + 1];
                int index = 0;
                System.arraycopy(head, 0, mBytes, index, head.length);
                index += head.length;
                System.arraycopy(type, 0, mBytes, index, type.length);
                index += type.length;
                mBytes[index] = version;
                index += 1;
                System.arraycopy(seqs, 0, mBytes, index, seqs.length);
                index += seqs.length;
                System.arraycopy(jsonLengthBytes, 0, mBytes, index, jsonLengthBytes.length);
                index += jsonLengthBytes.length;
                System.arraycopy(bodyBytes, 0, mBytes, index, bodyBytes.length);
                index += bodyBytes.length;
                System.arraycopy(tail, 0, mBytes, index, tail.length);
                //编码
                mBytes = encodeBytes(mBytes);
                myHandler.sendMessage(getUserAuthenticationMsg(mBytes));
            } else {
                myHandler.removeMessages(3);
            }
        }
    }

    /**
     * 讨论消息订阅/取消
     *
     * @param mBodyBytes Protobuf
     */
    public void orderDiscuss(byte[] mBodyBytes) {
        myHandler.removeMessages(5);
        if (mBodyBytes != null && mBodyBytes.length > 0) {
            seq++;
            orderDiscussSeq = seq;
            byte[] mBytes = getDiscussBytes(mBodyBytes, orderDiscussSeq);
            //编码
            mBytes = encodeBytes(mBytes);
            myHandler.sendMessage(getDiscussOrderMsg(mBytes));
        }
    }

    /**
     * 股票订阅/取消
     *
     * @param mBodyBytes Protobuf
     */
    public void orderStock(byte[] mBodyBytes) {
        myHandler.removeMessages(4);
        if (mBodyBytes != null && mBodyBytes.length > 0) {
            seq++;
            orderStockSeq = seq;
            byte[] mBytes = getStockBytes(mBodyBytes, orderStockSeq);
            //编码
            mBytes = encodeBytes(mBytes);
            myHandler.sendMessage(getStockOrderMsg(mBytes));
        }
    }

    private byte[] getDiscussBytes(byte[] mBodyBytes, int lastSeq) {
        byte[] head = new byte[1]; //标识头(origin：7E)
        byte version = 0x01; //协议版本号
        byte[] seqs = Tools.sortToByte(Tools.int2Bytes(lastSeq, 2));
        byte[] lengthBytes = Tools.sortToByte(Tools.int2Bytes(mBodyBytes.length, 2));
        byte[] type = {0x00, 0x05};
        byte[] bodyBytes = mBodyBytes;
        byte[] tail = new byte[1];     //标识尾(origin：7E)
        head[0] = 0x7E;     //标识头(origin：7E)
        tail[0] = 0x7E;     //标识尾(origin：7E)
        byte[] mBytes = new byte[1 + 2 + 1 + 2 + lengthBytes.length + mBodyBytes.length + 1];
        int index = 0;
        System.arraycopy(head, 0, mBytes, index, head.length);
        index += head.length;
        System.arraycopy(type, 0, mBytes, index, type.length);
        index += type.length;
        mBytes[index] = version;
        index += 1;
        System.arraycopy(seqs, 0, mBytes, index, seqs.length);
        index += seqs.length;
        System.arraycopy(lengthBytes, 0, mBytes, index, lengthBytes.length);
        index += lengthBytes.length;
        System.arraycopy(bodyBytes, 0, mBytes, index, mBodyBytes.length);
        index += mBodyBytes.length;
        System.arraycopy(tail, 0, mBytes, index, tail.length);
        return mBytes;
    }

    private byte[] getStockBytes(byte[] mBodyBytes, int lastSeq) {
        byte[] head = new byte[1]; //标识头(origin：7E)
        byte version = 0x01; //协议版本号
        byte[] seqs = Tools.sortToByte(Tools.int2Bytes(lastSeq, 2));
        byte[] lengthBytes = Tools.sortToByte(Tools.int2Bytes(mBodyBytes.length, 2));
        byte[] type = {0x00, 0x02};
        byte[] bodyBytes = mBodyBytes;
        byte[] tail = new byte[1];     //标识尾(origin：7E)
        head[0] = 0x7E;     //标识头(origin：7E)
        tail[0] = 0x7E;     //标识尾(origin：7E)
        byte[] mBytes = new byte[1 + 2 + 1 + 2 + lengthBytes.length + mBodyBytes.length + 1];
        int index = 0;
        System.arraycopy(head, 0, mBytes, index, head.length);
        index += head.length;
        System.arraycopy(type, 0, mBytes, index, type.length);
        index += type.length;
        mBytes[index] = version;
        index += 1;
        System.arraycopy(seqs, 0, mBytes, index, seqs.length);
        index += seqs.length;
        System.arraycopy(lengthBytes, 0, mBytes, index, lengthBytes.length);
        index += lengthBytes.length;
        System.arraycopy(bodyBytes, 0, mBytes, index, mBodyBytes.length);
        index += mBodyBytes.length;
        System.arraycopy(tail, 0, mBytes, index, tail.length);
        return mBytes;
    }

    /**
     * 对16进制字符串进行转义(7d->7d01, 7e->7d02)
     */
    public byte[] escapeToBytes(String hexStr) {
        hexStr = hexStr.toLowerCase();
        hexStr = Tools.replaceStr(hexStr, "7d", "7d01");
        hexStr = Tools.replaceStr(hexStr, "7e", "7d02");
        return Tools.parseHexStr2Byte(hexStr);
    }

    /**
     * 编码,不对头和尾进行操作,并把转义的16进制读取为byte; 转义会加长帧,返回新的帧
     */
    public byte[] encodeBytes(byte[] mBytes) {
        byte[] bs = new byte[mBytes.length - 2];
        System.arraycopy(mBytes, 1, bs, 0, bs.length);
        bs = escapeToBytes(Tools.bytesToHexString(bs));
        byte[] frame = new byte[bs.length + 2];
        frame[0] = mBytes[0];
        frame[frame.length - 1] = mBytes[mBytes.length - 1];
        System.arraycopy(bs, 0, frame, 1, bs.length);
        return frame;
    }

    /**
     * 解码,不对头和尾进行操作
     */
    public void decodeBytes(byte[] mBytes) {
        byte[] bs = new byte[mBytes.length - 2];
        System.arraycopy(mBytes, 1, bs, 0, bs.length);
        bs = Tools.unescape(bs);
        //在mBytes拷贝进去
        System.arraycopy(bs, 0, mBytes, 1, bs.length);
    }

    private byte[] getSubscribeReq(List<Stock> stockList, String type) {
        return getSubscribeReq(stockList, type, -1);
    }

    private byte[] getSubscribeReq(List<Stock> stockList, String type, int kLineType) {
        byte[] bs = null;
        if (stockList != null && stockList.size() > 0 && type != null && type.length() > 0) {
            SubscribeProPuf.SubscribeReq.Builder builder = SubscribeProPuf.SubscribeReq.newBuilder();
            if (tcpServicePresenter.isUserLogin()) {
                builder.setUserId(tcpServicePresenter.getUserId());
            } else {
                builder.setUserId(tcpServicePresenter.getVisitorId());
            }
            if (type.equals("1")) {
                builder.setStockSelectMode(SubscribeProPuf.StockSelectMode.MEX);
            } else {
                builder.setStockSelectMode(SubscribeProPuf.StockSelectMode.SPECIFIC);
            }
            for (Stock stock : stockList) {
                SubscribeProPuf.StockBrief.Builder stockBuilder = SubscribeProPuf.StockBrief.newBuilder();
                stockBuilder.setStockCode(stock.getStockCode());
                stockBuilder.setMarketCode(stock.getSource());
                if (EnumUtil.StockType.INDEX.name().equals(stock.getStockType())) {
                    stockBuilder.setStockClass(SubscribeProPuf.StockClass.INDEX);
                } else {
                    stockBuilder.setStockClass(SubscribeProPuf.StockClass.STOCK);
                }
                builder.addSpecificStockBriefs(stockBuilder.build());
            }
            builder.setClusterNumber(type);
            //k线类型
            if (kLineType == 1) {
                builder.setInterestedKlineType(SubscribeProPuf.KlineType.DAY);
            } else if (kLineType == 2) {
                builder.setInterestedKlineType(SubscribeProPuf.KlineType.WEEK);
            } else if (kLineType == 3) {
                //月
                builder.setInterestedKlineType(SubscribeProPuf.KlineType.MONTH);
            }
            bs = builder.build().toByteArray();
        }
        return bs;
    }

    private Message getUserAuthenticationMsg(byte[] mBytes) {
        Message message = Message.obtain();
        message.what = 3;
        message.obj = mBytes;
        return message;
    }

    private Message getStockOrderMsg(byte[] mBytes) {
        Message message = Message.obtain();
        message.what = 4;
        message.obj = mBytes;
        return message;
    }

    private Message getDiscussOrderMsg(byte[] mBytes) {
        Message message = Message.obtain();
        message.what = 5;
        message.obj = mBytes;
        return message;
    }

    private void sendLocalBroadcast(Intent intent) {
        // Bundle.toString: Gson reflecting over the Bundle's internals (its class loader) throws,
        // and the exception dropped every pushed broadcast.
        XLog.d(TAG, "sendLocalBroadcast.intent.getExtras()=" + intent.getExtras());
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
}
