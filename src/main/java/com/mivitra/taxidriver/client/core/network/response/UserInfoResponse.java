/*
 * Parses the driver-info reply into the driver, the fleet settings, the operation and the list of
 * vehicle types. get registers Operation's own type adapter on a fresh Gson and parses
 * json.toString(), so either a JSON object or its text can be passed. Each getter returns null
 * when the reply lacks that key.
 */
package com.mivitra.taxidriver.client.core.network.response;

import com.google.gson.GsonBuilder;
import com.google.gson.annotations.SerializedName;
import com.mivitra.taxidriver.client.core.model.fleet.FleetInfo;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.model.setting.VehicleType;
import com.mivitra.taxidriver.client.core.model.user.UserInfo;

import java.util.List;

/**
 * Driver-info reply: the driver ("info"), the fleet settings, the operation and the fleet's
 * vehicle types.
 */
public class UserInfoResponse extends AbstractResponse {
    /**
     * These names equal the reply's keys, so renaming a field keeps the mapping intact.
     */
    @SerializedName("info")
    private UserInfo userInfo;
    @SerializedName("fleetInfo")
    private FleetInfo fleetInfo;
    @SerializedName("operation")
    private Operation operation;
    @SerializedName("vehicleTypes")
    private List<VehicleType> vehicleTypes;

    /**
     * A null json throws NullPointerException at toString() before any parsing happens.
     */
    public static UserInfoResponse get(Object json) {
        // Operation needs its own adapter, as in SignInResponse.
        return new GsonBuilder().registerTypeAdapter(Operation.class, new Operation.OperationTypeAdapter()).create()
                .fromJson(json.toString(), UserInfoResponse.class);
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public FleetInfo getFleetInfo() {
        return fleetInfo;
    }

    public Operation getOperation() {
        return operation;
    }

    public List<VehicleType> getVehicleTypes() {
        return vehicleTypes;
    }
}
