// quick-n-dirty test program for controlling lED's
public class ColorTest
{
    // main function
    public static void main(String args[])
    {
        // get roomba
        RoombaControl mr = RoombaControl.getInstance();

        // phase of the power LED's wobble
        float wobble = 0.0f;

        // Runs until the process is stopped; an interrupt during sleep is ignored.
        while (true)
        {
            // set LED's
            wobble += 0.7;
            // Maps the sine into 0..1. At 0.7 radians per 100 ms step, one cycle takes about nine
            // steps, roughly 0.9 s.
            double u = (Math.sin(wobble) + 1.0) / 2.0;
            boolean playOn = Math.random() > 0.5;
            boolean advanceOn = Math.random() > 0.5;

            mr.setPowerLEDState(u, 1.0);
            mr.setPlayLEDState(playOn);
            mr.setAdvanceLEDState(advanceOn);

            // sleep
            try
            {
                Thread.sleep(100);
            }
            catch (InterruptedException ie)
            {
            }
        }// while
    } // main
}// ColorTest
