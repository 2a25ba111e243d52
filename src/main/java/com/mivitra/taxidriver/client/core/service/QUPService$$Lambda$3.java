/*
 * Runnable with no captured state that calls a static QUPService method, so one shared instance
 * serves every caller.
 */
package com.mivitra.taxidriver.client.core.service;

final class QUPService$$Lambda$3 implements Runnable {
    private static final QUPService$$Lambda$3 instance = new QUPService$$Lambda$3();

    private QUPService$$Lambda$3() {
    }

    public static Runnable lambdaFactory$() {
        return instance;
    }

    @Override
    public void run() {
        QUPService.access$3800();
    }
}
