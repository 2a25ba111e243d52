/*
 * Runs the driver sign-in screen: a phone step, an SMS-code verify step, a searchable country list
 * and a forgot-password form. Only one of these shows at a time; each show* method toggles four
 * containers and records the choice in currentView. A background task reads the country asset,
 * groups the entries by calling code and picks a starting country, either the stored one or one
 * found from the device. Sign-in goes out as "register" socket events built by
 * sendRegisterRequest, and onSocketResponse sends each returnCode to the next view or activity. A
 * passcode dialog leads to a server and fleet dialog that checks the fleet code over REST before
 * saving it.
 */
package com.mivitra.taxidriver.client.feature.signin;

import android.Manifest;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.OnEditorAction;
import butterknife.OnTextChanged;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.mivitra.taxidriver.BuildConfig;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.database.DeviceDB;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Country;
import com.mivitra.taxidriver.client.core.network.QUpWebServiceApi;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.core.utils.Observables;
import com.mivitra.taxidriver.client.feature.about.TermOfUseActivity;
import com.mivitra.taxidriver.client.feature.agreement.AgreementActivity;
import com.mivitra.taxidriver.client.feature.home.SelectCarActivity;
import com.mivitra.taxidriver.client.feature.notification.SmsEvent;
import com.mivitra.taxidriver.client.feature.update.UpdateActivity;
import com.mivitra.taxidriver.library.app.LocationUtils;
import com.mivitra.taxidriver.library.network.QUpRestAdapter;
import com.mivitra.taxidriver.library.util.DeviceUtils;

