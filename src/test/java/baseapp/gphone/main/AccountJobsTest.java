/*
 * Checks account handling end to end: each test launches MainActivity through AppTest, fills the
 * dialogs the activity keeps in fields such as signupOptionDialog_, and waits on stage_, toasts,
 * login_ or manager_. The per-test server is steered with setUpdate, stop and kick. Stage 12 is
 * the lobby that signUp waits for, and stage 1 is the login view that logOut returns to.
 */
package baseapp.gphone.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.TextView;
import connect4.gphone.main.R;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.Test;
import standin.StandInServer;

public class AccountJobsTest extends AppTest {

	@Test
	public void startShowsTheLoginViewAndVerifiesTheVersion() {
		BaseApp app = launch();
		assertTrue(app.findViewById(R.id.login_button_view).isShown());
		assertEquals(string(R.string.get_started), ((TextView)app.findViewById(R.id.login_user_name)).getText().toString());
		toastShows(R.string.verify_version_done);
	}

	@Test
	public void anOldVersionGetsTheUpdateDialogAndNoServerTheFailToast() {
		server.setUpdate("required");
		// launch(false) does not wait for canConnectToServer, because the required update keeps it
		// false, as the next assertion shows.
		BaseApp app = launch(false);
		waitFor(() -> dialog() != null);
		assertEquals(string(R.string.require_update_title), text(dialog(), R.id.confirm_title));
		assertFalse(app.manager_.canConnectToServer());
		// With the server gone, the version check of a second launch cannot connect, so the fail
		// toast must appear.
		server.stop();
		launch(false);
		toastShows(R.string.verify_version_fail);
	}

	/** Records its own creation: what the version check reads must create no such object. */
	static class NotAMessage implements Serializable {
		/**
		 * Volatile because it is set on whichever thread deserializes the object and read by the
		 * test thread.
		 */
		static volatile boolean made;

