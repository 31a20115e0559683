/*
 * Reads a 2D grid file: a text header with dimensions, channel count, nt and dt, then x, y, z
 * floats for each vertex. The constructor order matters, since the header sizes the coordinate
 * array and the orientation test needs the coordinates. Bounds are taken from the first and last
 * vertex. The class maps (x, y) to vertex indices, locates the cell around a point and derives its
 * bilinear weights as an Interpolation that FlowChannel consumes, and normalises and range-tests
 * positions.
 */
package glcanvas.data;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Scanner;

public class FlowGeometry {
	private static final int X_DIM = 0;
	private static final int Y_DIM = 1;
	private static final int Z_DIM = 2;
	
	public boolean isFlipped;
	
	private int[] dim = new int[3];
	
	private int numChannels;
	private int nt;
	private float dt;
	
	private Vec3[] geometryData = null;
	
	private Vec3 boundaryMin;
	private Vec3 boundaryMax;
	
	private Vec3 boundarySize;
	
	private boolean bigEndian;
	
	public FlowGeometry(File file, boolean bigEndian) throws FileNotFoundException, IOException{
		this.isFlipped = false;
		this.bigEndian = bigEndian;
		System.out.println("Reading file: " + file.getAbsolutePath() + "...");
		readHeader(file);
		readDataFile(file);
		flippedData();
	}
	
	private void readHeader(File file) throws IOException{
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
		// The header is the first 28 bytes read as text; the first token is skipped, then five
		// integers and dt follow.
		byte[] bytes = new byte[28];
		
		stream.read(bytes);
		stream.close();
		
		Scanner scan = new Scanner(new String(bytes));
		//skip the first token
		scan.next();
		
		dim[X_DIM] = scan.nextInt();
		dim[Y_DIM] = scan.nextInt();
		dim[Z_DIM] = scan.nextInt();
		
		numChannels = scan.nextInt();
		nt = scan.nextInt();
		try{
			// An unparsable dt falls back to 0.01; only a NumberFormatException is caught.
			dt = Float.parseFloat(scan.next());
		}catch(NumberFormatException nfe){
			dt = 0.01f;
			System.out.println("Invalid value " + nfe.getMessage());
		}
		
		scan.close();
		
		
		System.out.println("x: " + dim[X_DIM] + " y: " + dim[Y_DIM] + " z: " + dim[Z_DIM]);
		System.out.println("NF: " + numChannels + " NT: " + nt + " DT " + dt);
		
		// Only flat grids with a z dimension of 1 are accepted.
		if(dim[Z_DIM] != 1){
			throw new IOException("The Z-Dimension is invalid!");
		}
	}
	
	private void readDataFile(File file) throws IOException{
		geometryData = new Vec3[dim[X_DIM] * dim[Y_DIM]];
		
		byte[] bytes = new byte[4];
		
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
		
		// Coordinates begin 40 bytes in, as three 4-byte floats per vertex.
		stream.skip(28 + 12); // skip the header
		
		for(int i = 0; i < geometryData.length; i++){
			geometryData[i] = new Vec3();
			
			stream.read(bytes);
			geometryData[i].setX(convertToFloat(bytes));
			
			stream.read(bytes);
			geometryData[i].setY(convertToFloat(bytes));
			
			stream.read(bytes);
			geometryData[i].setZ(convertToFloat(bytes));
		}
		stream.close();
		
		// The bounds are the first and last stored vertices, not a search over all of them; within
		// relies on them.
		boundaryMin = geometryData[0];
		boundaryMax = geometryData[geometryData.length - 1];
		
		System.out.println("min x: " + boundaryMin.getX() + " min y: " + boundaryMin.getY() + " min z: " + boundaryMin.getZ());
		System.out.println("max x: " + boundaryMax.getX() + " max y: " + boundaryMax.getY() + " max z: " + boundaryMax.getZ());
				
	}
	
	private void flippedData() throws IOException{
		boundarySize = new Vec3();
		
		
		if(boundaryMin == null){
			throw new IOException("Boundary min is null.");
		}
		if(boundaryMax == null){
			throw new IOException("Boundary max is null.");
		}
		
		boundarySize.subtract(boundaryMin , boundaryMax);
		
		System.out.println(boundarySize);
		
		// Vertex dimX - 1 ends the first row when x runs fastest; with y from 0 to 10, a y of 10
		// there exceeds the midpoint 5, so the first dimX vertices run along y and the grid counts
		// as flipped, while a y of 0 leaves it unflipped.
		if(geometryData[dim[X_DIM] - 1].getY() > (boundaryMin.getY() + boundaryMax.getY()) * 0.5){
			this.isFlipped = true;
			System.out.println("X and Y dimensions are flipped!");
		}
		else {
			this.isFlipped = false;
		}
		
		
	}
	
	/** the float in four bytes, in the data set's byte order; FlowData reads its values with it too */
	float convertToFloat(byte[] bytes){
		// Big-endian is ByteBuffer's default order, so only little-endian input needs its bytes
		// reversed.
		if(bigEndian){
			return ByteBuffer.wrap(bytes).getFloat();
		}
		byte[] swapedBytes = new byte[4];
		
		swapedBytes[0] = bytes[3];
		swapedBytes[1] = bytes[2];
		swapedBytes[2] = bytes[1];
		swapedBytes[3] = bytes[0];
		
		ByteBuffer bb = ByteBuffer.wrap(swapedBytes);
		return bb.getFloat();
	}

	public int getNumChannels(){
		return numChannels;
	}
	
