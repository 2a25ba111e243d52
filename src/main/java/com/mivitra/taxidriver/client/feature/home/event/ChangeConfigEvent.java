/*
 * Defines an empty class that carries no data and is told apart only by its type.
 */
package com.mivitra.taxidriver.client.feature.home.event;

public class ChangeConfigEvent {
}