		/**
		 * This runs only when an instance is actually deserialized, so made records any object the
		 * client built from the reply.
		 */
		private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
			in.defaultReadObject();
			made = true;
		}
	}

	@Test
	public void theVersionCheckCreatesNothingButMessages() throws Exception {
		server.stop();
		// The regular server is stopped first so that this socket can take its info port, bound at
		// the address the info server's host name resolves to.
		try (ServerSocket info = new ServerSocket(StandInServer.INFO_PORT, 1, InetAddress.getByName("info-server.example"))) {
			new Thread(() -> {
				try (Socket s = info.accept()) {
					ObjectOutputStream out = new ObjectOutputStream(s.getOutputStream());
					new ObjectInputStream(s.getInputStream()).readObject(); // 1280
					// Sends a class that is not a message; the client has to refuse it while
					// reading, and the test expects the verify-fail toast.
					out.writeObject(new NotAMessage());
					out.flush();
					// Holding the connection until the client closes means the failure comes from
					// the refused object, not from a dropped socket.
					s.getInputStream().read(); // until the client closes
				} catch (Exception e) {
				}
			}).start();
			launch(false);
			toastShows(R.string.verify_version_fail);
		}
		// Checked only after the fail toast, once the client has read the reply and refused it.
		assertFalse(NotAMessage.made);
	}

	@Test
	public void signUpReachesTheLobbyAndTheLoginIsStored() {
		BaseApp app = launch();
		signUp(app, "alice", "alice@test.example", "secret1");
		assertTrue(app.findViewById(R.id.gameroomlistview).isShown());
		// Finishing and relaunching shows that the login was stored: the new activity shows the
		// display name and holds the email in login_.
		app.finish();
		BaseApp again = launch();
		assertEquals("alice", ((TextView)again.findViewById(R.id.login_user_name)).getText().toString());
		assertEquals("alice@test.example", again.login_);
	}

	@Test
	public void signUpChecksRefuseBadInputAndTheServerRefusesATakenEmail() {
		BaseApp app = launch();
		// Each bad input is fixed in turn so that the next check is reached: empty name, then
		// mismatched passwords, then a malformed email.
		fillSignUp(app, "", "bob@test.example", "pw", "pw");
		toastShows(R.string.check_dispname_none);
		type(app.createAccountDialog_, R.id.create_acc_disp, "bob");
		type(app.createAccountDialog_, R.id.create_acc_pw2, "other");
		click(app.createAccountDialog_, R.id.create_acc_next);
		toastShows(R.string.check_pw_not_match);
		type(app.createAccountDialog_, R.id.create_acc_pw2, "pw");
		type(app.createAccountDialog_, R.id.create_acc_email, "not-an-email");
		click(app.createAccountDialog_, R.id.create_acc_next);
		toastShows(R.string.invalid_email);
		// Refused input leaves the app on the login stage.
		assertEquals(1, app.stage_);

		type(app.createAccountDialog_, R.id.create_acc_email, "bob@test.example");
		click(app.createAccountDialog_, R.id.create_acc_next);
		waitFor(() -> app.stage_ == 12);
		logOut(app);
		// Logging out and deleting the local database lets a second launch sign up anew, so the
		// refusal of the reused email has to come from the server.
		app.deleteDatabase("cloudroid_db");
		BaseApp other = launch();
		fillSignUp(other, "bobby", "bob@test.example", "pw", "pw");
		toastShows(R.string.email_in_use);
		assertEquals("", other.login_);
	}

	@Test
	public void signUpEndsWhenTheDeviceMarkerCannotBeWritten() throws Exception {
		// The marker is system.dat in this folder; the file is deleted before the folder because
		// delete removes only an empty folder.
		File data = new File("/sdcard/Android/data");
		new File(data, "system.dat").delete();
		data.delete();
		data.getParentFile().mkdirs();
		assertTrue(data.createNewFile()); // a file where the marker's folder should be
		try {
			BaseApp app = launch();
			// Sign-up must still reach the lobby and close its dialog when the marker cannot be
			// written.
			signUp(app, "erin", "erin@test.example", "pw");
			toastShows(R.string.welcome_cloudroid);
			assertFalse(app.createAccountDialog_.isShowing());
		} finally {
			data.delete();
		}
	}

	/** A device whose account is known to the server, but with no stored login. */
	private BaseApp freshDeviceWithAccount(String email, String pw) {
		// The display name is fixed here; signInByDeviceConfirmsTheAccountAndLinksIt expects it in
		// the confirm dialog.
		BaseApp app = launch();
		signUp(app, "carol", email, pw);
		logOut(app);
		app.deleteDatabase("cloudroid_db");
		return launch();
	}

	@Test
	public void signInByEmailAndAWrongPasswordIsRefused() {
		BaseApp app = freshDeviceWithAccount("carol@test.example", "pw1");
		signInByEmail(app, "carol@test.example", "wrong");
		toastShows(R.string.incorrect_password);
		assertEquals("", app.login_);
		signInByEmail(app, "carol@test.example", "pw1");
		waitFor(() -> app.stage_ == 12);
	}

	/**
	 * The second sign-up option leads to the sign-in options, and the first of those is sign-in by
	 * email.
	 */
	private static void signInByEmail(BaseApp app, String email, String pw) {
		click(app, R.id.login_button_view);
		check(app.signupOptionDialog_, R.id.signup_rg, R.id.signup_rg_2);
		click(app.signupOptionDialog_, R.id.signup_next);
		check(app.signinOptionDialog_, R.id.signin_rg, R.id.signin_rg_1);
		click(app.signinOptionDialog_, R.id.signin_next);
		type(app.signinEmailDialog_, R.id.signin_email_login, email);
		type(app.signinEmailDialog_, R.id.signin_email_pw, pw);
		click(app.signinEmailDialog_, R.id.signin_email_next);
	}

	@Test
	public void signInByDeviceConfirmsTheAccountAndLinksIt() {
		TelephonyManager tm = (TelephonyManager)org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// The device id is set before the account is made, so the sign-up and the device sign-in
		// both run with it.
		shadowOf(tm).setDeviceId("356938035643809");
		BaseApp app = freshDeviceWithAccount("dave@test.example", "pw2");
		signInByDevice(app);
		waitFor(() -> app.confirmAccountDialog_ != null && app.confirmAccountDialog_.isShowing());
		assertEquals("carol", text(app.confirmAccountDialog_, R.id.acc_confirm_dialog_top_name));
		type(app.confirmAccountDialog_, R.id.acc_confirm_email, "dave@test.example");
		type(app.confirmAccountDialog_, R.id.acc_confirm_pw, "pw2");
		click(app.confirmAccountDialog_, R.id.acc_confirm_next);
		toastShows(R.string.convert_account_done);
		waitFor(() -> app.stage_ == 12);
	}

	@Test
	public void anUnknownDeviceGetsTheImeiDialog() {
		TelephonyManager tm = (TelephonyManager)org.robolectric.RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		// A different id, and no account is signed up on this launch, so the flow ends at the IMEI
		// dialog.
		shadowOf(tm).setDeviceId("356938035643888");
		BaseApp app = launch();
		signInByDevice(app);
		waitFor(() -> app.signinIMEIDialog_ != null && app.signinIMEIDialog_.isShowing());
	}

	/**
	 * Stops after the sign-in option dialog; each caller then waits for the dialog it expects
	 * next.
	 */
	private static void signInByDevice(BaseApp app) {
		click(app, R.id.login_button_view);
		check(app.signupOptionDialog_, R.id.signup_rg, R.id.signup_rg_2);
		click(app.signupOptionDialog_, R.id.signup_next);
		check(app.signinOptionDialog_, R.id.signin_rg, R.id.signin_rg_2);
		click(app.signinOptionDialog_, R.id.signin_next);
	}

	@Test
	public void forgotPasswordShowsTheServersResult() {
		BaseApp app = freshDeviceWithAccount("erin@test.example", "pw3");
		click(app, R.id.login_button_view);
		check(app.signupOptionDialog_, R.id.signup_rg, R.id.signup_rg_3);
		click(app.signupOptionDialog_, R.id.signup_next);
		// An unknown email must give the not-found toast before the known email gives the done
		// toast.
		type(app.forgetAccountDialog_, R.id.forget_acc_email, "nobody@test.example");
		click(app.forgetAccountDialog_, R.id.forget_acc_next);
		toastShows(R.string.account_recovery_email_not_found);
		type(app.forgetAccountDialog_, R.id.forget_acc_email, "erin@test.example");
		click(app.forgetAccountDialog_, R.id.forget_acc_next);
		toastShows(R.string.account_recovery_done);
	}

	@Test
	public void logOutAndLogInAgainWithTheStoredLogin() {
		BaseApp app = launch();
		signUp(app, "frank", "frank@test.example", "pw4");
		logOut(app);
		assertTrue(app.findViewById(R.id.login_button_view).isShown());
		// Waits as launch does, because the login button needs canConnectToServer to be true again
		// after the logout.
		waitFor(() -> app.manager_.canConnectToServer());
		click(app, R.id.login_button_view);
		waitFor(() -> app.stage_ == 12);
		// A kick from the server must send the app back to the login view.
		server.kick("frank@test.example");
		waitFor(() -> app.stage_ == 1);
	}
}
