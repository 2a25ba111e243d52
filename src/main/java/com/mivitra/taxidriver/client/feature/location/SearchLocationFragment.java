/*
 * Shows place suggestions in a list and posts the tapped place on the event bus. updateViewPlace
 * puts a new adapter on the list each time it is called. onItemClick reads the row back from
 * whatever adapter is set, so its items must be PlaceAutocomplete.
 */
package com.mivitra.taxidriver.client.feature.location;

import android.widget.ListView;

import butterknife.BindView;
import butterknife.OnItemClick;

import com.mivitra.mapprovider.model.PlaceAutocomplete;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;

import java.util.List;

public class SearchLocationFragment extends DriverFragment {

    @BindView(R.id.lvLocation)
    ListView mListViewLocation;
    String searchText;

    @Override
    protected int getLayoutId() {
        return R.layout.search_location_fragment;
    }

    /**
     * This screen does nothing with socket events.
     */
    @Override
    protected void onSocketResponse(String eventName, AppResponse response) {

    }

    @OnItemClick(R.id.lvLocation)
    public void onItemClick(int position) {
        PlaceAutocomplete place = (PlaceAutocomplete)mListViewLocation.getAdapter().getItem(position);
        bus.post(place);
    }

    /**
     * Must run after the list is bound, since it writes to mListViewLocation; each call builds a
     * new adapter, so earlier results are dropped rather than merged.
     */
    public void updateViewPlace(List<PlaceAutocomplete> places, String text) {
        this.searchText = text;
        final PlaceAdapter placeAdapter = new PlaceAdapter(getActivity());
        placeAdapter.addAll(places);
        mListViewLocation.setAdapter(placeAdapter);
        placeAdapter.notifyDataSetChanged();
    }

}
