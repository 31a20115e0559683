/*
 * Loads a flow data set from a binary data file together with its grid file, the same base name
 * with ".gri" in the same directory. The grid is read first because its dimensions and channel
 * count size everything else; then one FlowChannel per channel is made and the data file fills
 * them vertex by vertex with channel values interleaved.
 */
package glcanvas.data;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class FlowData {
	FlowChannel[] channels = null;
	FlowGeometry geometry = null;
	
	public FlowData(File file, boolean bigEndian) throws IOException{
		String dir = file.getParent();
		String filename = file.getName();
		// For "flow.dat" this gives "flow.gri"; a name without a dot makes substring throw.
		String gridFilename = filename.substring(0, filename.lastIndexOf("."));
		gridFilename = gridFilename + ".gri";
		File gridFile = new File(dir + File.separatorChar + gridFilename);
		if(!gridFile.exists()){
			throw new IOException("Gridfile: " + gridFilename + " does not exist.");
		}
		
		geometry = new FlowGeometry(gridFile, bigEndian);
		
		// Three channels beyond the header's count; this array length also sets how many floats
		// each vertex record holds.
		channels = new FlowChannel[geometry.getNumChannels() + 3];
		
		for(int i = 0; i < channels.length; i++){
			channels[i] = new FlowChannel(geometry);
		}
		
		readDataFile(file, geometry);
	}
	
	private void readDataFile(File file, FlowGeometry geometry) throws IOException{
		byte[] bytes = new byte[4];
		
		BufferedInputStream stream = new BufferedInputStream(new FileInputStream(file));
		
		int dim = geometry.getDimX() * geometry.getDimY();
		
		try{
			// Vertex-major layout: with 5 channels, channel cn of vertex i starts at byte (i * 5 +
			// cn) * 4.
			for(int i = 0; i < dim; i++){
				for(int cn = 0; cn < channels.length; cn++){
					stream.read(bytes);
					channels[cn].setValue(i, geometry.convertToFloat(bytes));
				}
			}
		}finally{
			// Closing in finally releases the file even when the loop throws.
			stream.close();
		}
		for(int i = 0; i < channels.length; i++){
			System.out.println("Channel " + (i +1 ) + " min: " + channels[i].getMin() + 
					" max: " + channels[i].getMax());
		}
		
				
	}
	
	public FlowGeometry getGeometry(){
		return geometry;
	}
	
	public FlowChannel[] getChannels(){
		return channels;
	}
	
	public FlowChannel getChannelAt(int idx){
		// Out-of-range indices give null rather than an exception.
		if(idx < 0  || idx >= channels.length){
			return null;
		}
		
		return channels[idx];
	}
}
