package com.mivitra.taxidriver.library.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.PowerManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.PermissionChecker;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.List;
import java.util.Locale;

public class DeviceUtils {

    @SuppressLint("HardwareIds")
    public static String getDeviceId(Context context) {

        // Falls back to Build.SERIAL when the permission is missing or the telephony id is empty,
        // and returns a fixed error text rather than null, so callers always get a non-null
        // string.
        String deviceId = getTelephonyDeviceId(context);
        if (TextUtils.isEmpty(deviceId))
            deviceId = Build.SERIAL;
        if (TextUtils.isEmpty(deviceId))
            return "Error getting deviceId";
        return deviceId;
    }

    @SuppressLint("HardwareIds")
    private static String getTelephonyDeviceId(Context context) {
        String deviceId = null;

        // Without READ_PHONE_STATE this returns null and the caller falls back, instead of
        // getDeviceId throwing a SecurityException.
        int check = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE);
        if (check == PermissionChecker.PERMISSION_GRANTED) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();
        }

        return deviceId;
    }

    /***
     * Tries to get the device country based on the
     * phone number or current network.
     * May return null if unknown, only use as hint.
     */
    @SuppressLint("HardwareIds")
    public static String getCountry(Context context) {

        // Try to get country from Telephony Manager
        String country = null;
        TelephonyManager manager = null;
        // Without READ_PHONE_STATE the manager stays null, so only the locale can supply the
        // country.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
            manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager != null) {
            String phone = manager.getLine1Number();
            // Skip empty or all-zero numbers
            if (!TextUtils.isEmpty(phone) && !phone.matches("^0*$")) {
                country = getCountryFromNumber(phone);
            }
        }

        // Try to get country from the network, then from the locale
        if (country == null) {
            // Network ISO may be an empty string rather than null; null or empty moves on to the
            // locale.
            if (manager != null)
                country = manager.getNetworkCountryIso();

            if (TextUtils.isEmpty(country))
                country = Locale.getDefault().getCountry();
        }

        // Upper-cased so phone, network and locale results share one format, since
        // getNetworkCountryIso gives lower case.
        return country != null ? country.toUpperCase() : null;
    }


    private static String getCountryFromNumber(String number) {

        String region = null;
        if (number != null) {
            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

            try {
                // With a null default region, parsing only succeeds for numbers in international
                // form with a leading plus; other numbers throw and leave the region null.
                Phonenumber.PhoneNumber numberProto = phoneUtil.parse(number, null);
                region = phoneUtil.getRegionCodeForNumber(numberProto);
            } catch (NumberParseException e) {
            }
        }
        return region;
    }

    /**
     * Check if the app is visible right now
     */
    public static boolean isAppVisible(Context context) {

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        try {
            // Any failure from the task query is treated as not visible rather than propagated.
            List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
            if (!tasksInfo.isEmpty()) {
                if (tasksInfo.get(0).topActivity.getPackageName().equals(context.getPackageName())) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Check if this is the last activity (and no other activity is after);
     *
     * @return true if it's the last (and top) activity in the stack, false if other activities are displayed
     */
    public static boolean isLastActivityInStack(Context context) {

        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first task is read; an empty list would throw IndexOutOfBoundsException here.
        List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(10);

        // True only when the top task holds a single activity and that activity is this context's
        // class.
        if (taskInfo.get(0).numActivities == 1 && taskInfo.get(0).topActivity.getClassName().equals(context.getClass().getName())) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isDeviceLocked(Context context) {

        boolean locked;
        // Locked means the screen is off: below API 20 isScreenOn is read; from API 20
        // isInteractive, which reports the same screen-on state.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            locked = isDeviceLockedAPI20(context);
        else
            locked = !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isScreenOn();
        return locked;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    public static boolean isDeviceLockedAPI20(Context context) {

        return !((PowerManager) context.getSystemService(Context.POWER_SERVICE)).isInteractive();
    }

    public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {

        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service; both class and package must match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName()) && context.getPackageName().equals(service.service.getPackageName())) {
                return true;
            }
        }
        return false;
    }
}
