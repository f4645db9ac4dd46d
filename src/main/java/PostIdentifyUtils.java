import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;

public class PostIdentifyUtils {
	//---Parameters for tweaking (and their constants, if there are any)---
	public static final double WIDTH_RATIO_MIN=0.5;
	public static final double WIDTH_RATIO_MAX=2.0;
	
	public static final double MIN_ASPECT=0.2;
	public static final double MAX_ASPECT=0.45;
	
	public static final double CENTER_BAND_POS_MIN=0.45;
	public static final double CENTER_BAND_POS_MAX=0.6;
	
	//Converts a post's height in pixels into a distance
	public static final double DISTANCE_HEIGHT_CONVERSION=90.86; 
	
	public static final int NUM_BANDS=3;
	public static final double MIN_WIDTH=4;
	
	public static final double MIDBAND_FRAC=0.53;
	
	public static final double CODE_START=0.612;
	public static final double CODE_END=0.9;
	public static final int CODE_BITS=7;
	public static final double BIT_WIDTH=0.043;
	
	public static final double IMAGE_HALF_WIDTH=160;
	public static final double MAX_OFFSET_FRAC=0.2;
	public static final int MIN_STRIPE_WIDTH=3;

	//Convert a Gray Code of any length into an int
	//Entry 0 is most significant
	public static int greyToInt(int[] gray){
		int[] decoded=new int[gray.length];
		int result=0;
		
		decoded[0]=gray[0];
		for(int nC=1;nC<decoded.length;nC++)
			decoded[nC]=(decoded[nC-1]^gray[nC]);
		
		for(int nC=0;nC<gray.length;nC++)
			if(decoded[nC]==1) result+=(int)Math.pow(2,(gray.length-nC-1));
		
		return result;
	}
	
