/*
 * Shows modal alert dialogs, progress dialogs, a GPS prompt and centered toasts for an Activity,
 * building every dialog from one non-cancelable AlertDialog.Builder. The getBuilder overloads
 * create that builder and can inflate dialog_custom with the message text. Each public show method
 * adds buttons whose handlers cancel the dialog and may call a Listener, then passes the builder
 * to showDialog. showDialog closes whatever dialog the static field still holds before creating
 * and showing the new one, so only one dialog is tracked at a time. closeMessage and isShowing
 * read that same field, and the toast methods call closeMessage after a toast is shown.
 */
package com.mivitra.taxidriver.client.core.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mivitra.taxidriver.R;
import com.mivitra.taxidriver.client.core.service.QUPService;

public class Messages
{
	/**
	 * Holds the single tracked dialog. Each showDialog call replaces it, and closeMessage clears
	 * it. Because it is static, it keeps the Activity-bound dialog referenced between calls.
	 */
	private static AlertDialog dialog;

	/**
	 * The int message is a string resource id, which TextView.setText in getBuilder resolves. The
	 * listener runs after the dialog is cancelled, so it must be non-null.
	 */
	public static void showMessage(final Activity activity, int message, final Listener listener)
	{
		AlertDialog.Builder builder = getBuilder(activity, message);
		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
			dialog.cancel();
			listener.onClick();
		});
		showDialog(activity, builder);
	}

	public static void showMessage(final Activity activity, String message, final Listener listener)
	{
		AlertDialog.Builder builder = getBuilder(activity, message);
		builder.setPositiveButton(R.string.ok, (dialog, which) -> {
			dialog.cancel();
			listener.onClick();
		});
		showDialog(activity, builder);
	}

	/**
	 * This is the only message overload that catches exceptions while building the dialog. A
	 * failure there is printed, and no dialog appears.
	 */
	public static void showMessage(final Activity activity, int message)
	{
		try {
			AlertDialog.Builder builder = getBuilder(activity, message);
			builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
			showDialog(activity, builder);
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}

	public static void showMessage(final Activity activity, String message)
	{
		AlertDialog.Builder builder = getBuilder(activity, message);
		builder.setPositiveButton(R.string.ok, (dialog, which) -> dialog.cancel());
		showDialog(activity, builder);
	}
	
	/**
	 * Only Yes reaches the listener. No just cancels the dialog.
	 */
	public static void showMessageConfirm(final Activity activity, int message, final Listener listener)
	{
		AlertDialog.Builder builder = getBuilder(activity, message);
		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
			dialog.cancel();
			listener.onClick();
		})
        .setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
		showDialog(activity, builder);
	}

	/**
	 * The caller supplies the whole content view instead of a text message. The button handling
	 * matches the resource-id confirm overload.
	 */
	public static void showMessageConfirm(final Activity activity, View view, final Listener listener)
	{
		AlertDialog.Builder builder = getBuilder(activity)
				.setCancelable(false)
				.setView(view)
				.setPositiveButton(R.string.yes, (dialog, which) -> {
					dialog.cancel();
					listener.onClick();
				})
				.setNegativeButton(R.string.no, (dialog, which) -> dialog.cancel());
		showDialog(activity, builder);
	}

	/**
	 * The listener runs for Yes and listener1 runs for No. The No handler calls listener1 before
	 * cancelling, which is the reverse of the Yes order.
	 */
	public static void showMessageConfirm(final Activity activity, int message, final Listener listener,final Listener listener1)
	{
		AlertDialog.Builder builder = getBuilder(activity, message);
		builder.setPositiveButton(R.string.yes, (dialog, which) -> {
            dialog.cancel();
            listener.onClick();
        })
        .setNegativeButton(R.string.no, (dialog, which) -> {
            listener1.onClick();
            dialog.cancel();
        });
		showDialog(activity, builder);
	}

	/**
	 * notText and yesText are string resource ids used as the button labels. yesText labels the
	 * positive button, which runs the listener.
	 */
	public static void showMessageConfirm(final Activity activity, int messId, int notText, int yesText, final Listener listener) 
	{
		AlertDialog.Builder builder = getBuilder(activity, messId);
		builder.setPositiveButton(yesText, (dialog, which) -> {
            dialog.cancel();
            listener.onClick();
        })
        .setNegativeButton(notText, (dialog, which) -> dialog.cancel());
		showDialog(activity, builder);
	}

	public static void showMessageConfirm(final Activity activity, String message, int notText, int yesText, final Listener listener)
	{
		AlertDialog.Builder builder = getBuilder(activity, message);
		builder.setPositiveButton(yesText, (dialog, which) -> {
            dialog.cancel();
            listener.onClick();
        })
        .setNegativeButton(notText, (dialog, which) -> dialog.cancel());
		showDialog(activity, builder);
	}
	
	/**
	 * The title goes into the same body TextView as a message, through getBuilder(activity,
	 * String), not into a dialog title bar. It therefore behaves like the String confirm overload.
	 */
	public static void showMessageTitleConfirm(final Activity activity, String title, int notText, int yesText, final Listener listener) 
	{
		AlertDialog.Builder builder = getBuilder(activity, title);
			builder.setPositiveButton(yesText, (dialog, which) -> {
                dialog.cancel();
                listener.onClick();
            })
            .setNegativeButton(notText, (dialog, which) -> dialog.cancel());
		showDialog(activity, builder);
	}
	
	/**
	 * The listeners are swapped compared with the overload at 83. listener belongs to the notText
	 * (negative) button, and listener1 belongs to the yesText (positive) button.
	 */
	public static void showMessageConfirm(final Activity activity, int messId, int notText, int yesText, final Listener listener,final Listener listener1) 
	{
		AlertDialog.Builder builder = getBuilder(activity, messId);
		builder.setPositiveButton(yesText, (dialog, which) -> {
            dialog.cancel();
            listener1.onClick();
        })
        .setNegativeButton(notText, (dialog, which) -> {
            dialog.cancel();
            listener.onClick();
        });
		showDialog(activity, builder);
	}

	/**
	 * No setCancelable call is needed here, because getBuilder already makes the dialog
	 * non-cancelable.
	 */
	public static void showMessageConfirm(final Activity activity, View view, int notText, int yesText, final Listener listener)
	{
		AlertDialog.Builder builder = getBuilder(activity)
				.setView(view)
				.setPositiveButton(yesText, (dialog, which) -> {
            dialog.cancel();
            listener.onClick();
        })
        .setNegativeButton(notText, (dialog, which) -> dialog.cancel());
		showDialog(activity, builder);
	}
	
	public static interface Listener {
		/**
		 * Called when the user clicks the button in the message dialog
		 */
		void onClick();
	}

	/**
	 * The progress dialog has no buttons and cannot be cancelled. It stays up until closeMessage
	 * runs or another show call replaces it.
	 */
	public static void showProgress(final Activity activity)
	{
        try
        {
            LayoutInflater inflater = activity.getLayoutInflater();
            View view = inflater.inflate(R.layout.progress_bar, null, false);
            AlertDialog.Builder builder = getBuilder(activity)
                    .setView(view);
            showDialog(activity, builder);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
	}
	
	public static void showProgress(final Activity activity, int resourceMessage)
	{
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.progress_bar, null, false);
        // This assumes the progress_bar layout contains tvMess. Unlike the overload above, this
        // method does not catch the exception raised if that view is missing.
        TextView tvMess = (TextView) view.findViewById(R.id.tvMess);
        tvMess.setText(resourceMessage);
        AlertDialog.Builder builder = getBuilder(activity)
                .setView(view);
        showDialog(activity, builder);
	}
	
	public static void showGPSRequire(final Activity activity)
	{
		AlertDialog.Builder builder = getBuilder(activity, R.string.gps_not_enable);
		// Cancel stops QUPService, finishes the activity, and ends the process with
		// System.exit(0), so nothing in the app runs after it.
		builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
            activity.stopService(new Intent(activity, QUPService.class));
            activity.finish();
            System.runFinalization();
            System.exit(0);
        })
        .setPositiveButton(R.string.setting, (dialog, which) -> {
            dialog.cancel();
            Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            // The system location settings screen opens in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        });
		showDialog(activity, builder);
	}
	
	/**
	 * For a null or finishing activity this does nothing. Closing the previous dialog first
	 * matters: otherwise the field would be overwritten while the old dialog stayed visible and
	 * could no longer be closed. Exceptions from create or show are swallowed.
	 */
	private static void showDialog(Activity activity, AlertDialog.Builder builder)
	{
        if(activity!= null && !activity.isFinishing())
        {
            try {
                closeMessage();
                dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                // the dialog could not be shown
            }
        }
	}

	public static void closeMessage()
	{
		try
		{
			// A dialog that has already been dismissed keeps its reference here, and isShowing
			// reports false for it until the next showDialog call. An IllegalArgumentException
			// from cancel is ignored, and the field stays set.
			if (dialog != null && dialog.isShowing())
			{
				dialog.cancel();
				dialog = null;
			}
		}
		catch (IllegalArgumentException e)
		{

		}
	}
	
	public static boolean isShowing()
	{
		// This is true only while the tracked dialog is actually on screen.
		return (dialog != null && dialog.isShowing());
	}

	public static void showToast(Activity activity, int resourceText, boolean longTime)
	{
        if(activity!= null && !activity.isFinishing())
        {
            try
            {
                // The toast uses the transient_notification layout and is centered on screen. Any
                // exception is swallowed, and then no toast appears.
                Toast notification = new Toast(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View view = inflater.inflate(R.layout.transient_notification, null, false);
                notification.setView(view);
                notification.setGravity(Gravity.CENTER, 0, 0);
                notification.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                notification.setText(resourceText);
                notification.show();
                // The tracked dialog is dismissed only after the toast shows. If an earlier step
                // throws, the dialog stays open.
                closeMessage();
            }
            catch(Exception e)
            {
                // the toast could not be shown
            }
        }
	}

	/**
	 * This has the same steps as the resource-id version but takes literal text.
	 */
	public static void showToast(Activity activity, String message, boolean longTime)
	{
        if(activity!= null && !activity.isFinishing())
        {
            try {
                Toast notification = new Toast(activity);
                LayoutInflater inflater = activity.getLayoutInflater();
                View view = inflater.inflate(R.layout.transient_notification, null, false);
                notification.setView(view);
                notification.setGravity(Gravity.CENTER, 0, 0);
                notification.setDuration(longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                notification.setText(message);
                notification.show();
                closeMessage();
            }
            catch(Exception e){}
        }
	}

	/**
	 * Every dialog in this class starts here with the AppCompat_AlertDialog style and
	 * setCancelable(false). Back presses and outside taps therefore never dismiss it; only button
	 * handlers or closeMessage do.
	 */
	public static AlertDialog.Builder getBuilder(Activity activity)
	{
		return new AlertDialog.Builder(activity, R.style.AppCompat_AlertDialog)
				.setCancelable(false);
	}

	public static AlertDialog.Builder getBuilder(Activity activity, String message)
	{
		AlertDialog.Builder builder = Messages.getBuilder(activity);
		// The layout is inflated with no parent, and the message is written into tv_content_mess
		// before the view becomes the dialog body.
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);
		TextView tvContentMess = (TextView) view.findViewById(R.id.tv_content_mess);
		tvContentMess.setText(message);
		builder.setView(view);
		return builder;
	}

	/**
	 * This matches the String version, except that setText(int) resolves the value as a string
	 * resource, so an invalid id throws when the builder is made.
	 */
	public static AlertDialog.Builder getBuilder(Activity activity, int message)
	{
		AlertDialog.Builder builder = Messages.getBuilder(activity);
		View view = activity.getLayoutInflater().inflate(R.layout.dialog_custom, null);
		TextView tvContentMess = (TextView) view.findViewById(R.id.tv_content_mess);
		tvContentMess.setText(message);
		builder.setView(view);
		return builder;
	}
}
