/*
 * Socket.IO event listener that captures a service, an event name, a QUpListener and a payload
 * when it is created. On each event it forwards those four values, together with the event
 * arguments, to a static QUPService method.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$1 implements Emitter.Listener {
    private final QUPService service;
    private final String eventName;
    private final QUpListener listener;
    private final Object data;

    private QUPService$$Lambda$1(QUPService service, String eventName, QUpListener listener, Object data) {
        this.service = service;
        this.eventName = eventName;
        this.listener = listener;
        this.data = data;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service, String eventName, QUpListener listener, Object data) {
        return new QUPService$$Lambda$1(service, eventName, listener, data);
    }

    @Override
    public void call(Object... args) {
        // The captured values are final, so every emission on this listener reuses the same four.
        QUPService.access$3500(this.service, this.eventName, this.listener, this.data, args);
    }
}
