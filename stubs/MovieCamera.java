import java.io.File;

import javax.media.CaptureDeviceInfo;
import javax.media.CaptureDeviceManager;
import javax.media.Format;
import javax.media.Manager;
import javax.media.MediaLocator;
import javax.media.Player;
import javax.media.control.FormatControl;

/**
 * Stand-in for the web camera, which JMF can't reach on this platform: before starting
 * FilterDesktop it registers a "vfw:" capture device that plays the movie file named by
 * -Dcamera.movie, so CameraInput's own code finds it and grabs its frames. With no setting it
 * registers nothing.
 */
public class MovieCamera {

	public static void main(String[] args) throws Exception {
		register();
		FilterDesktop.main(args);
	}

	public static void register() throws Exception {
		String movie = System.getProperty("camera.movie");
		if (movie == null)
			return;
		MediaLocator locator = new MediaLocator(new File(movie).toURI().toURL());
		// The movie's own format, the one the file player's FormatControl reports
		Player probe = Manager.createRealizedPlayer(locator);
		Format format = ((FormatControl) probe.getControl("javax.media.control.FormatControl")).getFormat();
		probe.close();
		CaptureDeviceManager.addDevice(new CaptureDeviceInfo("vfw:Movie camera " + movie, locator, new Format[] {format}));
	}
}
