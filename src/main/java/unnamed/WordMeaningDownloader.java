/*
 * Asks whether to fetch a missing word-meaning file and, on confirmation, starts a
 * WordMeaningDownloadTask on a new thread. The static helpers let that task and the cancel
 * listener reach this object's private state: fetching a URL into memory, saving bytes under the
 * memory-card root and showing a progress alert with a stop command. Quran.instance.pressLock
 * gates commands: showDownloadPrompt sets it, commandAction clears it before acting, and every
 * failure path clears it. On failure, download and saveFile both return to previousScreen and show
 * an error alert.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Item;

import main.LanguageStore;
import main.Quran;

public final class WordMeaningDownloader implements CommandListener {

	private Displayable previousScreen;

	private String fileName;

	private Command downloadCommand;

	private Command cancelCommand;

	private Command stopCommand;

	/**
	 * Held as a field so the finally block in download can close it and set it back to null.
	 */
	HttpConnection connection = null;

	private Thread worker = null;

	String filePath;

	String surahPrefix;

	public WordMeaningDownloader(Displayable previousScreen, String pFileName) {
		System.getProperty("microedition.platform");
		running = false;
		this.previousScreen = previousScreen;
		fileName = pFileName;
		// The prefix is the text before the first underscore, so "12_3.dat" gives "12"; a name
		// with no underscore makes indexOf return -1 and substring throw.
		this.surahPrefix = fileName.substring(0, fileName.indexOf("_"));
		// The path is relative to the memory-card root; wordMeaningSelect 1 picks the ar folder
		// and any other value the ur folder, e.g. "ASGAQuran/wMeaning/ar/12/12_3.dat".
		this.filePath = (Quran.instance.wordMeaningSelect == 1 ? "ASGAQuran/wMeaning/ar/"
				: "ASGAQuran/wMeaning/ur/")
				+ this.surahPrefix + "/" + this.fileName;
	}

	/**
	 * Returns true only when write access is allowed, the space check passes and no exception
	 * occurs; denied access, low space or an exception return false after going back to
	 * previousScreen.
	 */
	private boolean saveFile(ByteArrayOutputStream baos, String fileName) {
		FileConnection file = null;
		DataOutputStream dos = null;
		boolean done = false;
		boolean enoughSpace = true;
		boolean created = false;

		if (!Quran.instance.isDeniedWriteAccess()) {
			try {

				byte[] data = baos.toByteArray();
				file = (FileConnection) Connector
						.open(System.getProperty("fileconn.dir.memorycard")
								+ fileName);
				// The free space is asked of the app's folder, which exists, not of the new file.
				FileConnection folder = (FileConnection) Connector
						.open(System.getProperty("fileconn.dir.memorycard") + "ASGAQuran/");
				long freeSpace = folder.availableSize();
				folder.close();
				// More than the data length plus 51200 bytes must be free; a 100000-byte file
				// needs over 151200.
				if (freeSpace > data.length + 50 * 1024) {
					;
				} else {
					Quran.instance.display.setCurrent(previousScreen);
					Quran.instance.pressLock = false;
					Thread.sleep(100);
					Quran.instance.showErrorAlert();
					enoughSpace = false;
					done = false;
				}

				if (enoughSpace) {
					// An existing file is left untouched and still counts as done.
					if (!file.exists()) {
						file.create();
						created = true;
						dos = new DataOutputStream(file.openDataOutputStream());
						dos.write(data);
					}
					done = true;
				}
			} catch (SecurityException e) {
				try {
					Quran.instance.display.setCurrent(previousScreen);
					Quran.instance.pressLock = false;
					Thread.sleep(100);
					Quran.instance.showErrorAlert(previousScreen);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				done = false;
			} catch (Exception e) {
				try {
					Quran.instance.display.setCurrent(previousScreen);
					Quran.instance.pressLock = false;
					Thread.sleep(100);
					Quran.instance.showErrorAlert(previousScreen);
				} catch (InterruptedException ex) {
					ex.printStackTrace();
				}
				// Returns at once, but the finally block still closes everything and deletes a
				// file created here.
				return false;
			}

			finally {
				// The file is closed before its output stream, and the buffer is closed here, so
				// it must not be reused after this call. A file created here but not fully written
				// is deleted, so a retry writes it again.
				try {
					if (file != null) {
						if (created && !done)
							file.delete();
						file.close();
					}
					if (dos != null) {
						dos.close();
					}
					if (baos != null) {
						baos.close();
					}
				} catch (IOException e) {
				}
				// Runs after every path through the try block, including the early return.
				System.gc();
			}
		} else {
			try {
				Quran.instance.display.setCurrent(previousScreen);
				Quran.instance.pressLock = false;
				Thread.sleep(100);
				Quran.instance.showErrorAlert(previousScreen);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			done = false;
		}
		return done;
	}

	/**
	 * Reads the whole response one byte at a time into memory. Returns the buffer on success, null
	 * on a not-found response or a general error, and an empty stream on a SecurityException, so
	 * callers can tell a permission failure from the others.
	 */
	private ByteArrayOutputStream download(String fileToDownload) {
		InputStream dis = null;
		DataOutputStream dos = null;
		try {

			connection = (HttpConnection) Connector.open(fileToDownload,
					Connector.READ);
			dis = connection.openInputStream();

			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);

			int nextByte = dis.read();
			while (nextByte != -1) {
				dos.write(nextByte);
				nextByte = dis.read();
			}

			// The whole body is decoded with the platform default encoding only to search for the
			// marker, so a file whose bytes contain that text is rejected too.
			String infoString = new String(baos.toByteArray());
			if ((infoString.indexOf("404 Not Found")) < 0)
				return baos;

		} catch (SecurityException e) {
			try {
				Quran.instance.display.setCurrent(previousScreen);
				Quran.instance.pressLock = false;
				Thread.sleep(100);
				Quran.instance.showErrorAlert(previousScreen);
			} catch (InterruptedException ex) {
			}
			return new ByteArrayOutputStream(1);
		} catch (Exception e) {
			try {
				Quran.instance.display.setCurrent(previousScreen);
				Quran.instance.pressLock = false;
				Thread.sleep(100);
				Quran.instance.showErrorAlert(previousScreen);
			} catch (InterruptedException ex) {
			}
			return null;
		}

		finally {
			if (connection != null) {
				try {
					connection.close();
					connection = null;
				} catch (IOException e) {
				}
			}
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
			// Closing the wrapper closes the returned ByteArrayOutputStream, which has no effect
			// on it, so its bytes stay readable.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
			System.gc();
		}
		// Reached only when the response contained the not-found marker.
		return null;
	}

	public final void commandAction(Command c, Displayable s) {
		// Clearing the lock first makes a second press ignored until the lock is set again.
		if (Quran.instance.pressLock) {
			Quran.instance.pressLock = false;
			if (c == downloadCommand) {
				Quran.instance.display.setCurrent(previousScreen);
				this.worker = new Thread(new WordMeaningDownloadTask(this));
				worker.start();
			} else if (c == cancelCommand) {
				Quran.instance.display.setCurrent(previousScreen);
				// Cancel restores the lock; a download leaves it cleared while the worker runs.
				Quran.instance.pressLock = true;
			}
		} // If press lock..
	}

	boolean running;

	public final void showDownloadPrompt() {
		Alert alert = new Alert(Quran.instance.language.getString(4), ""
				+ ((LanguageStore.language == LanguageStore.ARABIC) ? "الملف غير موجود , "
						+ "\n هل تريد تنزيله"
						: "The file is not exist, " + "\n Download it?"),
				null, AlertType.CONFIRMATION);
		// Alert.FOREVER keeps the prompt until a command is chosen.
		alert.setTimeout(Alert.FOREVER);
		downloadCommand = new Command(Quran.instance.language.getString(2),
				Command.OK, 1);
		cancelCommand = new Command(Quran.instance.language.getString(3),
				Command.CANCEL, 1);
		alert.addCommand(downloadCommand);
		alert.addCommand(cancelCommand);
		alert.setCommandListener(this);
		// Set even when the alert is not shown below.
		Quran.instance.pressLock = true;
		// An alert already on screen is not replaced.
		if (!(Quran.instance.display.getCurrent() instanceof Alert))
			Quran.instance.display.setCurrent(alert);
	}

	static Command getStopCommand(WordMeaningDownloader downloader) {
		return downloader.stopCommand;
	}

	static Thread getWorker(WordMeaningDownloader downloader) {
		return downloader.worker;
	}

	/**
	 * Always sets the worker to null and returns that null.
	 */
	static Thread clearWorker(WordMeaningDownloader downloader, Thread thread) {
		downloader.worker = null;
		return downloader.worker;
	}

	static Displayable getPreviousScreen(WordMeaningDownloader downloader) {
		return downloader.previousScreen;
	}

	/**
	 * Shows a running gauge with no timeout; its stop command is stored so getStopCommand can hand
	 * it to the DownloadCancelListener for comparison.
	 */
	static void showProgressAlert(WordMeaningDownloader downloader) {
		Alert alert = new Alert(null);
		Gauge indicator = new Gauge(null, false, Gauge.INDEFINITE,
				Gauge.CONTINUOUS_RUNNING);
		indicator.setLayout(Item.LAYOUT_DEFAULT);
		alert.setString(Quran.instance.language.getString(14));
		alert.setIndicator(indicator);
		alert.setTimeout(Alert.FOREVER);
		downloader.stopCommand = new Command(Quran.instance.language.getString(36),
				Command.CANCEL, 1);
		alert.addCommand(downloader.stopCommand);
		alert.setCommandListener(new DownloadCancelListener(downloader));
		Quran.instance.display.setCurrent(alert);
	}

	static String getFileName(WordMeaningDownloader downloader) {
		return downloader.fileName;
	}

	/**
	 * Lets code outside the class call the private download and saveFile methods.
	 */
	static ByteArrayOutputStream downloadBytes(WordMeaningDownloader downloader,
			String url) {
		return downloader.download(url);
	}

	static boolean saveData(WordMeaningDownloader downloader,
			ByteArrayOutputStream out, String filePath) {
		return downloader.saveFile(out, filePath);
	}

}
