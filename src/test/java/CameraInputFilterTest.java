/*
 * Checks that a CameraInputFilter, shown on a desktop after camera.movie is set and MovieCamera
 * registered, outputs a 32 wide frame that is red on the left and blue on the right.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CameraInputFilterTest {

	@Test
	public void theStandInCameraIsDetectedAndItsFramesComeOut() throws Exception {
		System.setProperty("camera.movie", "src/test/resources/redblue.avi");
		MovieCamera.register();
		CameraInputFilter filter = new CameraInputFilter();
		Dialogs.show(filter);
		Thread.sleep(1500);
		filter.update(0);
		FloatImage out = filter.getOutput(0);
		assertEquals(32, out.getWidth());
		// Left half red, right half blue
		assertEquals(1.0, out.getChannelData(0)[4][12], 0.05);
		assertEquals(1.0, out.getChannelData(2)[28][12], 0.05);
	}
}
