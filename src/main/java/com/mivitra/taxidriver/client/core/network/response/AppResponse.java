/*
 * Immutable success-or-error wrapper around any model object, built only through the success and
 * error factories. An error result with non-null data is also reported through
 * ReportManager.writeEventReport when it is constructed.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.mivitra.analytics.ReportManager;

import java.io.Serializable;

public class AppResponse implements Serializable {

    private static final int SUCCESS = 1;
    private static final int ERROR = -1;

    private final int code;
    private final Object model;

    private AppResponse(int code, Object model) {
        this.code = code;
        this.model = model;
    }

    /**
     * Reached only from error, so code is ERROR here; a null data object skips the report.
     */
    private AppResponse(int code, String message, Object object) {
        this.code = code;
        this.model = object;
        if (code == ERROR && object != null) {
            ReportManager.writeEventReport(message, object);
        }
    }

    public static AppResponse success(Object model) {
        return new AppResponse(SUCCESS, model);
    }

    public static AppResponse error(String message, Object data) {
        return new AppResponse(ERROR, message, data);
    }

    public Object getModel() {
        return model;
    }

    public boolean isSuccess() {
        return (code == SUCCESS);
    }
}
