/*
 * Emitter listener bound to a single QUPService; the static factory builds a new instance on every
 * call.
 */
package com.mivitra.taxidriver.client.core.service;

import io.socket.emitter.Emitter;

final class QUPService$$Lambda$18 implements Emitter.Listener {
    private final QUPService service;

    private QUPService$$Lambda$18(QUPService service) {
        this.service = service;
    }

    public static Emitter.Listener lambdaFactory$(QUPService service) {
        return new QUPService$$Lambda$18(service);
    }

    @Override
    public void call(Object... args) {
        // The raw argument array is forwarded as is.
        QUPService.access$5300(this.service, args);
    }
}
