/*
 * Serializable record for one payment card, holding its mask, holder, tokens, gateway data and a
 * pending action code. Identity goes by token: isCrossZone picks which of the two tokens counts,
 * and equals and hashCode both make that same choice, so equal cards always hash alike. The int
 * constants supply the values for the action and type fields. Type starts as PERSONAL unless the
 * two-argument constructor or setType changes it.
 */
package com.mivitra.taxidriver.client.core.model.user;

import android.text.TextUtils;

import java.io.Serializable;

public class CreditCard implements Serializable {

    /**
     * Action codes run from -1 to 3 and are stored in the action field.
     */
    public static final int ACTION_CANCEL = -1;
    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;
    public static final int ACTION_DELETE = 2;
    public static final int ACTION_DEFAULT = 3;

    /**
     * Kind codes for the type field; PERSONAL (0) is the initial value.
     */
    public static final int PERSONAL = 0;
    public static final int CORPORATE = 1;
    public static final int CASH = 2;
    public static final int DIRECT_BILLING = 3;
    public static final int FLEET_CARD = 4;
    public static final int PRE_PAID = 5;

    /**
     * Read and written through getId and setId rather than through accessors that share its name.
     */
    private String _id;
    private String cardMask;
    private String cardHolder;
    private String crossToken;
    private String localToken;
    private String cardType;
    private String privateKeys;
    private String gateway;
    private String localFleetId;
    private boolean isDefaultCard;
    private boolean isCrossZone;
    private int type = PERSONAL;

    private String clientId;
    private String chargeCode;
    private String qrcodeImageUrl;

    /**
     * Holds one of the ACTION_ constants; a card whose action was never set reads 0, the same
     * value as ACTION_ADD.
     */
    private int action;

    private String expiredDate;
    private String cvv;
    private String postalCode;

    /**
     * Leaves every field at its default, with type PERSONAL and action 0.
     */
    public CreditCard(){

    }

    /**
     * Stores the mask and the card kind given by the type argument.
     */
    public CreditCard(String cardMask, int type) {
        this.cardMask = cardMask;
        this.type = type;
    }

    public boolean isDefault() {
        return isDefaultCard;
    }

    public void setDefault(boolean isDefaultCard) {
        this.isDefaultCard = isDefaultCard;
    }

    /**
     * Derived rather than stored alone: a card counts as cross-zone if the flag is set or it holds
     * a non-empty cross token, so setCrossZone(false) has no effect while crossToken is non-empty.
     * TextUtils.isEmpty treats null and an empty string alike.
     */
    public boolean isCrossZone(){
        return  isCrossZone || !TextUtils.isEmpty(crossToken);
    }

    public void setCrossZone(boolean isCrossZone){
        this.isCrossZone = isCrossZone;
    }

    public String getCardMask() {
        return cardMask;
    }

    public void setCardMask(String cardMask) {
        this.cardMask = cardMask;
    }

    public String getCardHolder() {
        return cardHolder;
    }

    public void setCardHolder(String cardHolder) {
        this.cardHolder = cardHolder;
    }

    public String getQrcodeImageUrl() {
        return qrcodeImageUrl;
    }

    public void setQrcodeImageUrl(String qrcodeImageUrl) {
        this.qrcodeImageUrl = qrcodeImageUrl;
    }

    public String getId() {
        return _id;
    }

    public void setId(String id) {
        _id = id;
    }

    public String getCrossToken() {
        return crossToken;
    }

    /**
     * Setting a non-empty token can flip isCrossZone, which changes the token that equals and
     * hashCode use; a card changed this way while it sits in a hash set or map stays filed under
     * its old hash.
     */
    public void setCrossToken(String crossToken) {
        this.crossToken = crossToken;
    }

    public String getLocalFleetId() {
        return localFleetId;
    }

    public void setLocalFleetId(String localFleetId) {
        this.localFleetId = localFleetId;
    }

    public String getLocalToken() {
        return localToken;
    }

    /**
     * Counts for equality and hashing only while the card is not cross-zone.
     */
    public void setLocalToken(String localToken) {
        this.localToken = localToken;
    }

    public String getCardType() {
        return cardType;
    }

    public void setCardType(String cardType) {
        this.cardType = cardType;
    }

    public String getPrivateKeys() {
        return privateKeys;
    }

    public void setPrivateKeys(String privateKeys) {
        this.privateKeys = privateKeys;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getClientId(){
        return clientId;
    }

    public void setClientId(String clientId){
        this.clientId = clientId;
    }

    public String getChargeCode() {
        return chargeCode;
    }

    public void setChargeCode(String chargeCode) {
        this.chargeCode = chargeCode;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    public void setExpiredDate(String expiredDate) {
        this.expiredDate = expiredDate;
    }

    public String getCvv() {
        return cvv;
    }

    public void setCvv(String cvv) {
        this.cvv = cvv;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Equality goes by token: the local token for non-cross-zone cards, otherwise the cross token.
     * Returns false when the compared token on this card is null. hashCode uses the same token.
     */
    @Override
    public boolean equals(Object other){
        if (this == other)
            return true;
        if (other instanceof CreditCard){
            // Both cards must share the cross-zone state, so the same token field is compared
            // on each side.
            if (isCrossZone() != ((CreditCard) other).isCrossZone())
                return false;
            // Example: two non-cross-zone cards whose local tokens are both "a" are equal, while
            // two whose local tokens are both null are not, even if every other field matches.
            if (!isCrossZone())
                return localToken != null && localToken.equals(((CreditCard) other).getLocalToken());
            return crossToken != null && crossToken.equals(((CreditCard) other).getCrossToken());
        }else{
            return false;
        }
    }

    @Override
    public int hashCode(){
        // Mirrors the branch in equals, so cards that are equal share a token and a hash; a null
        // token hashes to 0.
        String token = isCrossZone() ? crossToken : localToken;
        return token == null ? 0 : token.hashCode();
    }

}
