/*
 * Holds the revision counters kept for user info, operation, inbox, masked phone number and each
 * fleet, plus the app version name. isChanged compares another snapshot against this one and
 * reports whether any tracked counter, the version or a paired fleet revision differs; inbox is
 * not part of that comparison.
 */
package com.mivitra.taxidriver.client.core.model.setting;

import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.client.core.model.fleet.FleetRevision;

import java.io.Serializable;
import java.util.List;

public class RVSSetting implements Serializable {
    /**
     * Defaults to the running build's version name, so a snapshot created by this build differs in
     * version from one saved by a build with another name.
     */
    private String version = BuildConfig.VERSION_NAME;
    private int userInfo;
    private int operation;
    private int inbox;
    private int maskedPhoneNumber;
    private List<FleetRevision> fleetInfo;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public int getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(int userInfo) {
        this.userInfo = userInfo;
    }

    public int getOperation() {
        return operation;
    }

    public void setOperation(int operation) {
        this.operation = operation;
    }

    public int getInbox() {
        return inbox;
    }

    public void setInbox(int inbox) {
        this.inbox = inbox;
    }

    public List<FleetRevision> getFleetInfo() {
        return fleetInfo;
    }

    public void setFleetInfo(List<FleetRevision> fleetInfo) {
        this.fleetInfo = fleetInfo;
    }

    public int getMaskedPhoneNumber() {
        return maskedPhoneNumber;
    }

    public void setMaskedPhoneNumber(int maskedPhoneNumber) {
        this.maskedPhoneNumber = maskedPhoneNumber;
    }

    /**
     * In isChanged this runs on the argument's list: for each of its fleets it looks for the same
     * fleetId in newFleetInfo and stops at the first pair whose counters differ. Fleets present on
     * only one side never count, e.g. adding fleet B while A stays equal returns false. Both lists
     * and every fleetId must be non-null.
     */
    private boolean isFleetInfoChanged(List<FleetRevision> newFleetInfo) {
        boolean fleetChanged = false;
        for (FleetRevision fleetRevision : fleetInfo) {
            for (FleetRevision fleetRevisionNew : newFleetInfo) {
                if ((fleetRevision.getFleetId().equals(fleetRevisionNew.getFleetId())) &&
                        ((fleetRevision.getFleetInfo() != fleetRevisionNew.getFleetInfo())
                                || (fleetRevision.getFareFlat() != fleetRevisionNew.getFareFlat())
                                || (fleetRevision.getFareLocation() != fleetRevisionNew.getFareLocation())
                                || (fleetRevision.getFareNormal() != fleetRevisionNew.getFareNormal())
                                || (fleetRevision.getFleetFare() != fleetRevisionNew.getFleetFare())
                                || (fleetRevision.getVehicleType() != fleetRevisionNew.getVehicleType()))) {
                    fleetChanged = true;
                    break;
                }
            }

            if (fleetChanged) {
                break;
            }
        }

        return fleetChanged;
    }

    /**
     * Example: this has operation 3 and the argument has 4, so the result is true even if
     * everything else matches. The argument's version must be non-null.
     */
    public boolean isChanged(RVSSetting rvsSetting) {
        boolean userInfoChanged = rvsSetting.getUserInfo() != userInfo;
        boolean versionChanged = !rvsSetting.getVersion().equals(version);
        boolean fleetInfoChanged = rvsSetting.isFleetInfoChanged(fleetInfo);
        boolean operationChanged = rvsSetting.getOperation() != operation;
        boolean maskedPhoneNumberChanged = rvsSetting.getMaskedPhoneNumber() != maskedPhoneNumber;
        return (userInfoChanged || versionChanged || fleetInfoChanged || operationChanged || maskedPhoneNumberChanged);
    }
}
