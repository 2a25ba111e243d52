package com.mivitra.taxidriver.client.core.model.user;

import java.io.Serializable;

/**
 * The company the driver works for; its name heads the printed receipt.
 */
public class CompanyInfo implements Serializable {
    private String name;

    public CompanyInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
