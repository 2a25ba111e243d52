/*
 * Helpers for the location start-up checks: Play services availability, device location settings
 * and the runtime location permission, plus the dialog fragments these flows show.
 * isProviderEnabled either shows the Play services error dialog or asks the settings API whether
 * high-accuracy location is met. It calls the listener when the check passes, or starts the system
 * resolution, whose outcome returns to the activity's onActivityResult under requestCode.
 * requestPermission shows RationaleDialog or requests the permission directly. The answer arrives
 * in the activity's permission callback, where the isPermissionGranted overloads read the result
 * arrays.
 */
package com.mivitra.taxidriver.library.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.service.QUPService;

public abstract class LocationUtils {


	/**
	 * When the Play services error is user-resolvable, the activity is cast to FragmentActivity to
	 * show the dialog. The same requestCode is used for the error dialog and for the settings
	 * resolution.
	 */
	public static void isProviderEnabled(final Activity activity, final int requestCode, final Listener listener) {

		GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
		int resultCode = googleApi.isGooglePlayServicesAvailable(activity);

		if (resultCode != ConnectionResult.SUCCESS) {
			if (googleApi.isUserResolvableError(resultCode)) {
				ErrorDialogFragment
						.newInstance(requestCode, resultCode)
						.show(((FragmentActivity) activity).getSupportFragmentManager(), "errorDialog");
			} else if (listener != null) {
				// A Play services error the user cannot resolve calls the listener, so the caller
				// goes on without a settings check.
				listener.onSuccess();
			}
		} else {
			final GoogleApiClient client = new GoogleApiClient.Builder(activity)
					.addApi(LocationServices.API).build();
			client.connect();

			// Describes the settings needed: 700 ms interval, 500 ms fastest interval, 3 m
			// smallest displacement and high accuracy. It is only used for the settings check; no
			// location updates are started here.
			LocationRequest locationRequest = LocationRequest.create()
					.setFastestInterval(500)
					.setInterval(700)
					.setSmallestDisplacement(3)
					.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
			LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);

			PendingResult<LocationSettingsResult> result = LocationServices.SettingsApi.checkLocationSettings(client, builder.build());
			result.setResultCallback(new ResultCallback<LocationSettingsResult>() {
				@Override
				public void onResult(LocationSettingsResult result1) {
					final Status status = result1.getStatus();
					client.disconnect();
					switch (status.getStatusCode()) {
					case LocationSettingsStatusCodes.SUCCESS:
						if (listener != null) listener.onSuccess();
						break;
					// The listener is not called on this path. The caller continues from
					// onActivityResult after the system dialog, and if the resolution intent
					// cannot be sent, nothing further happens.
					case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
						try {
							// Show the dialog by calling startResolutionForResult(),
							// and check the result in onActivityResult().
							status.startResolutionForResult(activity, requestCode);
						} catch (IntentSender.SendIntentException e) {
							// Ignore the error.
						}
						break;
					// Settings that cannot be changed end the check with no callback at all.
					case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
						break;
					}
				}
			});
		}
	}

	/**
	 * Verify the device is play services compatible
	 *
	 * @param c context
	 * @return true if the device is compatible
	 */
	public static boolean checkPlayServices(final Context c) {
		GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
		int result = googleAPI.isGooglePlayServicesAvailable(c);
		// Any code other than SUCCESS returns false, even errors the user could resolve.
		if (result != ConnectionResult.SUCCESS) {
			return false;
		}
		return true;
	}

	/**
	 * Request the location permission.
	 *
	 * @param requestCode Id of the request.
	 * @param permission  The permission.
	 * @param finish      Whether the activity is finished when the rationale dialog is dismissed.
	 */
	public static void requestPermission(final FragmentActivity activity,
										  final int requestCode,
										  final String permission,
										  final boolean finish) {

		// The platform reports true after an earlier denial without "don't ask again". The
		// rationale dialog then makes the request itself from its OK button.
		if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
			RationaleDialog.newInstance(requestCode, finish).show(activity.getSupportFragmentManager(), "dialog");
		} else {
			ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
		}
	}

	/**
	 * Check if the permission was granted.
	 *
	 * @param requestPermission The permission to be checked.
	 * @return True if the permission was granted, false otherwise.
	 */
	public static boolean isPermissionGranted(final String[] permissions,
											   final int[] grantResults,
											   final String requestPermission) {

		// Uses the first entry that matches requestPermission. For example, with permissions
		// {FINE, COARSE}, grants {GRANTED, DENIED} and a request for COARSE, index 1 is found and
		// the result is false. A permission not in the array, including empty arrays, gives false.
		int length = permissions.length;
		for (int i = 0; i < length; i++) {
			if (requestPermission.equals(permissions[i])) {
				return grantResults[i] == PackageManager.PERMISSION_GRANTED;
			}
		}
		return false;
	}

	/**
	 * Check if all permissions were granted.
	 *
	 * @param requestPermissions The permission to be checked.
	 * @return True all permissions were granted, false otherwise.
	 */
	public static boolean isPermissionGranted(final String[] permissions,
											   final int[] grantResults,
											   final String requestPermissions[]) {

		// Compares the two arrays position by position, so requestPermissions must list the
		// permissions in the same order as the result. It counts granted matches and returns true
		// only when the count equals requestPermissions.length. For example, two requested, same
		// order, both granted gives count 2 and true; one denied gives 1 and false.
		int count = 0;
		int length = permissions.length;
		for (int i = 0; i < length; i++) {
			if (requestPermissions[i].equals(permissions[i])) {
				count += grantResults[i] == PackageManager.PERMISSION_GRANTED ? 1 : 0;
			}
		}
		return count != requestPermissions.length ? false : true;
	}

	/**
	 * Callback invoked when the caller may proceed after the location checks.
	 */
	public interface Listener {
		void onSuccess();
	}

	public static class RationaleDialog extends DialogFragment {

		private static final String REQUEST_CODE_ARG = "requestCode";
		private static final String FINISH_ARG = "finish";
		/**
		 * Filled from the arguments when the dialog is built. Both buttons clear it, so onDismiss
		 * finishes the activity only when the dialog goes away without a button press.
		 */
		boolean finishOnDismiss = false;

		public static RationaleDialog newInstance(final int requestCode, final boolean finish) {

			// Arguments to pass to the dialog
			Bundle args = new Bundle();
			// Arguments are kept in a Bundle, so the values survive the fragment being recreated.
			args.putInt(REQUEST_CODE_ARG, requestCode);
			args.putBoolean(FINISH_ARG, finish);
			RationaleDialog frag = new RationaleDialog();
			frag.setArguments(args);
			return frag;
		}

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {

			Bundle args = getArguments();
			final int requestCode = args.getInt(REQUEST_CODE_ARG);
			finishOnDismiss = args.getBoolean(FINISH_ARG);

			return new AlertDialog.Builder(getActivity(), R.style.AppCompat_AlertDialog)
					.setMessage(R.string.requesting_location_access_rationale)
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							ActivityCompat.requestPermissions(getActivity(),
									new String[]{Manifest.permission.ACCESS_FINE_LOCATION },
									requestCode);
							// The permission answer goes to the activity's callback under
							// requestCode, so the activity must stay open after this dialog
							// closes.
							finishOnDismiss = false;
						}
					})
					.setCancelable(false)
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Cancel ends the app: it finishes the activity, stops QUPService and
							// then exits the process with status 0.
							finishOnDismiss = false;
							getActivity().finish();
							getActivity().stopService(new Intent(getActivity(), QUPService.class));
							java.lang.System.runFinalization();
							java.lang.System.exit(0);
						}
					})
					.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (finishOnDismiss) {
				getActivity().finish();
			}
		}
	}

	/**
	 * Wraps the Play services error dialog in a DialogFragment so the fragment manager owns it.
	 * The requestCode routes the dialog's result to the activity's onActivityResult.
	 */
	public static class ErrorDialogFragment extends DialogFragment {

		private static final String REQUEST_CODE_ARG = "requestCode";
		private static final String ERROR_CODE_ARG = "errorCode";

		public static ErrorDialogFragment newInstance(final int requestCode, final int errorCode) {

			// Arguments to pass to the dialog
			Bundle args = new Bundle();
			args.putInt(REQUEST_CODE_ARG, requestCode);
			args.putInt(ERROR_CODE_ARG, errorCode);
			ErrorDialogFragment frag = new ErrorDialogFragment();
			frag.setArguments(args);
			return frag;
		}

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			Bundle args = getArguments();
			final int requestCode = args.getInt(REQUEST_CODE_ARG);
			final int errorCode = args.getInt(ERROR_CODE_ARG);
			GoogleApiAvailability googleApi = GoogleApiAvailability.getInstance();
			return googleApi.getErrorDialog(getActivity(), errorCode, requestCode);
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
		}
	}

	public static class PermissionDeniedDialog extends DialogFragment {

		private static final String FINISH_ARG = "finish";
		private boolean finishOnDismiss = false;


		public static PermissionDeniedDialog newInstance(final boolean finish) {

			// Arguments to pass to the dialog
			Bundle args = new Bundle();
			args.putBoolean(FINISH_ARG, finish);
			PermissionDeniedDialog frag = new PermissionDeniedDialog();
			frag.setArguments(args);
			return frag;
		}

		@Override
		@NonNull
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The only button has no handler, and the dialog cannot be cancelled. Whether the
			// activity closes therefore depends only on this flag, which is read when the dialog
			// is built.
			finishOnDismiss = getArguments().getBoolean(FINISH_ARG);
			return new AlertDialog.Builder(getActivity(), R.style.AppCompat_AlertDialog)
					.setCancelable(false)
					.setMessage(R.string.requesting_location_access_rationale)
					.setPositiveButton(android.R.string.ok, null)
					.create();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			if (finishOnDismiss) {
				getActivity().finish();
			}
		}
	}
}
