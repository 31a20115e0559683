package glcanvas.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes small data sets the way FlowGeometry and FlowData read them: a .gri file with a 40-byte
 * text header and x, y, z per vertex, and a .dat file of the same base name with the vector and
 * the channels per vertex. Unless said otherwise the grid spans [0, width] x [0, height], x runs
 * fastest, there are two channels and the floats are little-endian.
 */
public class DataSets {

	/**
	 * the vector at (x, y) from the grid's corner: a vortex turning about (0.4 size, 0.4 size), off
	 * the middle where the spaced lines start; a set named uniform... has (1, 0, 0)
	 */
	public static float[] vector(float x, float y, float size){
		return new float[] { -(y - size * 0.4f), x - size * 0.4f, 0.0f };
	}

	/** channel 3 is x + 2y, channel 4 is x (from the grid's corner): both linear, so bilinear interpolation is exact */
	public static float[] channels(float x, float y){
		return new float[] { x + 2 * y, x };
	}

	public static File write(File dir, String name, int nx, int ny, int nz, float size) throws IOException{
		return write(dir, name, nx, ny, nz, size, size);
	}

	public static File write(File dir, String name, int nx, int ny, int nz, float width, float height)
			throws IOException{
		return write(dir, name, nx, ny, nz, 0.0f, 0.0f, width, height, 2, false, ByteOrder.LITTLE_ENDIAN);
	}

	/** the grid starts at (x0, y0); y runs fastest where yFastest is set */
	public static File write(File dir, String name, int nx, int ny, int nz, float x0, float y0, float width,
			float height, int numChannels, boolean yFastest, ByteOrder order) throws IOException{
		dir.mkdirs();
		String header = String.format("%-40s", "VORTEX " + nx + " " + ny + " " + nz + " " + numChannels + " 1 0.01");
		ByteBuffer gri = ByteBuffer.allocate(40 + nx * ny * 12).order(order);
		gri.put(header.getBytes("US-ASCII"));
		ByteBuffer dat = ByteBuffer.allocate(nx * ny * (12 + 4 * numChannels)).order(order);
		for(int k = 0; k < nx * ny; k++){
			int i = yFastest ? k / ny : k % nx;
			int j = yFastest ? k % ny : k / nx;
			float x = i * width / (nx - 1);
			float y = j * height / (ny - 1);
			gri.putFloat(x0 + x).putFloat(y0 + y).putFloat(0.0f);
			for(float v : name.startsWith("uniform") ? new float[] { 1, 0, 0 } : vector(x, y, height)) dat.putFloat(v);
			for(int c = 0; c < numChannels; c++) dat.putFloat(channels(x, y)[c]);
		}
		writeBytes(new File(dir, name + ".gri"), gri.array());
		File datFile = new File(dir, name + ".dat");
		writeBytes(datFile, dat.array());
		return datFile;
	}

	private static void writeBytes(File file, byte[] bytes) throws IOException{
		FileOutputStream out = new FileOutputStream(file);
		out.write(bytes);
		out.close();
	}
}
