/*
 * Carries only the inherited result code of a password reset reply.
 */
package com.mivitra.taxidriver.client.core.network.response;

public class ResetPasswordResponse extends AbstractResponse {
}
