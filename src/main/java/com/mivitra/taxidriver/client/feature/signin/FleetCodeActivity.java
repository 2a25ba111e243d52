/*
 * Screen where the driver enters a fleet code before sign-in. The code can be typed, picked from a
 * fixed fleet list dialog, or set by a city picker dialog; both dialogs write into edtFleetCode.
 * On continue, the code is sent to checkFleetCode. When the response is an active fleet with
 * return code 200, the code is stored in DeviceDB with its password and SMS flags and
 * SignInActivity opens. A request error stores the bare code and opens sign-in as well.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.model.AvisFleetCode;
import com.mivitra.taxidriver.client.core.network.QUpWebServiceApi;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.FleetResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.inject.Inject;

public class FleetCodeActivity extends DriverActivity {

    @BindView(R.id.tvSelectFleet)
    TextView tvSelectFleet;

    @BindView(R.id.tvSelectCity)
    RelativeLayout tvSelectCity;

    @BindView(R.id.tvCitySelected)
    TextView tvCitySelected;

    @BindView(R.id.edtFleetCode)
    EditText edtFleetCode;

    @BindView(R.id.llMain)
    LinearLayout llMain;

    @Inject
    ActionBar actionBar;

    boolean fleetChecked = false;

    /**
     * Set when a row is tapped in the fleet dialog and copied into the views by Select; both start
     * empty, so pressing Select with no tap writes empty text into the views.
     */
    String selectedFleetId = "";
    String selectedFleetName = "";

    @Override
    protected int getLayoutId() {
        return R.layout.fleet_code_activity;
    }

    @Override
    protected void onSocketResponse(String event, AppResponse appResponse) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle(getString(R.string.fleet_code));
        actionBar.setDisplayHomeAsUpEnabled(false);
        // Prefills the code from element 1 of the stored testing info and moves the cursor to the
        // end of that text.
        edtFleetCode.setText(DeviceDB.getInstance(this).getTestingInfo()[1]);
        edtFleetCode.setSelection(edtFleetCode.length());
        // showKeyboard takes focus now and posts the keyboard request to run later.
        showKeyboard(edtFleetCode);
    }

    @OnClick(R.id.tvSelectFleet)
    void onSelectFleetClick(){
        //show fleet
        AlertDialog.Builder builder = Messages.getBuilder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.fleet_code_dialog,null,false);
        builder.setView(dialogView);

        final ListView listView = (ListView) dialogView.findViewById(R.id.lvFleetCode);
        final List<AvisFleetCode> fleetCodeList = new ArrayList<>();
        // The dialog lists five fixed entries, each pairing a display name with the fleet id that
        // Select copies into the code field.
        AvisFleetCode fleet1 = new AvisFleetCode("Northwind China","avisbudget");
        AvisFleetCode fleet2 = new AvisFleetCode("Northwind India","avisindia");
        AvisFleetCode fleet3 = new AvisFleetCode("Northwind Singapore","avissingapore");
        AvisFleetCode fleet4 = new AvisFleetCode("Northwind South Africa","avissa");
        AvisFleetCode fleet5 = new AvisFleetCode("Northwind Jordan","avisjordan");
        fleetCodeList.add(fleet1);
        fleetCodeList.add(fleet2);
        fleetCodeList.add(fleet3);
        fleetCodeList.add(fleet4);
        fleetCodeList.add(fleet5);
        final FleetCodeAdapter adapter = new FleetCodeAdapter(this, R.layout.item_spinner_cab, fleetCodeList);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the visible children are touched. Child indexes are offset by the first
                // visible position, since rows that are not laid out have no child view.
                for(int i=0; i<listView.getChildCount(); i++){
                    // For example, with position 7 and first visible position 5, child 2 gets the
                    // check mark and every other visible child loses it.
                    if(i == position - listView.getFirstVisiblePosition()){
                        TextView tvItem = (TextView) listView.getChildAt(i);
                        tvItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.message_sent, 0);
                    }else{
                        TextView tvItem = (TextView) listView.getChildAt(i);
                        tvItem.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                }

                // The choice is only held in fields here; the views change when the positive
                // button is pressed.
                selectedFleetId = adapter.getItem(position).getFleetId();
                selectedFleetName = adapter.getItem(position).getShowName();
            }
        });
        builder.setNegativeButton(getString(R.string.close), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(getString(R.string.select), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                tvSelectFleet.setText(selectedFleetName);
                edtFleetCode.setText(selectedFleetId.trim());
            }
        });
        // Not cancelable, so the dialog closes only through Close or Select.
        builder.setCancelable(false);
        builder.show();
    }

    @OnClick(R.id.tvSelectCity)
    void onSelectCityClick(){
        //show city
        AlertDialog.Builder builder = Messages.getBuilder(this);
        LayoutInflater inflater = getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dialog_select_city,null,false);
        builder.setView(dialogView);
        final NumberPicker picker = (NumberPicker) dialogView.findViewById(R.id.np);
        // Picker values run from 0 to cities.length - 1, so 0 and 1 index the two names in this
        // array.
        final String[] cities = new String[] {"Edmonton","Calgary"};
        picker.setMaxValue(cities.length - 1);
        picker.setMinValue(0);
        picker.setDisplayedValues(cities);
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();

            }
        });
        builder.setPositiveButton(getString(R.string.set), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                tvCitySelected.setText(cities[picker.getValue()]);
                // Each picker value maps to its own fixed fleet code, in the same order as the
                // cities array.
                if(picker.getValue() == 0) {
                    edtFleetCode.setText("tappcar");
                }else if(picker.getValue() == 1){
                    edtFleetCode.setText("tappcar-calgary");
                }


            }
        });
        AlertDialog dialog = builder.create();
        // Only dismissal by touching outside is turned off; unlike the fleet dialog, the back
        // button still cancels this one.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    @OnClick(R.id.btnContinue)
    void OnContinueClick(){
        // An empty code shows an error toast and sends nothing; whitespace-only text is not empty,
        // so it is sent as typed.
        if(TextUtils.isEmpty(edtFleetCode.getText().toString())){
            Messages.showToast(this,R.string.input_fleet_code_error,false);
        }else{
            // The progress shown here is closed by Messages.closeMessage in both the success and
            // error consumers.
            Messages.showProgress(this);
            hideKeyboard(edtFleetCode);
            HashMap<String, Object> map = new HashMap<>();
            // The request body has a single fleetId key holding the text as typed, untrimmed.
            map.put("fleetId",edtFleetCode.getText().toString());
            QUpWebServiceApi webServiceApi = QUpRestAdapter.createApi(this,QUpWebServiceApi.class);
            // Results are delivered on the main thread because the consumers update views and
            // start an activity.
            webServiceApi.checkFleetCode(map)
                    .compose(Observables.<FleetResponse>apply())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<FleetResponse>() {
                        @Override
                        public void accept(FleetResponse response) throws Exception {
                            Messages.closeMessage();
                            // A null response or any return code other than 200 counts as an
                            // invalid code and keeps the user on this screen.
                            if(response==null || response.getReturnCode() != 200){
                                Messages.showToast(FleetCodeActivity.this,R.string.error_input_fleet_code_invalid,false);
                            }else{
                                if(!response.isActive()){
                                    Messages.showToast(FleetCodeActivity.this,R.string.fleet_inactive,true);
                                }else{
                                    // Stores the code with the fleet's password and SMS
                                    // verification flags before sign-in opens; finish removes this
                                    // screen from the back stack.
                                    DeviceDB.getInstance(FleetCodeActivity.this).addFleetCodeAndPasswordSetting(edtFleetCode.getText().toString(),response.isPassword(),response.isSmsVerifyDriver());
                                    openActivity(SignInActivity.class);
                                    finish();
                                }
                            }

                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            Messages.closeMessage();
                            // On a request error the code is still saved, through addFleetCode
                            // without the password and SMS flags, and sign-in opens as it does on
                            // success.
                            DeviceDB.getInstance(FleetCodeActivity.this).addFleetCode(edtFleetCode.getText().toString());
                            openActivity(SignInActivity.class);
                            finish();
                        }
                    });
        }

    }

    /**
     * Held in a field so showKeyboard posts the same Runnable each time instead of creating a new
     * one.
     */
    private Runnable showKeyboardRunnable = new Runnable() {
        @Override
        public void run() {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // getSystemService may return null, and in that case no keyboard is requested.
            if (inputMethodManager != null) {
                inputMethodManager.showSoftInput(edtFleetCode, 0);
            }
        }
    };

    protected void hideKeyboard(View view) {
        InputMethodManager inputMethodManager =(InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        // Hiding uses the window token of the given view, so that view should be attached to a
        // window for the call to act.
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    protected void showKeyboard(View view) {
        view.requestFocus();
        // Posting defers showSoftInput to the view's message queue, after focus is taken, since
        // the view is not yet shown while onCreate runs.
        view.post(showKeyboardRunnable);
    }
}
