/*
 * Labels regions of equal quantised brightness and paints each region a grey shade by its size
 * rank. getOutput quantises channel 0 of the input into intImage; findComponents labels
 * 4-connected regions with a union-find, counts each region's pixels and ranks them largest first;
 * getOutput then turns each pixel's rank into a shade. intImage, idImage and the two maps carry
 * data between these steps and are rewritten on every recompute.
 */
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;

import jpaul.DataStructs.UnionFind;

public class ConnectedComponentsFilter extends EffectFilter {
	
	/**
	 * Quantised level per pixel, indexed [x][y]; touching pixels with equal levels form one
	 * component.
	 */
	private Integer[][] intImage;
	private Integer[][] idImage;
	
	private int imgWidth, imgHeight;
	
	/**
	 * Pixel count per union-find root id, filled by findComponents.
	 */
	private transient HashMap<Integer,Integer> idToSize;
	/**
	 * Rank per root id, 1 for the largest component; getOutput reads it for every pixel.
	 */
	private transient HashMap<Integer,Integer> idToRank;
	
	private static final int NUM_LEVELS = 4;
	
	/**
	 * Pairs a component id with its size so that sorting puts larger components first.
	 */
	class IdSizeEntry implements Comparable
	{
		public int id;
		public int size;
		public IdSizeEntry(int id, int size)
		{
			this.id = id;
			this.size = size;
		}
		public int compareTo(Object o)
		{
			if(!(o instanceof IdSizeEntry))
				return 0;
			IdSizeEntry other = (IdSizeEntry)o;
			// Reversed order: a bigger size compares as smaller, so an ascending sort lists
			// components by descending size.
			if(this.size > other.size)
				return -1;
			else if(this.size == other.size)
				return 0;
			else
				return 1;
		}
	}
	
	public ConnectedComponentsFilter() {
        filterInputs = new FilterLink[1];		
        filterInputs[0] = null;   
        
        dead = false;        
        filterName = "Connected Components "+((int)(1000*Math.random()));
        guiWidth=100;
        guiHeight=100;
        guiX = 200;
        guiY = 200; 
        
        rebuildFromSave();
	}
			
	public void rebuildFromSave() {
		internalBuffer = new FloatImage();
        needsProcessing = true;
	   
		guiWindow = new JInternalFrame(filterName, true, true, true, true);
		guiWindow.setSize(guiWidth, guiHeight);
		guiWindow.setLocation(guiX,guiY);	        
        guiWindow.add(new JLabel("Connected Components"));
        // Finish up
        guiWindow.setVisible(true);	
	}
	
	private void findComponents()
	{
		UnionFind uf = new UnionFind();
		int lastId = 0;
		// First pass, row by row: a pixel copies its left neighbour's id when their levels match,
		// so each horizontal run shares one id; ids start at 1.
		for(int y = 0; y < imgHeight; ++y)
		{
			for(int x = 0; x < imgWidth; ++x)
			{
				idImage[x][y] = null;
				Integer thisInt = intImage[x][y];
				
				if(x > 0)
				{
					// see if we were connected to the left
					if(thisInt.equals(intImage[x-1][y]))
						idImage[x][y] = idImage[x-1][y];
					else // new component
						idImage[x][y] = new Integer(++lastId);
				}
				else // new component
					idImage[x][y] = new Integer(++lastId);
				
				// Joins this run with the pixel above when their levels match, merging runs
				// vertically; left and up links together give 4-connectivity.
				if((y > 0) && (thisInt.equals(intImage[x][y-1])))
					uf.union(idImage[x][y], idImage[x][y-1]);
			}
		}
		
		idToSize = new HashMap<Integer,Integer>();
		for(int y = 0; y < imgHeight; ++y)
		{
			for(int x = 0; x < imgWidth; ++x)
			{
				// Second pass swaps each provisional id for its set representative and counts
				// pixels per representative.
				idImage[x][y] = (Integer)uf.find(idImage[x][y]);
				Integer intCount = idToSize.get(idImage[x][y]);
				if(intCount != null)
					idToSize.put(idImage[x][y], intCount + 1);
				else
					idToSize.put(idImage[x][y], 1);
			}
		}
		
		Set s = idToSize.entrySet();
		Iterator itr = null;
		Map.Entry curEntry = null;
		ArrayList<IdSizeEntry> toSort = new ArrayList<IdSizeEntry>();
		for(itr = s.iterator(); itr.hasNext();)
		{
			curEntry = (Map.Entry)itr.next();
			toSort.add(new IdSizeEntry(((Integer)curEntry.getKey()).intValue(), ((Integer)curEntry.getValue()).intValue()));
		}
		// Collections.sort is stable, so components of equal size keep the HashMap's iteration
		// order and are ranked in that order.
		Collections.sort(toSort);
		
		idToRank = new HashMap<Integer,Integer>();
		IdSizeEntry curIS = null;
		int curRank = 1;
		for(itr = toSort.iterator(); itr.hasNext();)
		{
			curIS = (IdSizeEntry)itr.next();
			idToRank.put(curIS.id, curRank);
			++curRank;
		}
	}
	
	public FloatImage getOutput(int i) {
		if (needsProcessing) {
			if(filterInputs[0]!=null) {
                FloatImage inputV = filterInputs[0].getOutput();
                if(inputV !=null) {
                	// intImage and idImage are made on the first frame and reallocated together with
                	// internalBuffer on a size change, so the three always match in size.
                	imgWidth = internalBuffer.getWidth();
                	imgHeight = internalBuffer.getHeight();
                	if (intImage == null || inputV.getWidth() != imgWidth || inputV.getHeight() != imgHeight)
	                {
                		imgWidth = inputV.getWidth();
                		imgHeight = inputV.getHeight();
		                internalBuffer = new FloatImage(3, imgWidth, imgHeight);
		                intImage = new Integer[imgWidth][imgHeight];
		                idImage = new Integer[imgWidth][imgHeight];
	                }
	                double[][] input = inputV.getChannelData(0);
	                // Maps a channel value v to (int)((v+1)*2): -1 gives 0, 0 gives 2, 0.6 gives
	                // 3, and exactly 1 gives 4, so values in [-1,1] fall into at most five levels.
	                for(int y = 0; y < imgHeight; ++y)
	                {
	                	for(int x = 0; x < imgWidth; ++x)
	                		intImage[x][y] = new Integer((int)((input[x][y] + 1) * NUM_LEVELS/2.0));
	                }
	                findComponents();
	                
	                double[][] outputR = internalBuffer.getChannelData(0);
	                double[][] outputG = internalBuffer.getChannelData(1);
	                double[][] outputB = internalBuffer.getChannelData(2);
	                
	                int tempVal;
	                for(int y = 0; y < imgHeight; ++y)
	                {
	                	for(int x = 0; x < imgWidth; ++x)
	                	{
	                		tempVal = idToRank.get(idImage[x][y]);
	                		
	                		// change later to be more of a gradient as the idToRank grows
	                		// hard if we don't know size of image
	                		tempVal = tempVal % 100;
	                		// Rank is wrapped mod 100 and scaled by 0.005 up from -1: rank 1 gives
	                		// -0.995, rank 99 gives -0.505, and rank 100 wraps to -1.0, so all
	                		// three channels get the same grey in [-1, -0.505].
	                		outputR[x][y] = tempVal * (2.0/400.0) - 1.0;
	                		outputG[x][y] = tempVal * (2.0/400.0) - 1.0;
	                		outputB[x][y] = tempVal * (2.0/400.0) - 1.0;
	                	}
	                }
                }
				needsProcessing=false;
			}
		}
		
		return internalBuffer;
	}	
}
