/*
 * Builds a full-screen translucent yes/no dialog from the confirm_dialog layout, with the same
 * blue bar background as StyledAlertDialog, and fills in its title and question. Both buttons go
 * through StyledAlertDialog.setButton, so yesButton or noButton can later replace either label and
 * listener.
 */
package baseapp.gphone.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;
import connect4.gphone.main.R;

/**
 * A full-screen translucent dialog with a title, a question and a yes and a no button, styled as
 * every other dialog of BaseApp.
 */
public class StyledConfirmDialog {

	public static Dialog create(String title, String content, Context context) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.confirm_dialog);
		dialog.findViewById(R.id.confirm_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		((TextView)dialog.findViewById(R.id.confirm_title)).setText(title);
		((TextView)dialog.findViewById(R.id.confirm_content)).setText(content);
		// Null listeners mean that both buttons only dismiss the dialog until a caller sets its
		// own.
		yesButton(dialog, context.getString(R.string.yes), null);
		noButton(dialog, context.getString(R.string.no), null);
		return dialog;
	}

	public static void yesButton(Dialog dialog, CharSequence label, View.OnClickListener listener) {
		StyledAlertDialog.setButton(dialog, R.id.confirm_yes, label, listener);
	}

	public static void noButton(Dialog dialog, CharSequence label, View.OnClickListener listener) {
		StyledAlertDialog.setButton(dialog, R.id.confirm_no, label, listener);
	}
}
