/*
 * Supplies hand-set minimum and maximum values for three channels as a tiny data image rather than
 * a picture. Six sliders, a min and a max per channel, run -100..100 in hundredths, so values span
 * -1.0 to 1.0. getOutput reads them when flagged and writes each channel's min to pixel (0,0) and
 * its max to pixel (1,0) of a 3-channel 2×1 buffer.
 */
import javax.swing.BorderFactory;
import javax.swing.JInternalFrame;
import javax.swing.JPanel;
import javax.swing.JSlider;

public class ManualRangeFilter extends EffectFilter
{
	/**
	 * Indexed [channel][0] for the minimum and [channel][1] for the maximum; sliderVals mirrors it
	 * as fractions because the sliders are transient and do not survive a save.
	 */
	private transient JSlider[][] sliders;
	private double[][] sliderVals;
	
	public ManualRangeFilter()
	{
		super();
		// No input links: the output depends only on the sliders.
		filterInputs = new FilterLink[0];
		dead = false;
		filterName = "Manual Range Filter " + ((int)(Math.random()*1000));
		// All zeros at first, so fresh sliders start at position 0.
		this.sliderVals = new double[3][2];
		
		guiWidth = 100;
		guiHeight = 100;
		guiX = 150;
		guiY = 150;
		rebuildFromSave();
	}
	
	public void prepareForSave()
	{
		super.prepareForSave();
		getSliderVals();
	}
	
	/**
	 * Divides by 100, so a slider at 35 stores 0.35; runs on save and on each processed getOutput.
	 */
	private void getSliderVals()
	{
		for(int i=0; i < 3; i++)
		{
			for(int ii=0; ii<2; ii++)
			{
				sliderVals[i][ii] = sliders[i][ii].getValue()/100.0;
			}
		}
	}
	
	@Override
	public void rebuildFromSave()
	{
		// Sets needsProcessing so the first getOutput builds the data buffer, replacing this one
		// unless it is already 2×1.
		internalBuffer = new FloatImage();
		needsProcessing = true;
		
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX, guiY);
		
		JPanel contentPane = new JPanel();
		sliders = new JSlider[3][2];
		JSlider minR = new JSlider(JSlider.HORIZONTAL);
		minR.setMajorTickSpacing(10);
		minR.setMinorTickSpacing(5);
		minR.setPaintTicks(true);
		minR.setBorder(BorderFactory.createTitledBorder("Ch.1 Min"));
		minR.setMinimum(-100);
		minR.setMaximum(100);
		// Turns the saved fraction back into a slider position, e.g. 0.35 becomes 35; the cast
		// truncates toward zero.
		minR.setValue((int)(sliderVals[0][0]*100));
		sliders[0][0] = minR;
		contentPane.add(minR);
		
		JSlider maxR = new JSlider(JSlider.HORIZONTAL);
		maxR.setMajorTickSpacing(10);
		maxR.setMinorTickSpacing(5);
		maxR.setPaintTicks(true);
		maxR.setBorder(BorderFactory.createTitledBorder("Ch.1 Max"));
		maxR.setMinimum(-100);
		maxR.setMaximum(100);
		maxR.setValue((int)(sliderVals[0][1]*100));
		sliders[0][1] = maxR;
		contentPane.add(maxR);
		
		JSlider minG = new JSlider(JSlider.HORIZONTAL);
		minG.setMajorTickSpacing(10);
		minG.setMinorTickSpacing(5);
		minG.setPaintTicks(true);
		minG.setBorder(BorderFactory.createTitledBorder("Ch.2 Min"));
		minG.setMinimum(-100);
		minG.setMaximum(100);
		minG.setValue((int)(sliderVals[1][0]*100));
		sliders[1][0] = minG;
		contentPane.add(minG);
		
		JSlider maxG = new JSlider(JSlider.HORIZONTAL);
		maxG.setMajorTickSpacing(10);
		maxG.setMinorTickSpacing(5);
		maxG.setPaintTicks(true);
		maxG.setBorder(BorderFactory.createTitledBorder("Ch.2 Max"));
		maxG.setMinimum(-100);
		maxG.setMaximum(100);
		maxG.setValue((int)(sliderVals[1][1]*100));
		sliders[1][1] = maxG;
		contentPane.add(maxG);
		
		JSlider minB = new JSlider(JSlider.HORIZONTAL);
		minB.setMajorTickSpacing(10);
		minB.setMinorTickSpacing(5);
		minB.setPaintTicks(true);
		minB.setBorder(BorderFactory.createTitledBorder("Ch.3 Min"));
		minB.setMinimum(-100);
		minB.setMaximum(100);
		minB.setValue((int)(sliderVals[2][0]*100));
		sliders[2][0] = minB;
		contentPane.add(minB);
		
		JSlider maxB = new JSlider(JSlider.HORIZONTAL);
		maxB.setMajorTickSpacing(10);
		maxB.setMinorTickSpacing(5);
		maxB.setPaintTicks(true);
		maxB.setBorder(BorderFactory.createTitledBorder("Ch.3 Max"));
		maxB.setMinimum(-100);
		maxB.setMaximum(100);
		maxB.setValue((int)(sliderVals[2][1]*100));
		sliders[2][1] = maxB;
		contentPane.add(maxB);
		
		guiWindow.add(contentPane);
		guiWindow.setVisible(true);
	}
	
	@Override
	public String getName()
	{
		return filterName;
	}

	@Override
	public String getInputName(int i)
	{
		return "Input";
	}

	@Override
	public String getOutputName(int i)
	{
		return "DATA: Range out";
	}

	@Override
	public int numOutputs()
	{
		return 1;
	}

	@Override
	public FloatImage getOutput(int i)
	{
		// Reads the sliders only while the flag is set and then clears it, so later calls return
		// the same buffer until the flag is raised again.
		if(needsProcessing)
		{
			getSliderVals();
			if(internalBuffer==null || internalBuffer.getWidth()!=2 ||
					internalBuffer.getHeight()!=1)
				internalBuffer = new FloatImage(3, 2, 1);
			// For example, Ch.1 min 20 and max 80 give channel 0 the values 0.2 at (0,0) and 0.8
			// at (1,0).
			for(int p=0; p< 3; p++)
			{
				double data[][] = internalBuffer.getChannelData(p);
				data[0][0] = sliderVals[p][0];
				data[1][0] = sliderVals[p][1];
			}
			needsProcessing = false;
		}
		return internalBuffer;
	}

}
