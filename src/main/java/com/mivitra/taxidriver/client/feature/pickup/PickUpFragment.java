/*
 * Drives one booking on the driver's pickup screen. It loads the booking by id from
 * SqlPersistentStore, fills the views in bindBook, and turns driver actions (arrived, start trip,
 * pickup, no-show, cancel, call, navigate, flight info) into socket requests through sendRequest.
 * Replies come back by action name to onSocketResponse, or as bus events to the @Subscribe
 * methods; these update the store and the in-memory book, then post FragmentEvents so the host
 * changes screens. Most handlers need a non-null book. The static pressArriveTime map, created in
 * bindBook and written by onArrivedClick, works with arriveDelay to keep the arrived button
 * disabled across rebinds.
 */
package com.mivitra.taxidriver.client.feature.pickup;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import ca.galsaren.meter.BtMeterApplication;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.DriverActivity;
import com.mivitra.taxidriver.client.core.app.DriverFragment;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.app.event.RequestEvent;
import com.mivitra.taxidriver.client.core.app.event.ToolBarNavigationEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.network.response.AppResponse;
import com.mivitra.taxidriver.client.core.network.response.NoShowResponse;
import com.mivitra.taxidriver.client.core.network.response.PickUpResponse;
import com.mivitra.taxidriver.client.core.service.HandleServerAction;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.core.utils.Messages;
import com.mivitra.taxidriver.client.core.utils.NumberUtils;
import com.mivitra.taxidriver.client.feature.currentjob.EventSetTitle;
import com.mivitra.taxidriver.client.feature.drop.NavigationActivity;
import com.mivitra.taxidriver.client.feature.pickup.event.CancelResultEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.library.ui.PopupWindow;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.lang3.text.WordUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * sendRequest, postEvent, bus, getLastLocation, setTitle, showMessage and findActivityView are not
 * declared here, so they come from DriverFragment.
 */
public class PickUpFragment extends DriverFragment {

	@BindView(R.id.tvAddressFrom)
	TextView mAddressFromView;
	@BindView(R.id.tvTimePickUp)
	TextView mTimePickUpView;
	@BindView(R.id.tvEstimatePickUp)
	TextView tvEstimatePickUp;
	@BindView(R.id.tvNote)
	TextView mNoteView;
	@BindView(R.id.btnArrived)
	Button mButtonArrived;
	@BindView(R.id.containMsg)
	View mButtonMessage;
	@BindView(R.id.containPickUp)
	LinearLayout mContainPickUpView;
	@BindView(R.id.tvMeetGreet)
	TextView mMeetGreetView;
	@BindView(R.id.tvHourly)
	TextView mHourlyView;
	@BindView(R.id.startTrip)
	Button startTrip;
	@BindView(R.id.tvFlightInfo)
	TextView mFlightView;
	@BindView(R.id.tvCustomerName)
	TextView mCustomerNameView;
	@BindView(R.id.drawable_affiliate)
	ImageView draw_affiliate;
	@BindView(R.id.drawable_ride_sharing)
	ImageView drawable_ride_sharing;
	@BindView(R.id.llFlightInfo)
	LinearLayout llFlightInfo;
	@BindView(R.id.imvInfo)
	View imvInfo;

	/**
	 * Looked up by hand rather than bound, so a layout without the containMeet view leaves this
	 * null; bindBook checks for null before using it.
	 */
	private View containMeetView;

	/**
	 * Kept as a field so that onDestroyView can dismiss a popup that is still open when the view
	 * goes away.
	 */
	private PopupWindow popupWindow;

