/*
 * Callback receiving parsed car status updates and ride summaries.
 */
package com.mivitra.taximeter.Kingcom;

public interface IKingcomListener {
	void onCarChanged(CarInfo car, String status);

	void onRideChanged(RideInfo ride);
}