	/**
	 * Returns the internal array itself, so writes through it change the dimensions.
	 */
	public int[] getBounds(){
		return dim;
	}
	
	public int getDimX(){
		return dim[X_DIM];
	}
	
	public int getDimY(){
		return dim[Y_DIM];
	}
	
	public Vec3 getMin(){
		return geometryData[0];
	}
	
	public Vec3 getMax(){
		return geometryData[geometryData.length - 1];
	}
	
	public Vec3 getValueAt(int id){
		// The -1 from getVtxIdx and indices past the end give null.
		if(id == -1 || id >= geometryData.length){
			return null;
		}
		return geometryData[id];
	}
	
	public Vec3 getValueAt(int x, int y){
		int id = getVtxIdx(x, y);
		return getValueAt(id);
	}
	
	public int getVtxIdx(int x, int y){
		if(x < 0 || x >= dim[X_DIM]){
			return -1;
		}
		else if(y < 0 || y >= dim[Y_DIM]){
			return -1;
		}
		
		if(isFlipped){
			return (x * dim[Y_DIM]) + y;
		}
		return (y * dim[X_DIM]) + x;
	}
	
	/**
	 * Picks the column whose row-0 x is nearest at or below pos, e.g. row-0 x of 0, 1, 2, 3 and
	 * pos x 1.6 give distances 1.6, 0.6, -0.4, -1.4 and column 1; then the row in that column the
	 * same way on y. With no candidate at or below, index 0 is kept.
	 */
	public Interpolation getNeighbors(Vec3 pos){
		float xC = pos.getX();
		float yC = pos.getY();
		
		float dist = 0.0f;
		float minDist = Float.MAX_VALUE;
		
		int vtxX = 0;
		int vtxY = 0;
		
		for(int x = 0; x < getDimX(); x++){
			dist = xC - getValueAt(x, 0).getX();
			if(dist >= 0.0f && dist < minDist){
				minDist = dist;
				vtxX = x;
			}
		}
		
		minDist = Float.MAX_VALUE;
		
		for(int y = 0; y < getDimY(); y++){
			dist = yC - getValueAt(vtxX, y).getY();
			if(dist >= 0.0f && dist < minDist){
				minDist = dist;
				vtxY = y;
			}
		}
		
		int[] neigh = new int[4];
		neigh[Interpolation.NW] = getVtxIdx(vtxX, vtxY);
		// The +1 neighbours become -1 on the last column or row.
		neigh[Interpolation.SW] = getVtxIdx(vtxX, vtxY + 1);
		neigh[Interpolation.SE] = getVtxIdx(vtxX + 1, vtxY + 1);
		neigh[Interpolation.NE] = getVtxIdx(vtxX + 1, vtxY);
		
		float[] coeffs = getInterpolationCoeffsAt(pos, neigh);
		
		return new Interpolation(neigh, coeffs);
	}
	
	public float[] getInterpolationCoeffsAt(Vec3 pos, int[] neighbors){
		float[] coeffs = new float[4];
		
		// A weight of 1 puts everything on the NW side; it stays 1 when the SW or NE neighbour is
		// off the grid, which zeroes the weights of the missing vertices.
		float xi = 1.0f; // x in interpolation
		float yi = 1.0f; // y in interpolation
		
		Vec3 nw = getValueAt(neighbors[Interpolation.NW]); // north-west
		
		
		if(neighbors[Interpolation.SW] != -1){
			Vec3 sw = getValueAt(neighbors[Interpolation.SW]); // south-west
			yi = (sw.getY() - pos.getY()) / (sw.getY() - nw.getY());
		}
		
		if(neighbors[Interpolation.NE] != -1){
			Vec3 ne = getValueAt(neighbors[Interpolation.NE]); // north-east
			// With NW x 1, NE x 2 and pos x 1.25, xi is 0.75; with NW y 0, SW y 1 and pos y 0.5,
			// yi is 0.5, giving NW 0.375, SW 0.375, SE 0.125 and NE 0.125.
			xi = (ne.getX() - pos.getX()) / (ne.getX() - nw.getX());
		}
		
		// Out-of-range weights are only logged and are still used.
		if(0.0f > xi || 1.0f < xi){
			System.out.println("weight of x is out of bounds: " + xi);
		}
		
		if(0.0f > yi || 1.0f < yi){
			System.out.println("weight of y is out of bounds: " + yi);
		}
		
		coeffs[Interpolation.NW] = xi * yi;
		coeffs[Interpolation.SW] = xi * (1.0f - yi);
		coeffs[Interpolation.SE] = (1.0f - xi) * (1.0f - yi);
		coeffs[Interpolation.NE] = (1.0f - xi) * yi;
				
		return coeffs;
	}
	
	/**
	 * Changes the passed vector in place and returns it, mapping the first vertex to 0 and the
	 * last to 1 on each axis.
	 */
	public Vec3 getNormCoords(Vec3 pos){
		Vec3 min = geometryData[0];
		Vec3 max = geometryData[geometryData.length - 1];
		
		pos.setX((pos.getX() - min.getX()) / (max.getX() - min.getX()));
		pos.setY((pos.getY() - min.getY()) / (max.getY() - min.getY()));
		pos.setZ((pos.getZ() - min.getZ()) / (max.getZ() - min.getZ()));
		
		return pos;
	}
	
	public boolean within(Vec3 pos){
		// Both edges count as inside and z is not tested.
		if(pos.getX() < boundaryMin.getX() || pos.getX() > boundaryMax.getX()
				|| pos.getY() < boundaryMin.getY() || pos.getY() > boundaryMax.getY()){
			return false;
		}
		return true;
	}
	
}
