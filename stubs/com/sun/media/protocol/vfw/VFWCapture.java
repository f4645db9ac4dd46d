package com.sun.media.protocol.vfw;

/**
 * Stand-in for JMF's Windows Video-for-Windows driver probe, which no registry serves. This
 * platform has no VFW drivers, so every driver index reports none.
 */
public class VFWCapture {

	public static String capGetDriverDescriptionName(int driverIndex) {
		return null;
	}
}
