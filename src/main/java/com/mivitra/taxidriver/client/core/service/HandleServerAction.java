/*
 * Turns server push payloads into local effects on the driver's stored bookings. Each handler
 * reads a booking id from the JSON and looks up the Book in SqlPersistentStore. Most handlers then
 * delete the booking and its calendar reminder, build a localized message, and pass it with
 * TripEvent and UpdateBookEvent objects to QUpNotificationManager. Cancel messages build up in a
 * shared static SparseArray under CANCEL_ID, so repeated cancels show as one multi-line
 * notification until clear or reset empties the list. Handlers print and swallow JSONException,
 * except onContinueBook, which throws it.
 */
package com.mivitra.taxidriver.client.core.service;

import android.Manifest;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.SparseArray;

import com.google.gson.Gson;
import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.app.QUpMainActivity;
import com.mivitra.taxidriver.client.core.app.event.FragmentEvent;
import com.mivitra.taxidriver.client.core.database.SqlPersistentStore;
import com.mivitra.taxidriver.client.core.model.Inbox;
import com.mivitra.taxidriver.client.core.model.book.Book;
import com.mivitra.taxidriver.client.core.model.setting.Operation;
import com.mivitra.taxidriver.client.core.utils.DateUtils;
import com.mivitra.taxidriver.client.feature.notification.QUpNotificationManager;
import com.mivitra.taxidriver.client.feature.pickup.event.TripEvent;
import com.mivitra.taxidriver.client.feature.pickup.event.UpdateBookEvent;
import com.mivitra.taxidriver.client.feature.receipt.PaymentCompletedActivity;
import com.mivitra.taxidriver.client.feature.request.RequestActivity;
import com.mivitra.taxidriver.library.util.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HandleServerAction.java
 * handle push notification came from server.
 */
public class HandleServerAction {
	/**
	 * Key in pendingMessages under which onCancelJob collects cancel messages; pass it to clear to
	 * start a fresh list.
	 */
	public static final int CANCEL_ID = 8721;
	// messages collected per notification id, shown together in one notification
	private static SparseArray<List<String>> pendingMessages = new SparseArray<>();

