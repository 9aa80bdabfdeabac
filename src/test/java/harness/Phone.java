package harness;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.impl.DeviceImpl;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * Test helper: MicroEmulator in-process and headless, with main.Quran on a 240x320 device, the
 * memory card and RMS in a fresh temporary folder. The app's classes are loaded by the MIDlet class
 * loader, so tests reach them by name through the reflective helpers here.
 */
public final class Phone {

	/**
	 * Negative codes are the device's soft and navigation keys; digits go through keys() as their
	 * char codes.
	 */
	public static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	public final File home;
	public final File card;
	public final List<String> platformRequests = new ArrayList<String>();
	private final Common common;

	private Phone() throws Exception {
		// Each Phone gets its own temporary home, and user.home points there, so emulator files
		// written under user.home start in a fresh folder.
		home = Files.createTempDirectory("phone").toFile();
		System.setProperty("user.home", home.getPath());
		File fs = new File(home, "fs");
		// Files the app writes to the memory card appear under fs/e.
		card = new File(fs, "e");
		card.mkdirs();
		common = new Common(new EmulatorContext() {
			private final DisplayComponent displayComponent = new NoUiDisplayComponent();
			private final InputMethod inputMethod = new J2SEInputMethod();
			private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
			private final FontManager fontManager = new J2SEFontManager();

			public DisplayComponent getDisplayComponent() { return displayComponent; }
			public InputMethod getDeviceInputMethod() { return inputMethod; }
			public DeviceDisplay getDeviceDisplay() { return deviceDisplay; }
			public FontManager getDeviceFontManager() { return fontManager; }
			public java.io.InputStream getResourceAsStream(String name) {
				return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
			}
			// URLs the app asks the platform to open are recorded for tests; false tells the app
			// it need not exit first.
			public boolean platformRequest(String url) {
				platformRequests.add(url);
				return false;
			}
		});
		Map<String, String> fsProps = new HashMap<String, String>();
		fsProps.put("fsRoot", fs.getPath());
		// fsRoot maps the emulated file system onto the temporary fs folder.
		common.registerImplementation("org.microemu.cldc.file.FileSystem", fsProps, true);
	}

	/** Starts main.Quran as the emulator does: its start-up checks run. */
	public static Phone start() throws Exception {
		Phone phone = new Phone();
		// "--rms file" keeps record stores in files, so a later launch() sees what an earlier run
		// saved.
		List<String> args = new ArrayList<String>(Arrays.asList("--rms", "file", "-d", "s40/device.xml",
				"--appclasspath", System.getProperty("app.classes", "target/classes"), "main.Quran"));
		phone.common.initParams(args, new DeviceEntry("Default device", null, DeviceImpl.DEFAULT_LOCATION, true, false),
				J2SEDevice.class);
		phone.launch();
		return phone;
	}

	/** Starts the MIDlet again in the same folders, as a new start of the app after an exit. */
	public void launch() throws Exception {
		Object before = MIDletBridge.getCurrentMIDlet();
		common.initMIDlet(true);
		// Waits at most 200 × 50 ms = 10 s for a new MIDlet that has a current screen.
		for (int i = 0; i < 200 && (app() == before || current() == null); i++) {
			Thread.sleep(50);
		}
		settle();
	}

	/**
	 * Tests begin behind the start-up checks: this runs what main.Quran runs once its device and
	 * expiry checks have passed.
	 */
	public void openBehindChecks() throws Exception {
		// openApplication is reached by reflection, so tests skip the start-up checks.
		call(app(), "openApplication");
		settle();
	}

	/**
	 * Starts the backend stand-in in this JVM on a free port, serving the given data folder, and
	 * points the JVM's HTTP proxy at it. Returns the file it logs feedback and support to.
	 */
	public File backend(File data) throws Exception {
		// Port 0 lets the system choose a free port, which is released before the backend binds
		// it.
		java.net.ServerSocket socket = new java.net.ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		File log = new File(home, "feedback.log");
		backend.Backend.main(new String[] { String.valueOf(port), data.getPath(), log.getPath() });
		// The app's HTTP requests go through this proxy, so any host name reaches the backend.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(port));
		return log;
	}

	/** The backend stand-in with the project's own data folder. */
	public File backend() throws Exception {
		return backend(new File(System.getProperty("backend.data", "stubs/backend/data")));
	}

