/*
 * Loads a drawing file of whitespace-separated x, y, integer-color triples into a list of points,
 * then hands them out in file order through a cursor that hasNextPoint checks.
 */
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Scanner;
import java.util.Vector;

public class Drawing{
	public Vector<DrawPoint> points=new Vector<DrawPoint>();
	public int currentPointIndex=0;
	
	public Drawing(String filename){
		try{
			FileInputStream file_input=new FileInputStream(filename);
			DataInputStream data_in=new DataInputStream(file_input );
			Scanner scan = new Scanner(data_in);
			
			while(scan.hasNext()){
				// Three tokens are read per point; a missing or non-numeric token throws and ends
				// loading, keeping the points read so far.
				points.add(new DrawPoint(scan.nextDouble(),scan.nextDouble(),scan.nextInt()));
			}
			data_in.close();
		}catch (Exception e){
			System.out.println(e);
			System.err.println("ERROR: "+" File input error in Drawing Loader");
		}
	}
	public DrawPoint getNextPoint(){
		return points.get(currentPointIndex++);
	}
	public boolean hasNextPoint(){
		return points.size()>currentPointIndex;
	}
}
