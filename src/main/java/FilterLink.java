import java.io.Serializable;

//////////////////////////////////////////////////////////////////////
//This is a class that represents a link between two filters which
//	  allows them to pass information onto one another
////////////////////////////////////////////////////////////////////// 
public class FilterLink implements Serializable{
	
	/**
	 * Output is pulled from the source only when getOutput is called, so evaluation runs upstream
	 * on demand.
	 */
	private EffectFilter sourceFilter,destFilter; //Keep track of who I am an in-between
	private int sourceOutput,destInput; //These integers describe which output of the source is actually providing input to which
										//  input of the destination.
	
	public FilterLink(EffectFilter src, EffectFilter dst, int srcOutput, int dstInput){
		// dstInput is an index into the destination's input array; srcOutput is passed to the
		// source's getOutput.
		sourceFilter=src;
		destFilter=dst;
		sourceOutput=srcOutput;
		destInput=dstInput;
	}
	
	//Basically give back the output of the source filter so it can be processed by whoever we are to
	public FloatImage getOutput(){
		//Call the getOutput method of the source filter and return it
		if(sourceFilter!=null)
			return(sourceFilter.getOutput(sourceOutput));
		else
			return(null);
	}
	
	//Used to get a reference to the place this link is attached to
	public EffectFilter getDest(){
		// With getSource, this lets callers walk the graph in both directions.
		return (destFilter);
	}
	//Keep track of what channel the information should be routed into
	public int getDestChannel(){
		return (destInput);
	}
	
	public EffectFilter getSource(){
		return sourceFilter;
	}
	
}
