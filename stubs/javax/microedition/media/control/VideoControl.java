/*
 * The JSR-135 VideoControl interface, with only the members the app calls. MicroEmulator 2.0.4
 * ships no such class and no registry serves the JSR-135 module.
 */
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control
{
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);
}
