package quran;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import harness.Phone;

public class StartTest {

	@Test
	public void theEmulatorIsRefusedAndOkEndsTheApp() throws Exception {
		Phone phone = Phone.start();
		Alert alert = (Alert) phone.waitFor("Alert", 5000);
		assertTrue(alert.getString(), alert.getString().contains("uncompatable with this device"));
		assertEquals(Alert.FOREVER, alert.getTimeout());

		phone.command("Ok");
		for (int i = 0; i < 40 && phone.app().getClass().getName().equals("main.Quran"); i++) {
			Thread.sleep(50);
		}
		assertTrue("the MIDlet ended", !phone.app().getClass().getName().equals("main.Quran"));
	}
}
