package com.mivitra.taxidriver.client.core.constants;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class Constants {

    /**
     * The locale amounts are formatted in: the device's, or US English when the device locale names
     * no country (a currency format needs one).
     */
    public static Locale getSupportLocale() {
        return supported(Locale.getDefault());
    }

    /**
     * The same rule for the locale the context's resources are set to.
     */
    public static Locale getSupportLocale(Context context) {
        return supported(context.getResources().getConfiguration().locale);
    }

    private static Locale supported(Locale locale) {
        if (locale == null || locale.getCountry() == null || locale.getCountry().isEmpty()) {
            return Locale.US;
        }
        return locale;
    }

    /**
     * The names of all countries in the device's language, sorted, for the billing-address field.
     */
    public static List<String> getCountries() {
        List<String> countries = new ArrayList<>();
        for (String iso : Locale.getISOCountries()) {
            String name = new Locale("", iso).getDisplayCountry();
            if (!name.isEmpty() && !countries.contains(name)) {
                countries.add(name);
            }
        }
        Collections.sort(countries);
        return countries;
    }
}
