/*
 * Resolves a parsed libphonenumber number to a Country by reading the countries.dat asset line by
 * line in file order and returning the first line whose country code matches and that passes a
 * priority check. For calling code 1, a national number whose first three digits are in
 * CANADA_AREA_CODES can select a matching line with priority 1; otherwise a matching line with
 * priority 0 is taken. The set is filled once in the static block and only read afterwards.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.content.Context;
import android.util.SparseArray;

import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.taxidriver.client.core.model.Country;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.TreeSet;

public class PhoneUtils {
    /**
     * Three-digit area codes that getCountryByCode checks against the start of a code-1 national
     * number.
     */
    protected static final TreeSet<String> CANADA_AREA_CODES = new TreeSet<>();
    static {
        CANADA_AREA_CODES.add("204");
        CANADA_AREA_CODES.add("236");
        CANADA_AREA_CODES.add("249");
        CANADA_AREA_CODES.add("250");
        CANADA_AREA_CODES.add("289");
        CANADA_AREA_CODES.add("306");
        CANADA_AREA_CODES.add("343");
        CANADA_AREA_CODES.add("365");
        CANADA_AREA_CODES.add("387");
        CANADA_AREA_CODES.add("403");
        CANADA_AREA_CODES.add("416");
        CANADA_AREA_CODES.add("418");
        CANADA_AREA_CODES.add("431");
        CANADA_AREA_CODES.add("437");
        CANADA_AREA_CODES.add("438");
        CANADA_AREA_CODES.add("450");
        CANADA_AREA_CODES.add("506");
        CANADA_AREA_CODES.add("514");
        CANADA_AREA_CODES.add("519");
        CANADA_AREA_CODES.add("548");
        CANADA_AREA_CODES.add("579");
        CANADA_AREA_CODES.add("581");
        CANADA_AREA_CODES.add("587");
        CANADA_AREA_CODES.add("604");
        CANADA_AREA_CODES.add("613");
        CANADA_AREA_CODES.add("639");
        CANADA_AREA_CODES.add("647");
        CANADA_AREA_CODES.add("672");
        CANADA_AREA_CODES.add("705");
        CANADA_AREA_CODES.add("709");
        CANADA_AREA_CODES.add("742");
        CANADA_AREA_CODES.add("778");
        CANADA_AREA_CODES.add("780");
        CANADA_AREA_CODES.add("782");
        CANADA_AREA_CODES.add("807");
        CANADA_AREA_CODES.add("819");
        CANADA_AREA_CODES.add("825");
        CANADA_AREA_CODES.add("867");
        CANADA_AREA_CODES.add("873");
        CANADA_AREA_CODES.add("902");
        CANADA_AREA_CODES.add("905");
    }

    // find the country matching the phone number's country code
    public static Country getCountryByCode(Phonenumber.PhoneNumber phoneNumber, Context context){
        // Lines are grouped here by country code as they are read; only lines read before a match
        // returns are grouped.
        SparseArray<ArrayList<Country>> dataSet = new SparseArray<ArrayList<Country>>();
        String line;
        int index = 0;
        BufferedReader in = null;

        try {
            in = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().open("countries.dat"), "UTF-8"));
            while ((line = in.readLine()) != null) {
                Country country = new Country(line, index);
                ArrayList<Country> list = dataSet.get(country.getCountryCode());
                if (list == null) {
                    list = new ArrayList<Country>();
                    dataSet.put(country.getCountryCode(), list);
                }
                list.add(country);

                // The loop returns at the first qualifying line, so for code 1 a priority-0 line
                // placed before the priority-1 line wins even for a number in an area from the
                // set.
                if (country.getCountryCode() == phoneNumber.getCountryCode()) {
                    // check area code for Canada
                    if(phoneNumber.getCountryCode() == 1){
                        String nationalNumber = String.valueOf(phoneNumber.getNationalNumber());
                        // For example, national number 4165550123 gives area code "416", which is
                        // in the set.
                        if(nationalNumber.length() >= 3){
                            String areaCode = nationalNumber.substring(0, 3);
                            if(CANADA_AREA_CODES.contains(areaCode)
                                    && country.getPriority() == 1){
                                return country;
                            }
                        }
                    }

                    if (country.getPriority() == 0) {
                        return country;
                    }
                }

                index++;
            }
            // Reached when the file ends with no qualifying line; any exception while opening or
            // reading also ends in null, and the finally block closes the reader in both cases.
            return null;
        } catch (Exception ignored){
        } finally {
            if(in != null){
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }

        return null;
    }
}
