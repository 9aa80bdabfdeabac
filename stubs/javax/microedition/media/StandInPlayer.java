/*
 * A stand-in for the phone's media player (a JSR-135 Player), made by the stand-in Manager. It makes
 * no sound and shows no picture: it takes the media's real duration from its bytes, keeps the
 * JSR-135 states, lets the media time run with the wall clock while STARTED and sends the player
 * events to its listeners on a thread of its own, as a phone does.
 * Duration, read by javax.sound.sampled from a temporary copy of the bytes: frames / frame rate for
 * WAV (whatever the file is named) and for MP3 through the MP3 reader that mp3spi adds at run time
 * (MP3 frames / frames per second), else its "duration" property in µs, else the PCM frames counted
 * by decoding; MP4 video from its movie header.
 */
package javax.microedition.media;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.media.control.VideoControl;
import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

public final class StandInPlayer implements Player
{
	private final String contentType;
	private final long duration; // µs

	private int state = UNREALIZED;
	private long mediaTime = 0L; // µs, at startedAt while STARTED
	private long startedAt;      // wall clock ms when the media time was last set while STARTED
	private int loopCount = 1;
	private int loopsLeft = 1;
	private Thread clock;

	private final Vector<PlayerListener> listeners = new Vector<PlayerListener>();
	private final Vector<Object> events = new Vector<Object>(); // pairs of event name, event data
	private Thread dispatcher;

	private final Control volumeControl = new Volume();
	private final Control videoControl;

	StandInPlayer(byte[] data) throws MediaException
	{
		long mp4 = mp4Duration(data);
		if (mp4 >= 0)
		{
			contentType = "video/mp4";
			duration = mp4;
			videoControl = new Video();
			return;
		}
		File temp = null;
		try
		{
			// mp3spi gives an MP3's frame count and duration only when it reads a File of known length.
			temp = File.createTempFile("standin-player", ".media");
			FileOutputStream out = new FileOutputStream(temp);
			try
			{
				out.write(data);
			}
			finally
			{
				out.close();
			}
			AudioFileFormat file = AudioSystem.getAudioFileFormat(temp);
			AudioFormat format = file.getFormat();
			Object micros = file.properties().get("duration");
			if (file.getType() == AudioFileFormat.Type.WAVE)
				contentType = "audio/x-wav";
			else if (file.getType() == AudioFileFormat.Type.AU)
				contentType = "audio/basic";
			else if ("MP3".equalsIgnoreCase(file.getType().toString()))
				contentType = "audio/mpeg";
			else
				contentType = "audio/" + file.getType().getExtension();

			if ((file.getFrameLength() != AudioSystem.NOT_SPECIFIED) && (format.getFrameRate() > 0))
				duration = (long)(file.getFrameLength() * 1000000.0 / format.getFrameRate());
			else if ((micros instanceof Long) && ((Long)micros).longValue() > 0)
				duration = ((Long)micros).longValue();
			else
				duration = decodedDuration(data);
		}
		catch (UnsupportedAudioFileException e)
		{
			throw new MediaException("unknown media: " + e.getMessage());
		}
		catch (IOException e)
		{
			throw new MediaException("unreadable media: " + e.getMessage());
		}
		finally
		{
			if (temp != null)
				temp.delete();
		}
		videoControl = null;
	}

