/*
 * Defines the shared lifecycle and status reporting for card-reader swipers, with a factory that
 * picks the concrete reader by type. Callers get an instance from with, attach callbacks, forward
 * the host's lifecycle calls, then call beginSwipe and endSwipe. Subclasses report progress
 * through setStatus, which stores the status and forwards it to any registered callbacks.
 */
package com.britebex.swiper;

import android.content.Context;

import com.britebex.models.Tender;

public abstract class BritebexSwiper
{
    public enum Type
    {
        UNKNOWN,
        UNI_MAG,
        PRIMA_M
    }

    public interface Callbacks
    {
        void onStatusChange(Status status);

        void onCardData(Tender card);
    }

    protected Context context;
    protected Callbacks callbacks;
    protected Status status = Status.DISCONNECTED;

    /**
     * Maps PRIMA_M to the Datecs audio reader swiper and every other type, UNKNOWN included, to
     * the UniMag swiper; the stored context is the application context of the one passed in.
     */
    public static BritebexSwiper with(Context context, Type type)
    {
        BritebexSwiper swiper;
        switch(type)
        {
            case PRIMA_M:
                swiper = new PrimaMSwiper();
                break;
            case UNKNOWN:
            case UNI_MAG:
            default:
                swiper = new UniMagSwiper();
                break;
        }
        if(swiper != null)
        {
            swiper.context = context.getApplicationContext();
        }
        return swiper;
    }

    public abstract Type getType();

    /**
     * Lifecycle calls other than onDestroy fail fast with a RuntimeException when no context is
     * set, which with always sets.
     */
    private void ensureContext()
    {
        if(context == null)
        {
            throw new RuntimeException("Application Context must be supplied to before the swiper maybe used");
        }
    }

    public void onCreate()
    {
        ensureContext();
    }

    public void onDestroy()
    {
        status = Status.DISCONNECTED;
    }

    public void onResume()
    {
        ensureContext();
    }

    public void onPause()
    {
        ensureContext();
    }

    public void setCallbacks(Callbacks callbacks)
    {
        this.callbacks = callbacks;
    }

    public Status getStatus()
    {
        return status;
    }

    /**
     * Callbacks may be null; the status is still stored so getStatus reports it.
     */
    protected void setStatus(Status status)
    {
        this.status = status;
        if(callbacks != null)
        {
            callbacks.onStatusChange(status);
        }
    }

    public abstract void beginSwipe();

    public abstract void endSwipe();

    public enum Status
    {
        DISCONNECTED,
        CONNECTING,
        CONNECTED,
        READY_FOR_CARD,
        PROCESSING,
        ERROR
    }
}