	/**
	 * Tags the CALL_PHONE permission request so onRequestPermissionsResult can tell its own result
	 * from others.
	 */
	private final int CALL_PHONE_REQUEST_CODE = 105;
	/**
	 * Holds the number to dial while the permission request is pending; onRequestPermissionsResult
	 * dials it once permission is granted.
	 */
	private String pendingPhone;
	/**
	 * The booking on screen. It is reloaded in onResume, and when it is null the fragment posts
	 * navigateBack instead of binding.
	 */
	Book book;
	/**
	 * Re-enables the arrived button after the arrive delay. It is posted from onArrivedClick and
	 * bindBook and removed in onDestroyView; the null check stops it touching a view that is no
	 * longer bound.
	 */
	private final Runnable enableArrivedRunnable = new Runnable() {
		@Override
		public void run() {
			if (mButtonArrived != null) {
				mButtonArrived.setAlpha(1.0f);
				mButtonArrived.setClickable(true);
			}
		}
	};
    /**
     * Milliseconds the arrived button stays disabled after a press; onViewCreated sets it from the
     * store's value in seconds, for example 30 becomes 30000.
     */
    private int arriveDelay = 0;
    /**
     * Static, so it is shared by every instance and outlives fragment recreation. It holds "time"
     * (press time in ms, as a string) and "bookId" for the last arrived press.
     */
    public static HashMap<String, String> pressArriveTime;

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		containMeetView = ButterKnife.findById(view, R.id.containMeet);
		View meetGreatButton = ButterKnife.findById(view, R.id.btnMeetGreat);
		if (meetGreatButton != null) {
			meetGreatButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openMeetGreat();
				}
			});
		}
		Activity activity = getActivity();
		String bookId = null;
		// Saved state wins over the arguments, so a recreated fragment keeps the booking it showed
		// even if its arguments differ.
		if (savedInstanceState != null) {
			bookId = savedInstanceState.getString("bookId");
		} else if (getArguments() != null) {
			bookId = getArguments().getString("bookId");
		}
		if (bookId != null) {
			book = SqlPersistentStore.getInstance(activity).getBooking(bookId);
		}
		// With no id or no stored booking, nothing is bound and the host is asked to go back.
		if (book == null) {
			navigateBack();
		} else {
			arriveDelay = SqlPersistentStore.getInstance(activity).getArriveValue()*1000;
			try {
				// Clears the notification posted under tag "direct_tag" with the numeric booking
				// id as its id. A non-numeric id throws NumberFormatException, which is caught, so
				// bindBook still runs.
				NotificationManager manager = (NotificationManager) activity.getSystemService(activity.NOTIFICATION_SERVICE);
				manager.cancel("direct_tag", Integer.parseInt(book.getBookId()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			bindBook();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// Picks up changes saved to the store while the fragment was paused; if the store no
		// longer yields the booking, the null check below sends the user back.
		if(book != null) {
			// reload the booking from the local store
			book = SqlPersistentStore.getInstance(getContext()).getBooking(book.getBookId());
		}
		if (book == null) {
			navigateBack();
		}
	}

    @Override
    protected int getLayoutId() {
        return R.layout.pickup_activity;
    }

	@Override
	public void onSaveInstanceState(Bundle bundle) {
		if (book != null) {
			// Stored with putSerializable but read with getString in onViewCreated; this works
			// because the id is a String.
			bundle.putSerializable("bookId", book.getBookId());
		}
		super.onSaveInstanceState(bundle);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The no-show/cancel menu is offered only before the trip has started.
		if (book != null && !book.isStartTrip()) {
			inflater.inflate(R.menu.noshow_cancel, menu);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case R.id.actionNoShow:
				onNoShowMenuClick();
				return true;

			default:
				return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Anchors a popup to the toolbar item view and fills it with a QuickActionView that receives
	 * isStartTrip. Each choice opens its confirmation dialog, then dismisses the popup.
	 */
	public void onNoShowMenuClick() {
		View anchor = findActivityView(R.id.actionNoShow);
		popupWindow = new PopupWindow(anchor);
		QuickActionView actionView = new QuickActionView(getActivity(), book.isStartTrip());
		actionView.setListener(new QuickActionView.Listener() {
			@Override
			public void onNoShow() {
				showNoShowConfirm();
				popupWindow.dismiss();
			}

			@Override
			public void onCancel() {
				showCancelConfirm();
				popupWindow.dismiss();
			}
		});
		popupWindow.setContentView(actionView);
		popupWindow.showLikePopDownMenu();
	}

	@Subscribe
	public void updateBook(TripEvent event1) {
		switch (event1.getAction()) {
			case 4:
				Book book1 = (Book) event1.getObject();
				if (book != null && book.getBookId().equals(book1.getBookId())) {
					bindBook();
				}
				break;
			case 6:
				Messages.closeMessage();
				postEvent(new FragmentEvent(1));
				break;
			default:

				break;
		}
	}

	@Subscribe
	public void updateActionBar(ToolBarNavigationEvent event) {
		switch (event.getAction()) {
			case 1:
				postEvent(new FragmentEvent(4));
				break;

			default:
				break;
		}
	}

	@OnClick(R.id.btnNavigation)
	void onNavigationClick() {
		final Activity activity = getActivity();
		if(SqlPersistentStore.getInstance(activity).checkMultiNavigation() == 0) {
			startActivity(NavigationActivity.getIntent(activity, book.getBookId(), false));
		}else {
			// let the driver choose how to navigate
			AlertDialog.Builder builder = Messages.getBuilder(activity);
			builder.setTitle(getString(R.string.select_navigation));
			builder.setItems(R.array.navigation_option, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case 0:
							startActivity(NavigationActivity.getIntent(activity, book.getBookId(), false));
							dialog.cancel();
							break;
						case 1:
							try {
								// For any status other than 5 this builds directions to the
								// pickup, with the driver's last location as the start when known.
								// If the location is 1.0,2.0 and getLatLngString returns 3.0,4.0,
								// the URL is
								// "...maps?saddr=1.0,2.0&daddr=3.0,4.0&output=classic&dg=brw";
								// with no location the saddr part is left out. Status 5 only opens
								// a query for the pickup point.
								if (book.getStatus() != 5) {
									Location location = getLastLocation();
									// navigate to pickup
									String url = "https://maps.google.com/maps?" + (location != null ? "saddr=" + location.getLatitude() + "," + location.getLongitude() + "&" : "")
											+
											"daddr=" + book.getPickup().getLatLngString() + "&output=classic&dg=brw";
									Uri shopping = Uri.parse(url);
									Intent intent = new Intent(Intent.ACTION_VIEW, shopping);
									// Pins the intent to the maps app package; if nothing resolves
									// it, the same URI is sent unpinned so any handler can open
									// it.
									intent.setPackage("com.google.android.apps.maps");
									if (intent.resolveActivity(activity.getPackageManager()) != null) {
										startActivity(intent);
									} else {
										startActivity(new Intent(Intent.ACTION_VIEW, shopping));
									}
								} else {
									Uri gmmIntentUri = Uri.parse("http://maps.google.com/maps?q=" + book.getPickup().getLatLngString());
									Intent intent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
									intent.setPackage("com.google.android.apps.maps");
									if (intent.resolveActivity(activity.getPackageManager()) != null) {
										startActivity(intent);
									} else {
										startActivity(new Intent(Intent.ACTION_VIEW, gmmIntentUri));
									}
								}
								// Any exception from building or launching these intents is caught
								// and printed, so the dialog then stays open.
								dialog.cancel();
							} catch (Exception e) {
								e.printStackTrace();
							}

							break;
						case 2:
							// If the app is installed, its deep link opens. Otherwise its store
							// page opens, first through the market: scheme, then through the web
							// URL when no activity handles market:.
							if (isAppInstalled("com.waze", activity)) {
								Uri shopping;
								Location location = getLastLocation();

								if (book.getStatus() != 5) {
									// navigate to pickup
									String url = "waze://?ll=" + book.getPickup().getLatLngString() + "&navigate=yes";
									shopping = Uri.parse(url);
								} else {
									// For status 5 the map centers on the driver's location, or on
									// the pickup when no location is known, at zoom 10, with no
									// navigate flag.
									String url = "waze://?ll=" + (location != null ? location.getLatitude() + "," + location.getLongitude() : book.getPickup().getLatLngString()) + "&z=10";
									shopping = Uri.parse(url);
								}
								Intent intent = new Intent(Intent.ACTION_VIEW, shopping);
								startActivity(intent);
							} else {
								try {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.waze")));
								} catch (ActivityNotFoundException anfe) {
									startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.waze")));
								}
							}
							break;
					}
				}
			});
			builder.setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}

	}

	void openMeetGreat() {
		startActivity(MeetGreatActivity.getIntent(getActivity(), book.getPsgName(), getString(book.getStatusString())));
	}

	/**
	 * Checks for the package by asking PackageManager for its info; NameNotFoundException means it
	 * is not installed.
	 */
	private boolean isAppInstalled(String packageName, Context context) {
		PackageManager packageManager = context.getPackageManager();
		boolean installed;
		try {
			packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			installed = false;
		}
		return installed;
	}

	@OnClick(R.id.btnCall)
	void onCallClick() {
		try {
			final String psgPhone = book.getPsgPhone();
			if (TextUtils.isEmpty(psgPhone)) {
				Messages.showToast(getActivity(), R.string.none_phone, false);
			} else {
				Messages.showMessageTitleConfirm(getActivity(), psgPhone, R.string.cancel, R.string.call, new Messages.Listener() {
					@Override
					public void onClick() {
						callPhone(psgPhone);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void callPhone(String phone) {

		// With CALL_PHONE granted, this dials at once through ACTION_CALL. Without it, the number
		// is parked in pendingPhone and permission is requested; the dial happens in
		// onRequestPermissionsResult.
		if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
			String uri = "tel: " + phone;
			startActivity(new Intent(Intent.ACTION_CALL, Uri.parse(uri)));
		} else {
			pendingPhone = phone;
			requestPermissions(new String[]{Manifest.permission.CALL_PHONE}, CALL_PHONE_REQUEST_CODE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Dials only for this fragment's request code when the first result is granted; a denial
		// or another code goes to super, and no call is made.
		if (requestCode == CALL_PHONE_REQUEST_CODE && permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			callPhone(pendingPhone);
		} else {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	void showNoShowConfirm() {

		// On confirm, sends "noShow" with the bookId and, when a location is known, "geo" as
		// [longitude, latitude], for example {"bookId":"12","geo":[2.0,1.0]}. sendRequestEvent
		// shows a progress dialog that onSocketResponse closes.
		Messages.showMessageConfirm(getActivity(), R.string.confirm_no_show, new Messages.Listener() {
			@Override
			public void onClick() {
				try {
					JSONObject obj = new JSONObject().put("bookId", book.getBookId());

					JSONArray geo = new JSONArray();
					Location location = getLastLocation();
					if(location != null){
						geo.put(location.getLongitude());
						geo.put(location.getLatitude());
						obj.put("geo", geo);
					}
					sendRequestEvent(obj, "noShow");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	@OnClick(R.id.startTrip)
	void onStartTripClick() {
		final Activity activity = getActivity();
		// Shows progress before sending "startTrip". If building the JSON fails, no request goes
		// out, so the progress is closed right away.
		Messages.showMessageConfirm(activity, R.string.confirm_start_trip, new Messages.Listener() {
			@Override
			public void onClick() {
				try {
					Messages.showProgress(activity);
					sendRequest(new RequestEvent(new JSONObject().put("bookId", book.getBookId()), "startTrip", PickUpFragment.this));
				} catch (JSONException e) {
					Messages.closeMessage();
					e.printStackTrace();
				}
			}
		});
	}

	void showCancelConfirm() {
		// Confirming leads to cancelBook, which sends the "cancel" request.
		Messages.showMessageConfirm(getActivity(), R.string.comfirm_cancel, new Messages.Listener() {
			@Override
			public void onClick() {
				cancelBook();
			}
		});
	}

	@OnClick(R.id.btnArrived)
	protected void onArrivedClick() {
		// Blocked while the store reports an incomplete booking; the same check guards
		// onPickUpClick.
		if (SqlPersistentStore.getInstance(getContext()).isNotCompleteBook()) {
			Messages.showMessage(getActivity(), R.string.error_arrived);
			return;
		}

		// Disabled and dimmed before the request, so repeated taps cannot send "arrive" twice.
		// With the arrive limit off, nothing in this method enables it again.
		mButtonArrived.setClickable(false);
		mButtonArrived.setAlpha(0.3f);

		try {
            JSONObject object = new JSONObject().put("bookId", book.getBookId());
            JSONArray geo = new JSONArray();
            // This array is ordered latitude, longitude, bookId, the reverse of geo's
            // longitude-first order. It is sent as "f1" in mode 1, with null in place of this
            // fragment as the receiver. With no location, both "arrive" and "f1" go out without
            // coordinates, and the "f1" array is empty.
            JSONArray arrive = new JSONArray();

            Location location = getLastLocation();
            if (location != null) {
                geo.put(location.getLongitude());
                geo.put(location.getLatitude());
                arrive.put(location.getLatitude());
                arrive.put(location.getLongitude());
                object.put("geo", geo);
                arrive.put(book.getBookId());
            }
            sendRequestEvent(object, "arrive");
            RequestEvent requestEvent = new RequestEvent(arrive, "f1", null);
            requestEvent.setMode(1);
            sendRequest(requestEvent);


        } catch (Exception e) {
			e.printStackTrace();
		}

		// Records the press so that bindBook, even in a recreated fragment, can work out how much
		// of arriveDelay is left for this booking.
		pressArriveTime.put("time",String.valueOf(System.currentTimeMillis()));
        pressArriveTime.put("bookId",book.getBookId());

        // With the arrive limit on, the button comes back after arriveDelay ms, for example 30000.
        if (SqlPersistentStore.getInstance(getActivity()).isArriveLimit()){
            mButtonArrived.postDelayed(enableArrivedRunnable, arriveDelay);
        }
	}

	@OnClick(R.id.containMsg)
	protected void onMessagesClick() {
		// Opens the messages screen for this booking under request code 1001.
		Intent intent = new Intent(getActivity(), MessagesActivity.class);
		intent.putExtra("bookId", book.getBookId());
		startActivityForResult(intent, 1001);
	}

	@OnClick(R.id.btnPickUp)
	protected void onPickUpClick() {
		final Activity activity = getActivity();

		if (SqlPersistentStore.getInstance(getActivity()).isNotCompleteBook()) {
			Messages.showMessage(getActivity(), R.string.error_arrived);
			return;
		}


		// When both the hardware meter and the forced meter flags are on, this method sends
		// nothing and only shows a message. Which message depends on connection state 3 or on the
		// meter reporting itself connected.
		boolean hardwareMeter = SqlPersistentStore.getInstance(activity).getHardwareMeter();
		boolean forcedMeter = SqlPersistentStore.getInstance(activity).isForceMeter();
		if(hardwareMeter && forcedMeter){
			//check hardware status
			if(getHardwareConnectionState() == 3 || BtMeterApplication.getAppInstance().isMeterConnected()){
				Messages.showMessage(activity, R.string.printer_connect_start_trip);
			}else {
				Messages.showMessage(activity, R.string.printer_not_connect_start_trip);
			}
		}else {
			Messages.showMessageConfirm(activity, R.string.confirm_pick_up, new Messages.Listener() {
				@Override
				public void onClick() {
					try {
						// The flag is set before the request and cleared if the JSON fails, if a
						// failed "pickup" reply arrives, or at the end of onPickUpResponse.
						DriverActivity.isProcessingDropOff = true;
						JSONObject object = new JSONObject().put("bookId", book.getBookId());
						Location location = getLastLocation();
						if (location != null) {
							JSONArray geo = new JSONArray();

							geo.put(location.getLongitude());
							geo.put(location.getLatitude());
							object.put("geo", geo);
						}
						sendRequestEvent(object, "pickup");
					} catch (JSONException e) {
						DriverActivity.isProcessingDropOff = false;
						e.printStackTrace();
					}
				}
			});
		}
	}

	@OnClick(R.id.llFlightInfo)
	void onFlightInfoClick() {
		requestFlightInfo();
	}

	/**
	 * Asks for flight info only when the booking has an ident; the reply is shown by
	 * showFlightInfo.
	 */
	private void requestFlightInfo() {
		try {
			if (!TextUtils.isEmpty(book.getIdent())) {
				JSONObject obj = new JSONObject();
				obj.put("ident",book.getIdent());
				obj.put("departuretime",book.getDepartureTime());
				sendRequest(new RequestEvent(obj, "getFlightInfo", this));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends "pickup" without a confirm dialog. When book is null, it falls back to the first
	 * booking the store returns, so that list must then be non-empty.
	 */
	public void callSocketPickUpWithMeter() {
		try {
			DriverActivity.isProcessingDropOff = true;
			final Activity activity = getActivity();
			Messages.showProgress(activity);
			if (book == null) {
				book = SqlPersistentStore.getInstance(activity).getBook().get(0);
			}
			sendRequest(new RequestEvent(new JSONObject().put("bookId", book.getBookId()), "pickup", this));
		} catch (JSONException e) {
			DriverActivity.isProcessingDropOff = false;
			e.printStackTrace();
		}
	}

	/**
	 * Shows progress first, then sends with this fragment as the receiver, so the reply reaches
	 * onSocketResponse, which closes the progress.
	 */
	private void sendRequestEvent(Object object, String action) {
		final Activity activity = getActivity();
		Messages.showProgress(activity);
		sendRequest(new RequestEvent(object, action, this));
	}

	@Override
	public void onSocketResponse(String event, AppResponse appResponse) {
		// Failed responses are otherwise ignored; progress shown for them is closed here.
		if (!appResponse.isSuccess()) {
			// Closes progress only for actions that opened it; getMaskedPhoneNumber and
			// getFlightInfo open none. A failed "pickup" also clears isProcessingDropOff so
			// another pickup can be tried.
			if ("arrive".equals(event) || "startTrip".equals(event) || "noShow".equals(event) || "pickup".equals(event) || "cancel".equals(event)) {
				Messages.closeMessage();
			}
			if ("pickup".equals(event)) {
				DriverActivity.isProcessingDropOff = false;
			}
			return;
		}
		// Successful replies are routed by action name; an action not listed here is ignored.
		switch (event) {
			case "arrive":
				Messages.closeMessage();
                // Marks the booking arrived in memory and in the store, then posts EventSetTitle
                // so the title updates.
                book.setIsArrived(true);
                SqlPersistentStore.getInstance(getActivity()).updateStatus(book.getBookId(),true);
                bus.post(new EventSetTitle());
				break;
			case "getMaskedPhoneNumber":
				onMaskedPhoneResponse(appResponse.getModel());
				break;
			case "startTrip":
				Messages.closeMessage();
				onStartTripResponse(appResponse.getModel());
				break;

			case "noShow":
				Messages.closeMessage();
				onNoShowResponse(appResponse.getModel());
				break;
			case "getFlightInfo":
				showFlightInfo(appResponse.getModel());
				break;
			case "pickup":
				Messages.closeMessage();
				onPickUpResponse(appResponse.getModel());
				break;
		}
	}

	/**
	 * Builds a dialog from the flight reply. Empty or missing terminal and gate values show as
	 * "--", so terminal "B" with no gate reads "B - --". Times arrive in epoch seconds and are
	 * multiplied by 1000 for Date; the booking's own times use 1000L so int values become long
	 * before multiplying.
	 */
	private void showFlightInfo(Object object) {
		JSONObject response = (JSONObject) object;
		Activity activity = getActivity();
		if (activity != null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			View view = inflater.inflate(R.layout.dialog_flight_info, null, false);
			TextView airName = ButterKnife.findById(view, R.id.tv_air_name);
			TextView toFrom = ButterKnife.findById(view, R.id.tv_to_from);
			TextView status = ButterKnife.findById(view, R.id.tv_status);
			TextView scheduleDeparture = ButterKnife.findById(view, R.id.tv_schedule_departure);
			TextView scheduleArrival = ButterKnife.findById(view, R.id.tv_schedule_arrival);
			TextView estimatedDeparture = ButterKnife.findById(view, R.id.tv_estimated_departure);
			TextView estimatedArrival = ButterKnife.findById(view, R.id.tv_estimated_arrival);
			TextView gateDeparture = ButterKnife.findById(view, R.id.tv_gate_departure);
			TextView gateArrival = ButterKnife.findById(view, R.id.tv_gate_arrival);

			try {
				airName.setText(book.getAirlineAndFlight());
				gateDeparture.setText
						((response.has("terminal_orig") && !TextUtils.isEmpty(response.getString("terminal_orig")) ? response.getString("terminal_orig") : "--") + " - " +
								(response.has("gate_orig") && !TextUtils.isEmpty(response.getString("gate_orig")) ? response.getString("gate_orig") : "--"));
				gateArrival.setText
						((response.has("terminal_dest") && !TextUtils.isEmpty(response.getString("terminal_dest")) ? response.getString("terminal_dest") : "--") + " - " +
								(response.has("gate_dest") && !TextUtils.isEmpty(response.getString("gate_dest")) ? response.getString("gate_dest") : "--"));
				SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm aa, MMM dd yyyy", Locale.getDefault());
				// set initial data
				if (response.has("filed_departuretime") && response.getLong("filed_departuretime") > 0) {
					scheduleDeparture.setText(dateFormat.format(new Date(response.getLong("filed_departuretime") * 1000)));
				} else {
					scheduleDeparture.setText(dateFormat.format(new Date(book.getDepartureTime() * 1000L)));
				}

				// when flight in air
				if (response.has("actualdeparturetime") && response.getLong("actualdeparturetime") > 0) {
					estimatedDeparture.setText(dateFormat.format(new Date(response.getLong("actualdeparturetime") * 1000)));
				}

				if (response.has("estimatedarrivaltime") && response.getLong("estimatedarrivaltime") > 0) {
					estimatedArrival.setText(dateFormat.format(new Date(response.getLong("estimatedarrivaltime") * 1000)));
				}else {
					estimatedArrival.setText(dateFormat.format(new Date(book.getArrivalTime() * 1000L)));
				}

				// Only the last history entry is used: its long_desc, and its eventcode in upper
				// case, or "N/A" when empty. A missing "eventcode" or "flight" key throws
				// JSONException; the catch below skips the remaining fields, and the dialog still
				// opens with whatever was already set.
				if (response.has("histories")) {
					JSONArray histories = response.getJSONArray("histories");
					if (histories != null && histories.length() > 0) {
						JSONObject lastHistory = histories.getJSONObject(histories.length() - 1);
						toFrom.setText(lastHistory.has("long_desc") ? lastHistory.getString("long_desc") : null);
						String value = lastHistory.getString("eventcode");
						status.setText(!TextUtils.isEmpty(value) ? value.toUpperCase() : "N/A");
						JSONObject flight = lastHistory.getJSONObject("flight");
						if (flight.has("filed_arrivaltime") && flight.getLong("filed_arrivaltime") > 0) {
							scheduleArrival.setText(dateFormat.format(new Date(flight.getLong("filed_arrivaltime") * 1000)));
						}
					}
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

			AlertDialog.Builder builder = Messages.getBuilder(activity);
			builder.setView(view).setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			}).show();
		}
	}

	@Override
	public void onDestroyView() {
		if (mButtonArrived != null)
			mButtonArrived.removeCallbacks(enableArrivedRunnable);
		if (popupWindow != null) {
			popupWindow.dismiss();
		}
		super.onDestroyView();
	}

	private void onMaskedPhoneResponse(Object object) {
		try {
			JSONArray response = (JSONArray)object;
			// A non-empty first element replaces the passenger phone, with the store's phone for
			// status 5 and the returned number otherwise. An empty reply leaves the phone as it
			// is, and for status 2 or 5 the name line becomes "name/ phone".
			if (response.length() > 0 && !TextUtils.isEmpty(response.getString(0))) {
				if (book.getStatus() == 5) {
					book.setPsgPhone(SqlPersistentStore.getInstance(getActivity()).getPhone());
				} else {
					book.setPsgPhone(response.getString(0));
				}
			}else if(book.getStatus() == 2 || book.getStatus() == 5){
				mCustomerNameView.setText(String.format("%s/ %s",book.getPsgName(),book.getPsgPhone()));
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void onStartTripResponse(Object object) {
		JSONObject response = (JSONObject) object;
		int ret = 0;
		try {
			// If "code" is missing, ret stays 0 and the default message is shown.
			ret = response.getInt("code");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		switch (ret) {
			case 1: {
				// On success, marks the trip started with status 2 in memory and in the store,
				// leaves the queue, deletes the reminder for this booking, and posts
				// FragmentEvent(1, book).
				book.setStatus(2);
				book.setIsStartTrip(true);
				Activity activity = getActivity();
				SqlPersistentStore.getInstance(activity).updateStatusAndStartTrip(book.getBookId(), 2);
				SqlPersistentStore.getInstance(activity).setJoinQueue(false);
				HandleServerAction.deleteRemind(activity, book.getBookId());
				postEvent(new FragmentEvent(1, book));
				break;
			}
			case 2:
				Messages.showMessage(getActivity(), R.string.has_other_job);
				break;
			case 3:
				Messages.showMessage(getActivity(), R.string.driver_is_book_off);
				break;
			default:
				Messages.showMessage(getActivity(), R.string.error_cancel_job);
				break;
		}
	}

	@Subscribe
	public void onCancelResponse(CancelResultEvent event) {
		// Result 1 closes progress and goes back only when the trip has not started. Result 2 goes
		// back once the user closes the message. Result 3 offers to call the store's phone or to
		// continue, and continuing does nothing.
		int result = (int) event.getObject();
		switch (result) {
			case 1:
				if (!book.isStartTrip()) {
					Messages.closeMessage();
					navigateBack();
				}
				break;
			case 2:
				Messages.showMessage(getActivity(), R.string.inform_job_cancel_as_customer, new Messages.Listener() {
					@Override
					public void onClick() {
						navigateBack();
					}
				});
				break;
			case 3:
				final Activity activity = getActivity();
				Messages.showMessageConfirm(activity, R.string.inform_job_overtime_cancel, R.string.call, R.string.continue_ride, new Messages.Listener() {
					@Override
					public void onClick() {
						try {
							callPhone(SqlPersistentStore.getInstance(activity).getPhone());
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new Messages.Listener() {
					@Override
					public void onClick() {

					}
				});
				break;
			default:
				Messages.showMessage(getActivity(), R.string.error_cancel_job);
				break;
		}
	}

	/**
	 * Posts FragmentEvent(4), the same event as toolbar action 1.
	 */
	final void navigateBack() {
		postEvent(new FragmentEvent(4));
	}

	private void bindBook() {
    	if (pressArriveTime == null)
            pressArriveTime = new  HashMap<>();

        // With no press recorded for this booking, elapsed equals arriveDelay. It then never
        // passes the check below, so the button keeps its current state.
        long elapsed = arriveDelay;
        if (!TextUtils.isEmpty(pressArriveTime.get("time")) && book.getBookId().equals(pressArriveTime.get("bookId")))
            elapsed = System.currentTimeMillis() - Long.valueOf(pressArriveTime.get("time"));

        Activity activity = getActivity();
		// With the arrive limit off and the booking already arrived, the button stays disabled,
		// because nothing schedules it to come back.
		if ((!SqlPersistentStore.getInstance(activity).isArriveLimit() && book.isArrived())) {
			mButtonArrived.setClickable(false);
			mButtonArrived.setAlpha(0.3f);
		} else if (elapsed < arriveDelay - 1000){
            mButtonArrived.setClickable(false);
            mButtonArrived.setAlpha(0.3f);
            mButtonArrived.postDelayed(enableArrivedRunnable,arriveDelay - elapsed);
        }


		bus.post(new EventSetTitle());

		mCustomerNameView.setText(book.getPsgName());
		//bind star
		if(book.getRank() == 1){
			mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_star, 0);
		}else
			mCustomerNameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

		//bind affiliate icon
		if(book.getPricingType() == 1){
			draw_affiliate.setVisibility(View.VISIBLE);
		}else
			draw_affiliate.setVisibility(View.GONE);

		//show ride sharing icon
		if(book.isDispatchRideSharing()){
			drawable_ride_sharing.setVisibility(View.VISIBLE);
		}else
			drawable_ride_sharing.setVisibility(View.GONE);

		String vehicleType = book.getVehicleType();
		boolean hideDes = false;
		// The time line reads "vehicle type - formatted pickup time" in the pickup's timezone, or
		// "vehicle type - now". isHideDesRV applies when a pickup time is set, and isHideDesOD
		// otherwise.
		if(!TextUtils.isEmpty(book.getPickUpTime())){
			vehicleType += " - " + DateUtils.formatDate(book.getPickUpTime(), book.getPickup().getTimezone(), activity);
			hideDes = SqlPersistentStore.getInstance(activity).isHideDesRV(book.getVehicleType());
		}else {
			vehicleType += " - " + getString(R.string.now);
			hideDes = SqlPersistentStore.getInstance(activity).isHideDesOD(book.getVehicleType());
		}

		mAddressFromView.setText(book.getPickup().getAddress());

		//show the destination unless it is hidden for this vehicle type
		if(!hideDes){
			// When a destination address exists and is not hidden, the address text is replaced by
			// the pickup, blank lines, the "to" label and the destination.
			if(book.getDestination() != null && !TextUtils.isEmpty(book.getDestination().getAddress())) {
				String des = String.format("%s \n\n %s", getString(R.string.to), book.getDestination().getAddress());
				mAddressFromView.setText(String.format("%s \n\n %s ", book.getPickup().getAddress(), des));

			}
		}

		boolean isEA = SqlPersistentStore.getInstance(activity).isEa(book.getVehicleType());

		// The estimate shows only when the vehicle type is flagged by isEa and the fare is above
		// 0; the text is set either way.
		tvEstimatePickUp.setVisibility(!isEA || book.getFare() <= 0 ? View.GONE : View.VISIBLE);
		String estimate = String.format(Locale.getDefault(), "%s %s", getString(R.string.estimate), NumberUtils.roundNumber(book.getCurrencyISO(), book.getFare()));
		tvEstimatePickUp.setText(estimate);
		mTimePickUpView.setText(vehicleType);

		// The "Notes: " label is shown even when the note is empty.
		String tmpString = getString(R.string.notes) + ": ";
		if (!TextUtils.isEmpty(book.getNote())) {
			tmpString += book.getNote();
		}
		mNoteView.setText(tmpString);
		// Type 1 shows the meet-greet view with its layout text, type 0 shows it with the on-curb
		// text, and any other type hides it.
		if (book.getType() == 1) {
			mMeetGreetView.setVisibility(View.VISIBLE);
		} else if (book.getType() == 0) {
			mMeetGreetView.setVisibility(View.VISIBLE);
			mMeetGreetView.setText(R.string.on_curb);
		} else {
			mMeetGreetView.setVisibility(View.GONE);
		}
		if (book.hasFlightInfo()) {
			mFlightView.setText(book.getAirlineAndFlight());

		} else {
			llFlightInfo.setVisibility(View.GONE);
			// With no flight info, both the flight row and a view looked up through the activity,
			// not this fragment's layout, are hidden.
			activity.findViewById(R.id.viGone).setVisibility(View.GONE);
		}

		if (!TextUtils.isEmpty(book.getPackageRateName())) {
			mHourlyView.setVisibility(View.VISIBLE);
			mHourlyView.setText(book.getPackageRateName());
		} else {
			mHourlyView.setVisibility(View.GONE);
		}
		// Type mode 4 shows "round trip" and overrides any package rate name set just above.
		if (book.getTypeMode() == 4) {
			mHourlyView.setVisibility(View.VISIBLE);
			mHourlyView.setText(R.string.round_trip);
		}

		// Before the trip starts, the menu is enabled, the pickup container and message button are
		// hidden, and start trip is shown. After it starts, the pickup container shows; a canceled
		// value of 1 shows a pending progress, and a booking from "mDispatcher" hides the message
		// button.
		if (!book.isStartTrip()) {
			setHasOptionsMenu(true);
			if (containMeetView != null) containMeetView.setVisibility(View.GONE);
			mContainPickUpView.setVisibility(View.GONE);
			mButtonMessage.setVisibility(View.GONE);
			startTrip.setVisibility(View.VISIBLE);
			bus.post(new ToolBarNavigationEvent(0));
			setTitle(getTitle());
		} else {
			if (book.getCanceled() == 1) {
				Messages.showProgress(activity, R.string.pending);
			}
			if ("mDispatcher".equals(book.getBookFrom())) {
				mButtonMessage.setVisibility(View.GONE);
			}
			mContainPickUpView.setVisibility(View.VISIBLE);
			startTrip.setVisibility(View.GONE);
		}

		imvInfo.setVisibility(TextUtils.isEmpty(book.getIdent()) ? View.GONE : View.VISIBLE);

		// Every bind asks again for the masked phone number; onMaskedPhoneResponse handles the
		// reply.
		requestMaskedPhone();

	}

	public String getTitle() {
		// WordUtils.capitalize upper-cases the first letter of each word, so "on the way" becomes
		// "On The Way".
		return WordUtils.capitalize(getString(book.getStatusString()));
	}

	private void requestMaskedPhone() {
		sendRequest(new RequestEvent(book.getFleetId(),"getMaskedPhoneNumber", this));
	}

	private void onNoShowResponse(Object object) {
		// Code 1 deletes the booking locally. When the driver is no longer on shift, it also sets
		// driver status 2 and posts Operation(2), then posts FragmentEvent(1). Any other code
		// shows the generic error.
		NoShowResponse response = NoShowResponse.get(object);
		switch (response.getReturnCode()) {
			case 1:
				Activity activity = getActivity();
				SqlPersistentStore.getInstance(activity).deleteBook(book.getBookId());
				if (!response.isOnShift()) {
					SqlPersistentStore.getInstance(activity).updateStatusDriver(2);
					bus.post(new Operation(2));
				}

				postEvent(new FragmentEvent(1));
				break;
			default:
				Messages.showMessage(getActivity(), R.string.error_cancel_job);
				break;
		}
	}

	private void onPickUpResponse(Object object) {
		PickUpResponse response = PickUpResponse.get(object);
		switch (response.getReturnCode()) {
			case 1:
				// A reply for another booking returns here and skips the isProcessingDropOff reset
				// at the end. A match clears carInfoTrip and this booking's tracking and messages,
				// sets status 3, posts FragmentEvent(1, book) and shows a message for the booking.
				if (book.getBookId().equals(response.getBookId())) {
					DriverActivity.carInfoTrip = null;
					Activity activity = getActivity();
					SqlPersistentStore.getInstance(activity).cleanTrackingAndMessage(book.getBookId());
					SqlPersistentStore.getInstance(activity).updateStatus(3, book.getBookId());
					postEvent(new FragmentEvent(1, book));
					showMessage(book.getBookId());
				}else {
					return;
				}

				break;
			default:
				Messages.showMessage(getActivity(), R.string.error_cancel_job);
				break;
		}
		DriverActivity.isProcessingDropOff = false;
	}

	final void cancelBook() {
		// The pending progress is closed by onSocketResponse if the "cancel" reply fails. If
		// putting bookId fails, the request is still sent, without the id.
		Messages.showProgress(getActivity(), R.string.pending);
		JSONObject object = new JSONObject();
		try {
			object.put("bookId", book.getBookId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		RequestEvent requestEvent = new RequestEvent(object, "cancel", this);
		requestEvent.setMode(1);
		sendRequest(requestEvent);
	}
	
}
