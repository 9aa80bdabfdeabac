/*
 * Wraps one Media API player for a locator. The constructor creates, realizes and prefetches it at
 * once, and both the caller's listener and this object receive its events. pause saves the media
 * time and resume seeks back to it. restart closes the player and builds a new one from the same
 * locator and listener. hasFailed reports whether the last creation failed; creation errors also
 * show alerts on the current display.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import main.LanguageStore;
import main.QuranPageCanvas;
import main.Quran;
import main.SuraNames;

public final class MediaPlayerHelper implements PlayerListener
{
	public Player player;
	private long savedTime = 0L;
	private String locator = "";
	private PlayerListener listener;
	private boolean failed = false;

	public MediaPlayerHelper(String locator, PlayerListener listener) {
		this.locator = locator;
		this.listener = listener;
		createPlayer();
	}

	public final long getPosition()
	{
		// Reports 0 when there is no player or the player is closed, as it is after stop.
		if ((player != null) && (player.getState() != Player.CLOSED))
			return player.getMediaTime();

		return 0L;
	}

	public final void setPosition(long pos)
	{
		if ((player != null) && (player.getState() != Player.CLOSED))
			try
			{
				player.setMediaTime(pos);
			} catch (MediaException e)
			{
			}
	}

	public final void play()
	{
		// A player that is already started is left alone, and start errors are ignored.
		if (player.getState() == Player.STARTED)
			return;
		try
		{
			player.start();
		}
		catch (Exception e)
		{
		}
	}

	private void createPlayer()
	{
		try
		{
			player = Manager.createPlayer(locator);
			player.realize();
			player.prefetch();
			VolumeControl volumeControl = (VolumeControl)player.getControl("VolumeControl");

			if (volumeControl != null)
				volumeControl.setLevel(100);

			player.addPlayerListener(listener);
			// Added after the caller's listener, so the caller handles an event first.
			player.addPlayerListener(this);
			failed = false;
		}
		catch (IOException e)
		{
			failed = true;
		}
		catch (MediaException e)
		{
			// A MediaException shows a silent-profile alert, sets pressLock and resets
			// SuraNames.keyState to 0.
			failed = true;
			Quran.instance.showErrorAlert(LanguageStore.language == LanguageStore.ARABIC ? "لا يمكن تشغيل الملف فى الوضع الصامت" :

				"Can't Play in Silent Profile");

			Quran.instance.pressLock = true;
			SuraNames.keyState = 0;
		}
		catch (SecurityException e)
		{
			failed = true;
			Displayable displayScreen = Quran.instance.display.getCurrent();

			// On a permission error, a ReadingScreen or QuranPageCanvas is replaced by its
			// returnScreen. That screen is shown, then after 1000 ms the alert is shown over it.
			if ((displayScreen instanceof ReadingScreen))
				displayScreen = ((ReadingScreen)displayScreen).returnScreen;
			else if ((displayScreen instanceof QuranPageCanvas))
				displayScreen = ((QuranPageCanvas)displayScreen).returnScreen;
			
			try
			{
				Quran.instance.display.setCurrent(displayScreen);
				Thread.sleep(1000L);
				Quran.instance.showErrorAlert(displayScreen);
			}
			catch (InterruptedException ie)
			{
				ie.printStackTrace();
			}
		}
	}

	public final void pause()
	{
		if (player.getState() == Player.STARTED)
		{
			try
			{
				player.stop();
				savedTime = player.getMediaTime();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void resume()
	{
		// Acts only in PREFETCHED, the state stop leaves a started player in. Before any pause
		// savedTime is 0, so playback starts from the beginning.
		if (player.getState() == Player.PREFETCHED)
		{
			try
			{
				player.setMediaTime(savedTime);
				player.start();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public final void restart()
	{
		try
		{
			player.stop();
			player.close();
			createPlayer();
		}
		catch (MediaException e)
		{
		}
	}

	public final void stop()
	{
		try
		{
			player.stop();
			player.close();
		}
		catch (Exception e)
		{
		}
	}

	public final boolean hasFailed()
	{
		return failed;
	}

	public final void playerUpdate(Player player, String event, Object eventData)
	{
		// The wrapped player is stopped only when the device becomes unavailable during playback.
		// Other events are left to the caller's listener.
		if (event.equalsIgnoreCase(PlayerListener.DEVICE_UNAVAILABLE) && this.player.getState() == Player.STARTED)
			try
			{
				this.player.stop();
			}
			catch (MediaException e)
			{
				e.printStackTrace();
			}
	}
}
