/*
 * Starts the app with no locale reported and checks that the English dictionary still loads, that
 * an alert saying the device is incompatible stays up with no timeout, and that its Ok ends the
 * MIDlet.
 */
package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.app.util.MIDletSystemProperties;

import harness.Phone;

public class StartTest {

	@Test
	public void theEmulatorIsRefusedAndOkEndsTheApp() throws Exception {
		// A device that reports no locale: the first start still loads the English dictionary.
		MIDletSystemProperties.setProperty("microedition.locale", null);
		Phone phone = Phone.start();
		assertEquals("Cancel", Phone.call(Phone.get(phone.app(), "language"), "getString", 36));
		Alert alert = (Alert) phone.waitFor("Alert", 5000);
		assertTrue(alert.getString(), alert.getString().contains("uncompatable with this device"));
		assertEquals(Alert.FOREVER, alert.getTimeout());

		phone.command("Ok");
		// Polls for up to 40 × 50 ms = 2 s until the running application is no longer main.Quran.
		for (int i = 0; i < 40 && phone.app().getClass().getName().equals("main.Quran"); i++) {
			Thread.sleep(50);
		}
		assertTrue("the MIDlet ended", !phone.app().getClass().getName().equals("main.Quran"));
	}
}