	/** Decodes the audio to PCM and counts its frames. */
	private static long decodedDuration(byte[] data) throws UnsupportedAudioFileException, IOException
	{
		AudioInputStream encoded = AudioSystem.getAudioInputStream(new ByteArrayInputStream(data));
		AudioFormat from = encoded.getFormat();
		AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, from.getSampleRate(), 16,
				from.getChannels(), from.getChannels() * 2, from.getSampleRate(), false);
		AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm, encoded);
		try
		{
			byte[] buffer = new byte[65536];
			long bytes = 0;
			int n;
			while ((n = decoded.read(buffer)) != -1)
				bytes += n;
			return (long)(bytes / pcm.getFrameSize() * 1000000.0 / pcm.getSampleRate());
		}
		finally
		{
			decoded.close();
		}
	}

	/** The duration in the movie header (mvhd) of an ISO media file (MP4, 3GP), or -1 if none. */
	private static long mp4Duration(byte[] d)
	{
		if ((d.length < 12) || (d[4] != 'f') || (d[5] != 't') || (d[6] != 'y') || (d[7] != 'p'))
			return -1;
		for (int i = 4; i + 32 <= d.length; i++)
		{
			if ((d[i] == 'm') && (d[i + 1] == 'v') && (d[i + 2] == 'h') && (d[i + 3] == 'd'))
			{
				int v = i + 4; // version, flags, then the times
				boolean wide = d[v] == 1;
				int at = v + 4 + (wide ? 16 : 8);
				long scale = number(d, at, 4);
				long length = number(d, at + 4, wide ? 8 : 4);
				return scale > 0 ? length * 1000000L / scale : -1;
			}
		}
		return -1;
	}

	private static long number(byte[] d, int at, int size)
	{
		long n = 0;
		for (int i = 0; i < size && at + i < d.length; i++)
			n = (n << 8) | (d[at + i] & 0xff);
		return n;
	}

	// ---- states ----

	public synchronized void realize() throws MediaException
	{
		checkNotClosed();
		if (state == UNREALIZED)
			state = REALIZED;
	}

	public synchronized void prefetch() throws MediaException
	{
		realize();
		if (state == REALIZED)
			state = PREFETCHED;
	}

	public synchronized void start() throws MediaException
	{
		prefetch();
		if (state == STARTED)
			return;
		if (mediaTime >= duration)
			mediaTime = 0L;
		startedAt = System.currentTimeMillis();
		state = STARTED;
		if (clock == null)
		{
			clock = new Thread(new Runnable()
			{
				public void run()
				{
					runClock();
				}
			}, "StandInPlayer clock");
			clock.setDaemon(true);
			clock.start();
		}
		notifyAll();
		post(PlayerListener.STARTED, new Long(mediaTime));
	}

	public synchronized void stop() throws MediaException
	{
		checkNotClosed();
		if (state != STARTED)
			return;
		mediaTime = getMediaTime();
		state = PREFETCHED;
		notifyAll();
		post(PlayerListener.STOPPED, new Long(mediaTime));
	}

	public synchronized void deallocate()
	{
		checkNotClosed();
		if (state == STARTED)
		{
			try
			{
				stop();
			}
			catch (MediaException e)
			{
			}
		}
		if (state == PREFETCHED)
			state = REALIZED;
	}

	public synchronized void close()
	{
		if (state == CLOSED)
			return;
		state = CLOSED;
		notifyAll();
		post(PlayerListener.CLOSED, null);
	}

	public synchronized int getState()
	{
		return state;
	}

	// ---- time ----

	public synchronized long setMediaTime(long now) throws MediaException
	{
		checkNotClosed();
		if (state == UNREALIZED)
			throw new IllegalStateException("Player is UNREALIZED");
		mediaTime = Math.max(0L, Math.min(now, duration));
		startedAt = System.currentTimeMillis();
		notifyAll();
		return mediaTime;
	}

	public synchronized long getMediaTime()
	{
		checkNotClosed();
		if (state != STARTED)
			return mediaTime;
		return Math.min(duration, mediaTime + (System.currentTimeMillis() - startedAt) * 1000L);
	}

	public synchronized long getDuration()
	{
		checkNotClosed();
		return duration;
	}

	public synchronized void setLoopCount(int count)
	{
		checkNotClosed();
		if (state == STARTED)
			throw new IllegalStateException("Player is STARTED");
		if (count == 0)
			throw new IllegalArgumentException("loop count 0");
		loopCount = count;
		loopsLeft = count;
	}

	/** Runs while the player lives: at the end of the media it loops or stops as a phone does. */
	private synchronized void runClock()
	{
		while (state != CLOSED)
		{
			try
			{
				if (state != STARTED)
					wait();
				else
				{
					long left = duration - getMediaTime();
					if (left > 0)
						wait(left / 1000L + 1L);
					else if (loopsLeft == -1 || --loopsLeft > 0)
					{
						post(PlayerListener.END_OF_MEDIA, new Long(duration));
						mediaTime = 0L;
						startedAt = System.currentTimeMillis();
					}
					else
					{
						loopsLeft = loopCount;
						mediaTime = duration;
						state = PREFETCHED;
						post(PlayerListener.END_OF_MEDIA, new Long(duration));
					}
				}
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	// ---- listeners ----

	public synchronized void addPlayerListener(PlayerListener playerListener)
	{
		checkNotClosed();
		if ((playerListener != null) && !listeners.contains(playerListener))
			listeners.addElement(playerListener);
	}

	public synchronized void removePlayerListener(PlayerListener playerListener)
	{
		checkNotClosed();
		listeners.removeElement(playerListener);
	}

	/** Queues an event; one thread per player delivers the events in order, outside the lock. */
	private void post(String event, Object data)
	{
		synchronized (events)
		{
			events.addElement(event);
			events.addElement(data);
			events.notifyAll();
		}
		if (dispatcher == null)
		{
			dispatcher = new Thread(new Runnable()
			{
				public void run()
				{
					dispatch();
				}
			}, "StandInPlayer events");
			dispatcher.setDaemon(true);
			dispatcher.start();
		}
	}

	private void dispatch()
	{
		while (true)
		{
			String event;
			Object data;
			synchronized (events)
			{
				while (events.isEmpty())
				{
					try
					{
						events.wait();
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
				event = (String)events.elementAt(0);
				data = events.elementAt(1);
				events.removeElementAt(0);
				events.removeElementAt(0);
			}
			Object[] targets;
			synchronized (this)
			{
				targets = new Object[listeners.size()];
				listeners.copyInto(targets);
			}
			for (int i = 0; i < targets.length; i++)
			{
				try
				{
					((PlayerListener)targets[i]).playerUpdate(this, event, data);
				}
				catch (RuntimeException e)
				{
					e.printStackTrace();
				}
			}
			if (PlayerListener.CLOSED.equals(event))
				return;
		}
	}

	// ---- controls and content ----

	public synchronized String getContentType()
	{
		checkRealized();
		return contentType;
	}

	public synchronized Control getControl(String controlType)
	{
		checkRealized();
		if (controlType == null)
			throw new IllegalArgumentException("control type is null");
		// Only the name after the last dot is compared, so a class of any package ending in
		// VolumeControl matches; JSR-135 assumes javax.microedition.media.control only for
		// unqualified names.
		String name = controlType.substring(controlType.lastIndexOf('.') + 1);
		if (name.equals("VolumeControl"))
			return volumeControl;
		if (name.equals("VideoControl"))
			return videoControl;
		return null;
	}

	public synchronized Control[] getControls()
	{
		checkRealized();
		return videoControl == null ? new Control[] { volumeControl } : new Control[] { volumeControl, videoControl };
	}

	private void checkNotClosed()
	{
		if (state == CLOSED)
			throw new IllegalStateException("Player is CLOSED");
	}

	private void checkRealized()
	{
		checkNotClosed();
		if (state == UNREALIZED)
			throw new IllegalStateException("Player is UNREALIZED");
	}

	/** Keeps the level and mute setting; there is no sound to change. */
	private static final class Volume implements VolumeControl
	{
		private int level = 100;
		private boolean muted;

		public synchronized void setMute(boolean mute)
		{
			muted = mute;
		}

		public synchronized boolean isMuted()
		{
			return muted;
		}

		public synchronized int setLevel(int newLevel)
		{
			// No VOLUME_CHANGED event is sent, unlike JSR-135, whose setLevel sends one when the
			// level changes.
			level = Math.max(0, Math.min(100, newLevel));
			return level;
		}

		public synchronized int getLevel()
		{
			return level;
		}
	}

	/** Takes the display settings; there is no picture to show. */
	private static final class Video implements VideoControl
	{
		public Object initDisplayMode(int mode, Object arg)
		{
			// Always null, with no IllegalStateException on a second call and no
			// IllegalArgumentException on an invalid mode, both of which JSR-135 throws.
			return null;
		}

		/**
		 * Both calls are ignored even before initDisplayMode, where JSR-135 throws
		 * IllegalStateException.
		 */
		public void setDisplayFullScreen(boolean fullScreenMode)
		{
		}

		public void setVisible(boolean visible)
		{
		}
	}
}
