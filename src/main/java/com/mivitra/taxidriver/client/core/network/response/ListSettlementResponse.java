package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.Gson;
import com.mivitra.taxidriver.client.core.model.Settlement;
import com.mivitra.taxidriver.client.core.model.SettlementTotal;

import java.io.Serializable;
import java.util.List;

/**
 * Parses a settlement listing nested under "response": a "settlement" array of Settlement entries
 * and a "total" SettlementTotal object. Both outer getters return null if "response" is absent.
 */
public class ListSettlementResponse extends AbstractResponse {

    private Response response;

    public static ListSettlementResponse get(Object json) {
        return new Gson().fromJson(json.toString(), ListSettlementResponse.class);
    }

    public SettlementTotal getTotal() {
        return response != null ? response.getTotal() : null;
    }

    /**
     * Despite its name, this returns the list read from the "settlement" key; no "ticket" key is
     * read.
     */
    public List<Settlement> getTicket() {
        return response != null ? response.getTicket() : null;
    }

    private class Response implements Serializable {
        private List<Settlement> settlement;
        private SettlementTotal total;

        private List<Settlement> getTicket() {
            return settlement;
        }

        public SettlementTotal getTotal() {
            return total;
        }
    }
}
