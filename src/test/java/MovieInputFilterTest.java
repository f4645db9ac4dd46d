/*
 * Drives MovieInputFilter's load dialog to pick a small test movie, lets it play, then pulls one
 * frame and checks its size and colours, with channel 0 read as red and channel 2 as blue.
 */
import static org.junit.Assert.assertEquals;

import java.io.File;

import javax.swing.JFileChooser;

import org.junit.Test;

public class MovieInputFilterTest {

	@Test
	public void aChosenMoviePlaysAndItsFramesComeOut() throws Exception {
		MovieInputFilter filter = new MovieInputFilter();
		Dialogs.show(filter);
		File movie = new File("src/test/resources/redblue.avi");
		Dialogs.answer(filter::doMovieLoadDialog, d -> {
			JFileChooser chooser = Dialogs.find(d, JFileChooser.class);
			chooser.setSelectedFile(movie.getAbsoluteFile());
			chooser.approveSelection();
		});
		// Playback runs on its own, so this wait gives it time to deliver a frame before update
		// reads one.
		Thread.sleep(1500);
		filter.update(0);
		FloatImage out = filter.getOutput(0);
		assertEquals(32, out.getWidth());
		assertEquals(24, out.getHeight());
		// Left half red, right half blue
		assertEquals(1.0, out.getChannelData(0)[4][12], 0.05);
		assertEquals(-1.0, out.getChannelData(2)[4][12], 0.05);
		assertEquals(-1.0, out.getChannelData(0)[28][12], 0.05);
		assertEquals(1.0, out.getChannelData(2)[28][12], 0.05);
	}
}
