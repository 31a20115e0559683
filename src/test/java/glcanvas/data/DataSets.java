package glcanvas.data;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Writes small data sets the way FlowGeometry and FlowData read them: a .gri file with a 40-byte
 * text header and little-endian x, y, z per vertex, and a .dat file of the same base name with the
 * vector and two channels per vertex. The grid spans [0, width] x [0, height], x running fastest.
 */
public class DataSets {

	/**
	 * the vector at (x, y): a vortex turning about (0.4 size, 0.4 size), off the middle where the
	 * spaced lines start; a set named uniform... has (1, 0, 0)
	 */
	public static float[] vector(float x, float y, float size){
		return new float[] { -(y - size * 0.4f), x - size * 0.4f, 0.0f };
	}

	/** channel 3 is x + 2y, channel 4 is x: both linear, so bilinear interpolation is exact */
	public static float[] channels(float x, float y){
		return new float[] { x + 2 * y, x };
	}

	public static File write(File dir, String name, int nx, int ny, int nz, float size) throws IOException{
		return write(dir, name, nx, ny, nz, size, size);
	}

	public static File write(File dir, String name, int nx, int ny, int nz, float width, float height)
			throws IOException{
		dir.mkdirs();
		String header = String.format("%-40s", "VORTEX " + nx + " " + ny + " " + nz + " 2 1 0.01");
		ByteBuffer gri = ByteBuffer.allocate(40 + nx * ny * 12).order(ByteOrder.LITTLE_ENDIAN);
		gri.put(header.getBytes("US-ASCII"));
		ByteBuffer dat = ByteBuffer.allocate(nx * ny * 20).order(ByteOrder.LITTLE_ENDIAN);
		for(int j = 0; j < ny; j++){
			for(int i = 0; i < nx; i++){
				float x = i * width / (nx - 1);
				float y = j * height / (ny - 1);
				gri.putFloat(x).putFloat(y).putFloat(0.0f);
				for(float v : name.startsWith("uniform") ? new float[] { 1, 0, 0 } : vector(x, y, height)) dat.putFloat(v);
				for(float v : channels(x, y)) dat.putFloat(v);
			}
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
