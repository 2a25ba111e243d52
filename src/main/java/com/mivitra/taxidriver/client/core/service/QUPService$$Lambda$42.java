/*
 * QUpListener that wraps another QUpListener. Each response, given as its event name and
 * AppResponse, is passed to a static QUPService method along with the service and the wrapped
 * listener, both fixed at creation.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.network.response.AppResponse;

final class QUPService$$Lambda$42 implements QUpListener {
    private final QUPService service;
    private final QUpListener listener;

    private QUPService$$Lambda$42(QUPService service, QUpListener listener) {
        this.service = service;
        this.listener = listener;
    }

    public static QUpListener lambdaFactory$(QUPService service, QUpListener listener) {
        return new QUPService$$Lambda$42(service, listener);
    }

    @Override
    public void onSocketAbstractResponse(String eventName, AppResponse appResponse) {
        QUPService.access$7700(this.service, this.listener, eventName, appResponse);
    }
}
