package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;

/**
 * Hosts the account, profile and settings dialogs. Each dialog is built lazily on first show and
 * kept in its field, so later shows reuse the same widgets and listeners.
 */
public class BaseApp extends Activity implements MobclixAdViewListener  {

	protected Manager manager_;

	protected String login_;

	protected String dispName_;

	protected String password_;

	protected String avatarId_;

	// UI Widgets
	protected Dialog signinIMEIDialog_ = null;
	protected EditText signinIMEIEmailET_;
	protected EditText signinIMEIPWET_;
	protected EditText signinIMEIIMEIET_;
	protected Button signinIMEINextBtn_;
	protected Button signinIMEIBackBtn_;
	protected Button signinIMEIForgetPWBtn_;

	protected Dialog confirmAccountDialog_ = null;
	protected ImageView confirmAccountAvatarIV_;
	protected TextView confirmAccountUidTV_;
	protected TextView confirmAccountNameTV_;
	protected TextView confirmAccountPowerTV_;
	protected TextView confirmAccountLastLoginTV_;
	protected TextView confirmAccountCreateTimeTV_;
	protected EditText confirmAccountPWET_;
	protected EditText confirmAccountEmailET_;
	protected Button confirmAccountNextBtn_;
	protected Button confirmAccountBackBtn_;
	protected Button confirmAccountForgetPWBtn_;

	protected Dialog userProfileDialog_ = null;
	protected ImageView profileDlgAvatarIV_;
	protected TextView profileDlgNameTV_;
	protected TextView profileDlgPowerTV_;
	protected TextView profileDlgCoinTV_;
	protected TextView profileDlgPopTV_;
	protected TextView profileDlgLastLoginTV_;
	protected TextView profileDlgCreateTimeTV_;
	protected ListView profileDlgStatsLV_;
	protected Button profileDlgOKBtn_;
	protected GameStatsAdapter profileDlgStatsAdapter_;

	protected Dialog changeReferrerDialog_ = null;
	protected EditText changeReferrerET_;
	protected Button changeReferrerSubmitBtn_;
	protected Button changeReferrerCancelBtn_;

	protected Dialog changeEmailDialog_ = null;
	protected TextView changeEmailOldTV_;
	protected EditText changeEmailET_;
	protected Button changeEmailSubmitBtn_;
	protected Button changeEmailCancelBtn_;

	protected Dialog changeNameDialog_ = null;
	protected EditText changeNameET_;
	protected Button changeNameSubmitBtn_;
	protected Button changeNameCancelBtn_;

	protected Dialog changeAvaDialog_ = null;
	protected RadioGroup changeAvaRG_;
	protected Gallery changeSysAvaGl_;
	protected AvaGalleryAdapter avaAdapter_;
	protected Button changeAvaSubmitBtn_;
	protected Button changeAvaCancelBtn_;