	//Look for the posts in the output from a ColorSegmenter
	public static ArrayList<TrackingPost> findPosts(FloatImage seg, FloatImage intensity, FloatImage out){
		//Setup to return post data
		ArrayList<TrackingPost> postsOut=new ArrayList<TrackingPost>();

		
		OUtil.BoundingBox curBox1;
		OUtil.BoundingBox curBox2;
		double center1,center2,ratio;
		TrackingPost newPost;
		double boxWidth;
		
		double bandSepHeight;
		
		int stripeCentX;
		
		//Bits
		int bitX,bitY;
		
		double bitPos;
		
		int cX,cY;
		double[][] intenData=intensity.getChannelData(0);
				
		OUtil.EdgeField eField=new OUtil.EdgeField();
		eField.makeEdgeField(seg);
	
		ArrayList<OUtil.Contour> outlines=eField.getOutlines();
		ArrayList<OUtil.BoundingBox> posBoxes=new ArrayList<OUtil.BoundingBox>();
		
		for(int nC=0;nC<outlines.size();nC++)
			posBoxes.add(new OUtil.BoundingBox(outlines.get(nC)));
		
		// Early exit below two boxes, although a post needs three.
		if(posBoxes.size()<(NUM_BANDS-1)) return postsOut;
			
		Collections.sort(posBoxes);
		
		//First we find rectangles with corresponding X axis that are THE SAME SIZE
		for(int nC=0;nC<posBoxes.size()-1;nC++){
			curBox1=posBoxes.get(nC);
			center1=(curBox1.left+curBox1.right)/2.0;
			for(int nL=nC+1;nL<posBoxes.size();nL++){
				curBox2=posBoxes.get(nL);
				center2=(curBox2.left+curBox2.right)/2.0;
				
				//Is the distance between the centers ok? (20%) Are they the min width?
				if( (curBox1.width<MIN_WIDTH) || (curBox2.width<MIN_WIDTH)) continue;
				boxWidth= Math.max(curBox1.width,curBox2.width);
				if( Math.abs(center1-center2)>(MAX_OFFSET_FRAC*boxWidth) ) continue;
				
				//Is the width ratio ok?
				ratio=(curBox1.width/curBox2.width);
				// Width ratio must lie in 0.5..2.
				if((ratio<WIDTH_RATIO_MIN) || (ratio>WIDTH_RATIO_MAX)) continue;
				
				//If we're here we're good (assume the first box to match is a match)
				curBox1.match=curBox2;
				break;
			}
		}

		//Okay, now a set number of boxes should all be matched together, let's step through them and draw the matches
		
		for(int nC=0;nC<posBoxes.size();nC++){
			curBox1=posBoxes.get(nC);
			if(curBox1.match!=null){
				curBox2=curBox1.match;
				//Draw this pair (color them with color channels so we can see which are marked)
				OUtil.drawFilledBox(out,(int)curBox1.left,(int)curBox1.top,(int)curBox1.right,(int)curBox1.bottom,1.0,0.0,0.0);
				OUtil.drawFilledBox(out,(int)curBox2.left,(int)curBox2.top,(int)curBox2.right,(int)curBox2.bottom,0.0,1.0,0.0);
			
				OUtil.drawLine(out,(int)((curBox1.left+curBox1.right)/2.0),(int)((curBox2.left+curBox2.right)/2.0),(int)curBox1.bottom,(int)curBox2.top,1.0);
				
			}
		}

		// Every box becomes a candidate chain start again.
		for(int nC=0;nC<posBoxes.size();nC++) posBoxes.get(nC).unmark();
		for(int nC=0;nC<posBoxes.size();nC++){
			curBox1=posBoxes.get(nC);
			if(curBox1.marked) continue;

			OUtil.BoundingBox first=curBox1;
			OUtil.BoundingBox last=curBox1;
			
			// Counts the boxes in the chain; only chains of exactly NUM_BANDS make a post.
			int postNum=1;
			while(last.match!=null) {
				last.mark();
				last=last.match;
				postNum++;
			}
			
			//We now have "first" and "last" which represents the end boxes (a chain of matches between them), make a post to return here, find right stripe and other data
			if(postNum!=NUM_BANDS) continue;
			newPost=new TrackingPost();
			newPost.cy=first.top;
			newPost.cx=(first.left+first.right)/2;
			newPost.height=last.bottom-first.top;
			// A height of 50 pixels gives 90.86/50*100 = 181.72.
			newPost.distance=DISTANCE_HEIGHT_CONVERSION/newPost.height*100.0;
			
			// Span width over height must be 0.2..0.45, so a post 100 high needs a span of 20 to
			// 45.
			bandSepHeight=(last.right-first.left)/newPost.height;
			if((bandSepHeight<MIN_ASPECT) || (bandSepHeight>MAX_ASPECT)) continue;
			
			//Looks like we're golden here, start looking for those stripes!
			double midBand=newPost.height*MIDBAND_FRAC+first.top;
			int stripeTop=(int)first.top;
			if(stripeTop<0) stripeTop=0;
			bitY=(int)midBand;
			if(bitY>=out.getHeight()) bitY=out.getHeight()-1;
			
			int stripeMid=(stripeTop+bitY)/2;
			// Scan columns cover half the top box width. A width of 20 gives columns cx-5..cx+4.
			int templateLength=(int)((first.right-first.left)/4);
			stripeCentX=(int)((first.left+first.right)/2);
			
			//Okay, do a column scan in each half and return its total
			double topTot=0;
			double botTot=0;
			OUtil.drawLine(out,(int)newPost.cx-20,(int)newPost.cx+20,stripeMid,stripeMid,1.0);
			for(int nX=stripeCentX-templateLength;nX<stripeCentX+templateLength;nX++){
				for(int nY=stripeTop;nY<stripeMid;nY++){
					topTot+=intenData[nX][nY];
				}
			}
			for(int nX=stripeCentX-templateLength;nX<stripeCentX+templateLength;nX++){
				for(int nY=stripeMid;nY<bitY;nY++){
					botTot+=intenData[nX][nY];
				}
			}
			// Two bits: any intensity in the top half adds 2 and in the bottom half adds 1, giving
			// 0..3.
			newPost.postNum=0;
			if(topTot>0) newPost.postNum+=2;
			if(botTot>0) newPost.postNum+=1;

			newPost.grayCode=new int[CODE_BITS];
			
			bitX=stripeCentX;
			// Seven bits 4.3% of the height apart, starting 61.2% down, so the last sits about 87%
			// down.
			double bitSep=newPost.height*BIT_WIDTH;
			bitPos=first.top+CODE_START*newPost.height;
			for(int nB=0;nB<CODE_BITS;nB++){
				//Is it outside the image?
				if((bitX<0) || (bitX>=seg.getWidth()) || (bitPos<0.0) || (bitPos>=seg.getHeight())) break;
				
				//Is it on or off?
				if(intenData[bitX][(int)bitPos]>0.0) newPost.grayCode[nB]=1;
				else newPost.grayCode[nB]=0;
				
				//Move to the next bit
				bitPos+=bitSep;
			}
			
			postsOut.add(newPost);
		}
		
		Color col2=new Color(0.0f,1.0f,0.0f);
		for(int nC=0;nC<postsOut.size();nC++){
			newPost=postsOut.get(nC);
			cX=(int)newPost.cx;
			cY=(int)newPost.cy;
			
			// Distance is shown times 100, truncated to an int.
			TinyWriter.drawString("P "+newPost.postNum+" D "+(int)(newPost.distance*100), col2, out, cX, cY, 2);
			
			if(newPost.grayCode!=null){
				// Bit 0 is the most significant.
				newPost.angleCode=greyToInt(newPost.grayCode);
				TinyWriter.drawString(""+newPost.angleCode, col2, out, cX, cY+20, 3);
			}
		}
		return postsOut;
	}
}
