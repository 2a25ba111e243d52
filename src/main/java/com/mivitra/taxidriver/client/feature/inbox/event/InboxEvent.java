/*
 * Declares an empty class with no fields, methods or explicit constructor.
 */
package com.mivitra.taxidriver.client.feature.inbox.event;

public class InboxEvent {
}
