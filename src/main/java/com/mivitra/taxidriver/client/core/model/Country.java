package com.mivitra.taxidriver.client.core.model;

import android.content.res.Resources;

import java.io.Serializable;
import java.util.Locale;

/**
 * One line of assets/countries.dat: "name,ISO,code[,priority]", e.g. "Canada,CA,1,1". num is the
 * line's position in the list. Priority 0 (or none) marks the default country of a shared calling
 * code.
 */
public class Country implements Serializable {
    private static final String RES_PACKAGE = "com.mivitra.taxidriver";

    private String name;
    private String countryISO;
    private int countryCode;
    private int priority;
    private int num;

    public Country(String line, int num) {
        String[] parts = line.split(",");
        this.name = parts[0];
        this.countryISO = parts[1];
        this.countryCode = Integer.parseInt(parts[2].trim());
        if (parts.length > 3) {
            this.priority = Integer.parseInt(parts[3].trim());
        }
        this.num = num;
    }

    public String getName() {
        return name;
    }

    public String getCountryISO() {
        return countryISO;
    }

    public int getCountryCode() {
        return countryCode;
    }

    public String getCountryCodeStr() {
        return "+" + countryCode;
    }

    public int getPriority() {
        return priority;
    }

    public int getNum() {
        return num;
    }

    /**
     * The flag drawable "flag_<iso>" (e.g. flag_ca), or the generic "flag" when the app has none.
     */
    public int getResId(Resources resources) {
        int id = resources.getIdentifier("flag_" + countryISO.toLowerCase(Locale.US), "drawable", RES_PACKAGE);
        return id != 0 ? id : resources.getIdentifier("flag", "drawable", RES_PACKAGE);
    }
}
