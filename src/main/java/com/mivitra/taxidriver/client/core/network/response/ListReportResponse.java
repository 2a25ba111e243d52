/*
 * Parses a report listing whose "ticket" array sits inside the "response" object. getTicket
 * unwraps it and returns null when either level is missing, and Gson's default mapping turns each
 * entry into a Report.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.model.Report;

import java.io.Serializable;
import java.util.List;

public class ListReportResponse extends AbstractResponse {

    private Response response;

    public static ListReportResponse get(Object json) {
        return new Gson().fromJson(json.toString(), ListReportResponse.class);
    }

    public List<Report> getTicket() {
        return response != null ? response.getTicket() : null;
    }

    private class Response implements Serializable {
        private List<Report> ticket;

        private List<Report> getTicket() {
            return ticket;
        }
    }
}
