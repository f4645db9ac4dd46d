import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.List;

import javax.swing.JSlider;

import org.junit.Test;

/**
 * Effect > ProjectorTransform's calibrations, with no projector: its output goes through a
 * ManualCalibration (a known shift and scale, standing in for projector plus camera) back into its
 * CalibrationInput. Calibrated, the transform must undo that warp.
 */
public class ProjectorCalibrationTest {

	private final ProjectorTransformFilter projector = new ProjectorTransformFilter();
	private final ManualCalibrationFilter camera = new ManualCalibrationFilter();

	public ProjectorCalibrationTest() {
		Fixture.link(projector, camera, 0);
		Fixture.link(camera, projector, 1);
		// The camera sees projector column 1.5 * x - 40 at its column x, row 1.5 * y - 30 at row y:
		// the whole projected picture lands in camera columns 27..133, rows 20..99.
		List<JSlider> sliders = Dialogs.findAll(camera.getWindow(), JSlider.class);
		sliders.get(0).setValue(-40);
		sliders.get(1).setValue(-30);
		sliders.get(2).setValue(150);
		sliders.get(3).setValue(150);
	}

	// One pass of the update thread over the loop.
	private void tick() {
		projector.update(0);
		camera.update(0);
		projector.getOutput(0);
	}

	private void runCalibration() {
		for (int i = 0; i < 10000 && projector.transformTable == null; i++)
			tick();
	}

	private void calibrate(int choice) throws Exception {
		Dialogs.answer(projector::startCalibration, Dialogs.choose(choice));
		runCalibration();
	}

	// With a picture of its own coordinates fed in, the camera must see each pixel's own place.
	private void assertWarpUndone() {
		FloatImage picture = new FloatImage(3, 160, 120);
		for (int x = 0; x < 160; x++)
			for (int y = 0; y < 120; y++) {
				picture.getChannelData(0)[x][y] = x / 160.0;
				picture.getChannelData(1)[x][y] = y / 120.0;
			}
		Fixture.link(picture, projector, 0);
		projector.update(0);
		FloatImage seen = Fixture.pull(camera);
		assertNotNull(projector.transformTable);
		for (int x = 28; x < 133; x += 3)
			for (int y = 21; y < 99; y += 3) {
				assertEquals(x / 160.0, Fixture.at(seen, 0, x, y), 1.01 / 160);
				assertEquals(y / 120.0, Fixture.at(seen, 1, x, y), 1.01 / 120);
			}
	}

	@Test
	public void sweepCalibrationUndoesTheWarp() throws Exception {
		calibrate(1);
		assertWarpUndone();
	}

	@Test
	public void binaryCalibrationUndoesTheWarp() throws Exception {
		calibrate(2);
		assertWarpUndone();
	}

	@Test
	public void translateScaleCalibrationUndoesTheWarp() throws Exception {
		calibrate(3);
		assertWarpUndone();
	}

	@Test
	public void clickTranslateScaleTakesTheClickedCorners() throws Exception {
		Dialogs.answer(projector::startCalibration, Dialogs.choose(4));
		Dialogs.answer(this::runCalibration, d -> {
			// The user clicks the lit picture's corners where the dialog draws them.
			FloatImageScreen screen = Dialogs.find(d, FloatImageScreen.class);
			BufferedImage drawn = new BufferedImage(screen.getWidth(), screen.getHeight(), BufferedImage.TYPE_INT_RGB);
			screen.paint(drawn.getGraphics());
			int left = drawn.getWidth(), top = drawn.getHeight(), right = 0, bottom = 0;
			for (int x = 0; x < drawn.getWidth(); x++)
				for (int y = 0; y < drawn.getHeight(); y++)
					if ((drawn.getRGB(x, y) & 0xff) > 200) {
						left = Math.min(left, x);
						top = Math.min(top, y);
						right = Math.max(right, x);
						bottom = Math.max(bottom, y);
					}
			for (int[] corner : new int[][] {{left, top}, {right, bottom}})
				screen.dispatchEvent(new MouseEvent(screen, MouseEvent.MOUSE_CLICKED, 0, 0, corner[0], corner[1], 1, false));
			Dialogs.click(d, "OK");
		});
		assertWarpUndone();
	}

	@Test
	public void cancelAfterAFinishedCalibrationKeepsTheTransform() throws Exception {
		calibrate(1);
		Dialogs.answer(projector::startCalibration, d -> Dialogs.click(d, "Cancel"));
		for (int i = 0; i < 50; i++)
			tick();
		assertWarpUndone();
	}
}
