/*
 * Holds the latest taximeter car state parsed from "$DTXG,1," messages. updateData splits the text
 * after the prefix on commas and assigns status, engine flag, position, speeds, fare, distance and
 * waiting values in field order. KingcomDevice keeps one instance, calls updateData for each
 * matching reply and hands the object to its listener. The setters let callers adjust money,
 * distance, status and extra afterwards.
 */
package com.mivitra.taximeter.Kingcom;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CarInfo implements Serializable {

    /**
     * Trip status codes as read from field 1; KingcomDevice switches to polling ride info for
     * STOP_TRIP or END_TRIP instead of reporting the car.
     */
    public static final int AVALABLE = 1;
    public static final int STAT_TRIP = 2;
    public static final int IN_TRIP = 3;
    public static final int STOP_TRIP = 4;
    public static final int END_TRIP = 5;

    protected int _carStatus;
    protected Date _datetime;
    protected double _longitude;
    protected double _latitude;
    protected int _gpsSpeed;
    protected int _speedometer;
    protected double _money;
    protected double _distance;
    protected int _waitingTime;
    protected double _waitingFare;
    protected boolean _isEngineOn;
    protected double _extra;

    /**
     * Raw message text of the last updateData call, kept even when parsing then fails.
     */
    protected String _hwData;

    protected static final String DATA_PREFIX = "$DTXG,1,";

    public String get_hwData() {
        return _hwData;
    }

    public void set_hwData(String value) {
        this._hwData = value;
    }

    public Date getDatetime() {
        return _datetime;
    }

    public int getCarStatus() {
        return _carStatus;
    }

    public boolean isEngineOn() {
        return _isEngineOn;
    }

    public double getLongitude() {
        return _longitude;
    }

    public double getLatitude() {
        return _latitude;
    }

    public int getGpsSpeedValue() {
        return _gpsSpeed;
    }

    public int getSpeedometerValue() {
        return _speedometer;
    }

    public double getDistance() {
        return _distance;
    }

    public double getMoney() {
        return _money;
    }

    public int getWaitingTime() {
        return _waitingTime;
    }

    public double getWaitingFare() {
        return _waitingFare;
    }

    public void setMoney(double value) {
        this._money = value;
    }

    public void setDistance(double value) {
        this._distance = value;
    }

    public void setCarStatus(int value) {
        this._carStatus = value;
    }

    public double getExtra() {
        return _extra;
    }

    public void setExtra(double _extra) {
        this._extra = _extra;
    }

    public String getDataPrefix() {
        return DATA_PREFIX;
    }

    /**
     * The message must start with DATA_PREFIX because the substring runs before the try. More than
     * 11 comma-separated fields must follow, of which only indexes 0 to 10 are read. Fields are
     * assigned one by one, so a parse error midway returns false but keeps the values already
     * assigned.
     */
    public boolean updateData(String rawData) {
        this._hwData = rawData;
        rawData = rawData.substring(DATA_PREFIX.length());
        String[] datas = rawData.split(",");
        StringBuilder sb = new StringBuilder();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        try {
            if (datas.length <= 11)
                return false;
            // Field 0 must match yyyy/MM/dd HH:mm:ss; status, speeds and waiting time must be
            // integers, and any engine field other than "1" means off.
            this._datetime = sdf.parse(datas[0]);
            sb.append(datas[1]).append(',');
            this._carStatus = Integer.parseInt(datas[1]);
            sb.append(datas[2]).append(',');
            this._isEngineOn = datas[2].equals("1");
            sb.append(datas[3]).append(',');
            this._longitude = Double.parseDouble(datas[3]);
            sb.append(datas[4]).append(',');
            this._latitude = Double.parseDouble(datas[4]);
            sb.append(datas[5]).append(',');
            this._gpsSpeed = Integer.parseInt(datas[5]);
            sb.append(datas[6]).append(',');
            this._speedometer = Integer.parseInt(datas[6]);
            sb.append(datas[7]).append(',');
            this._money = Double.parseDouble(datas[7]);
            sb.append(datas[8]).append(',');
            // A small value such as 3.2 is stored as 3200, while 640 stays 640.
            this._distance = checkDistance(Double.parseDouble(datas[8]));
            sb.append(datas[9]).append(',');
            this._waitingTime = Integer.parseInt(datas[9]);
            sb.append(datas[10]).append(',');
            this._waitingFare = Double.parseDouble(datas[10]);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /***
     * Doi sang m khi gia tri nho hon 500
     * @param distance
     */
    private double checkDistance(double distance) {
        // Values below 500 are multiplied by 1000, so 1.5 becomes 1500; 500 and above pass through
        // unchanged.
        return distance < 500 ? distance*1000 : distance;
    }

    @Override
    public String toString() {
        // Requires _datetime to be set, which a successful updateData guarantees.
        return "CarInfo: " + "Amount " + _money + ", Distance " + _distance + ", status " + _carStatus + ", time " + _datetime.toGMTString();
    }
}
