package com.mivitra.mapprovider.api;

import com.mivitra.mapprovider.model.MapProviderResponse;

import io.reactivex.functions.Consumer;

import java.io.IOException;

import retrofit2.HttpException;

/**
 * Turns the reply of one map request into MapProviderCallBack calls. A request on the first
 * (non-QUp) path that fails or answers a status other than "OK" is handed to QUpImpl.onReCall,
 * which repeats it on the QUp path; a request on the QUp path reports its failure to the
 * callback. On a custom server both paths go to the same server, so a 401 there is reported at
 * once instead of being retried.
 */
public class QUpCallBack<T extends MapProviderResponse> {

    public final Consumer<T> onNext;
    public final Consumer<Throwable> onError;

    public QUpCallBack(final QUpImpl qUpImpl, final MapProviderCallBack callBack,
                       final boolean customServer, final boolean isQup) {
        onNext = new Consumer<T>() {
            @Override
            public void accept(T response) {
                if (response.isOk()) {
                    callBack.onResponse(response);
                } else if (!isQup) {
                    qUpImpl.onReCall();
                } else {
                    callBack.onFailure(response.getStatus() == null ? "232" : response.getStatus());
                }
            }
        };
        onError = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                boolean authError = throwable instanceof HttpException && ((HttpException) throwable).code() == 401;
                if (!isQup && !(customServer && authError)) {
                    qUpImpl.onReCall();
                } else if (authError) {
                    callBack.onAuthError();
                } else if (throwable instanceof IOException) {
                    callBack.onNetworkError();
                } else if (throwable instanceof HttpException) {
                    callBack.onFailure(String.valueOf(((HttpException) throwable).code()));
                } else {
                    callBack.onFailure("232");
                }
            }
        };
    }
}
