package baseapp.gphone.net;

import ding.commons.Msg;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

// Reads the servers' messages: only Msg and its String array are resolved, so no other class is
// created from what arrives
public class MsgInputStream extends ObjectInputStream {
	public MsgInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
		// This is called for every class descriptor in the stream, before any object of that class
		// is made, so a rejected class is never created. Strings travel without a descriptor and
		// never reach here.
		if (!desc.getName().equals(Msg.class.getName()) && !desc.getName().equals(String[].class.getName())) {
			throw new InvalidClassException(desc.getName(), "not a message");
		}
		return super.resolveClass(desc);
	}
}