	protected void createSigninIMEIDialog() {
		signinIMEIDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		signinIMEIDialog_.setContentView(R.layout.sign_in_imei);

		View bgV = signinIMEIDialog_.findViewById(R.id.signin_imei_dialog_bg);
		bgV.setBackgroundResource(R.drawable.dialog_bar_blue);

		signinIMEIIMEIET_ = (EditText) signinIMEIDialog_.findViewById(R.id.signin_imei_login);
		signinIMEIPWET_ = (EditText) signinIMEIDialog_.findViewById(R.id.signin_imei_pw);
		signinIMEIEmailET_ = (EditText) signinIMEIDialog_.findViewById(R.id.signin_imei_email);

		signinIMEINextBtn_ = (Button) signinIMEIDialog_.findViewById(R.id.signin_imei_next);
		signinIMEINextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// get IMEI
				String imei = signinIMEIIMEIET_.getText().toString();

				// fix email
				signinIMEIEmailET_.setText(signinIMEIEmailET_.getText().toString().trim().toLowerCase().replace(" ", ""));

				// login_ and password_ are overwritten on every click, even when a later check
				// rejects the input.
				login_ = signinIMEIEmailET_.getText().toString();
				password_ = signinIMEIPWET_.getText().toString();

				// Checks run IMEI, then email, then password, and the first failure stops the
				// click with no request sent and the dialog left open.
				if (!checkIMEI(imei)) {
					return;
				}

				if (!checkEmail(login_, false)) {
					return;
				}

				// The password is passed as both arguments, so any check that compares the two
				// always matches here and only the single-value rules apply.
				if (!checkPW(password_, password_)) {
					return;
				}

				showProgressDialog(getString(R.string.sign_in), getString(R.string.converting_account));

				// Array order is positional: IMEI, encrypted password, lowercased email, the
				// literal "5", language code, second device id. Reordering entries changes what
				// linkAccount receives.
				manager_.linkAccount(new String[] { imei, oneTimeEncrypt(password_), login_, "5", getLanguageCode(),
						getDeviceId_2() });
			}
		});

		signinIMEIBackBtn_ = (Button) signinIMEIDialog_.findViewById(R.id.signin_imei_back);
		signinIMEIBackBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				hideSigninIMEIDialog();
				showSigninOptionDialog();
			}
		});

		signinIMEIForgetPWBtn_ = (Button) signinIMEIDialog_.findViewById(R.id.link_acc_forget_password);
		signinIMEIForgetPWBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				hideSigninIMEIDialog();
				showForgetAccountDialog();
			}
		});

	}

	protected void showSigninIMEIDialog() {
		if (signinIMEIDialog_ == null) {
			createSigninIMEIDialog();
		}

		signinIMEIDialog_.show();
	}

	protected void hideSigninIMEIDialog() {
		if (signinIMEIDialog_ != null) {
			signinIMEIDialog_.dismiss();
		}
	}

	protected void createConfirmAccountDialog() {
		confirmAccountDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		confirmAccountDialog_.setContentView(R.layout.sign_in_account_confirm_dialog);

		View bgV = confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_bg);
		bgV.setBackgroundResource(R.drawable.dialog_bar_blue);

		confirmAccountAvatarIV_ = (ImageView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_avatar);
		confirmAccountUidTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_uid);
		confirmAccountNameTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_name);
		confirmAccountPowerTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_power);
		confirmAccountLastLoginTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_last_login);
		confirmAccountCreateTimeTV_ = (TextView) confirmAccountDialog_.findViewById(R.id.acc_confirm_dialog_top_create_time);

		confirmAccountPWET_ = (EditText) confirmAccountDialog_.findViewById(R.id.acc_confirm_pw);
		confirmAccountEmailET_ = (EditText) confirmAccountDialog_.findViewById(R.id.acc_confirm_email);
		confirmAccountNextBtn_ = (Button) confirmAccountDialog_.findViewById(R.id.acc_confirm_next);
		confirmAccountNextBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				// get IMEI
				String imei = getIMEI();

				// fix email
				confirmAccountEmailET_.setText(confirmAccountEmailET_.getText().toString().trim().toLowerCase().replace(" ", ""));

				login_ = confirmAccountEmailET_.getText().toString();
				password_ = confirmAccountPWET_.getText().toString();

				if (!checkEmail(login_, false)) {
					return;
				}

				if (!checkPW(password_, password_)) {
					return;
				}

				showProgressDialog(getString(R.string.sign_in), getString(R.string.converting_account));

				// Same request layout as the IMEI sign-in dialog, but the IMEI comes from
				// getIMEI() rather than from user input.
				manager_.linkAccount(new String[] { imei, oneTimeEncrypt(password_), login_, "5", getLanguageCode(),
						getDeviceId_2() });

			}
		});

		confirmAccountBackBtn_ = (Button) confirmAccountDialog_.findViewById(R.id.acc_confirm_back);
		confirmAccountBackBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				hideConfirmAccountDialog();
				showSigninOptionDialog();
			}
		});

		confirmAccountForgetPWBtn_ = (Button) confirmAccountDialog_.findViewById(R.id.acc_confirm_forget_password);
		confirmAccountForgetPWBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				hideConfirmAccountDialog();
				showForgetAccountDialog();
			}
		});

	}

	/**
	 * info must hold at least six entries in this order: uid, display name, power, last login,
	 * create time, avatar id. Fewer throws ArrayIndexOutOfBoundsException, and a non-numeric power
	 * throws NumberFormatException.
	 */
	protected void showConfirmAccountDialog(String[] info) {
		if (confirmAccountDialog_ == null) {
			createConfirmAccountDialog();
		}

		String uid = info[0];
		String disp = info[1];
		String power = info[2];
		String lastLogin = info[3];
		String createTime = info[4];
		String avaId = info[5];

		// Whatever bitmap getAvatarImageAsync returns right away is shown first, and the listener
		// replaces it once the download finishes.
		confirmAccountAvatarIV_.setImageBitmap(getAvatarImageAsync(avaId, new OnImgDownloadListener() {

			public void OnImgDownload(Bitmap bmp) {
				confirmAccountAvatarIV_.setImageBitmap(bmp);

			}
		}));
		confirmAccountUidTV_.setText(getString(R.string.uid) + ": " + uid);
		confirmAccountNameTV_.setText(disp);
		// The leading " | " separates the power name from the display name shown beside it.
		confirmAccountPowerTV_.setText(" | " + UserPower.powerName(Integer.parseInt(power)));
		confirmAccountLastLoginTV_.setText(getString(R.string.last_login) + ": " + lastLogin);
		confirmAccountCreateTimeTV_.setText(getString(R.string.account_created) + ": " + createTime);

		confirmAccountDialog_.show();
	}

	protected void hideConfirmAccountDialog() {
		if (confirmAccountDialog_ != null) {
			confirmAccountDialog_.dismiss();
		}
	}

	protected void showLogoutDialog() {
		final Dialog dlg = StyledConfirmDialog.create(getString(R.string.sign_out), getString(R.string.leave_cloudroid), this);
		// The "{check}" and "{close}" markers are passed through getSysImageString before display.
		StyledConfirmDialog.yesButton(dlg, getSysImageString("{check}" + getString(R.string.yes)), new Button.OnClickListener() {
			public void onClick(View v) {
				logout();
				dlg.dismiss();
			}
		});
		StyledConfirmDialog.noButton(dlg, getSysImageString("{close}" + getString(R.string.no)), null);
		dlg.show();
	}

	protected void createUserProfileDialog() {
		userProfileDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		userProfileDialog_.setContentView(R.layout.user_profile_dialog);

		View bgV = userProfileDialog_.findViewById(R.id.profile_dialog_bg);
		bgV.setBackgroundResource(R.drawable.dialog_bar_blue);

		profileDlgAvatarIV_ = (ImageView) userProfileDialog_.findViewById(R.id.profile_dialog_top_avatar);
		profileDlgNameTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_name);
		profileDlgPowerTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_power);
		profileDlgPopTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_pop);
		profileDlgCoinTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_coin);
		profileDlgLastLoginTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_last_login);
		profileDlgCreateTimeTV_ = (TextView) userProfileDialog_.findViewById(R.id.profile_dialog_top_create_time);
		profileDlgStatsLV_ = (ListView) userProfileDialog_.findViewById(R.id.profile_dialog_bottom_stats);
		profileDlgStatsAdapter_ = new GameStatsAdapter(this);
		profileDlgStatsLV_.setAdapter(profileDlgStatsAdapter_);

		profileDlgOKBtn_ = (Button) userProfileDialog_.findViewById(R.id.profile_ok_button);
		profileDlgOKBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The stats list is emptied on close so the next profile shown does not keep rows
				// from the previous user.
				profileDlgStatsAdapter_.clear();
				userProfileDialog_.dismiss();
			}
		});
	}

	/**
	 * Only builds and shows the dialog. Profile fields and stats are filled elsewhere.
	 */
	protected void showUserProfileDialog() {
		if (userProfileDialog_ == null) {
			createUserProfileDialog();
		}

		userProfileDialog_.show();
	}

	protected void createChangeReferrerDialog() {
		changeReferrerDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeReferrerDialog_.setContentView(R.layout.change_referrer_dialog);

		View bgV = changeReferrerDialog_.findViewById(R.id.change_referrer_bg);
		bgV.setBackgroundResource(R.drawable.dialog_bar_blue);

		changeReferrerET_ = (EditText) changeReferrerDialog_.findViewById(R.id.change_referrer_new);
		changeReferrerSubmitBtn_ = (Button) changeReferrerDialog_.findViewById(R.id.change_referrer_submit);
		changeReferrerSubmitBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Only surrounding whitespace is removed. An empty id is still sent, because no
				// check runs before setReferrer.
				String id = changeReferrerET_.getText().toString().trim();
				showProgressDialog(getString(R.string.set_referrer), getString(R.string.setting_referrer));
				manager_.setReferrer(id);

			}
		});

		changeReferrerCancelBtn_ = (Button) changeReferrerDialog_.findViewById(R.id.change_referrer_cancel);
		changeReferrerCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				changeReferrerDialog_.dismiss();
			}
		});

	}

	protected void createChangeEmailDialog() {
		changeEmailDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeEmailDialog_.setContentView(R.layout.change_email_dialog);

		View bgV = changeEmailDialog_.findViewById(R.id.change_email_bg);
		bgV.setBackgroundResource(R.drawable.dialog_bar_blue);

		changeEmailOldTV_ = (TextView) changeEmailDialog_.findViewById(R.id.change_email_old);
		changeEmailET_ = (EditText) changeEmailDialog_.findViewById(R.id.change_email_new);
		changeEmailSubmitBtn_ = (Button) changeEmailDialog_.findViewById(R.id.change_email_submit);
		changeEmailSubmitBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// Unlike the sign-in dialogs, this email is trimmed but neither lowercased nor
				// stripped of inner spaces before checkEmail.
				String email = changeEmailET_.getText().toString().trim();
				if (!checkEmail(email, false)) {
					return;
				}

				showProgressDialog(getString(R.string.change_email), getString(R.string.changing_email));
				manager_.changeEmail(email);
				// The local profile takes the new email as soon as the request is sent, without
				// waiting for the server to reply.
				manager_.getMyProfile().setField(MyProfileData.EMAIL, email);
				changeEmailDialog_.dismiss();
			}
		});

		changeEmailCancelBtn_ = (Button) changeEmailDialog_.findViewById(R.id.change_email_cancel);
		changeEmailCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				changeEmailDialog_.dismiss();
			}
		});

	}

	protected void createChangeNameDialog() {

		changeNameDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeNameDialog_.setContentView(R.layout.change_name_dialog);

		View bgV = changeNameDialog_.findViewById(R.id.change_name_bg);
		bgV.setBackgroundResource(R.drawable.dialog_bar_blue);

		changeNameET_ = (EditText) changeNameDialog_.findViewById(R.id.change_name_new);
		changeNameSubmitBtn_ = (Button) changeNameDialog_.findViewById(R.id.change_name_submit);
		changeNameSubmitBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				String name = changeNameET_.getText().toString().trim();
				// The field is rewritten with the trimmed text so the user sees exactly what is
				// checked and sent.
				changeNameET_.setText(name);
				if (!checkDisplayName(name)) {
					return;
				}

				showProgressDialog(getString(R.string.change_name), getString(R.string.changing_name));
				manager_.changeName(name);
				changeNameDialog_.dismiss();
				// dispName_ changes right after the request is sent, so it reflects the requested
				// name whether or not the server accepts it.
				dispName_ = name; // update the result
			}
		});

		changeNameCancelBtn_ = (Button) changeNameDialog_.findViewById(R.id.change_name_cancel);
		changeNameCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				changeNameDialog_.dismiss();
			}
		});
	}

	// create the change avatar dialog
	protected void createChangeAvaDialog() {

		changeAvaDialog_ = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		changeAvaDialog_.setContentView(R.layout.change_avatar_dialog);

		View bgV = changeAvaDialog_.findViewById(R.id.change_ava_bg);
		bgV.setBackgroundResource(R.drawable.dialog_bar_blue);

		changeAvaRG_ = (RadioGroup) changeAvaDialog_.findViewById(R.id.change_ava_radio);
		changeSysAvaGl_ = (Gallery) changeAvaDialog_.findViewById(R.id.change_ava_gallery);
		avaAdapter_ = new AvaGalleryAdapter(this);
		changeSysAvaGl_.setAdapter(avaAdapter_);

		changeAvaSubmitBtn_ = (Button) changeAvaDialog_.findViewById(R.id.change_ava_submit);
		changeAvaSubmitBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// If user chooses to use Own Image
				if (changeAvaRG_.getCheckedRadioButtonId() == R.id.radio_own_avatar) {
					showView(23);
				} else {
					// The avatar id is the gallery position as a decimal string, e.g. position 7
					// gives "7". With no selection Gallery returns -1, which gives "-1".
					String ava = "" + changeSysAvaGl_.getSelectedItemPosition();
					manager_.updateUserAvatar(ava); // update to manager
					avatarId_ = ava;
					showProgressDialog(getString(R.string.change_avatar), getString(R.string.changing_avatar));
				}

				changeAvaDialog_.dismiss();
			}
		});

		changeAvaCancelBtn_ = (Button) changeAvaDialog_.findViewById(R.id.change_ava_cancel);
		changeAvaCancelBtn_.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				changeAvaDialog_.dismiss();
			}
		});

	}

	// Adapter for the Gallery in avatar choosing
	protected class AvaGalleryAdapter extends BaseAdapter {
		protected Context mContext;

		public AvaGalleryAdapter(BaseApp context) {
			mContext = context;
		}

		public int getCount() {
			// Fixed at 101 entries, so positions and the avatar ids sent run from 0 to 100.
			return 101;
		}

		public Object getItem(int position) {
			// Each call starts or reuses an asynchronous fetch keyed by the position string and
			// returns whatever bitmap is ready immediately.
			return getAvatarImageAsync("" + position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView i;

			if (convertView == null) {

				i = new ImageView(mContext);
				i.setScaleType(ImageView.ScaleType.FIT_CENTER);
				// Fixed 110 by 60 pixel cells. FIT_CENTER keeps the aspect ratio of avatars with a
				// different shape.
				i.setLayoutParams(new Gallery.LayoutParams(110, 60));

			} else {
				i = (ImageView) convertView;
			}
			// recycled views must show the avatar of their new position
			i.setImageBitmap((Bitmap) getItem(position));
			return i;
		}
	}

}
