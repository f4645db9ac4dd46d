import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.JInternalFrame;
import javax.swing.JOptionPane;

/**
 * Calibrates for a camera that sees the projected picture shifted and scaled, with no rotation:
 * camera = offset + scale * projector. After the baseline it shows one all-lit frame; the picture
 * is the bounding box of the pixels that brightened, or, given a parent window, the box between
 * the two corners the user clicks on that camera frame.
 */
public class TranslateScaleCalibration extends SweepCalibration
{
    private JInternalFrame parent;
    private FloatImage litFrame;

    public TranslateScaleCalibration()
    {
        this(null);
    }

    public TranslateScaleCalibration(JInternalFrame parent)
    {
        super();
        this.parent = parent;
    }

    public FloatImage getNextImage()
    {
        // The all-lit frame is the only pattern.
        if(mode == MODE_HORIZONTAL)
            return null;
        return super.getNextImage();
    }

    public void processResults(FloatImage cameraImage)
    {
        if(mode == MODE_IDENTIFY && cameraImage != null)
            litFrame = cameraImage.duplicate();
        super.processResults(cameraImage);
    }

    public IntPoint[][] getTransform()
    {
        // Bounding box of the lit pixels: left, top, right, bottom
        int[] box = {imgWidth, imgHeight, -1, -1};
        for(int x=0; x < imgWidth; x++)
        {
            for(int y=0; y < imgHeight; y++)
            {
                if(transformTable[x][y] != null)
                {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        if(parent != null)
            askCorners(box);
        if(box[2] < box[0] || box[3] < box[1])
            return null;

        IntPoint[][] table = new IntPoint[imgWidth][imgHeight];
        double scaleX = (box[2] - box[0] + 1) / (double)imgWidth;
        double scaleY = (box[3] - box[1] + 1) / (double)imgHeight;
        for(int x=0; x < imgWidth; x++)
            for(int y=0; y < imgHeight; y++)
                table[x][y] = new IntPoint(box[0] + (int)(x*scaleX), box[1] + (int)(y*scaleY));
        return table;
    }

    /**
     * Shows the lit camera frame; two clicks, top left then bottom right, replace the box.
     */
    private void askCorners(int[] box)
    {
        final ArrayList<MouseEvent> clicks = new ArrayList<MouseEvent>();
        FloatImageScreen screen = new FloatImageScreen();
        screen.setPreferredSize(new Dimension(imgWidth, imgHeight));
        // Drawn unstretched, so a click's position is the picture pixel under it.
        screen.setMode(FloatImageScreen.MODE_FIXED);
        screen.imgUpdate(litFrame);
        screen.addMouseListener(new MouseAdapter() {
                public void mouseClicked(MouseEvent e) {
                    clicks.add(e);
                }
            });
        JOptionPane.showMessageDialog(parent, new Object[] {"Click the picture's top left, then bottom right corner", screen},
                                      "Click TS", JOptionPane.PLAIN_MESSAGE);
        if(clicks.size() >= 2)
        {
            box[0] = clicks.get(0).getX();
            box[1] = clicks.get(0).getY();
            box[2] = clicks.get(1).getX();
            box[3] = clicks.get(1).getY();
        }
    }
}
