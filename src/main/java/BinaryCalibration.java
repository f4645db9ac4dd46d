/**
 * Structured-light calibration: after the baseline and an all-lit frame it shows the Gray-code
 * bit planes of the columns, then of the rows, most significant bit first. The bits each camera
 * pixel sees spell the projector column and row it looks at.
 */
public class BinaryCalibration extends SweepCalibration
{
    protected int lastFrame(int size)
    {
        return bits(size)-1;
    }

    private static int bits(int size)
    {
        return 32 - Integer.numberOfLeadingZeros(size-1);
    }

    public void makeHorizontal(int p)
    {
        for(int xi=0; xi < imgWidth; xi++)
            for(int c=0; c < 3; c++)
                for(int yi=0; yi < imgHeight; yi++)
                    internalBuffer.getChannelData(c)[xi][yi] = bitOf(xi, bits(imgWidth)-1-p);
    }

    public void makeVertical(int p)
    {
        for(int yi=0; yi < imgHeight; yi++)
            for(int c=0; c < 3; c++)
                for(int xi=0; xi < imgWidth; xi++)
                    internalBuffer.getChannelData(c)[xi][yi] = bitOf(yi, bits(imgHeight)-1-p);
    }

    // 1 where the Gray code of n has the bit set, -1 where not
    private static double bitOf(int n, int bit)
    {
        return (((n ^ (n >> 1)) >> bit) & 1) == 1 ? 1 : -1;
    }

    public void processPattern(int p, FloatImage cameraImage)
    {
        double[][] red = cameraImage.getChannelData(0);
        double[][] green = cameraImage.getChannelData(1);
        double[][] blue = cameraImage.getChannelData(2);

        for(int x=0; x < imgWidth; x++)
        {
            for(int y=0; y < imgHeight; y++)
            {
                IntPoint entry = transformTable[x][y];
                if(entry != null)
                {
                    int bit = (red[x][y] + green[x][y] + blue[x][y]) - baseline[x][y] > THRESHOLD ? 1 : 0;
                    if(mode == MODE_HORIZONTAL)
                        entry.x = (entry.x << 1) | bit;
                    else
                        entry.y = (entry.y << 1) | bit;
                }
            }
        }
    }

    /**
     * Turns each pixel's Gray codes into its column and row, then builds the table as the sweep
     * does.
     */
    public IntPoint[][] getTransform()
    {
        for(int x=0; x < imgWidth; x++)
        {
            for(int y=0; y < imgHeight; y++)
            {
                IntPoint entry = transformTable[x][y];
                if(entry != null)
                {
                    entry.x = fromGray(entry.x);
                    entry.y = fromGray(entry.y);
                }
            }
        }
        return super.getTransform();
    }

    private static int fromGray(int gray)
    {
        int n = 0;
        for(; gray != 0; gray >>= 1)
            n ^= gray;
        return n;
    }
}
