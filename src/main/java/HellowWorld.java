/**
 * Prints a fixed greeting line to standard output, then returns.
 */
public class HellowWorld {
	
	public static void main(String[] args) {
		System.out.println("Hellow World");
	}
	
}
