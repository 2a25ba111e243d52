/*
 * Holds a ride summary parsed from "$DTXG,2," messages. updateData reads start time and position,
 * end time and position, distance, waiting time, waiting fare and amount in field order.
 * KingcomDevice creates a fresh instance per ride request and passes it to onRideChanged once a
 * reply parses. isFinish reports whether a real end time was given.
 */
package com.mivitra.taximeter.Kingcom;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

public class RideInfo implements Serializable {
	protected Date _startTime;
	protected double _startLongitude;
	protected double _startLatitude;
	protected Date _endTime;
	protected double _endLongitude;
	protected double _endLatitude;
	protected double _distance;
	protected int _waitingTime;
	protected double _waitingFare;
	protected double _amount;

	protected String _hwData;

	protected static final String DATA_PREFIX = "$DTXG,2,";

	public String get_hwData() {
		return _hwData;
	}

	public void set_hwData(String value) {
		this._hwData = value;
	}

	public Date getStartTime() {
		return _startTime;
	}

	public double getStartLongitude() {
		return _startLongitude;
	}

	public double getStartLatitude() {
		return _startLatitude;
	}

	public Date getEndTime() {
		return _endTime;
	}

	public double getEndLongitude() {
		return _endLongitude;
	}

	public double getEndLatitude() {
		return _endLatitude;
	}

	public double getDistance() {
		return _distance;
	}

	public int getWaitingTime() {
		return _waitingTime;
	}

	public double getWaitingFare() {
		return _waitingFare;
	}

	public double getAmount() {
		return _amount;
	}

	/**
	 * The end time stays null when the reply carries the placeholder end time, so this is false
	 * for such replies.
	 */
	public boolean isFinish() {
		return _endTime != null;
	}

	/**
	 * Requires _startTime, which only updateData sets; both constructors leave it null.
	 */
	public long getId() {
		return _startTime.getTime();
	}

	public RideInfo() {
	}

	/**
	 * Fills only end position, distance and amount; distance is stored as given, without
	 * checkDistance scaling.
	 */
	public RideInfo(double distance, double amount, double longitude, double latitude) {
		_distance = distance;
		_amount = amount;
		_endLatitude = latitude;
		_endLongitude = longitude;
	}

	public String getDataPrefix() {
		return DATA_PREFIX;
	}

	/**
	 * Needs more than 12 fields after the prefix; index 0 is skipped and indexes 1 to 10 are read.
	 * A parse error returns false without logging, keeping fields assigned before it.
	 */
	public boolean updateData(String rawData) {
		_hwData = rawData;
		rawData = rawData.substring(DATA_PREFIX.length());
		String[] datas = rawData.split(",");
		StringBuilder sb = new StringBuilder();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		try {
			if (datas.length <= 12) {
				return false;
			}

			sb.append(datas[1]).append(',');
			this._startTime = sdf.parse(datas[1]);
			sb.append(datas[2]).append(',');
			this._startLongitude = Double.parseDouble(datas[2]);
			sb.append(datas[3]).append(',');
			this._startLatitude = Double.parseDouble(datas[3]);
			sb.append(datas[4]).append(',');

			// The fixed placeholder string means no end time, clearing any earlier value.
			if(!"2000/00/00 00:00:00".equals(datas[4])){
				this._endTime = sdf.parse(datas[4]);
			}
			else{
				this._endTime = null;
			}

			sb.append(datas[5]).append(',');
			this._endLongitude = Double.parseDouble(datas[5]);
			sb.append(datas[6]).append(',');
			this._endLatitude = Double.parseDouble(datas[6]);
			sb.append(datas[7]).append(',');
			this._distance = checkDistance(Double.parseDouble(datas[7]));
			sb.append(datas[8]).append(',');
			this._waitingTime = Integer.parseInt(datas[8]);
			sb.append(datas[9]).append(',');
			this._waitingFare = Double.parseDouble(datas[9]);
			sb.append(datas[10]);
			this._amount = Double.parseDouble(datas[10]);
		} catch (Exception e) {
			return false;
		}
		return true;
	}

	/***
	 * Doi sang m khi gia tri nho hon 500
	 * 
	 * @param distance
	 */
	private double checkDistance(double distance) {
		// Same scaling as CarInfo: 0.8 becomes 800, 1200 stays 1200.
		return distance < 500 ? distance * 1000 : distance;
	}

	@Override
	public String toString() {
		return "RideInfo:* " + "Amount " + _amount + ", Distance "
				+ _distance;
	}
}
