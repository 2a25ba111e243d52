// Stand-in for Google Play services' Places: the stand-in has no place data, so every
// autocomplete query answers with an empty prediction buffer.
package com.google.android.gms.location.places;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.Collections;

public final class Places {

    public static final Api GEO_DATA_API = new Api("Places.GEO_DATA_API");
    public static final Api PLACE_DETECTION_API = new Api("Places.PLACE_DETECTION_API");
    public static final GeoDataApi GeoDataApi = new GeoDataApi();

    private Places() {
    }

    public static final class GeoDataApi {
        GeoDataApi() {
        }

        /** bounds and filter narrow the search; with no place data they change nothing. */
        public PendingResult<AutocompletePredictionBuffer> getAutocompletePredictions(GoogleApiClient client, String query,
                                                                                      Object bounds, Object filter) {
            return new PendingResult<>(new AutocompletePredictionBuffer(new Status(0),
                    Collections.<AutocompletePrediction>emptyList()));
        }
    }
}
