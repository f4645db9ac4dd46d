/**
 * Manual check of a Roomba controller: safe mode, all eight digital outputs set to 1 with the
 * power LED set to (1.0, 1.0), a one-second wait, then outputs set to 0.
 */
public class DigitalOutTest {

	public static void main(String[] args)
	{
		
		RoombaControl myControl = RoombaControl.getInstance();
		
		System.out.println("Setting safe mode!");
		
		myControl.setSafeMode();
		
		System.out.println("Sending 1s!");
		for(int i = 0; i < 8; i++)
		{	
			myControl.digitalOut(i, 1);
		}
		myControl.setPowerLEDState(1.0, 1.0);
		try
		{
			Thread.sleep(1000);
		}
		catch(Exception e)
		{
		}
		System.out.println("Sending 0s!");
		for(int i = 0; i < 8; i++)
			myControl.digitalOut(i, 0);
		
	}

}
