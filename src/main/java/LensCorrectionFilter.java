import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JSlider;

/**
 * Radial lens correction about the image centre. The slider sets the strength k (-2..2): an
 * output pixel at radius r (1 at the corners) reads the source at r * (1 + k * r * r), so a
 * positive k undoes barrel distortion and a negative one pincushion.
 */
public class LensCorrectionFilter extends ManualRotationFilter
{
	public LensCorrectionFilter()
	{
		super();
		setName("Lens Correction Filter " + (int)(Math.random()*1000));
	}

	/**
	 * ManualRotation's window, with the slider titled for what it sets here.
	 */
	public void rebuildFromSave()
	{
		super.rebuildFromSave();
		JPanel panel = (JPanel)guiWindow.getContentPane().getComponent(0);
		((JSlider)panel.getComponent(0)).setBorder(BorderFactory.createTitledBorder("Strength k"));
	}

	public void buildTable()
	{
		int width  = internalBuffer.getWidth();
		int height = internalBuffer.getHeight();

		transformTable = new IntPoint[width][height];

		double halfWidth = width/2.0;
		double halfHeight = height/2.0;
		double cornerSq = halfWidth*halfWidth + halfHeight*halfHeight;

		for(int i=0; i<width; i++)
		{
			for(int j=0; j<height; j++)
			{
				double x = i-halfWidth;
				double y = j-halfHeight;
				double factor = 1 + rotationAmount*(x*x + y*y)/cornerSq;

				int srcX = (int)(halfWidth + x*factor);
				int srcY = (int)(halfHeight + y*factor);

				if(srcX>=0 && srcY>=0 && srcX<width && srcY<height)
					transformTable[i][j] = new IntPoint(srcX,srcY);
			}
		}
	}
}
