/*
 * Empty event type with no fields; instances carry nothing beyond their type.
 */
package com.mivitra.taxidriver.client.feature.signin.event;

public class AgreementEvent {
    public AgreementEvent(){}
}
