/*
 * Thin wrappers over Android's error and info logging, plus a helper that turns an exception's
 * stack trace into a string for logging.
 */
package baseapp.gphone.debug;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class D {

	public static void e(String classNameAndMethod, String msg) {
		Log.e(classNameAndMethod, msg);
	}
	
	public static void i(String classNameAndMethod, String msg) {
		Log.i(classNameAndMethod, msg);
	}
	
	public static String exceptionString(Exception e) {
		// Stays "null" if printing fails, including when e itself is null.
		String msg = "null";
		try {
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			msg = sw.toString();
		}
		catch(Exception e2) {
			
		}
		return msg;
	}
}
