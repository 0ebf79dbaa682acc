package baseapp.gphone.main;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import connect4.gphone.main.R;

/**
 * A full-screen translucent dialog with a title, a text and one button, styled as every other
 * dialog of BaseApp.
 */
public class StyledAlertDialog {

	/**
	 * The OK button dismisses the dialog until okButton gives it another listener.
	 */
	public static Dialog create(String title, CharSequence content, Context context) {
		Dialog dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.alert_dialog);
		// findViewById works only after setContentView; the layout must hold every alert_ id used
		// here.
		dialog.findViewById(R.id.alert_bg).setBackgroundResource(R.drawable.dialog_bar_blue);
		((TextView)dialog.findViewById(R.id.alert_title)).setText(title);
		((TextView)dialog.findViewById(R.id.alert_content)).setText(content);
		okButton(dialog, context.getString(R.string.ok), null);
		return dialog;
	}

	/**
	 * A null listener makes the button dismiss the dialog; any other listener replaces that, so it
	 * must dismiss the dialog itself if the dialog should close.
	 */
	public static void okButton(Dialog dialog, CharSequence label, View.OnClickListener listener) {
		setButton(dialog, R.id.alert_close, label, listener);
	}

	/**
	 * Sets the label and the listener of one button; a null listener dismisses the dialog.
	 */
	static void setButton(final Dialog dialog, int id, CharSequence label, View.OnClickListener listener) {
		// The id must be in the dialog's layout; otherwise button is null and setText throws.
		Button button = (Button)dialog.findViewById(id);
		button.setText(label);
		if (listener == null) {
			// The listener keeps the dialog it closes, which is why the parameter is final.
			listener = new View.OnClickListener() {
				public void onClick(View v) {
					dialog.dismiss();
				}
			};
		}
		button.setOnClickListener(listener);
	}
}
