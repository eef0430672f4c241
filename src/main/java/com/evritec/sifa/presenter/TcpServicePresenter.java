/*
 * Binds an ITcpServiceView to the base presenter and adds no behaviour of its own.
 */
package com.evritec.sifa.presenter;

import com.evritec.sifa.BasePresenter;
import com.evritec.sifa.view.ITcpServiceView;

public class TcpServicePresenter extends BasePresenter {
    public TcpServicePresenter(ITcpServiceView tcpServiceView) {
        super(tcpServiceView);
    }


}