	/**
	 * handle canceling job
	 * @param bundle : bundle from push notification
	 * @param mContext: application context
	 */
	public static void onCancelJob(JSONObject bundle, Context mContext, QUpNotificationManager manager){
		try {
			// A missing bookId throws JSONException, which is caught below, so nothing happens and
			// no notification is shown.
			String bookId = bundle.getString("bookId");
			Book book = SqlPersistentStore.getInstance(mContext).getBooking(bookId);
			// A cancel for a booking not stored locally is ignored entirely: no notification, and
			// the pending list is unchanged.
			if(book != null){

				// The row is deleted, but the in-memory book is still used below for the address,
				// status and event.
				SqlPersistentStore.getInstance(mContext).deleteBook(bookId);
				String canceller = bundle.getString("canceller");
				String pick = book.getPickup().getAddress();
				// Default text, kept when canceller matches none of the cases below, because
				// messageType then stays -1 and the second switch has no matching case.
				String messageCancel = mContext.getString(R.string.inform_job_cancel_as_customer, bookId, pick);
				// Two-step mapping, canceller string to code and code to string resource; for
				// example "Partner" gives 2, which selects inform_job_cancel_as_partner.
				int messageType = -1;
				switch (canceller){
					case "CC":
						messageType = 1;
						break;
					case "Partner":
						messageType = 2;
						break;
					case "mDispatcher":
						messageType = 3;
						break;
					case "CorpAD":
						messageType = 4;
						break;
					case "webBooking":
						messageType = 0;
						break;
				}
				switch (messageType){
					case 0:
						messageCancel = mContext.getString(R.string.wb_cancel_request, bookId, pick);
						break;
					case 1:
						messageCancel = mContext.getString(R.string.operator_cancel_request, bookId, pick);
						break;
					case 2:
						messageCancel = mContext.getString(R.string.inform_job_cancel_as_partner, bookId, pick);
						break;
					case 3:
						messageCancel = mContext.getString(R.string.inform_job_cancel_as_mDispatcher,
								bookId, pick);
						break;
					case 4:
						messageCancel = mContext.getString(R.string.corpo_cancel_request, bookId, pick);
						break;
				}

				book.setUpdateStatus(-1);
				deleteRemind(mContext, bookId);
				// finish stays true only for status 0 or 1; a book with status 2, for example,
				// gives finish=false.
				boolean finish = true;
				if(book.getStatus() != 0 && book.getStatus() != 1){
					finish = false;
				}
				// Appends to the shared list, so a second cancel before clear(CANCEL_ID) produces
				// content "msgA\nmsgB".
				List<String> msg = pendingMessages.get(CANCEL_ID);
				if(msg == null){
					msg = new ArrayList<>();
				}
				msg.add(messageCancel);
				pendingMessages.put(CANCEL_ID, msg);
				// Joins every pending message with newlines and adds no trailing newline after the
				// last one.
				StringBuilder content = new StringBuilder();
				int total = msg.size();
				for(int i = 0; i < total; i++){
					content.append(msg.get(i));
					if(i != total -1){
						content.append("\n");
					}
				}

				// The TripEvent payload carries only the newest message, while the notification
				// content holds all pending ones.
				JSONObject message = new JSONObject();
				message.put("message", messageCancel);
				message.put("finish", finish);
				message.put("bookId", bookId);
				message.put("isStarted", book.isStartTrip());
				TripEvent event = new TripEvent(message.toString(), 1);
				UpdateBookEvent updateEvent = new UpdateBookEvent(book);
				manager.pushNotificationToReceipt(content.toString(), event, updateEvent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * handle do incident
	 * @param bundle : bundle from push notification
	 * @param mContext: application context
	 */
	public static void onIncident(JSONObject bundle, Context mContext, QUpNotificationManager manager) {
		try {
			String bookId = bundle.getString("bookId");
			Book book = SqlPersistentStore.getInstance(mContext).getBooking(bookId);
			if(book != null){
				// Same removal steps as onCancelJob: delete the row, mark the in-memory copy with
				// update status -1, and drop the calendar reminder.
				SqlPersistentStore.getInstance(mContext).deleteBook(bookId);
				String message = mContext.getString(R.string.receipt_complete_without_payment);
				book.setUpdateStatus(-1);
				deleteRemind(mContext, bookId);
				UpdateBookEvent updateEvent = new UpdateBookEvent(book);
				// Type 3 here, where cancel uses 1 and wrong-passenger uses 5.
				TripEvent tripEvent = new TripEvent(message, 3);
				manager.pushNotificationToHome(message, tripEvent, updateEvent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * handle wrong passenger
	 * @param bundle : bundle from push notification
	 * @param mContext: application context
	 */
	public static void onWrongPax(JSONObject bundle, Context mContext, QUpNotificationManager manager) {
		try {
			// Stays null when the booking is not stored locally; the notification is still pushed
			// with a null update event.
			UpdateBookEvent updateEvent = null;
			String bookId = bundle.getString("bookId");
			Book book = SqlPersistentStore.getInstance(mContext).getBooking(bookId);
			if(book != null){
				book.setUpdateStatus(-1);
				updateEvent = new UpdateBookEvent(book);
				SqlPersistentStore.getInstance(mContext).deleteBook(bookId);
			}
			UpdateBookEvent assignEvent = null;

			// bookInfo is optional. If it is present but not a JSON object, getJSONObject throws
			// and the catch skips the whole notification.
			if(bundle.has("bookInfo") && bundle.getJSONObject("bookInfo").length() > 0){
				Book bookInfo = Book.get(bundle.get("bookInfo"));
				// The replacement booking is stored first, and then its in-memory copy is marked
				// with update status 2 for the assign event.
				SqlPersistentStore.getInstance(mContext).addBook(bookInfo);
				bookInfo.setUpdateStatus(2);
				assignEvent = new UpdateBookEvent(bookInfo);
			}
			String message = mContext.getString(R.string.inform_wrong_psg);
			TripEvent tripEvent = new TripEvent(message, 5);
			manager.pushNotificationToHome(message, tripEvent, updateEvent, assignEvent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * handel when received new message push notification
	 * @param originObj: bundle from pust notification
	 * @param mContext: application context
	 */
	public static void handelPushNewInbox(Object originObj, Context mContext, QUpNotificationManager manager){
        // Inserts the app name into the new_inbox format string to form the notification title.
        String title = String.format(mContext.getString(R.string.new_inbox), mContext.getString(R.string.app_name));
        String json = originObj.toString();
        // Gson parses originObj's toString, so any payload object whose string form is Inbox JSON
        // works here.
        Inbox inbox =  new Gson().fromJson(json, Inbox.class);
        // The inbox counter is updated before the notification is pushed.
        SqlPersistentStore.getInstance(mContext).updateInboxNumber(true);
		manager.pushNotificationNewInbox(inbox, title);
	}

	/**
	 * show the completed payment receipt.
	 * @param bundle : bundle from push notification
	 * @param mContext: application context
	 */
	public static void onCompleteCC(JSONObject bundle, Context mContext, QUpNotificationManager manager) {
		try {
			// For completions the booking id sits inside the nested ticket object, not at the top
			// level.
			String completeTicket = bundle.getJSONObject("ticket").getString("bookId");
			SqlPersistentStore.getInstance(mContext).deleteBook(completeTicket);
			SqlPersistentStore.getInstance(mContext).deleteReceipt(completeTicket);
			Intent completeIntent = new Intent(mContext, PaymentCompletedActivity.class);
			// CLEAR_TOP drops activities above an existing receipt screen; NEW_TASK is required to
			// start an activity from a non-Activity context.
			completeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			completeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			completeIntent.putExtra("completeFrom", true);
			completeIntent.putExtra("receipt_payment", bundle.toString());
			mContext.startActivity(completeIntent);


			// A separate try, so a failure in the shift update cannot undo or block the receipt
			// screen already launched.
			try {
				// Only an explicit onShift=false sets driver status 2 and posts Operation(2); a
				// missing key leaves the status alone.
				if(bundle.has("onShift") && !bundle.getBoolean("onShift")){
					SqlPersistentStore.getInstance(mContext).updateStatusDriver(2);
					manager.getBus().post(new Operation(2));
				}
			}
			catch(Exception e){
				e.printStackTrace();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * update status of a book so it can be continued
	 * @param bundle : bundle from push notification
	 * @param mContext: application context
	 * @throws JSONException 
	 */
	public static void onContinueBook(JSONObject bundle, Context mContext, QUpNotificationManager manager) throws JSONException{
		// Unlike the other handlers, JSON errors such as a missing bookId or status propagate to
		// the caller.
		Book book = SqlPersistentStore.getInstance(mContext).getBooking(bundle.getString("bookId"));
		if(book != null){
			book.setStatus(bundle.getString("status"));
            // The cancel flag is reset to 0 and saved together with the new status in one store
            // call.
            book.setCanceled(0);
			book.setUpdateStatus(1);
            SqlPersistentStore.getInstance(mContext).updateStatusAndCancel(book.getBookId(), book.getStatus(), book.getCanceled());
			UpdateBookEvent event = new UpdateBookEvent(book);
			// isContinue 0 marks a resumed book; onAccepted uses 2 and 3 for its outcomes.
			event.setIsContinue(0);
			manager.getBus().post(event);
			// The bus event always goes out; the system notification is added only when the app is
			// not visible.
			if(!DeviceUtils.isAppVisible(manager.getContext())){
				onContinue(mContext, book);
			}
		}
	}
	/**
	 * show notification to continue a book
	 * @param mContext: application context
	 * @param book: book that continue
	 */
	public static void onContinue(Context mContext, Book book){
		// The same PendingIntent serves both the notification tap and the "continue ride" action.
		Intent myIntent = new Intent(mContext, QUpMainActivity.class);
		myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		myIntent.putExtra("event", new FragmentEvent(3, book));
		// FLAG_CANCEL_CURRENT replaces any earlier matching PendingIntent, so the extras always
		// carry the latest book.
		PendingIntent pending = PendingIntent.getActivity(
				mContext, 0, myIntent, PendingIntent.FLAG_CANCEL_CURRENT);

		// The URI is built from the phone number in SqlPersistentStore, after a "tel: " prefix
		// that includes a space.
		String callPhone = "tel: " + SqlPersistentStore.getInstance(mContext).getPhone();
		Intent intentCall = new Intent(Intent.ACTION_CALL, Uri.parse(callPhone));
		PendingIntent callIntent = PendingIntent.getActivity(mContext, 0,
				intentCall, PendingIntent.FLAG_CANCEL_CURRENT);

		String message = mContext.getString(R.string.inform_job_cannot_cancel);
		Uri defaultSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle();
		textStyle.setBigContentTitle(mContext.getString(R.string.app_name));
		textStyle.bigText(message);
		// Big text style shows the full message when expanded, and two actions offer calling or
		// continuing the ride.
		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mContext)
		.setTicker(message)
		.setContentTitle(mContext.getString(R.string.app_name))
		.setContentText(message)
		.setSmallIcon(R.drawable.ic_notification)
		.setAutoCancel(true)
		.setVibrate(new long[] { 1000, 1000, 1000, 1000, 1000 })
		.setLights(Color.RED, 3000, 3000)
		.setSound(defaultSound)
		.setStyle(textStyle)
		.addAction(android.R.color.transparent, mContext.getString(R.string.call), callIntent)
		.addAction(android.R.color.transparent, mContext.getString(R.string.continue_ride), pending)
		.setContentIntent(pending);
		NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removes every notification this app has shown, including any pending cancel summary,
		// before posting this one.
		notificationManager.cancelAll();
		// The notification id is the booking id parsed as an int, so a non-numeric id throws
		// NumberFormatException; a repeat for the same book replaces its notification.
		notificationManager.notify("direct_tag", Integer.parseInt(book.getBookId()), notificationBuilder.build());
	}
	
	/**
	 * handle when a book is accepted by other driver
	 * @param bundle : bundle from push notification
	 * @param mContext: application context
	 */
	public static void onAccepted(JSONObject bundle, Context mContext, QUpNotificationManager manager) {
		try {
			Book book = SqlPersistentStore.getInstance(mContext).getBooking(bundle.getString("bookId"));
			if(book != null){
				book.setUpdateStatus(-1);
				// The booking row and its reminder are removed before the message is chosen, but
				// the in-memory book is still used for status and address.
				SqlPersistentStore.getInstance(mContext).deleteBook(book.getBookId());
				String bookId = bundle.getString("bookId");
				deleteRemind(mContext, bookId);
				String message;
				UpdateBookEvent event = new UpdateBookEvent(book);
				// Status 0: the text depends on whether the manager's current context is
				// RequestActivity; any other status uses the call-center reassignment text with id
				// and pickup address.
				if(book.getStatus() == 0){
					if(manager.getContext() != null &&
							manager.getContext() instanceof RequestActivity){
						message = mContext.getString(R.string.inform_job_accepted_as_other_driver);
					}else{
						message = mContext.getString(R.string.inform_job_cancel_as_other_driver_accepted);
					}
					event.setIsContinue(2);
				}else{
					message = mContext.getString(R.string.inform_cc_assign_other_driver, event.getBook().getBookId(), event.getBook().getPickup().getAddress());
					event.setIsContinue(3);
				}
				manager.pushNotificationToHome(message, new TripEvent(-1), event);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * add a new job assigned by Call center
	 * @param bundle : bundle from push notification
	 * @param mContext: application context
	 */
	public static void onAssignedJob(JSONObject bundle, Context mContext, QUpNotificationManager manager){
		// Book.get may return null, in which case nothing is stored or shown.
		Book book = Book.get(bundle);
		if(book != null){
			book.setAssignedJob(true);
			// The reminder is added before the book is stored, and addRemind's result is ignored,
			// so the job is saved even without calendar permission.
			addRemind(mContext,book);
			SqlPersistentStore.getInstance(mContext).addBook(book);
			String message = mContext.getString(R.string.assigned_job_by_cc, book.getBookId());
            book.setUpdateStatus(2);
            UpdateBookEvent updateBookEvent = new UpdateBookEvent(book);
            manager.pushNotificationToMyTrip(message, updateBookEvent);
		}
	}

	/**
	 * delete remind
	 * @param mContext: application context
	 * @param bookId : book id that will be deleted.
	 */
	public static void deleteRemind(Context mContext, String bookId){
		// Finds events whose title exactly matches title_reminder formatted with the booking id,
		// the same title that addRemind writes.
		String[] projection = new String[] { "_id" };
		ContentResolver cr = mContext.getContentResolver();
		Uri uri = CalendarContract.Events.CONTENT_URI;
		String selection = "((" + CalendarContract.Events.TITLE + " = ?))";
		String[] selectionArgs = new String[] { mContext.getString(R.string.title_reminder, bookId) };
		// Without READ_CALENDAR this does nothing and reports nothing.
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			Cursor cursor = cr.query(uri, projection, selection, selectionArgs, null);
			if(cursor != null){
				// Only the first matching event is deleted; any duplicates with the same title
				// remain.
				if (cursor.moveToFirst()) {
					long idd = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
					Uri deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, idd);
					mContext.getContentResolver().delete(deleteUri, null, null);
				}
				// The cursor is closed whether or not a row matched.
				cursor.close();
			}
		}
	}

	/**
	 * add a calendar reminder for the pickup time
	 * @param mContext: application context
	 * @param book : book that need to add reminder.
	 * @return true if calendar write permission is granted, otherwise false
	 */
	public static boolean addRemind(Context mContext, Book book){
		ContentResolver cr = mContext.getContentResolver();
		ContentValues values = new ContentValues();
		values.put(CalendarContract.Events.DTSTART,
				DateUtils.parseDate(book.getPickUpTime(), book.getPickup().getTimezone()).getTime());
		values.put(CalendarContract.Events.TITLE, mContext.getString(R.string.title_reminder, book.getBookId()));
		values.put(CalendarContract.Events.DESCRIPTION, book.getNote());
		values.put(CalendarContract.Events.EVENT_LOCATION, book.getPickup().getAddress());
		values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
		values.put(CalendarContract.Events.CALENDAR_ID, 1);
		values.put(CalendarContract.Events.AVAILABILITY, 0);
		values.put(CalendarContract.Events.DURATION, "+P0H");
		values.put(CalendarContract.Events.HAS_ALARM, true);
		if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_CALENDAR) == PackageManager.PERMISSION_GRANTED) {
			Uri newEvent = cr.insert(CalendarContract.Events.CONTENT_URI, values);
			// The alert setting is scaled by 60 and truncated: 0.5 gives 30 minutes, and 1.25
			// gives 75.
			int minutes = (int) (SqlPersistentStore.getInstance(mContext).getDriverAppAlert() * 60.0);
			if (newEvent != null){
				try{
					// The new event id is the last path segment of the inserted URI; a parse or
					// insert failure here is swallowed.
					long id = Long.parseLong(newEvent.getLastPathSegment());
					values = new ContentValues();
					values.put(CalendarContract.Reminders.EVENT_ID, id);
					values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
					values.put(CalendarContract.Reminders.MINUTES, minutes);
					cr.insert(CalendarContract.Reminders.CONTENT_URI, values);
				}catch(Exception e){

				}
			}
			// Returns true whenever write permission is granted, even if the event or reminder
			// insert failed.
			return true;
		}

		return false;
	}

	/**
	 * Drops the messages collected under id, so the next cancel notification starts with only its
	 * own message.
	 */
	public static void clear(int id){
		pendingMessages.remove(id);
	}
	/**
	 * Empties every pending message list at once.
	 */
	public static void reset(){
		pendingMessages.clear();
	}

	public static void onNotificationFlight(JSONObject bundle, Context mContext, QUpNotificationManager manager){
		try {
			String bookId = bundle.getString("bookId");
			Book book = SqlPersistentStore.getInstance(mContext).getBooking(bookId);
			if(book != null){
				// flight_change is the fallback when eventcode is missing or matches none of the
				// listed codes.
				int messageResId = R.string.flight_change;
				if(bundle.has("eventcode")) {
					String code = bundle.getString("eventcode");
					switch (code){
						case "arrival":
							messageResId = R.string.flight_arrive;
							break;
						case "cancelled":
							messageResId = R.string.flight_canceled;
							break;
						case "change":
							messageResId = R.string.flight_change;
							break;
						case "departure":
							messageResId = R.string.flight_departure;
							break;
						case "diverted":
							messageResId = R.string.flight_diverted;
							break;
						case "filed":
							messageResId = R.string.flight_filed;
							break;
						case "minutes_out":
							messageResId = R.string.flight_minutes_out;
							break;
					}
				}

				// Every template receives the same five arguments in this order: airline, flight
				// number, booking id, pickup address and event code.
				String message = mContext.getString(messageResId, book.getAirline(),
						book.getFlightNumber(), bookId, book.getPickup().getAddress(), bundle.optString("eventcode"));
				// Flight messages go out only for bookings stored locally and carry no trip or
				// update event.
				manager.pushNotificationBook(message);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