	public Object app() {
		return MIDletBridge.getCurrentMIDlet();
	}

	public DisplayAccess display() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	public Object current() {
		// null before a MIDlet is running.
		return MIDletBridge.getMIDletAccess() == null ? null : display().getCurrent();
	}

	public String currentName() {
		Object c = current();
		return c == null ? null : c.getClass().getName();
	}

	/** Shows a screen of the app as its own code does. */
	public void show(Object displayable) throws Exception {
		display().setCurrent((Displayable) displayable);
		settle();
	}

	public void key(int code) throws Exception {
		// Press then release, as one tap.
		display().keyPressed(code);
		display().keyReleased(code);
		settle();
	}

	public void keys(String digits) throws Exception {
		for (int i = 0; i < digits.length(); i++) {
			// A digit is sent as its char code: '5' is key 53.
			key(digits.charAt(i));
		}
	}

	/** Fires the current screen's command whose label is given, as a soft key press does. */
	public void command(String label) throws Exception {
		Displayable d = (Displayable) current();
		// getCommands is found by reflection on the emulator's Displayable class.
		Vector<?> commands = (Vector<?>) call(d, "getCommands");
		for (Object c : commands) {
			if (((Command) c).getLabel().equals(label)) {
				display().commandAction((Command) c, d);
				settle();
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + d);
	}

	public void settle() throws Exception {
		// Fixed pauses of 150 ms and 100 ms around serviceRepaints let events queued by the last
		// action run.
		Thread.sleep(150);
		if (MIDletBridge.getMIDletAccess() != null) {
			display().serviceRepaints();
		}
		Thread.sleep(100);
	}

	/** Waits until the current screen is of the named class (simple name), or fails. */
	public Object waitFor(String simpleName, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			Object c = current();
			// Only simple names are compared, so a class in any package matches.
			if (c != null && c.getClass().getSimpleName().equals(simpleName)) {
				settle();
				return current();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("waited for " + simpleName + ", screen is " + currentName());
	}

	/** From the grid: the pop-up's first item acts on grid slot 5, the index; then the sura's row. */
	public Object openSura(int sura) throws Exception {
		// Slot 5 of the grid is the index; the pop-up's first item opens it.
		show(get(app(), "grid"));
		key(SOFT_LEFT);
		key(FIRE);
		waitFor("SuraNames", 2000);
		// The list wraps: up from the first row reaches sura 114.
		for (int i = 0; i < (sura <= 57 ? sura - 1 : 115 - sura); i++) {
			key(sura <= 57 ? DOWN : UP);
		}
		key(FIRE);
		return current();
	}

	/** Yes to the reader's download prompt; the success alert leads back to the index. */
	public void yes() throws Exception {
		command("Yes");
		// Up to 300 × 100 ms = 30 s for an alert containing "Success", then up to 5 s for the
		// index.
		for (int i = 0; i < 300 && !(current() instanceof Alert && ((Alert) current()).getString().contains("Success")); i++) {
			Thread.sleep(100);
		}
		waitFor("SuraNames", 5000);
	}

	/**
	 * Opens a sura the jar holds (1 or 114) while the card lacks the neighbour sura (2 or 113), and
	 * says Yes to the download of that neighbour that the reader offers.
	 */
	public void fetchNeighbourOf(int sura) throws Exception {
		Object offer = openSura(sura);
		// Any screen other than an alert mentioning Download fails the test.
		if (!(offer instanceof Alert && ((Alert) offer).getString().contains("Download"))) {
			throw new AssertionError("no download offered, screen is " + currentName());
		}
		yes();
	}

	/** Waits until an error alert is current, or fails. */
	public void waitForError(long millis) throws Exception {
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(50)) {
			Object c = current();
			if (c instanceof Alert && ((Alert) c).getType() == AlertType.ERROR) {
				return;
			}
		}
		throw new AssertionError("waited for an error alert, screen is " + currentName());
	}

	/** The app's own folder on the memory card, the one its start-up creates. */
	public File appDir() throws Exception {
		// The folder name is the one main.Quran's start-up builds its search folder in.
		DataInputStream in = new DataInputStream(new FileInputStream(
				new File(System.getProperty("app.classes", "target/classes"), "main/Quran.class")));
		try {
			// Reads main/Quran.class: magic, minor and major version, then the constant pool
			// count.
			in.readInt();
			in.readUnsignedShort();
			in.readUnsignedShort();
			int count = in.readUnsignedShort();
			// Pool entries are numbered 1 to count - 1.
			for (int i = 1; i < count; i++) {
				int tag = in.readUnsignedByte();
				if (tag == 1) {
					// Tag 1 is a UTF-8 string, stored as a 2-byte length and modified UTF-8, which
					// readUTF reads.
					String s = in.readUTF();
					if (s.endsWith("/search/")) {
						// Dropping "search/" from the string leaves the app folder, resolved under
						// card.
						return new File(card, s.substring(0, s.length() - "search/".length()));
					}
				} else if (tag == 5 || tag == 6) {
					// Long and double entries take 8 bytes and two pool slots.
					in.readLong();
					i++;
				} else if (tag == 7 || tag == 8 || tag == 16 || tag == 19 || tag == 20) {
					// Class, String, MethodType, Module and Package entries each hold one 2-byte
					// index.
					in.readUnsignedShort();
				} else if (tag == 15) {
					// A method handle holds a 1-byte kind and a 2-byte index.
					in.readUnsignedByte();
					in.readUnsignedShort();
				} else {
					// Every other tag holds 4 bytes.
					in.readInt();
				}
			}
		} finally {
			in.close();
		}
		throw new IllegalStateException("no card folder in main.Quran");
	}

	// ---- reflection over the MIDlet's classes ----

	public Class<?> type(String name) throws Exception {
		// Uses the MIDlet's class loader, because the app's classes are not on the test class
		// path.
		return Class.forName(name, true, app().getClass().getClassLoader());
	}

	public Object make(String className, Object... args) throws Exception {
		// The first fitting constructor in getDeclaredConstructors order wins. That order is not
		// specified, so overloads of equal arity can be ambiguous.
		for (Constructor<?> c : type(className).getDeclaredConstructors()) {
			if (fits(c.getParameterTypes(), args)) {
				c.setAccessible(true);
				return c.newInstance(args);
			}
		}
		throw new NoSuchMethodException(className + " constructor with " + args.length + " arguments");
	}

	public static Object get(Object target, String field) throws Exception {
		return field(target.getClass(), field).get(target);
	}

	public static void set(Object target, String field, Object value) throws Exception {
		field(target.getClass(), field).set(target, value);
	}

	public Object getStatic(String className, String field) throws Exception {
		return field(type(className), field).get(null);
	}

	public void setStatic(String className, String field, Object value) throws Exception {
		field(type(className), field).set(null, value);
	}

	public static Object call(Object target, String method, Object... args) throws Exception {
		return invoke(target.getClass(), target, method, args);
	}

	public Object callStatic(String className, String method, Object... args) throws Exception {
		return invoke(type(className), null, method, args);
	}

	private static Object invoke(Class<?> cls, Object target, String name, Object[] args) throws Exception {
		// Searches the class first, then each superclass, so an override is found before the
		// method it hides.
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			for (Method m : c.getDeclaredMethods()) {
				if (m.getName().equals(name) && fits(m.getParameterTypes(), args)) {
					m.setAccessible(true);
					try {
						return m.invoke(target, args);
					} catch (java.lang.reflect.InvocationTargetException e) {
						// The app's own exception is rethrown as is; an Error stays wrapped.
						if (e.getCause() instanceof Exception) {
							throw (Exception) e.getCause();
						}
						throw e;
					}
				}
			}
		}
		throw new NoSuchMethodException(cls.getName() + "." + name);
	}

	private static Field field(Class<?> cls, String name) throws Exception {
		for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f;
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(cls.getName() + "." + name);
	}

	private static boolean fits(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			Class<?> t = types[i];
			// null fits any reference type but no primitive.
			if (args[i] == null) {
				if (t.isPrimitive()) {
					return false;
				}
			} else if (t.isPrimitive()) {
				// Only int, boolean, long and char parameters are matched; a byte, short, float or
				// double parameter never fits.
				if (!(t == int.class && args[i] instanceof Integer || t == boolean.class && args[i] instanceof Boolean
						|| t == long.class && args[i] instanceof Long || t == char.class && args[i] instanceof Character)) {
					return false;
				}
			} else if (!t.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}
}
