/*
 * Holds one scalar field sampled on the vertices of a 2D grid, one float per vertex, and widens a
 * running min and max with every value stored so reads can be normalised to 0..1. A vertex ID
 * comes from (x, y) with the row order set by the geometry's isFlipped flag, the same formula
 * FlowGeometry.getVtxIdx uses. Interpolated reads take the four neighbour IDs and weights of an
 * Interpolation built by FlowGeometry and sum each value times its weight.
 */
package glcanvas.data;

public class FlowChannel {
	private float[] values = null;
	
	private float min;
	private float max;
	
	private FlowGeometry geometry;
	
	public FlowChannel(){
		geometry = null;
		// Min starts at the largest float and max at the most negative, so the first stored value
		// sets both.
		min = Float.MAX_VALUE;
		max = -Float.MAX_VALUE;
	}
	
	public FlowChannel(FlowGeometry geometry){
		this.geometry = geometry;
		// One slot per grid vertex, dimX * dimY in all.
		values = new float[geometry.getDimX() * geometry.getDimY()];
		
		min = Float.MAX_VALUE;
		max = -Float.MAX_VALUE;
	}
	
	public void setValue(int vtxID, float value){
		// Indices at or past the grid size are reported and dropped without touching min or max.
		if(vtxID >= values.length){
			System.out.println("Vertex index: " + vtxID + " outside the grid dimensions");
			return;
		}		
		values[vtxID] = value;
		updateMinMax(value);
	}
	
	/**
	 * Reads every vtxSize-th float from offset on, e.g. vtxSize 3 and offset 1 take rawData[1],
	 * [4], [7]; rawData must hold at least values.length * vtxSize entries.
	 */
	public void copyValues(float[] rawData, int vtxSize, int offset){
		for(int i = 0; i < values.length; i++){
			values[i] = rawData[i * vtxSize + offset];
			updateMinMax(values[i]);
		}
	}
	
	public float getValueAt(int pos){
		return values[pos];
	}
	
	public float getValueAt(int x, int y){
		int id = this.getVtxID(x, y);
		// An out-of-grid coordinate yields -1, which cannot be told apart from a stored -1.
		if(id == -1){
			return -1;
		}
		return values[id];
	}
	
	public int getVtxID(int x, int y){
		if(x < 0 || x >= geometry.getDimX()){
			System.out.println("x: " + x + " is out of bounds (max): " + geometry.getDimX());
			return -1;
		}
		else if(y < 0 || y >= geometry.getDimY()){
			System.out.println("y: " + y + " is out of bounds (max): " + geometry.getDimY());
			return -1;
		}
		
		// With dimX 4 and dimY 3, (2, 1) maps to 2 * 3 + 1 = 7 when flipped and to 1 * 4 + 2 = 6
		// otherwise.
		if(geometry.isFlipped){
			return (x * geometry.getDimY()) + y;
		}
		return (y * geometry.getDimX()) + x;
	}
	
	public float getNormValueAt(int x, int y){
		// a constant channel has no range and normalises to 0
		return max == min ? 0.0f : ((getValueAt(x, y) - min) / (max - min));
	}
	
	public float getNormValueAt(int pos){
		return max == min ? 0.0f : ((getValueAt(pos) - min) / (max - min));
	}
	
	public float getInterpolatedValue(Interpolation ipol){
		int[] neighbors =  ipol.getNeighbors();
		float[] coeffs = ipol.getCoeffs();
		
		// A zero weight skips the lookup, so an edge neighbour with ID -1, which always gets
		// weight 0, is never indexed.
		float val = (coeffs[0] == 0.0f) ? 0.0f : getValueAt(neighbors[0]) * coeffs[0];
		val += (coeffs[1] == 0.0f) ? 0.0f : getValueAt(neighbors[1]) * coeffs[1];
		val += (coeffs[2] == 0.0f) ? 0.0f : getValueAt(neighbors[2]) * coeffs[2];
		val += (coeffs[3] == 0.0f) ? 0.0f : getValueAt(neighbors[3]) * coeffs[3];
			
		return val;
	}
	
	public float getNormInterpolatedValue(Interpolation ipol){
		int[] neighbors =  ipol.getNeighbors();
		float[] coeffs = ipol.getCoeffs();
		
		// The four weights sum to 1, so with weights in 0..1 the result stays in 0..1.
		float val = (coeffs[0] == 0.0f) ? 0.0f : getNormValueAt(neighbors[0]) * coeffs[0];
		val += (coeffs[1] == 0.0f) ? 0.0f : getNormValueAt(neighbors[1]) * coeffs[1];
		val += (coeffs[2] == 0.0f) ? 0.0f : getNormValueAt(neighbors[2]) * coeffs[2];
		val += (coeffs[3] == 0.0f) ? 0.0f : getNormValueAt(neighbors[3]) * coeffs[3];
			
		return val;
	}
	
	public float getMin(){
		return min;
	}
	
	public float getMax(){
		return max;
	}
	
	public float getRange(){
		return max - min;
	}
	
	public FlowGeometry getGeometry(){
		return geometry;
	}
	
	/**
	 * Min and max only widen; overwriting a value never narrows them.
	 */
	private void updateMinMax(float value){
		if(value < min){
			min = value;
		}
		if(value > max){
			max = value;
		}
	}
}
