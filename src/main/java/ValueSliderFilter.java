/*
 * Provides a hand-set DATA value: getOutput writes the slider position divided by 100 into channel
 * 0 of its 1x1 buffer. prepareForSave stores that value in sliderVal, and rebuildFromSave, called
 * by the constructor and after loading, rebuilds the transient slider from it.
 */
import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JSlider;

/**
 * Takes no inputs. It outputs a hand-set DATA value, -1.0..1.0 from its slider, at [0][0] of a
 * 1x1 image with three channels.
 */
public class ValueSliderFilter extends EffectFilter
{
	private transient JSlider slider;
	private double sliderVal;

	public ValueSliderFilter()
	{
		super();
		// A zero-length input array, so the filter reads no inputs.
		filterInputs = new FilterLink[0];
		dead = false;
		filterName = "Value Slider " + ((int)(Math.random()*1000));
		sliderVal = 0;

		guiWidth = 100;
		guiHeight = 100;
		guiX = 150;
		guiY = 150;
		rebuildFromSave();
	}

	public void prepareForSave()
	{
		super.prepareForSave();
		sliderVal = slider.getValue()/100.0;
	}

	public void rebuildFromSave()
	{
		internalBuffer = new FloatImage(3, 1, 1);
		needsProcessing = true;

		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);

		// Slider spans -100..100 and is read as -1.0..1.0.
		slider = new JSlider(JSlider.HORIZONTAL, -100, 100, (int)(sliderVal*100));
		slider.setBorder(BorderFactory.createTitledBorder("Value"));

		guiWindow.add(slider);
		guiWindow.setVisible(true);
	}

	public String getName()
	{
		return filterName;
	}

	public String getOutputName(int i)
	{
		return "DATA: Value out";
	}

	public int numOutputs()
	{
		return 1;
	}

	public FloatImage getOutput(int i)
	{
		if(needsProcessing)
		{
			// Only channel 0 is written; channels 1 and 2 keep what the new buffer held.
			internalBuffer.getChannelData(0)[0][0] = slider.getValue()/100.0;
			needsProcessing = false;
		}
		return internalBuffer;
	}
}
