package com.mivitra.taxidriver.client.core.model;

import java.io.Serializable;

/**
 * A currency the fleet works in, from the fleet's "currencies" list: its ISO code and symbol.
 */
public class Currency implements Serializable {
    private String iso;
    private String symbol;

    public String getIso() {
        return iso;
    }

    public void setIso(String iso) {
        this.iso = iso;
    }

    public String getSymbol() {
        return symbol;
    }

    public void setSymbol(String symbol) {
        this.symbol = symbol;
    }
}
