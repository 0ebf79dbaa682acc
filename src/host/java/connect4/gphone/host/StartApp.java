package connect4.gphone.host;

import connect4.gphone.main.MainActivity;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import standin.StandInServer;

/**
 * The start: runs the stand-in server, then MainActivity under Robolectric, keeps its main looper
 * running for a while, prints what the screen shows and writes a picture of it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	@Test
	public void start() throws Exception {
		// With the system property start.noserver set, no server is started and the finally block
		// stops nothing.
		StandInServer server = Boolean.getBoolean("start.noserver") ? null : StandInServer.start();
		try {
			MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
			// The condition never holds, so the looper runs for the whole start.seconds, 5 s (5000
			// ms) by default.
			Screen.runUntil(() -> false, Long.getLong("start.seconds", 5) * 1000);
			for (String text : Screen.texts(app))
				System.out.println("screen: " + text);
			System.out.println("toast: " + Screen.toast());
			// The folder must exist before the picture is written, because FileOutputStream does
			// not create folders.
			new File("target").mkdirs();
			Screen.picture(app, "target/screen.png");
			System.out.println("picture: target/screen.png");
		} finally {
			if (server != null)
				server.stop();
		}
	}
}
