/*
 * QUpListener that routes each socket response, given as its event name and AppResponse, to a
 * static QUPService method together with the service captured at creation.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.network.response.AppResponse;

final class QUPService$$Lambda$2 implements QUpListener {
    private final QUPService service;

    private QUPService$$Lambda$2(QUPService service) {
        this.service = service;
    }

    public static QUpListener lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$2(service);
    }

    @Override
    public void onSocketAbstractResponse(String eventName, AppResponse appResponse) {
        QUPService.access$3700(this.service, eventName, appResponse);
    }
}
