/*
 * Callback that UartDevice hands each received UART data string to.
 */
package com.mivitra.taximeter;

public interface IUartDeviceListener {
	void onReceiveData(String data);
}
