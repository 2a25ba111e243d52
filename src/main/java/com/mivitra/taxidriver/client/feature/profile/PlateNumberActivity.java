/*
 * Lets the driver pick a vehicle by plate number. onCreate requests the car list with getCars; the
 * reply fills the adapter and scrolls to the currently stored vehicle. Saving sends setVehicle
 * with the selected id. A success reply stores the vehicle, posts the selected PlateNumber on the
 * bus and sends bookIn, and the bookIn reply finishes the screen. All three replies arrive through
 * onSocketResponse, which switches on the action name, and the search view filters the adapter as
 * the text changes.
 */
package com.mivitra.taxidriver.client.feature.profile;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import butterknife.BindView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.setting.PlateNumber;
import com.mivitra.taxidriver.client.core.model.setting.Vehicle;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.request.event.FinishEvent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlateNumberActivity extends DriverActivity implements SearchView.OnCloseListener, SearchView.OnQueryTextListener{

    @BindView(R.id.lvPlateNumber)
    ListView lvPlateNumber;
    /**
     * Origin code the caller supplies under EXTRA_FROM; only 1 changes behaviour, in
     * updateMeterStatus.
     */
    private int source = 0;

    PlateNumberAdapter adapter;

    private static final String EXTRA_FROM = "from";

    public static Intent getIntent(Context context, int from) {
        Intent intent = new Intent(context, PlateNumberActivity.class);
        // CLEAR_TOP removes any activities above an existing instance of this screen in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        source = getIntent().getIntExtra(EXTRA_FROM, 0);
        adapter = new PlateNumberAdapter(this);
        lvPlateNumber.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        runAction(this::updateStatusViews);
    }

    final void updateStatusViews() {
        callSocket(new RequestEvent("getCars", this));
    }

    /**
     * Parses the array into PlateNumber objects with Gson. The highlighted vehicle id comes from
     * SqlPersistentStore and falls back to DeviceDB when that id is empty. The id is passed to the
     * adapter before the items, and the list is then scrolled to the adapter's selected position.
     * A null or empty list shows a none_veh toast instead.
     */
    private void showPlateNumbers(JSONArray jsonArray) {
        Gson gson = new Gson();
        List<PlateNumber> list = gson.fromJson(jsonArray.toString(), new TypeToken<List<PlateNumber>>() {}.getType());
        if (list != null && !list.isEmpty()) {
            String selectedVehicleId = SqlPersistentStore.getInstance(this).getVehicle().getVehicleId();
            if(TextUtils.isEmpty(selectedVehicleId)) {
                selectedVehicleId = DeviceDB.getInstance(this).getVehicle().getVehicleId();
            }
            adapter.setSearchKey(selectedVehicleId);
            adapter.addAll(list);

            runAction(() -> {
                int position = adapter.getSelectedPosition();
                lvPlateNumber.smoothScrollToPosition(position);
            });
        } else {
            Messages.showToast(this, getString(R.string.none_veh), true);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.plate_number_activity;
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.action_save_search, menu);

        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName cn = getComponentName();
        SearchableInfo searchableInfo = searchManager.getSearchableInfo(cn);
        searchView.setSearchableInfo(searchableInfo);
        searchView.setIconified(true);

        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Only the save item sends a request; every other item, including up navigation, just
            // finishes.
            case R.id.action_save_plate:
                getStatusLayout();
                break;
            default:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.from_right_to_left, 0);
    }

    private void getStatusLayout() {
        // Without a selected plate, a message is shown and no request is sent.
        if(adapter != null && adapter.getSelectedNumber() != null) {
            Messages.showProgress(this);
            String vehicleId = adapter.getSelectedNumber().get_id();
            callSocket(new RequestEvent(vehicleId, "setVehicle", this));
        } else {
            Messages.showMessage(this, getString(R.string.deselected_plate_number));
        }
    }

    @Override
    public void onSocketResponse(String action, AppResponse response) {
        // A failed response, whatever its action, only closes the progress message.
        if (response.isSuccess()) {
            switch (action) {
                case "getCars":
                    JSONArray jsonArray = (JSONArray) response.getModel();
                    showPlateNumbers(jsonArray);
                    break;
                case "setVehicle":
                    JSONObject jsonObject = (JSONObject) response.getModel();
                    try {
                        // On a code other than 1, or on unparsable JSON, the progress is closed
                        // and the flow stops without sending bookIn.
                        if (jsonObject.getInt("code") == 1) {
                            PlateNumber number = adapter.getSelectedNumber();
                            Vehicle vehicle = new Gson().fromJson(jsonObject.getString("vehicle"), Vehicle.class);
                            // Writes the vehicle to both DeviceDB and SqlPersistentStore and
                            // clears the queue-join flag before bookIn is sent.
                            DeviceDB.getInstance(this).addVehicle(vehicle);
                            SqlPersistentStore.getInstance(this).addVehicle(vehicle);
                            SqlPersistentStore.getInstance(this).setJoinQueue(false);
                            bus.post(number);
                            //bookIn.
                            callSocket(new RequestEvent("bookIn", this));
                        } else {
                            Messages.closeMessage();
                        }
                    } catch (JSONException e) {
                        Messages.closeMessage();
                        e.printStackTrace();
                    }
                    break;
                case "bookIn":
                    // Parses the string form of the bookIn model as an int. Only 1 sets the driver
                    // status to 1, but updateMeterStatus runs either way and closes the screen. A
                    // non-numeric model makes parseInt throw NumberFormatException.
                    if (Integer.parseInt(response.getModel().toString()) == 1) {
                        SqlPersistentStore.getInstance(this).updateStatusDriver(1);
                    }
                    updateMeterStatus();
                    break;
                default:
                    break;
            }
        } else {
            Messages.closeMessage();
        }
    }

    /**
     * When the screen was opened with source 1, closes SelectCarActivity through a FinishEvent and
     * opens QUpMainActivity with FragmentEvent(1) before this screen finishes. Any other source
     * only finishes.
     */
    private void updateMeterStatus() {
        Messages.closeMessage();
        if(source == 1) {
            List<Class<?>> classes = new ArrayList<>();
            classes.add(SelectCarActivity.class);
            bus.post(new FinishEvent(classes));
            openActivityWithEvent(QUpMainActivity.class, new FragmentEvent(1));
        }
        finish();
    }

    @Override
    public boolean onClose() {
        // Returning false lets the SearchView carry out its default close behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Returning false leaves submit handling to the SearchView, which can launch a search
        // intent once searchable info is set.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        if(adapter != null) {
            // Filters on every keystroke through the adapter's Filter, which the Android Filter
            // API runs asynchronously.
            adapter.getFilter().filter(s);
        }
        return false;
    }
}
