/*
 * Cancels a download by closing the owner's shared connection, then interrupting the worker and
 * dropping the owner's reference to it. It then returns to the screen the download began from.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

import main.Quran;

/**
 * Stops a WordMeaningDownloader download from its progress alert.
 */
final class DownloadCancelListener implements CommandListener
{
	private final WordMeaningDownloader owner;

	DownloadCancelListener(WordMeaningDownloader owner)
	{
		this.owner = owner;
	}

	public final void commandAction(Command command, Displayable alert)
	{
		// Acts on the alert's stop command or on any command of type CANCEL.
		if (command == WordMeaningDownloader.getStopCommand(owner) || command.getCommandType() == Command.CANCEL)
		{
			if (owner.connection != null)
			{
				try
				{
					// Closing the connection unblocks a worker waiting in a read.
					owner.connection.close();
					owner.connection = null;
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
			if (WordMeaningDownloader.getWorker(owner) != null)
			{
				WordMeaningDownloader.getWorker(owner).interrupt();
				WordMeaningDownloader.clearWorker(owner, null);
			}
			Quran.instance.display.setCurrent(WordMeaningDownloader.getPreviousScreen(owner));
		}
	}
}
