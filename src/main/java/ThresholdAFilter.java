import javax.swing.BorderFactory;
import javax.swing.JSlider;

/**
 * Makes a mask: each channel becomes 1 where the input is at or above the slider's level and -1
 * elsewhere.
 */
public class ThresholdAFilter extends InvertFilter
{
  private transient JSlider levelSlider;
  private transient double level;

  // Slider position -100..100, kept through a save and load
  private int levelPos;

  public ThresholdAFilter()
  {
    super();
    setName("ThresholdA " + (int)(Math.random() * 1000));
  }

  public void prepareForSave()
  {
    super.prepareForSave();
    levelPos = levelSlider.getValue();
  }

  public void rebuildFromSave()
  {
    super.rebuildFromSave();
    levelSlider = new JSlider(JSlider.HORIZONTAL, -100, 100, levelPos);
    levelSlider.setBorder(BorderFactory.createTitledBorder("Level"));
    guiWindow.add(levelSlider);
  }

  public FloatImage getOutput(int index)
  {
    level = levelSlider.getValue() / 100.0;
    return super.getOutput(index);
  }

  protected void convert(double[] pixel)
  {
    for (int c = 0; c < 3; c++)
      pixel[c] = (pixel[c] >= level) ? 1.0 : -1.0;
  }
}
