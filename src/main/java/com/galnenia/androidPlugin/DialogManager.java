/*
 * Shows list dialogs on the Unity activity and reports the user's choice back to Unity.
 * showAlertDialog packs the request into a Bundle and, on the UI thread, asks the activity to show
 * a dialog under that id. The activity's dialog creation comes back into createDialog, which
 * builds the AlertDialog from the bundle. Clicks and cancels store a result keyed by dialog id and
 * push it to Unity at once; the stored copy can also be fetched once with getDialogResult.
 */
package com.galnenia.androidPlugin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;

import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;

public class DialogManager {
	public static final String DIALOG_ID = "id";
	public static final String DIALOG_TITLE = "title";
	public static final String DIALOG_ITEMS = "items";
	public static final String DIALOG_CANCEL = "cancel";

	private static final String DIALOGRESULT_RECEIVER = "DialogResultReceiver";

	/**
	 * Highest id built as a list dialog; larger ids are logged and get no dialog.
	 */
	static final int ALERT_DIALOG_MAX = 255;

	// DialogResultList
	private static SparseArray<DialogResult> dialogResultList = new SparseArray<DialogResult>();

	// DialogResultText
	private static class DialogResult {
		private int id;
		private int selectedNum;
		private String selected;

		DialogResult(int i, int n, String s) {
			id = i;
			selectedNum = n;
			selected = s;
		}
		public String getResultJson() {
			JSONObject result = new JSONObject();
			try {
				result.put("id", id);
				result.put("selectedNum", selectedNum);
				result.put("selected", selected);
			} catch (Throwable e) {
				PluginUncaughtExceptionHandler.saveState(e);
			}
			return result.toString();
		}
	}

	// showAlertDialog
	static void showAlertDialog(final int id, String title, final String[] items, boolean cancel) {
		// items must not be null; copying means later changes to the caller's array do not reach
		// the dialog.
		String[] newArray = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			newArray[i] = items[i];
		}
		final Bundle b = new Bundle();
		b.putInt(DialogManager.DIALOG_ID, id);
		b.putString(DialogManager.DIALOG_TITLE, title);
		b.putStringArray(DialogManager.DIALOG_ITEMS, newArray);
		b.putBoolean(DialogManager.DIALOG_CANCEL, cancel);

		Runnable showDialog = new Runnable() {
			public void run() {
				// showDialog must run on the UI thread. The dialog kept under this id is removed,
				// so the activity's onCreateDialog builds it anew from this bundle.
				UnityPlayer.currentActivity.removeDialog(id);
				UnityPlayer.currentActivity.showDialog(id, b);
			}
		};
		UnityPlayer.currentActivity.runOnUiThread(showDialog);
	}
	// setResult
	synchronized static void setDialogResult(int id, int num, String str) {
		// A later result for the same id replaces the stored one. These methods are synchronized
		// on the class, so writes and reads of the stored results never overlap.
		DialogResult dialogResult = new DialogResult(id, num, str);
		dialogResultList.put(id, dialogResult);
		sendDialogResult(dialogResult.getResultJson());
	}

	// setDialogCancel
	synchronized static void setDialogCancel(int id) {
		// A cancel is reported with selectedNum -1 and an empty selected string.
		DialogResult dialogResult = new DialogResult(id, -1, "");
		dialogResultList.put(id, dialogResult);
		sendDialogResult(dialogResult.getResultJson());
	}

	// getDialogResult
	synchronized static String getDialogResult(int id) {
		// Each result is returned once, because reading removes it; an unknown or already read id
		// gives an empty string.
		DialogResult dialogResult = dialogResultList.get(id);
		if(dialogResult != null) {
			removeDialogResult(id); 
			return dialogResult.getResultJson();
		} else {
			return "";
		}
	}

	// removeDialogResult
	synchronized static void removeDialogResult(int id) {
		dialogResultList.remove(id);
	}


	// createDialog
	static Dialog createDialog(int id, Context context, Bundle bundle) {
		Dialog dialog = null;
		// Ids up to 255 become list dialogs; for larger ids the call is logged and null is
		// returned.
		if (id <= ALERT_DIALOG_MAX) {
			dialog = createAlertDialogID(context, bundle);
		} else {
			PluginUncaughtExceptionHandler.saveState( new Throwable("DIALOG_ID = " + id));
		}
		return dialog;
	}

	// alertDialogID
	private static Dialog createAlertDialogID(Context context, Bundle bundle) {
		// The id comes from the bundle, not from the argument; cancel defaults to true when
		// absent.
		final int id = bundle.getInt(DIALOG_ID, -1);
		final String title = bundle.getString(DIALOG_TITLE);
		final String[] items = bundle.getStringArray(DIALOG_ITEMS);
		final boolean cancel = bundle.getBoolean(DIALOG_CANCEL, true);

		AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title)
			.setCancelable(cancel)
			.setItems(items, new Dialog.OnClickListener(){
				public void onClick(DialogInterface dialog, int i) {
					// i indexes the items array, so the result carries both position and text,
					// e.g. 1 and the second item.
					DialogManager.setDialogResult(id, i, items[i]);
				}
			}).setOnCancelListener(new Dialog.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					DialogManager.setDialogCancel(id);
				}
			}).create();
		return dialog;
	}

	// ReceivedDialogResult
	public static void sendDialogResult(String result) {
		// Sends the JSON result to the Unity method named by DIALOGRESULT_RECEIVER.
		PluginMain.getInstance().unitySendMessage(DIALOGRESULT_RECEIVER, result);
	}
}
