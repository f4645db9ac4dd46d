/**
 * Sends a fixed byte sequence over a serial link, one byte per millisecond after a one-second
 * pause, then prints the string read back.
 */
class TestoThing 
{
    public static void main(String args[])
    {
        SimpleSerial s = new SimpleSerialNative(7, 57600, 8, 0, 0);
        
        int[] data = {128, 132, 140, 0, 4, 62, 12, 66, 12, 69, 12, 74, 36, 141, 0};
        
        //wait 1 sec
        try { Thread.sleep(1000); } catch(InterruptedException e) { }

        for(int i=0; i<data.length; i++)
        {
            //wait 1 msec between bytes
            try { Thread.sleep(1); } catch(InterruptedException e) { }

            // The cast keeps the low eight bits, so 128 becomes byte -128.
            s.writeByte((byte) data[i]); 
        }
        
        String reply = s.readString();

        System.out.println("String: " + reply);
    }
}
