import javax.swing.BorderFactory;
import javax.swing.JSlider;

/**
 * Weighted average of two inputs over the region both cover: weight * A + (1 - weight) * B, the
 * weight set by a slider.
 */
public class AvgFilter extends MultiplyFilter
	{
	private transient JSlider weightSlider;
	private transient double weight;

	// Slider position 0..100, kept through a save and load
	private int weightPos;

	public AvgFilter()
		{
		super();
		setName("Weighted Average " + (int) (Math.random() * 1000));
		weightSlider.setValue(50);
		}

	public void prepareForSave()
		{
		super.prepareForSave();
		weightPos = weightSlider.getValue();
		}

	public void rebuildFromSave()
		{
		super.rebuildFromSave();
		weightSlider = new JSlider(JSlider.HORIZONTAL, 0, 100, weightPos);
		weightSlider.setBorder(BorderFactory.createTitledBorder("Weight of InputA"));
		guiWindow.add(weightSlider);
		}

	public FloatImage getOutput(int whichOutput)
		{
		weight = weightSlider.getValue() / 100.0;
		return super.getOutput(whichOutput);
		}

	protected double combine(double a, double b)
		{
		return weight * a + (1 - weight) * b;
		}
	}
