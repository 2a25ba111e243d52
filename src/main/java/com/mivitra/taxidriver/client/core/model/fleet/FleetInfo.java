/*
 * Holds one fleet's configuration as read from the server's JSON: display and behaviour flags,
 * contact and key strings, an about-page link, a passenger rating value, payment clearance houses,
 * currencies and arrival settings. get() turns a JSON string into an instance with a plain Gson,
 * which fills fields by reflection, so JSON keys must match the field names exactly (for example
 * "currencies", not "currency"). Two setters instead take raw JsonObject pieces and reduce a
 * nested "enable" flag to a boolean, and get() does not call them. Most other members are plain
 * accessors over these fields.
 */
package com.mivitra.taxidriver.client.core.model.fleet;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.mivitra.taxidriver.client.core.model.Currency;
import com.mivitra.taxidriver.client.core.model.user.Arrive;
import com.mivitra.taxidriver.client.core.model.user.PaymentMethod;

import java.io.Serializable;
import java.util.List;

public class FleetInfo implements Serializable {
    private PaxModel passenger;
    private boolean format24Hour;
    private boolean licensePlate;
    private boolean hardwareMeter;
    private int googleAddress;
    private int multipleOptions;
    private boolean showPromo;
    private boolean showEnterCard;
    private boolean switchMap;
    /**
     * These three start as true, unlike the other flags. The class has an implicit no-arg
     * constructor, so Gson runs these initializers, and a payload that omits carHailing,
     * standInQueue or editAvatar leaves them true rather than false.
     */
    private boolean carHailing = true;
    private boolean standInQueue = true;
    private boolean editAvatar = true;
    private double driverAppAlert;
    private String maskedPhoneNumber;
    private String unitDistance;
    private boolean driverDeposit;
    private boolean driverSettlement;
    private boolean enableTransactionFee;
    private String fleetId;
    private String name;
    private String phone;
    private String publicKey;
    private String publicKeyQUp;
    private AboutSetting about;
    private List<PaymentMethod> paymentClearanceHouses;
    private List<Currency> currencies;
    private Arrive arrive;

    public PaxModel getPassenger() {
        return passenger;
    }

    public void setPassenger(PaxModel passenger) {
        this.passenger = passenger;
    }

    public AboutSetting getAbout() {
        return about;
    }

    /**
     * Parses a JSON object string into a new FleetInfo with default Gson settings. Keys with no
     * matching field are ignored, and missing keys keep field defaults. A null string yields null,
     * and malformed JSON makes Gson throw.
     */
    public static FleetInfo get(String info) {
        return new Gson().fromJson(info, FleetInfo.class);
    }

    public boolean isShowPromo() {
        return showPromo;
    }

    public void setShowPromo(boolean showPromo) {
        this.showPromo = showPromo;
    }

    public boolean isDriverDeposit() {
        return driverDeposit;
    }

    /**
     * Takes the raw driverDeposit object and keeps only its "enable" value, e.g. {"enable":true}
     * gives true. The key is required: if it is absent, get returns null and getAsBoolean throws a
     * NullPointerException.
     */
    public void setDriverDeposit(JsonObject driverDeposit) {
        this.driverDeposit = driverDeposit.get("enable").getAsBoolean();
    }

    public boolean isEnableTransactionFee() {
        return enableTransactionFee;
    }

    public boolean isDriverSettlement() {
        return driverSettlement;
    }

    public List<PaymentMethod> getPaymentClearanceHouses() {
        return paymentClearanceHouses;
    }

    public int getGoogleAddress() {
        return googleAddress;
    }

    public Arrive getArrive() {
        return arrive;
    }

    public boolean isLicensePlate() {
        return licensePlate;
    }

    /**
     * Returns the list Gson filled from the "currencies" key; it is null when that key was absent.
     */
    public List<Currency> getCurrency() {
        return this.currencies;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUnitDistance() {
        return unitDistance;
    }

    public String getFleetId() {
        return fleetId;
    }

    public void setFleetId(String fleetId) {
        this.fleetId = fleetId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public double getDriverAppAlert() {
        return driverAppAlert;
    }

    public String getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(String maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    public boolean isCarHailing() {
        return carHailing;
    }

    public boolean isStandInQueue() {
        return standInQueue;
    }

    public boolean isHardwareMeter() {
        return hardwareMeter;
    }

    public boolean isEditAvatar() {
        return editAvatar;
    }

    public int getMultipleOptions() {
        return multipleOptions;
    }

    public boolean isFormat24Hour() {
        return format24Hour;
    }

    public boolean isShowEnterCard() {
        return showEnterCard;
    }

    /**
     * Expects the parent object that holds a "transactionFee" member, e.g.
     * {"transactionFee":{"enable":true}} gives true. When that member is missing the &&
     * short-circuits and the flag becomes false. When it exists but lacks "enable", the call chain
     * throws.
     */
    public void setTransactionFee(JsonObject transactionFee) {
        this.enableTransactionFee = transactionFee.has("transactionFee") && transactionFee.getAsJsonObject("transactionFee").get("enable").getAsBoolean();
    }

    public boolean isSwitchMap() {
        return switchMap;
    }

    public void setSwitchMap(boolean switchMap) {
        this.switchMap = switchMap;
    }

    public String getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public String getPublicKeyQUp() {
        return publicKeyQUp;
    }

    public void setPublicKeyQUp(String publicKeyQUp) {
        this.publicKeyQUp = publicKeyQUp;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing FleetInfo; it only wraps
     * the driver-app about settings held in drvApp.
     */
    public class AboutSetting implements Serializable {

        public DriverApp drvApp;

        public DriverApp getDrvApp() {
            return drvApp;
        }

        public void setDrvApp(DriverApp drvApp) {
            this.drvApp = drvApp;
        }

        public class DriverApp implements Serializable {

            private boolean isDefaultContent;
            private String url;

            public boolean isDefaultContent() {
                return isDefaultContent;
            }

            public String getUrl() {
                return url;
            }

            public void setDefaultContent(boolean defaultContent) {
                isDefaultContent = defaultContent;
            }

            public void setUrl(String url) {
                this.url = url;
            }
        }
    }

    public class PaxModel implements Serializable {
        int drvRating;

        public int getDrvRating() {
            return drvRating;
        }

        public void setDrvRating(int drvRating) {
            this.drvRating = drvRating;
        }
    }
}
