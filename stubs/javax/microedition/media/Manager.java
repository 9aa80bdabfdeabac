/*
 * A stand-in for the phone's media player (JSR-135 Manager), with only the member the app calls.
 * It replaces MicroEmulator 2.0.4's Manager, whose createPlayer(String) returns null: the locator
 * is read through Connector (so a file:/// locator reads the card file through the emulator's
 * JSR-75 file system) and handed to a StandInPlayer, which keeps time but makes no sound.
 */
package javax.microedition.media;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.InputConnection;

public final class Manager
{
	private Manager()
	{
	}

	/**
	 * Reads the whole media the locator names and returns an UNREALIZED player for it. A source that
	 * cannot be opened or read throws IOException; data that is no known media throws MediaException.
	 */
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		if (locator == null)
			throw new IllegalArgumentException("locator is null");
		if (locator.indexOf(':') < 0)
			throw new MediaException("malformed locator: " + locator);

		// Capture locators go to Connector too, not to a device as in JSR-135.
		InputConnection connection = (InputConnection)Connector.open(locator, Connector.READ);
		InputStream in = null;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		try
		{
			in = connection.openInputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				data.write(buffer, 0, n);
		}
		finally
		{
			if (in != null)
				in.close();
			connection.close();
		}
		return new StandInPlayer(data.toByteArray());
	}
}