import io.reactivex.Observable;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.inject.Inject;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends DriverActivity implements
        SearchView.OnCloseListener,
        SearchView.OnQueryTextListener{

    /**
     * Values held in currentView and saved in onSaveInstanceState; onRestoreInstanceState maps
     * each one back to the matching show* method.
     */
    private final static int VIEW_PHONE = 0;
    private final static int VIEW_VERIFY = 2;
    private final static int VIEW_COUNTRY = 3;
    private final static int VIEW_RESERVED = 4;
    private final static int VIEW_FORGOT = 5;

    // Extra bundle
    public static final String CODE = "msg";
    /**
     * Intent extra key; it is set to 1 when a successful sign-in opens UpdateActivity.
     */
    public static final String FROM = "from";
    /**
     * Boolean intent extra; when true, onCreate shows the password field and the forgot link even
     * if the stored setting says no password is needed.
     */
    public static final String PASSWORD_SETTING = "password";

    /**
     * Filled by SignInActivity$$InjectAdapter before the parent's fields are injected.
     */
    @Inject ActionBar actionBar;

    /**
     * Set only from the server dialog's confirm button. They are written to DeviceDB together only
     * after the fleet code is accepted.
     */
    String fleetId, serverAddress, serverLocationAddress;

    /**
     * Set to 1 or 0 from the debug switch when the server dialog is confirmed, then saved with the
     * testing info.
     */
    int debugMode = 0;
    /**
     * Holds one of the VIEW_* values. sendRegisterRequest reads it to choose the request mode, and
     * the SMS handler reads it to decide whether to fill the code.
     */
    int currentView = 0;

    /**
     * There is one watcher per phone field so that the main and forgot inputs can carry different
     * country codes. The country click listener updates only the watcher of the field in use.
     */
    private PhoneNumberTextWatcher phoneTextWatcher;
    private PhoneNumberTextWatcher forgotPhoneTextWatcher;

    /**
     * Every country in asset order, replaced on each loader run; the search filter reads this
     * list, not the adapter's current contents.
     */
    ArrayList<Country> countries;

    /**
     * Null until a token is fetched or restored. updateMeterStatus checks for null to decide
     * whether a token must be fetched before the first register request.
     */
    String deviceToken;
    /**
     * Null until onCreateOptionsMenu runs, which is why each show* method checks it before
     * touching the search item.
     */
    private Menu optionsMenu;

    @BindView(R.id.phone) protected EditText mPhoneEdit;
    @BindView(R.id.edtVerifyCode) protected EditText mCodeVerify;
    @BindView(R.id.tvCountryFlag) protected TextView tvCountryFlag;
    @BindView(R.id.listCountryView) protected ListView listCountryView;

    @BindView(R.id.btn_send) Button btnSignIn;
    @BindView(R.id.tvCountryCode) protected TextView tvCountryCode;
    @BindView(R.id.edtPassword) EditText edtPassword;
    @BindView(R.id.cbTerm) CheckBox cbTerm;
    @BindView(R.id.tvForgotPass) TextView tvForgotPass;
    @BindView(R.id.tvCountryFlagForgot) TextView tvCountryFlagForgot;
    @BindView(R.id.tvCountryCodeForgot) TextView tvCountryCodeForgot;
    @BindView(R.id.edtPhoneForgot) EditText edtPhoneForgot;

    /**
     * Backs listCountryView. The loader fills it with all countries, and the search replaces its
     * contents with the filtered ones.
     */
    protected CountryAdapter countryAdapter;
    /**
     * Country used for the sign-in request and for the main phone field. Picking a country in
     * forgot mode changes only the forgot field's labels, not this field.
     */
    Country selectedCountry;

    private final String KEY_CURRENT_VIEW = "currentView";
    private static final String KEY_LAST_PHONE = "mLastEnteredPhone";
    private static final String KEY_LAST_COUNTRY = "mLastPCountry";
    private final String KEY_REG_ID = "regId";

    /**
     * Its single thread runs only the delayed re-enable of the up arrow on the verify view.
     * onDestroy shuts it down so that a pending task cannot touch views after the activity is
     * gone.
     */
    private final ScheduledExecutorService resendScheduler = Executors.newScheduledThreadPool(1);

    private final int REQUEST_CODE_PHONE_PERMISSION = 102;
    /**
     * Maps a calling code to every country that shares it; the loader picks the entry with
     * priority 0 in a group as that code's default.
     */
    protected SparseArray<ArrayList<Country>> countriesByCode = new SparseArray<>();
    protected PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();

    /**
     * Finds an upper-case region code from three sources in order: the SIM's own line number, then
     * the network country, then the device locale. The first two are read only when
     * READ_PHONE_STATE has been granted.
     */
    public static String getCountryRegionFromPhone(Context context) {
        TelephonyManager telephonyManager = null;
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
        }
        String countryRegion = null;
        if (telephonyManager != null) {
            final String number = telephonyManager.getLine1Number();
            // The regex matches an empty or all-zero string such as "000", so a number like that
            // is never parsed.
            if (!TextUtils.isEmpty(number) && !number.matches("^0*$")) {
                countryRegion = parseRegionFromNumber(number);
            }
        }
        // Covers a number that is missing, all zeros or unparseable; if the network ISO is also
        // empty, the locale country is used.
        if (countryRegion == null) {
            if (telephonyManager != null) {
                countryRegion = telephonyManager.getNetworkCountryIso();
            }
            if (TextUtils.isEmpty(countryRegion)) {
                countryRegion = context.getResources().getConfiguration().locale.getCountry();
            }
        }
        // getNetworkCountryIso gives lower case, for example "us"; this turns it into "US" to
        // match libphonenumber's region codes.
        if (countryRegion != null) {
            countryRegion = countryRegion.toUpperCase();
        }
        return countryRegion;
    }

    /**
     * With a null default region, libphonenumber only parses numbers written in international form
     * with a leading '+'. Any other form throws NumberParseException, which gives null here and
     * sends the caller to the network ISO.
     */
    private static String parseRegionFromNumber(String phoneNum) {
        if (null == phoneNum) {
            return null;
        }
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNum, null);
            String region = phoneUtil.getRegionCodeForNumber(number);
            return region != null ? region : null;
        } catch (NumberParseException ex) {
            return null;
        }
    }

    /**
     * The bound views are used right after super.onCreate, so this depends on the parent having
     * set the content view and bound the fields by then.
     */
    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DeviceDB helper = DeviceDB.getInstance(this);
        String[] phoneNumberAndCountry = helper.getPhoneNumberAndCountry();
        phoneTextWatcher = new PhoneNumberTextWatcher();
        forgotPhoneTextWatcher = new PhoneNumberTextWatcher();
        // A stored number means a sign-in has succeeded before. Both phone fields are filled with
        // it, the cursor goes to the end, and the stored country JSON is restored.
        if(phoneNumberAndCountry != null && phoneNumberAndCountry[0] != null) {
            mPhoneEdit.setText(phoneNumberAndCountry[0]);
            mPhoneEdit.setSelection(phoneNumberAndCountry[0].length());
            edtPhoneForgot.setText(phoneNumberAndCountry[0]);
            edtPhoneForgot.setSelection(phoneNumberAndCountry[0].length());
            try {
                // Rebuilds the country through its string constructor from name, ISO and code
                // joined by commas. If that throws, the country parsed straight from the JSON is
                // used instead.
                Country country = new Gson().fromJson(phoneNumberAndCountry[1], Country.class);
                this.selectedCountry = new Country(country.getName() + "," + country.getCountryISO()
                        + "," + country.getCountryCode(), country.getNum());
            } catch (Exception e) {
                e.printStackTrace();
                this.selectedCountry = new Gson().fromJson(phoneNumberAndCountry[1], Country.class);
            }
            // The filters rely on selectedCountry being set, which holds here only because the
            // stored JSON was read just above.
            mPhoneEdit.setFilters(new InputFilter[]{createPhoneFilter(this.selectedCountry)});
            edtPhoneForgot.setFilters(new InputFilter[]{createPhoneFilter(this.selectedCountry)});
            hideConnectionView();
        }
        countryAdapter = new CountryAdapter(this);
        listCountryView.setOnItemClickListener(countryItemClickListener);
        listCountryView.setAdapter(countryAdapter);
        mPhoneEdit.addTextChangedListener(phoneTextWatcher);
        edtPhoneForgot.addTextChangedListener(forgotPhoneTextWatcher);
        // Restored state arrives later, in onRestoreInstanceState, so this switch normally sees
        // the field's initial VIEW_PHONE. That case sets the keyboard's send action that
        // onEditorActionPhone listens for.
        switch(currentView) {
            case VIEW_PHONE:
                mPhoneEdit.setImeOptions(EditorInfo.IME_ACTION_SEND);
                mPhoneEdit.setImeActionLabel(getString(R.string.continues), EditorInfo.IME_ACTION_SEND);
                mPhoneEdit.setSelection(mPhoneEdit.getText().length());
                break;
            case VIEW_FORGOT:
                edtPhoneForgot.setImeOptions(EditorInfo.IME_ACTION_SEND);
                edtPhoneForgot.setImeActionLabel(getString(R.string.continues), EditorInfo.IME_ACTION_SEND);
                edtPhoneForgot.setSelection(edtPhoneForgot.getText().length());
                break;
        }
        showKeyboard(mPhoneEdit);
        // The permission lets getCountryRegionFromPhone read the SIM number. The loader started
        // just below runs at once with whatever access exists, and onRequestPermissionsResult
        // starts it again if access is granted.
        if(PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE_PHONE_PERMISSION);
        }
        // The country list loads off the UI thread; populateCountryList then fills the adapter
        // and, for a detected country, the code and flag views.
        new AsyncPhoneInitTask(SignInActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        showPhoneInputView();

        // Both literals are equal, so a long press on the toolbar always opens the passcode dialog
        // and not the server dialog directly.
        toolbar.setOnLongClickListener(v -> {
            if("release".equalsIgnoreCase("release")) {
                showPassCodeDialog();
            } else {
                showChangeServerDialog();
            }
            return false;
        });

        // These literals never match, so the terms row stays visible and updateMeterStatus
        // requires the checkbox.
        if("fleetdriver".equalsIgnoreCase("partnerapp")) {
            findById(R.id.llTOU).setVisibility(View.GONE);
        }

        showKeyboard(mPhoneEdit);

        Intent data = getIntent();
        if (data != null) {
            // Password mode comes either from the intent extra or from the setting saved in
            // DeviceDB after a response that asked for a password.
            if (data.getBooleanExtra(PASSWORD_SETTING, false) || helper.isPasswordRequire()) {
                updateStatusViews();
            }
            String bundle = data.getStringExtra(CODE);
            if (!TextUtils.isEmpty(bundle)) {
                switch (bundle) {
                    case "inActive":
                        Messages.showMessage(this, R.string.user_inactivated);
                        break;
                }
            }
        }
    }

    /**
     * Handles only the phone-state request; every other request code goes to the parent.
     */
    @Override public void onRequestPermissionsResult(int requestCode,
                                                     @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode == REQUEST_CODE_PHONE_PERMISSION) {
            // Only the first result is read, because the request above asks for a single
            // permission.
            if ((permissions.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                DeviceDB helper = DeviceDB.getInstance(this);
                String[] phoneNumberAndCountry = helper.getPhoneNumberAndCountry();
                if(phoneNumberAndCountry == null || phoneNumberAndCountry[0] == null) {
                    // Clearing the country lets loadCountries detect it again now that the SIM
                    // number and network country can be read. This happens only when no number has
                    // been stored, so a saved choice is kept.
                    selectedCountry = null;
                    new AsyncPhoneInitTask(SignInActivity.this)
                            .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Builds the filter fitted to one country. Returning "" drops the typed text and returning
     * null keeps it.
     */
    private InputFilter createPhoneFilter(Country country) {
        return ((source, start, end, dest, dstart, dend) -> {
            try {
                // For US numbers the existing text is counted without spaces or dashes. Example:
                // "555-123-4567" gives 10 characters, which is more than 9, so a further
                // single-character insert (end == 1) is dropped, capping typing at 10 digits.
                if(country.getCountryISO().equalsIgnoreCase("US")) {
                    String number = dest.toString().replace(" ","").replace("-", "").trim();
                    if(number.length() > 9 && end==1)
                        return "";
                }
                for (int i = start; i < end; i++) {
                    char ch = source.charAt(i);
                    // A non-digit is kept only at position 0, so a leading '+' can be typed but
                    // letters or symbols after it are dropped.
                    if (dstart > 0 && !Character.isDigit(ch)) {
                        return "";
                    }
                }
            } catch (Exception e) {
                // An exception while filtering, such as a country with no ISO, is printed, and the
                // input is then kept as typed.
                e.printStackTrace();
            }
            return null;
        });
    }

    // Shows the selected country on both phone inputs
    private void hideConnectionView() {
        // Does nothing when no country is set. Otherwise the main field, the forgot field and both
        // watchers get the same code.
        if(this.selectedCountry != null) {
            tvCountryCode.setText(this.selectedCountry.getCountryCodeStr());
            tvCountryFlag.setBackgroundResource(this.selectedCountry.getResId(getResources()));
            tvCountryCodeForgot.setText(this.selectedCountry.getCountryCodeStr());
            tvCountryFlagForgot.setBackgroundResource(this.selectedCountry.getResId(getResources()));
            phoneTextWatcher.setCountryCode(this.selectedCountry.getCountryCodeStr());
            forgotPhoneTextWatcher.setCountryCode(this.selectedCountry.getCountryCodeStr());
        }
    }

    /**
     * Turns on password sign-in: shows the password field, its underline and the forgot link, and
     * relabels the button. getStatusLayout just below is the reverse.
     */
    void updateStatusViews() {
        edtPassword.setVisibility(View.VISIBLE);
        tvForgotPass.setVisibility(View.VISIBLE);
        btnSignIn.setText(getString(R.string.signIn));
        findById(R.id.viewUnderPass).setVisibility(View.VISIBLE);
    }

    void getStatusLayout() {
        btnSignIn.setText(getString(R.string.continues));
        edtPassword.setVisibility(View.GONE);
        tvForgotPass.setVisibility(View.GONE);
        findById(R.id.viewUnderPass).setVisibility(View.GONE);
    }

    @Override protected int getLayoutId() {
        return R.layout.signin_activity;
    }

    /**
     * While the phone container l1 is hidden, the menu or up action works as "back". Leaving the
     * verify step first sends a disconnect. forgotMode then picks the target: a country list
     * opened from the forgot form returns to that form, and anything else returns to the phone
     * step.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        if (!findById(R.id.l1).isShown()) {
            if (currentView == VIEW_VERIFY) {
                flushPendingRequests();
            }
            if (!forgotMode) {
                showPhoneInputView();
            } else {
                showForgotPasswordView();
            }
        } else {
            // When the phone step is already showing, the action opens the passcode dialog
            // instead; the literals are equal, so that branch is always taken.
            if("release".equalsIgnoreCase("release")) {
                showPassCodeDialog();
            } else {
                showChangeServerDialog();
            }
        }
        return false;
    }

    /**
     * Sends a "disconnect" request event with mode 5 and no payload through callSocket. Several
     * error returnCodes call it before showing their message.
     */
    final void flushPendingRequests() {
        RequestEvent event = new RequestEvent("disconnect", 5, null);
        callSocket(event);
    }

    @OnClick(R.id.btnSubmit) void onSubmitForgotClick() {

    }

    /**
     * Gates the server dialog behind a fixed numeric passcode. Entering any other value, or
     * nothing, shows a toast and leaves the dialog open.
     */
    final void showPassCodeDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_pass_code, null, false);
        EditText edtPassCode = (EditText)view.findViewById(R.id.edtPassCode);

        // A null listener on the positive button would let the dialog close by itself on click.
        // The listener set in onShowListener replaces that, so the dialog closes only when the
        // code is correct.
        final android.support.v7.app.AlertDialog.Builder builder = Messages.getBuilder(this);
        builder.setView(view)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        // getButton returns the button only after the dialog is shown, so the click handler has to
        // be attached in the show callback.
        dialog.setOnShowListener(dialog1 -> {
            Button button = dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view1 -> {
                String passCode = edtPassCode.getText().toString();
                if(!TextUtils.isEmpty(passCode)) {
                    int pass = Integer.parseInt(passCode);
                    if(pass == 7620) {
                        showChangeServerDialog();
                        dialog.cancel();
                    } else {
                        Messages.showToast(SignInActivity.this, R.string.wrong_passcode, false);
                    }
                } else {
                    Messages.showToast(SignInActivity.this, R.string.wrong_passcode, false);
                }
            });
        });
        dialog.show();
    }

    /**
     * Lets the dispatch server, the maps server, the fleet id and the debug flag be edited.
     * Nothing is saved until verifyFleetCode on the entered server answers with return code 200.
     */
    final void showChangeServerDialog() {
        View view = getLayoutInflater().inflate(R.layout.dialog_change_server, null, false);

        EditText edtServer = (EditText)view.findViewById(R.id.edtServer);
        EditText edtPort = (EditText)view.findViewById(R.id.edtPort);
        EditText edtFleetId = (EditText)view.findViewById(R.id.edtFleetId);

        EditText edtServerLocation = (EditText)view.findViewById(R.id.edtServerLocation);
        EditText edtPortLocation = (EditText)view.findViewById(R.id.edtPortLocation);

        RadioGroup rgServer = (RadioGroup)view.findViewById(R.id.rgServer);
        Switch swDebug = (Switch)view.findViewById(R.id.swDebug);
        swDebug.setOnCheckedChangeListener((buttonView, isChecked) -> {

        });

        // Entry 0 is the stored dispatch server, entry 1 the fleet id and entry 2 the maps server;
        // each server value is split into host and port fields.
        final String[] testingInfo = DeviceDB.getInstance(this).getTestingInfo();
        setServerFields(edtServer, edtPort, edtFleetId, testingInfo[0], testingInfo[1]);
        setServerLocationFields(edtServerLocation, edtPortLocation, testingInfo[2]);

        // Each radio preset fills both server pairs and keeps whatever fleet id is currently
        // typed, so switching servers does not wipe the fleet field.
        rgServer.setOnCheckedChangeListener((group, checkedId) -> {
            String fleet = edtFleetId.getText().toString();
            String dispatchUrl;
            String mapsUrl;
            switch (checkedId) {
                case R.id.server214:
                    dispatchUrl = "http://192.168.2.85:1337";
                    mapsUrl = "http://192.168.2.52:1333";
                    break;
                case R.id.btnServerBeta: {
                    dispatchUrl = "https://dispatch.beta.test-server.example:443";
                    mapsUrl = "https://maps.beta.test-server.example:443";
                    break;
                }
                case R.id.btnServerLab: {
                    dispatchUrl = "https://dispatcher.lab.test-server.example:443";
                    mapsUrl = "https://maps.lab.test-server.example:443";
                    break;
                }
                case R.id.btnServerAVIS: {
                    dispatchUrl = "https://dispatch-b.main-server.example:443";
                    mapsUrl = "https://maps-b.main-server.example:443";
                    break;
                }
                case R.id.btnServerASAP: {
                    dispatchUrl = "https://dispatch-a.main-server.example:443";
                    mapsUrl = "https://maps-a.main-server.example:443";
                    break;
                }
                case R.id.btnServerQUpv2: {
                    dispatchUrl = "https://dispatch.main-server.example:443";
                    mapsUrl = "https://maps.main-server.example:443";
                    break;
                }
                // An unlisted button, or clearing the group, brings back the servers stored in
                // DeviceDB.
                default: {
                    dispatchUrl = DeviceDB.getInstance(this).getServer();
                    mapsUrl = DeviceDB.getInstance(this).getServerLocation();
                    break;
                }
            }
            setServerFields(edtServer, edtPort, edtFleetId, dispatchUrl, fleet);
            setServerLocationFields(edtServerLocation, edtPortLocation, mapsUrl);
        });
        final android.support.v7.app.AlertDialog.Builder builder = Messages.getBuilder(this);
        builder.setView(view)
                .setPositiveButton(R.string.yes, null)
                .setNegativeButton(R.string.no, null);
        final android.support.v7.app.AlertDialog dialog = builder.create();
        dialog.setOnShowListener(dialog1 -> {
            Button button = dialog.getButton(android.support.v7.app.AlertDialog.BUTTON_POSITIVE);
            button.setOnClickListener(view1 -> {
                String ip = edtServer.getText().toString();
                String port = edtPort.getText().toString();
                String ipLocation = edtServerLocation.getText().toString();
                String portLocation = edtPortLocation.getText().toString();
                fleetId = edtFleetId.getText().toString();
                // Only the dispatch host and port are checked. The maps pair is joined as typed,
                // so empty fields give just ":".
                if(TextUtils.isEmpty(ip)) {
                    Toast.makeText(SignInActivity.this, "Please input server !!!", Toast.LENGTH_SHORT).show();
                } else if(TextUtils.isEmpty(port)) {
                    Toast.makeText(SignInActivity.this, "Please input port !!!", Toast.LENGTH_SHORT).show();
                } else {
                    // For example, host "h" and port "443" give serverAddress "h:443". The REST
                    // client is built for this exact string on the next lines.
                    serverAddress = ip + ":" + port;
                    serverLocationAddress = ipLocation + ":" + portLocation;
                    if(swDebug.isChecked()) {
                        debugMode = 1;
                    } else {
                        debugMode = 0;
                    }
                    HashMap<String, Object> data = new HashMap<>();
                    data.put("fleetId", fleetId);

                    // The client is made for the entered server rather than the stored one, so the
                    // fleet code is checked against the server being switched to.
                    QUpWebServiceApi api = QUpRestAdapter.createApi(QUpWebServiceApi.class, serverAddress);
                    api.verifyFleetCode(data).compose(Observables.apply())
                            .subscribe(response -> {
                                // Only a 200 saves anything. The server, fleet, debug flag,
                                // password requirement, maps server and SMS-verify flag are all
                                // stored before the layout changes.
                                if (response != null && response.getReturnCode() == 200) {
                                    DeviceDB.getInstance(SignInActivity.this)
                                            .addTestingInfo(serverAddress, fleetId, debugMode, response.isPassword(), serverLocationAddress);
                                    DeviceDB.getInstance(SignInActivity.this).addSMSVerify(response.isSmsVerifyDriver());
                                    // dialog1 is the dialog that fired the show callback, so this
                                    // closes the server dialog.
                                    dialog1.cancel();
                                    if (response.isPassword()) {
                                        updateStatusViews();
                                    } else {
                                        getStatusLayout();
                                    }
                                    // Drops any socket requests still pending, which were made
                                    // under the old server settings.
                                    flushPendingRequests();
                                } else {
                                    Messages.showToast(SignInActivity.this, R.string.error_input_fleet_code_invalid, false);
                                }
                            }, error -> {
                                Messages.showToast(SignInActivity.this, R.string.error_connection, false);
                            });
                }
            });
        });

        dialog.show();
    }

    final void setServerFields(EditText fieldServer, EditText fieldPort,
                               EditText fieldFleet, final String serverUrl, final String fleetCode) {
        // Server
        int serverIdx = serverUrl.lastIndexOf(":");
        if(serverUrl.contains("//") && serverIdx == 4) {
            fieldServer.setText(serverUrl);
        } else if(serverIdx > 0) {
            fieldServer.setText(serverUrl.substring(0, serverIdx));
            fieldPort.setText(serverUrl.substring(serverIdx + 1, serverUrl.length()));
        } else {
            fieldServer.setText(serverUrl);
        }

        // Fleet Id
        fieldFleet.setText(fleetCode);
        // The cursor goes to the end of the host so that typing carries on from the existing text.
        fieldServer.setSelection(fieldServer.length());
    }

    /**
     * Applies the same split rule as setServerFields to the maps server, with no fleet field.
     */
    private void setServerLocationFields(EditText fieldServer, EditText fieldPort, final String serverUrl) {
        int serverIdx = serverUrl.lastIndexOf(":");
        if(serverUrl.contains("//") && serverIdx == 4) {
            fieldServer.setText(serverUrl);
        } else if(serverIdx > 0) {
            fieldServer.setText(serverUrl.substring(0, serverIdx));
            fieldPort.setText(serverUrl.substring(serverIdx + 1, serverUrl.length()));
        } else {
            fieldServer.setText(serverUrl);
        }
        fieldServer.setSelection(fieldServer.length());
    }

    /**
     * Applies the tapped country to the field that opened the list, chosen by forgotMode. The
     * matching watcher and the phone filter are updated so that formatting and the digit limits
     * follow the new country.
     */
    protected AdapterView.OnItemClickListener countryItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> av, View v, int position, long mistake) {
            if(!forgotMode) {
                // Only the main path replaces selectedCountry, which feeds the register request
                // and is stored after a successful sign-in.
                selectedCountry = (Country) listCountryView.getItemAtPosition(position);
                tvCountryCode.setText(selectedCountry.getCountryCodeStr());
                tvCountryFlag.setBackgroundResource(selectedCountry.getResId(getResources()));
                phoneTextWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
                showPhoneInputView();
                mPhoneEdit.setFilters(new InputFilter[]{createPhoneFilter(selectedCountry)});
            } else {
                // The forgot path keeps its choice only in the forgot labels and watcher;
                // resetPassword2 reads the code from the label text.
                Country country = (Country) listCountryView.getItemAtPosition(position);
                tvCountryCodeForgot.setText(country.getCountryCodeStr());
                tvCountryFlagForgot.setBackgroundResource(country.getResId(getResources()));
                forgotPhoneTextWatcher.setCountryCode(country.getCountryCodeStr());
                showForgotPasswordView();
                edtPhoneForgot.setFilters(new InputFilter[]{createPhoneFilter(country)});
            }
        }
    };

    /**
     * The search item starts hidden. showCountryList shows it and the other views hide it again
     * through optionsMenu, which is saved here.
     */
    @Override public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.action_search, menu);

        MenuItem searchItem = menu.findItem(R.id.actionSearch);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(getComponentName()));
        // Keeping the search view expanded means the query field is there as soon as the item
        // appears.
        searchView.setIconified(false);
        searchView.setOnQueryTextListener(this);
        searchView.setOnCloseListener(this);

        optionsMenu = menu;
        menu.findItem(R.id.actionSearch).setVisible(false);
        actionBar.setDisplayHomeAsUpEnabled(false);

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The keyboard's send action on the phone field takes the same path as the sign-in button; any
     * other action is left to the system.
     */
    @OnEditorAction(R.id.phone) boolean onEditorActionPhone(int id) {
        if (id == EditorInfo.IME_ACTION_SEND) {
            updateMeterStatus();
            return true;
        }
        return false;
    }

    /**
     * Sends the register request once exactly 4 characters are present, whether typed or filled in
     * by the SMS handler. sendRegisterRequest then adds the code, because currentView is
     * VIEW_VERIFY.
     */
    @OnTextChanged(R.id.edtVerifyCode) void onTextChangeVerifyCode(CharSequence text) {
        if (!TextUtils.isEmpty(text)) {
            if (text.length() == 4) {
                Messages.showProgress(this);
                hideKeyboard(mCodeVerify);
                // login
                sendRegisterRequest();
            }
        }
    }

    // A received SMS fills in the code on the verify view (IncomingSmsReceiver posts it).
    @Subscribe public void onSmsReceived(SmsEvent event) {
        // Keeps only the digits, so "Code: 1234" becomes "1234". Setting the text fires
        // onTextChangeVerifyCode, which then sends the code on its own. A message with more or
        // fewer digits is filled in but not sent.
        if (currentView == VIEW_VERIFY && event.getMessage() != null) {
            mCodeVerify.setText(event.getMessage().replaceAll("\\D", ""));
        }
    }

    @OnClick(R.id.tvTermOfUse) void onClickTermOfUse() {
        // Each link opens only if its URL string is non-empty. The fromAction extra, 1 here and 2
        // for privacy, tells TermOfUseActivity which page to show.
        if(!TextUtils.isEmpty(getString(R.string.link_term))) {
            Intent myIntent = new Intent(this, TermOfUseActivity.class);
            myIntent.putExtra("fromAction", 1);
            startActivity(myIntent);
        }
    }

    @OnClick(R.id.tvPrivacy) void onClickPrivacy() {
        if(!TextUtils.isEmpty(getString(R.string.link_privacy))) {
            Intent myIntent = new Intent(this, TermOfUseActivity.class);
            myIntent.putExtra("fromAction", 2);
            startActivity(myIntent);
        }
    }

    @OnClick(R.id.tvForgotPass) void onForgotClick() {
        DeviceDB helper = DeviceDB.getInstance(this);
        // Only when the fleet allows password reset by SMS is the forgot form shown; otherwise a
        // message sends the driver to the fleet.
        if (!helper.isSMSVerifyPass()) {
            Messages.showMessage(this, getString(R.string.forgot_pass_fleet));
        } else {
            showForgotPasswordView();
        }
    }

    /**
     * Builds and sends the register payload from the phone, the selected country's ISO, the
     * password, the fleet, the device token and the app details. Expects selectedCountry to be
     * set, which the stored data or the loader provides; only JSONException is caught.
     */
    final void sendRegisterRequest() {
        try {
            JSONObject data = new JSONObject();
            data.put("password", edtPassword.getText().toString());
            // country code
            JSONObject phoneNumber = new JSONObject();
            phoneNumber.put("country", selectedCountry.getCountryISO());
            phoneNumber.put("number", mPhoneEdit.getText().toString());
            data.put("phone", phoneNumber);

            data.put("fleetId", DeviceDB.getInstance(this).getFleetId());
            data.put("deviceToken", deviceToken);
            data.put("appType", "driver");
            data.put("platform", "android");
            data.put("rv", BuildConfig.VERSION_NAME);
            data.put("appName", "hellocab_d");
            data.put("ime", DeviceUtils.getDeviceId(this));
            RequestEvent event;
            // On the verify view the payload also carries the typed code and uses mode 6. From any
            // other view mode 4 is used, which asks the server to start sign-in for the number.
            if(currentView == VIEW_VERIFY) {
                data.put("verifyCode", mCodeVerify.getText().toString());
                event = new RequestEvent(data, "register", this);
                event.setMode(6);
            } else {
                event = new RequestEvent(data, "register", this);
                event.setMode(4);
            }
            callSocket(event);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.btn_send) void onClickSend() {
        updateMeterStatus();
    }

    /**
     * Checks the forgot field is filled before resetPassword2 builds the number from the code
     * label and the typed digits.
     */
    @OnClick(R.id.btnSubmit) void onResetPassword() {
        try {
            hideKeyboard(edtPhoneForgot);
            edtPhoneForgot.setError(null);
            String phone = edtPhoneForgot.getText().toString();

            // A lone "+" counts as empty, since a country prefix alone is not a number.
            if (TextUtils.isEmpty(phone) || phone.equals("+")) {
                Messages.showToast(SignInActivity.this, R.string.fill_phone, false);
            } else {
                resetPassword2();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts a password reset over REST. Each failure path offers "try again", which calls this
     * method again with the current field contents.
     */
    final void resetPassword2() {
        HashMap<String, Object> body = new HashMap<>();
        // The dash and space removal applies only to the typed part, not to the code label.
        // Example: label "C" and input "555-123 4567" give "C5551234567".
        String phoneNumber = tvCountryCodeForgot.getText().toString() + edtPhoneForgot.getText().toString()
                .replace("-","").replace(" ","" ).trim();
        body.put("phone", phoneNumber);
        body.put("fleetId", DeviceDB.getInstance(this).getFleetId());
        body.put("appType", "driver");
        final QUpWebServiceApi restApi = QUpRestAdapter.createApi(this, QUpWebServiceApi.class);
        restApi.resetPassword(body)
                .compose(Observables.apply())
                .subscribe(resetPasswordResponse -> {
                    // Return code 1 shows the success message and then goes back to the phone
                    // step; 0 and -1 have their own messages, and any other code gets the retry
                    // dialog.
                    switch (resetPasswordResponse.getReturnCode()) {
                        case 1://success,
                            Messages.showMessage(this, String.format(getString(R.string.reset_password_sucess), phoneNumber),
                                    this::showPhoneInputView);
                            break;
                        case 0://fail
                            Messages.showMessage(this, R.string.server_unavailable);
                            break;
                        case -1://wrong number
                            Messages.showMessage(this, R.string.reset_password_wrong_number);
                            break;
                        default://error
                            Messages.showMessageConfirm(this, R.string.error_connection,
                                    R.string.cancel, R.string.try_again,
                                    () -> {
                                        //cancel here
                                    }, this::resetPassword2);
                            break;
                    }
                }, error -> {
                    Messages.showMessageConfirm(this, R.string.error_connection,
                            R.string.cancel, R.string.try_again,
                            () -> {
                                //cancel here
                            }, this::resetPassword2);
                });
    }

    /**
     * Tells the country list which field it serves. The country entry points set it, and
     * showForgotPasswordView sets it back to false.
     */
    private boolean forgotMode = false;
    @OnClick({R.id.tvCountryFlag, R.id.tvCountryCode}) void onClickCountry() {
        showCountryList();
        forgotMode = false;
    }

    @OnClick({R.id.tvCountryFlagForgot, R.id.tvCountryCodeForgot}) void onCountryCodeClickForgot() {
        showCountryList();
        forgotMode = true;
    }

    protected void updateMeterStatus() {
        try {
            hideKeyboard(mPhoneEdit);
            mPhoneEdit.setError(null);

            String phone = mPhoneEdit.getText().toString();
            // A lone "+" counts as an empty number, as in the forgot form.
            if (TextUtils.isEmpty(phone) || phone.equals("+")) {
                Messages.showToast(SignInActivity.this, R.string.fill_phone, false);
            } else {
                // The second test never matches, so agreeing to the terms is always required
                // before the confirm dialog.
                if(cbTerm.isChecked() || "fleetdriver".equalsIgnoreCase("partnerapp")) {
                    String msg = String.format(getString(R.string.confirm_phone_number),
                            "(" + tvCountryCode.getText().toString() + ")" + mPhoneEdit.getText().toString());
                    // The confirm shows the number as "(code)number". Only "yes" continues, either
                    // fetching a token first or registering right away.
                    Messages.showMessageConfirm(this, msg, R.string.no, R.string.yes, () -> {
                        if (deviceToken == null)
                            fetchDeviceTokenAndRegister();
                        else {
                            // login
                            Messages.showProgress(this);
                            sendRegisterRequest();
                        }
                    });
                } else {
                    mPhoneEdit.requestFocus();
                    Messages.showMessage(this, R.string.check_term);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tapping anywhere on the terms row flips the checkbox.
     */
    @OnClick(R.id.llTOU) void onCheckBox() {
        cbTerm.setChecked(!cbTerm.isChecked());
    }

    /**
     * Uses the Firebase token when Play services are available and falls back to the device id
     * when the token is empty, so deviceToken is never left empty before the request is sent.
     */
    final void fetchDeviceTokenAndRegister() {
        Messages.showProgress(this);
        if (LocationUtils.checkPlayServices(this)) {
            deviceToken = FirebaseInstanceId.getInstance().getToken();
        }
        if (TextUtils.isEmpty(deviceToken)) {
            deviceToken = DeviceUtils.getDeviceId(this);
        }
        sendRegisterRequest();
    }

    /**
     * Handles socket replies by the "returnCode" in a JSON model; unsuccessful responses and
     * unlisted codes are ignored. Most error codes send a disconnect before showing their message,
     * so the next attempt starts afresh.
     */
    @Override public void onSocketResponse(String event, AppResponse data) {
        if(data.isSuccess()) {
            Object model = data.getModel();
            JSONObject jsonObject = (JSONObject)model;
            try {
                // Closes the progress shown before the request whatever the code, so every branch
                // starts with no dialog open.
                Messages.closeMessage();
                switch (jsonObject.getInt("returnCode")) {
                    case -1:
                        // Code -1 offers a retry, posted to the UI thread, that resends the same
                        // register request with a new progress dialog.
                        runOnUiThread(() -> Messages.showMessageConfirm(SignInActivity.this, R.string.error_connection,
                                R.string.cancel, R.string.try_again, () -> {
                                    // login
                                    Messages.showProgress(SignInActivity.this);
                                    sendRegisterRequest();
                                }));
                        break;
                    case 0://server unavailable
                        flushPendingRequests();
                        Messages.showToast(this, R.string.server_unavailable, false);
                        break;
                    // A successful sign-in stores the phone, the country as JSON and the password,
                    // which onCreate reads to prefill the next launch. Next comes the version
                    // check, and after it the car check picks the next screen.
                    case 1: {//success
                        DeviceDB helper = DeviceDB.getInstance(this);
                        Gson gson = new Gson();
                        helper.addPhoneNumberAndCountry(mPhoneEdit.getText().toString(), gson.toJson(selectedCountry),
                                edtPassword.getText().toString().trim());
                        String rev = jsonObject.getString("currentRev");
                        // If NumberUtils reports an older version and the driver has not been
                        // reminded, UpdateActivity is opened with FROM set to 1 and the activity
                        // closes, skipping the car choice.
                        if (NumberUtils.isOlderVersion(rev, BuildConfig.VERSION_NAME)
                                && !DeviceDB.getInstance(this).isUpdateAppReminded()) {
                            Intent intent = new Intent(this, UpdateActivity.class);
                            intent.putExtra(FROM, 1);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                            return;
                        }
                        // With no stored plate the driver chooses a car first and this screen
                        // closes. Otherwise the main activity opens with fragment event 1.
                        String plate = SqlPersistentStore.getInstance(SignInActivity.this).getPlateNumber();
                        if (TextUtils.isEmpty(plate)) {
                            openActivity(SelectCarActivity.class);
                            finish();
                        } else {
                            FragmentEvent fragmentEvent = new FragmentEvent(1);
                            openActivityWithEvent(QUpMainActivity.class, fragmentEvent);
                        }
                        break;
                    }
                    case 2://require verify
                        // Code 2 opens the verify view with the up arrow held back for 30 seconds;
                        // the user waits for the SMS code there.
                        showHardwareLostDialog(false);
                        break;
                    case 3://incorrect verify code
                        // A wrong code shows the up arrow at once so the driver can go back and
                        // resend, instead of waiting for the 30-second timer.
                        actionBar.setDisplayHomeAsUpEnabled(true);
                        Messages.showToast(this, R.string.incorrect_verify_code, false);
                        break;
                    case 4://not operating
                        flushPendingRequests();
                        Messages.showToast(this, R.string.error_sign_not_operation, true);
                        break;
                    case 5://incorrect phone
                        flushPendingRequests();
                        Messages.showToast(this, R.string.incorrect_phone_number, true);
                        break;
                    case 6://server maintenance
                        flushPendingRequests();
                        Messages.showToast(this, R.string.server_maintenance, true);
                        break;
                    case 7:
                        //need update app
                        flushPendingRequests();
                        openActivity(UpdateActivity.class);
                        finish();
                        break;
                    // Codes 11 and 9 both save that a password is required and show the password
                    // fields. Code 9 also returns to the phone step, so the driver can type a
                    // password and send again.
                    case 11:
                        //wrong password
                        flushPendingRequests();
                        //update password status
                        DeviceDB.getInstance(this).addPasswordSetting(true);
                        updateStatusViews();
                        Messages.showToast(this, R.string.password_incorrect, true);
                        break;
                    case 8:
                        //Inactivate user
                        flushPendingRequests();
                        Messages.showToast(this, R.string.user_inactivated, true);
                        break;
                    case 9:
                        //require password
                        flushPendingRequests();
                        //update password status
                        DeviceDB.getInstance(this).addPasswordSetting(true);
                        showPhoneInputView();
                        updateStatusViews();
                        break;
                    // Stores the credentials as a success would, so the agreement screen and later
                    // launches have them, then hands over to AgreementActivity.
                    case 19: //need agreement
                        DeviceDB helper = DeviceDB.getInstance(this);
                        String country = new Gson().toJson(selectedCountry);
                        String phone = mPhoneEdit.getText().toString();
                        String password = edtPassword.getText().toString().trim();
                        helper.addPhoneNumberAndCountry(phone, country, password);
                        openActivity(AgreementActivity.class);
                        finish();
                        break;
                    case 10://custom error
                        flushPendingRequests();
                        // Code 10 shows the server's own text taken from "msg".
                        Messages.showToast(this, jsonObject.getString("msg"),  true);
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Closes the activity at once, whichever step is showing, instead of stepping back through
     * views.
     */
    @Override public void onBackPressed() {
        finish();
    }

    /**
     * Saves enough to rebuild the verify step: the step, the typed phone, the country ISO and the
     * token.
     */
    @Override public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CURRENT_VIEW, currentView);
        outState.putString(KEY_LAST_PHONE, mPhoneEdit.getText().toString());
        outState.putString(KEY_LAST_COUNTRY, selectedCountry != null ? selectedCountry.getCountryISO() : null);
        outState.putString(KEY_REG_ID, deviceToken);
        super.onSaveInstanceState(outState);
    }

    /**
     * super runs first so that the views get their saved state back before edtPassword is read for
     * the resent request.
     */
    @Override public void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        currentView = savedInstanceState.getInt(KEY_CURRENT_VIEW);
        deviceToken = savedInstanceState.getString(KEY_REG_ID);
        switch (currentView) {
            case VIEW_PHONE:
                showPhoneInputView();
                break;
            case VIEW_VERIFY:
                // Shows the verify view with the up arrow on straight away, because the 30-second
                // timer is not scheduled again after recreation.
                showHardwareLostDialog(true);
                try {
                    JSONObject data = new JSONObject();
                    data.put("password", edtPassword.getText().toString());
                    // country code
                    JSONObject phoneNumber = new JSONObject();
                    phoneNumber.put("country", savedInstanceState.getString(KEY_LAST_COUNTRY));
                    phoneNumber.put("number", savedInstanceState.getString(KEY_LAST_PHONE));
                    data.put("phone", phoneNumber);
                    data.put("fleetId", DeviceDB.getInstance(this).getFleetId());
                    data.put("deviceToken", deviceToken);
                    data.put("appType", "driver");
                    data.put("platform", "android");
                    data.put("rv", BuildConfig.VERSION_NAME);
                    data.put("appName", "hellocab_d");
                    data.put("ime", DeviceUtils.getDeviceId(this));
                    RequestEvent event = new RequestEvent(data, "register", this);
                    // Mode 4 is the first-step request, so returning to the verify view asks the
                    // server to start sign-in again, using the saved phone and ISO rather than the
                    // live views.
                    event.setMode(4);
                    callSocket(event);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case VIEW_FORGOT:
                showForgotPasswordView();
                break;
            case VIEW_COUNTRY:
                showCountryList();
                break;
        }
    }

    @Override protected void onStop() {
        super.onStop();
    }

    @Override protected void onDestroy() {
        // shutdownNow cancels the pending 30-second task, so it cannot post to a destroyed
        // activity.
        resendScheduler.shutdownNow();
        super.onDestroy();
    }

    // Hide the keyboard when leaving the screen
    @Override protected void onPause() {
        super.onPause();
        hideKeyboard(mPhoneEdit);
    }

    /**
     * Shows the phone container l1 and hides l2, l4 and llForgotPass. Each show* method hides the
     * other three of these containers, so after any call exactly one of the four is visible.
     */
    final void showPhoneInputView() {
        if (optionsMenu != null) {
            SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(
                    optionsMenu.findItem(R.id.actionSearch));
            // Clears any search query and hides the search item so that a later visit to the
            // country list starts unfiltered.
            mSearchView.setQuery("", false);
            optionsMenu.findItem(R.id.actionSearch).setVisible(false);
        }
        actionBar.setTitle(getString(R.string.app_name));
        actionBar.setDisplayHomeAsUpEnabled(false);
        currentView = VIEW_PHONE;
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.GONE);
        findById(R.id.l1).setVisibility(View.VISIBLE);
        showKeyboard(mPhoneEdit);
    }

    /**
     * Shows the country list l4 together with the search item and an up arrow.
     */
    private void showCountryList() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.actionSearch).setVisible(true);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.your_country));
        currentView = VIEW_COUNTRY;
        // Loads the countries again only if the lookup is still empty, for example when the first
        // load has not finished or read nothing.
        if (countriesByCode == null || countriesByCode.size() <= 0) {
            new AsyncPhoneInitTask(SignInActivity.this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.VISIBLE);
    }

    /**
     * Shows the forgot form with an up arrow and hides the search item.
     */
    private void showForgotPasswordView() {
        if (optionsMenu != null) {
            optionsMenu.findItem(R.id.actionSearch).setVisible(false);
        }
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getString(R.string.title_forgot_pass));
        currentView = VIEW_FORGOT;
        // Setting this to false makes the up arrow return to the phone step. Opening the country
        // list from here sets it to true, so up from the list returns to this form.
        forgotMode = false;
        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.VISIBLE);
    }

    /**
     * Switches to the code-entry view. When autoRestored is false, the up arrow appears only after
     * 30 seconds.
     */
    private void showHardwareLostDialog(boolean autoRestored) {
        if (autoRestored) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        } else {
            // The delay runs on the scheduler thread, and view.post moves the arrow change onto
            // the UI thread. The currentView check skips it if the driver has already left the
            // verify view.
            resendScheduler.schedule(() -> findById(R.id.l2).post(() -> {
                if (currentView == VIEW_VERIFY) {
                    actionBar.setDisplayHomeAsUpEnabled(true);
                }
            }), 30, TimeUnit.SECONDS);
        }
        currentView = VIEW_VERIFY;
        findById(R.id.l1).setVisibility(View.GONE);
        findById(R.id.l4).setVisibility(View.GONE);
        findById(R.id.llForgotPass).setVisibility(View.GONE);
        findById(R.id.l2).setVisibility(View.VISIBLE);
        // The title shows the number as "(code)number", built from the same views as the confirm
        // dialog.
        actionBar.setTitle("(" + tvCountryCode.getText().toString() + ")" + mPhoneEdit.getText().toString());
        // Clearing the field fires the text watcher with empty text, which sends nothing, so an
        // old code cannot be sent by accident.
        mCodeVerify.setText("");
        mCodeVerify.requestFocus();
        showKeyboard(mCodeVerify);
    }

    @Override public boolean onQueryTextSubmit(String query) {
        return false;
    }

    /**
     * Filters the full countries list by name, ignoring case: "ind" is upper-cased and matched
     * anywhere in each upper-cased name. The adapter then gets only the matches.
     */
    @Override public boolean onQueryTextChange(String newText) {
        try {
            runOnUiThread(() -> {
                ArrayList<Country> countryList = new ArrayList<>();
                // With no scheduler given, fromIterable runs the filter at once on this thread, so
                // countryList is full before the adapter is cleared.
                Observable.fromIterable(countries)
                        .filter(o -> o.getName().toUpperCase().contains(newText.toUpperCase()))
                        .subscribe(countryList::add, e -> {
                            e.printStackTrace();
                        });
                countryAdapter.clear();
                countryAdapter.addAll(countryList);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override public boolean onClose() {
        return false;
    }

    /**
     * Loads the country list in the background and fills the views on the UI thread. It can run
     * more than once: from onCreate, from the permission result and from showCountryList.
     */
    private class AsyncPhoneInitTask extends AsyncTask<Void, Void, ArrayList<Country>> {
        private Context context;
        /**
         * Stays -1 when no country with a list position is found; populateCountryList then shows
         * the default flag and code.
         */
        private int selectedPosition = -1;
        /**
         * True when a country was already set before the load. populateCountryList then leaves the
         * views alone, since onCreate has already filled them.
         */
        private boolean hasSavedCountry;

        AsyncPhoneInitTask(Context context) {
            this.context = context;
        }

        @Override
        protected ArrayList<Country> doInBackground(Void... phones) {
            // Locking on the activity stops two loader runs from building countries and
            // countriesByCode at the same time.
            synchronized (SignInActivity.this) {
                return loadCountries(phones);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<Country> countries) {
            populateCountryList(countries);
        }

        protected ArrayList<Country> loadCountries(Void... phones) {
            countries = new ArrayList<Country>(233);

            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(context.getApplicationContext().getAssets().
                        open("countries.dat"), "UTF-8"));

                String line;
                int currentCountryNum = 0;
                // Each line becomes a Country numbered by its line index, starting at 0, and is
                // added to its calling-code group.
                while ((line = reader.readLine()) != null) {
                    Country c = new Country(line, currentCountryNum++);
                    countries.add(c);
                    ArrayList<Country> list = countriesByCode.get(c.getCountryCode());
                    if (list == null) {
                        list = new ArrayList<Country>();
                        countriesByCode.put(c.getCountryCode(), list);
                    }
                    list.add(c);
                }
            } catch (IOException ignored) {
                // keep the countries read so far
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ignored) {}
                }
            }

            // The country is worked out only when none was stored. Otherwise the stored country's
            // number gives its list position.
            hasSavedCountry = true;
            if (selectedCountry == null) {
                hasSavedCountry = false;
                String countryRegion = getCountryRegionFromPhone(context);
                // libphonenumber returns 0 for a null or unknown region, and the lookup then uses
                // that key.
                int countryCode = phoneNumberUtil.getCountryCodeForRegion(countryRegion);
                ArrayList<Country> fromCode = countriesByCode.get(countryCode);

                if (fromCode != null) {
                    for (Country c : fromCode) {
                        // Priority 0 marks a calling code's default country; if no entry in the
                        // group has it, selectedCountry stays null and the position stays -1.
                        if (c.getPriority() == 0) {
                            selectedCountry = c;
                            selectedPosition = c.getNum();
                            break;
                        }
                    }
                } else {
                    // With no group for the calling code, the country comes from the fallback
                    // string and number in the resources, and the position stays -1.
                    selectedCountry = new Country(getString(R.string.country_line), getResources().getInteger(R.integer.country_num));
                }
            } else {
                selectedPosition = selectedCountry.getNum();
            }

            return countries;
        }

        /**
         * Runs on the UI thread after the load, fills the adapter and scrolls to the chosen
         * country. Any exception is printed and the rest of the update is skipped.
         */
        protected void populateCountryList(ArrayList<Country> countries) {
            try {
                countryAdapter.clear();
                countryAdapter.addAll(countries);
                listCountryView.setSelection(selectedPosition);
                // Position -1 shows the resource flag and code on both fields, while the watchers
                // get the chosen country's code.
                if (selectedPosition == -1) {
                    tvCountryFlag.setBackgroundResource(R.drawable.flag);
                    tvCountryCode.setText(R.string.plus_one);
                    phoneTextWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
                    tvCountryFlagForgot.setBackgroundResource(R.drawable.flag);
                    tvCountryCodeForgot.setText(R.string.plus_one);
                    forgotPhoneTextWatcher.setCountryCode(selectedCountry.getCountryCodeStr());
                } else if (!this.hasSavedCountry) {
                    hideConnectionView();
                    mPhoneEdit.setFilters(new InputFilter[]{createPhoneFilter(selectedCountry)});
                    edtPhoneForgot.setFilters(new InputFilter[]{createPhoneFilter(selectedCountry)});
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the keyboard for the view's window and clears focus so that the field does not reopen
     * it.
     */
    protected void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        view.clearFocus();
    }

    /**
     * Requests focus first, then posts the show request so it runs after the view has been laid
     * out and focused.
     */
    protected void showKeyboard(View v) {
        v.requestFocus();
        v.post(new ShowImeRunnable(v));
    }

    /**
     * Asks the input method to show the keyboard for the given view; nothing happens when the
     * service is missing.
     */
    private class ShowImeRunnable implements Runnable {
        private final View view;
        private ShowImeRunnable(View v) {
            view = v;
        }
        @Override public void run() {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.showSoftInput(view, 0);
            }
        }
    }

    /**
     * A cancelled result for request code 4 shows that Google Play services are required; every
     * other request code goes to the parent.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 4:
                if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, R.string.google_play_required, Toast.LENGTH_SHORT).show();
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
