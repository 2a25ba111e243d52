/*
 * Socket.IO listener that fixes a service and a RequestEvent when the factory creates it. Each
 * emission calls a static QUPService method with both captured values followed by the event's raw
 * arguments.
 */
package com.mivitra.taxidriver.client.core.service;

import com.mivitra.taxidriver.client.core.app.event.RequestEvent;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$4 implements Emitter.Listener {
    private final QUPService service;
    private final RequestEvent requestEvent;

    private QUPService$$Lambda$4(QUPService service, RequestEvent requestEvent) {
        this.service = service;
        this.requestEvent = requestEvent;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service, RequestEvent requestEvent) {
        return new QUPService$$Lambda$4(service, requestEvent);
    }

    @Override
    public void call(Object... args) {
        // The request event comes first and the emitter's arguments last, matching the order of
        // the static method's parameters.
        QUPService.access$3900(this.service, this.requestEvent, args);
    }
}
