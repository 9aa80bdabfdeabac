/*
 * Stand-in for the phone's lights (Nokia UI API), which MicroEmulator 2.0.4 lacks and no
 * registry serves. A device is not rebuilt here: the call is accepted and nothing lights up.
 */
package com.nokia.mid.ui;

public class DeviceControl
{
	/**
	 * Nothing changes, unlike on a Nokia phone.
	 */
	public static void setLights(int num, int level)
	{
	}
}
