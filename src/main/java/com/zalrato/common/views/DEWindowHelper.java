/*
 * Static helpers that show non-cancelable AlertDialogs, so they close only through a button press.
 * A private builder makes one-button dialogs and a public builder makes two-button ones. The named
 * helpers only choose the string resources, the icon and the listeners for each case.
 * showMappedErrorMessage lets a caller show a service error's mapped message and learn whether
 * anything was shown.
 */
package com.zalrato.common.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.zalrato.common.R;
import com.zalrato.common.error.DEServiceError;

public class DEWindowHelper {

	/**
	 * Shows a generic message with no title, and OK finishes the given activity; the exception
	 * itself is not shown.
	 */
	public static final void showDialogUnexpectedError(final Activity activity, Exception e) {
		showDialog(
				activity, 
				"", 
				activity.getString(R.string.msg_err_unexpected), 
				activity.getString(R.string.ok), 
				android.R.drawable.ic_dialog_alert, 
				new DialogInterface.OnClickListener() {
		            @Override
		            public void onClick(DialogInterface dialog, int which) {
		            	activity.finish();
		            }}
		);
	}
	
	/**
	 * One-button form: empty title, and OK runs the listener.
	 */
	public static final void showDialogTimeout(
			Context contextApplication, DialogInterface.OnClickListener listener) {
		
		showDialog(contextApplication, "", contextApplication.getString(R.string.msg_err_server_timeout),  contextApplication.getString(R.string.ok), android.R.drawable.ic_dialog_alert, listener);
	}
	
	/**
	 * Two-button form: the title asks whether to try again, Yes runs listener and No runs
	 * cancelListener.
	 */
	public static final void showDialogTimeout(
			Context contextApplication, DialogInterface.OnClickListener listener,
			DialogInterface.OnClickListener cancelListener) {
		
		showDialog(contextApplication, contextApplication.getString(R.string.qst_try_again), 
				contextApplication.getString(R.string.msg_err_server_timeout),  
				contextApplication.getString(R.string.yes), 
				contextApplication.getString(R.string.no), 
				android.R.drawable.ic_dialog_alert, 
				listener, cancelListener);
	}
	
	public static final void showDialogNoInternet(
			Context contextApplication, DialogInterface.OnClickListener listener,
			DialogInterface.OnClickListener cancelListener) {
		
		showDialog(contextApplication, contextApplication.getString(R.string.qst_try_again), 
				contextApplication.getString(R.string.msg_err_no_internet),  
				contextApplication.getString(R.string.yes), 
				contextApplication.getString(R.string.no), 
				android.R.drawable.ic_dialog_alert, 
				listener, cancelListener);
	}
	

	public static final void showDialogAlert(Context context, String message, DialogInterface.OnClickListener listener) {
		
		showDialog(context, "", message,  context.getString(R.string.ok), android.R.drawable.ic_dialog_alert, listener);
	}
	
	/**
	 * Yes/No question with no title; it uses the input icon, unlike the alert icon of the error
	 * helpers.
	 */
	public static final void showDialogConfirm(
			Context context, String message, 
			DialogInterface.OnClickListener listener,
			DialogInterface.OnClickListener cancelListener ) {
		
		showDialog(context, "", message,  
				context.getString(R.string.yes), 
				context.getString(R.string.no), 
				android.R.drawable.ic_input_get , listener, cancelListener);
	}
	

	public static final void showDialog(Context context, String title, String message, String textPositive, String textNegative, int dialogIcon, 
			DialogInterface.OnClickListener listenerPosstive, DialogInterface.OnClickListener listenerNegative) {
        AlertDialog ad = new AlertDialog.Builder(context).create();
        ad.setTitle(title);
        ad.setMessage(message);
        // Non-cancelable, so Back and outside taps do not dismiss it and one of the two listeners
        // always decides what happens next.
        ad.setCancelable(false);
        ad.setButton(AlertDialog.BUTTON_POSITIVE, textPositive, listenerPosstive );
        ad.setButton(AlertDialog.BUTTON_NEGATIVE, textNegative, listenerNegative );
        ad.setIcon(dialogIcon);
        // show must come before getButton, which returns null until the dialog has been shown.
        ad.show();
        
        //Give the focus to the positive button
        ad.getButton(AlertDialog.BUTTON_POSITIVE).requestFocus();
	}
	
	private static final void showDialog(Context context, String title, String message, String textConfirm, int dialogIcon, 
			DialogInterface.OnClickListener listener) {
        AlertDialog ad = new AlertDialog.Builder(context).create();
        ad.setTitle(title);
        ad.setMessage(message);
        ad.setCancelable(false);
        ad.setButton(AlertDialog.BUTTON_POSITIVE, textConfirm, listener );
        ad.setIcon(dialogIcon);
        ad.show();
	}
	
	
	/**
	 * Returns true only when the error is non-null and mapped, after showing its mapped message;
	 * false tells the caller that nothing was shown and it must handle the error itself. When
	 * tmpQuit is set, OK sets RESULT_OK and finishes the activity.
	 */
	public static final boolean showMappedErrorMessage(DEServiceError error, final Activity tmpActivity, final boolean tmpQuit) {
		if (error!=null && error.isErrorMapped()) {
			showDialogAlert(tmpActivity, error.getMappedErrorMessage(tmpActivity), new DialogInterface.OnClickListener() { 				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (tmpQuit) {
						tmpActivity.setResult(Activity.RESULT_OK);
						tmpActivity.finish();						
					}
				}				
			});
			return true;
		} 
		return false;
	}
}
