package com.sun.media.protocol.vfw;

import javax.media.CaptureDeviceInfo;

/**
 * Stand-in for JMF's Windows Video-for-Windows capture stream, which no registry serves. This
 * platform has no VFW drivers, so no device is detected at any index.
 */
public class VFWSourceStream {

	public static CaptureDeviceInfo autoDetect(int driverIndex) {
		return null;
	}
}
