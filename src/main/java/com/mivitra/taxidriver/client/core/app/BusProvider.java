package com.mivitra.taxidriver.client.core.app;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * Decorator over a plain Bus; the inherited Bus state is left unused, and all calls are forwarded
 * to the wrapped bus.
 */
public class BusProvider extends Bus {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Bus bus;

    public BusProvider(Bus bus) {
        // Fail fast here, because every method forwards to this field.
        if (bus == null) {
            throw new NullPointerException("bus must not be null");
        }
        this.bus = bus;
    }

    /**
     * Registers all handler methods on the receiver object.
     */
    @Override
    public void register(Object object) {
        bus.register(object);
    }

    /**
     * Unregisters all handler methods on a registered {@code object}.
     */
    @Override
    public void unregister(Object object) {
        // Otto throws IllegalArgumentException for an object that was never registered; this turns
        // a double unregister into a logged stack trace.
        try {
            bus.unregister(object);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts the {@code object} to the bus.
     */
    @Override
    public void post(final Object object) {
        // Posting on the main thread is synchronous; posting from any other thread is queued, so
        // it returns before the subscribers run.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            bus.post(object);
        } else {
            // hand the event over to the main thread
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bus.post(object);
                }
            });
        }
    }
}
