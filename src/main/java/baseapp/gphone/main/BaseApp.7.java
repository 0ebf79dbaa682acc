package baseapp.gphone.main;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import baseapp.gphone.config.UserPower;
import baseapp.gphone.manager.Manager;
import baseapp.gphone.user.MyProfileValueData;
import com.mobclix.android.sdk.MobclixAdViewListener;
import connect4.gphone.main.R;
import java.io.File;

/*
 * Dialogs for signing up, creating and recovering an account, signing in,
 * and choosing the rank score options.
 */
public class BaseApp extends Activity implements MobclixAdViewListener {

	
	protected Manager manager_;

	protected Button friendPopBtn_;
	protected Button friendCoinBtn_;
	protected Button friendSuspend30MinBtn_;
	protected Button friendSuspend24HrBtn_;
	protected Button friendSuspendPermBtn_;
	protected Button friendMute30MinBtn_;
	protected Button friendMute24HrBtn_;
	protected Button friendMutePermBtn_;
	protected Button friendFlagAvaBtn_;
	protected Button friendUnflagAvaBtn_;

	// Shows only the moderation buttons allowed for the user's power level
	private void updateFriendDialog() {
		if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
				20)) {
			friendPopBtn_.setVisibility(View.VISIBLE);
			friendCoinBtn_.setVisibility(View.VISIBLE);
			friendSuspend30MinBtn_.setVisibility(View.VISIBLE);
			friendSuspend24HrBtn_.setVisibility(View.VISIBLE);
			friendSuspendPermBtn_.setVisibility(View.GONE);
			friendMute30MinBtn_.setVisibility(View.VISIBLE);
			friendMute24HrBtn_.setVisibility(View.VISIBLE);
			friendMutePermBtn_.setVisibility(View.GONE);
			friendFlagAvaBtn_.setVisibility(View.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(View.VISIBLE);
		} else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
				15)) {
			friendPopBtn_.setVisibility(View.GONE);
			friendCoinBtn_.setVisibility(View.GONE);
			friendSuspend30MinBtn_.setVisibility(View.VISIBLE);
			friendSuspend24HrBtn_.setVisibility(View.GONE);
			friendSuspendPermBtn_.setVisibility(View.GONE);
			friendMute30MinBtn_.setVisibility(View.VISIBLE);
			friendMute24HrBtn_.setVisibility(View.VISIBLE);
			friendMutePermBtn_.setVisibility(View.GONE);
			friendFlagAvaBtn_.setVisibility(View.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(View.VISIBLE);
		} else if (UserPower.noLessThanRole(Integer.parseInt(manager_.getMyStats().getField(MyProfileValueData.POWER)),
				10)) {
			friendPopBtn_.setVisibility(View.GONE);
			friendCoinBtn_.setVisibility(View.GONE);
			friendSuspend30MinBtn_.setVisibility(View.GONE);
			friendSuspend24HrBtn_.setVisibility(View.GONE);
			friendSuspendPermBtn_.setVisibility(View.GONE);
			friendMute30MinBtn_.setVisibility(View.VISIBLE);
			friendMute24HrBtn_.setVisibility(View.GONE);
			friendMutePermBtn_.setVisibility(View.GONE);
			friendFlagAvaBtn_.setVisibility(View.VISIBLE);
			friendUnflagAvaBtn_.setVisibility(View.VISIBLE);
		} else {
			friendPopBtn_.setVisibility(View.GONE);
			friendCoinBtn_.setVisibility(View.GONE);
			friendSuspend30MinBtn_.setVisibility(View.GONE);
			friendSuspend24HrBtn_.setVisibility(View.GONE);
			friendSuspendPermBtn_.setVisibility(View.GONE);
			friendMute30MinBtn_.setVisibility(View.GONE);
			friendMute24HrBtn_.setVisibility(View.GONE);
			friendMutePermBtn_.setVisibility(View.GONE);
			friendFlagAvaBtn_.setVisibility(View.GONE);
			friendUnflagAvaBtn_.setVisibility(View.GONE);
		}
	}

	// /////////////////////////////////////////////
	// Create account dialog
	// /////////////////////////////////////////////

	protected Dialog createAccountDialog_ 		= null;
	protected Button createAccountNextBtn_;
	protected Button createAccountCancelBtn_;
	protected EditText createAccountDispNameET_;
	protected EditText createAccountPWET_;
	protected EditText createAccountPW2ET_;
	protected EditText createAccountEmailET_;
	protected EditText createAccountReferrerET_;
	
	protected String dispName_;
	protected String login_;
	protected String password_;

	protected void createCreateAccountDialog() {
		createAccountDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		createAccountDialog_.setContentView(R.layout.create_account_dialog);

		createAccountDialog_.findViewById(R.id.createaccountdialog_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		createAccountDispNameET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_disp);

		createAccountPWET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_pw);

		createAccountPW2ET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_pw2);

		createAccountEmailET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_email);
		
		createAccountReferrerET_ = (EditText) createAccountDialog_.findViewById(R.id.create_acc_referrer);

		createAccountNextBtn_ = (Button) createAccountDialog_.findViewById(R.id.create_acc_next);
		createAccountNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// A marker file on the sdcard means this device already reached its account limit
				File tmp = new File("/sdcard/Android/data/system.dat");
				if (tmp.exists()) {
					toastS("{close}" +getString(R.string.max_account_for_device));
				} else {
				
					createAccountDispNameET_.setText(createAccountDispNameET_.getText().toString().trim());
	
					createAccountEmailET_.setText(createAccountEmailET_.getText().toString().trim().replace(" ", "")
							.toLowerCase());
	
					if (checkDisplayName(createAccountDispNameET_.getText().toString().trim())
							&& checkPW(createAccountPWET_.getText().toString(), createAccountPW2ET_.getText().toString())
							&& checkEmail(createAccountEmailET_.getText().toString(), false)) {
						showProgressDialog(getString(R.string.sign_up), getString(R.string.signing_up));
	
						login_ = createAccountEmailET_.getText().toString().toLowerCase();
						password_ = createAccountPWET_.getText().toString();
						dispName_ = createAccountDispNameET_.getText().toString().trim();
	
						manager_.signup(new String[] { login_, oneTimeEncrypt(password_), dispName_,
								"5", getDeviceId_2(), getLanguageCode(),
								createAccountReferrerET_.getText().toString() });
					}
				}
			}
		});

		createAccountCancelBtn_ = (Button) createAccountDialog_.findViewById(R.id.create_acc_cancel);
		createAccountCancelBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				createAccountDialog_.dismiss();
				showSignupOptionDialog();
			}
		});

	}

	protected void showCreateAccountDialog() {
		if (createAccountDialog_ == null) {
			createCreateAccountDialog();
		}
		createAccountDialog_.show();
	}

	protected void hideCreateAccountDialog() {
		if (createAccountDialog_ != null) {
			createAccountDialog_.dismiss();
		}
	}

	// /////////////////////////////////////////////
	// Forget account dialog
	// /////////////////////////////////////////////

	protected Dialog forgetAccountDialog_ 		= null;

	protected Button forgetAccountNextBtn_;
	protected Button forgetAccountCancelBtn_;
	protected EditText forgetAccountEmailET_;

	protected void createForgetAccountDialog() {
		forgetAccountDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		forgetAccountDialog_.setContentView(R.layout.forget_account_dialog);

		forgetAccountDialog_.findViewById(R.id.forgetaccountdialog_id)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		forgetAccountEmailET_ = (EditText) forgetAccountDialog_.findViewById(R.id.forget_acc_email);

		forgetAccountNextBtn_ = (Button) forgetAccountDialog_.findViewById(R.id.forget_acc_next);
		forgetAccountNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				forgetAccountEmailET_.setText(forgetAccountEmailET_.getText().toString().trim().toLowerCase()
						.replace(" ", ""));
				if (checkEmail(forgetAccountEmailET_.getText().toString(), false)) {
					showProgressDialog(getString(R.string.retrieve_account), getString(R.string.retrieving_account));

					manager_.recoverAccount(new String[] { forgetAccountEmailET_.getText().toString() });
				}

			}
		});

		forgetAccountCancelBtn_ = (Button) forgetAccountDialog_.findViewById(R.id.forget_acc_cancel);
		forgetAccountCancelBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideForgetAccountDialog();

				showSignupOptionDialog();
			}

		});
	}

	protected void showForgetAccountDialog() {
		if (forgetAccountDialog_ == null) {
			createForgetAccountDialog();
		}

		forgetAccountDialog_.show();
	}

	protected void hideForgetAccountDialog() {
		if (forgetAccountDialog_ != null) {
			forgetAccountDialog_.dismiss();
		}
	}

	// /////////////////////////////////////////////
	// Rank score option dialog
	// /////////////////////////////////////////////

	protected Dialog rankScoreOptionDialog_ 		= null;
	protected Button rankScoreOptionNextBtn_;
	protected Button rankScoreOptionCancelBtn_;
	protected RadioGroup rankScoreOptionRG_;

	protected TextView leaderboardTitleTV_;
	protected LeaderboardAdapter leaderboardAdapter_;

	protected String rankType_ 					= "score";
	protected String rankRange_ 				= "daily";

	protected void createRankScoreOptionDialog() {
		rankScoreOptionDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		rankScoreOptionDialog_.setContentView(R.layout.rank_score_dialog);

		rankScoreOptionDialog_.findViewById(R.id.rank_score_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		rankScoreOptionNextBtn_ = (Button) rankScoreOptionDialog_.findViewById(R.id.rank_score_ok_button);
		rankScoreOptionNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rankType_ = "score";
				switch (rankScoreOptionRG_.getCheckedRadioButtonId()) {
				case R.id.rank_score_0:
					rankRange_ = "daily";
					leaderboardTitleTV_.setText(getString(R.string.rank_by_daily_score));
					leaderboardAdapter_.clear();
					updateUserRank();
					break;
				case R.id.rank_score_1:
					rankRange_ = "weekly";
					leaderboardTitleTV_.setText(getString(R.string.rank_by_weekly_score));
					leaderboardAdapter_.clear();
					updateUserRank();
					break;
				case R.id.rank_score_2:
					rankRange_ = "monthly";
					leaderboardTitleTV_.setText(getString(R.string.rank_by_monthly_score));
					leaderboardAdapter_.clear();
					updateUserRank();
					break;
				case R.id.rank_score_3:
					rankRange_ = "yearly";
					leaderboardTitleTV_.setText(getString(R.string.rank_by_yearly_score));
					leaderboardAdapter_.clear();
					updateUserRank();
					break;
				}

				hideRankScoreDialog();
			}
		});

		rankScoreOptionCancelBtn_ = (Button) rankScoreOptionDialog_.findViewById(R.id.rank_score_cancel_button);
		rankScoreOptionCancelBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				rankScoreOptionDialog_.dismiss();
			}
		});
		rankScoreOptionRG_ = (RadioGroup) rankScoreOptionDialog_.findViewById(R.id.rank_score_rg);
	}
	
	protected void updateUserRank() {
		if (rankType_.equals("score")) {
			showProgressDialog(getString(R.string.retrieve_scoreboard), getString(R.string.retrieving_scoreboard));
		} else if (rankType_.equals("cash")) {
			showProgressDialog(getString(R.string.retrieve_coin_rank), getString(R.string.retrieving_coin_rank));
		} else if (rankType_.equals("popularity")) {
			showProgressDialog(getString(R.string.retrieve_pop_rank), getString(R.string.retrieving_pop_rank));
		}

		manager_.getLeaderboard(rankRange_, rankType_);
	}

	protected void showRankScoreDialog() {
		if (rankScoreOptionDialog_ == null) {
			createRankScoreOptionDialog();
		}
		rankScoreOptionDialog_.show();
	}

	protected void hideRankScoreDialog() {
		rankScoreOptionDialog_.dismiss();
	}

	// /////////////////////////////////////////////
	// Signup option dialog
	// /////////////////////////////////////////////

	protected Dialog signupOptionDialog_ 		= null;
	protected Button signupOptionNextBtn_;
	protected Button signupOptionCancelBtn_;
	protected RadioGroup signupOptionRG_;

	protected void createSignupOptionDialog() {
		signupOptionDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		signupOptionDialog_.setContentView(R.layout.sign_up_options_dialog);

		signupOptionDialog_.findViewById(R.id.signupoptionsdialog_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		signupOptionNextBtn_ = (Button) signupOptionDialog_.findViewById(R.id.signup_next);
		signupOptionNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (signupOptionRG_.getCheckedRadioButtonId()) {
				case R.id.signup_rg_1:
					showCreateAccountDialog();
					break;
				case R.id.signup_rg_2:
					showSigninOptionDialog();
					break;
				case R.id.signup_rg_3:
					showForgetAccountDialog();
					break;
				}

				hideSignupOptionDialog();
			}
		});

		signupOptionCancelBtn_ = (Button) signupOptionDialog_.findViewById(R.id.signup_cancel);
		signupOptionCancelBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signupOptionDialog_.dismiss();
			}
		});

		signupOptionRG_ = (RadioGroup) signupOptionDialog_.findViewById(R.id.signup_rg);
	}

	protected void showSignupOptionDialog() {
		if (signupOptionDialog_ == null) {
			createSignupOptionDialog();
		}

		signupOptionDialog_.show();
	}

	protected void hideSignupOptionDialog() {
		if (signupOptionDialog_ != null) {
			signupOptionDialog_.dismiss();
		}
	}

	// /////////////////////////////////////////////
	// Signin option dialog
	// /////////////////////////////////////////////

	protected Dialog signinOptionDialog_ 		= null;
	protected Button signinOptionNextBtn_;
	protected Button signinOptionBackBtn_;
	protected RadioGroup signinOptionRG_;

	protected void createSigninOptionDialog() {
		signinOptionDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		signinOptionDialog_.setContentView(R.layout.sign_in_options_dialog);

		signinOptionDialog_.findViewById(R.id.signinoptionsdialog_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		signinOptionNextBtn_ = (Button) signinOptionDialog_.findViewById(R.id.signin_next);
		signinOptionNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (signinOptionRG_.getCheckedRadioButtonId()) {
				case R.id.signin_rg_1:
					showSigninEmailDialog();
					break;
				case R.id.signin_rg_2:
					String imei = getIMEI();
					if (!imei.equals("")) {
						manager_.retrieveAccount(new String[] { imei });
						showProgressDialog(getString(R.string.auto_detect_account),
								getString(R.string.detecting_account));
					} else {
						showSigninIMEIDialog();
					}
					break;
				}

				hideSigninOptionDialog();
			}
		});

		signinOptionBackBtn_ = (Button) signinOptionDialog_.findViewById(R.id.signin_back);
		signinOptionBackBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideSigninOptionDialog();

				showSignupOptionDialog();
			}
		});

		signinOptionRG_ = (RadioGroup) signinOptionDialog_.findViewById(R.id.signin_rg);
	}

	protected void showSigninOptionDialog() {
		if (signinOptionDialog_ == null) {
			createSigninOptionDialog();
		}

		signinOptionDialog_.show();
	}

	protected void hideSigninOptionDialog() {
		if (signinOptionDialog_ != null) {
			signinOptionDialog_.dismiss();
		}
	}

	// /////////////////////////////////////////////
	// Signin email dialog
	// /////////////////////////////////////////////

	protected Dialog signinEmailDialog_ 		= null;

	protected Button signinEmailBackBtn_;
	protected Button signinForgetPWBtn_;
	protected Button signinEmailNextBtn_;

	protected EditText signinEmailEmailET_;
	protected EditText signinEmailPWET_;

	protected void createSigninEmailDialog() {
		signinEmailDialog_ 		= new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

		signinEmailDialog_.setContentView(R.layout.sign_in_email);

		signinEmailDialog_.findViewById(R.id.signin_email_dialog_bg)
		.setBackgroundResource(R.drawable.dialog_bar_blue);

		signinEmailEmailET_ = (EditText) signinEmailDialog_.findViewById(R.id.signin_email_login);

		signinEmailPWET_ = (EditText) signinEmailDialog_.findViewById(R.id.signin_email_pw);

		signinEmailNextBtn_ = (Button) signinEmailDialog_.findViewById(R.id.signin_email_next);
		signinEmailNextBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signinEmailEmailET_.setText(signinEmailEmailET_.getText().toString().trim().replace(" ", "")
						.toLowerCase());
				login_ = signinEmailEmailET_.getText().toString();
				password_ = signinEmailPWET_.getText().toString();

				if (checkPW(password_, password_) && checkEmail(login_, false)) {
					showProgressDialog(getString(R.string.sign_in), getString(R.string.signing_in));

					manager_.login(new String[] { login_, oneTimeEncrypt(password_),
							"5", getDeviceId_2(), getLanguageCode() });
				}

			}
		});

		signinEmailBackBtn_ = (Button) signinEmailDialog_.findViewById(R.id.signin_email_back);
		signinEmailBackBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSigninOptionDialog();

				hideSigninEmailDialog();
			}
		});

		signinForgetPWBtn_ = (Button) signinEmailDialog_.findViewById(R.id.signin_email_forget_password);
		signinForgetPWBtn_.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				hideSigninEmailDialog();
				showForgetAccountDialog();
			}
		});
	}

	protected void showSigninEmailDialog() {
		if (signinEmailDialog_ == null) {
			createSigninEmailDialog();
		}

		signinEmailDialog_.show();
	}

	protected void hideSigninEmailDialog() {
		if (signinEmailDialog_ != null) {
			signinEmailDialog_.dismiss();
		}
	}

}
