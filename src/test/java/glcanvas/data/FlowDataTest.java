/*
 * Loads small grids written by DataSets and checks what FlowData and FlowGeometry read from them.
 * The checks cover bounds, the channel count, vertex positions and values in both byte orders and
 * both storage orders, and the messages for a missing grid file or a z size above one. They also
 * cover the four neighbours and weights of a point, and a channel's minimum, maximum and
 * normalised values. Each test gets its own temporary folder.
 */
package glcanvas.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteOrder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The rules the loading and the drawing rest on: the file format, neighbours, weights, ranges. */
class FlowDataTest {
	@TempDir
	File dir;

	/** 5 x 4 vertices over [0, 4]: a spacing of 1 in x and 4/3 in y; the grid file is grid.v2.gri */
	private FlowData load() throws IOException{
		return new FlowData(DataSets.write(dir, "grid.v2", 5, 4, 1, 4.0f), false);
	}

	@Test
	void headerAndValuesAreReadInTheByteOrderAsked() throws IOException{
		// The second argument is true for this big-endian pair and false for the little-endian
		// files used elsewhere.
		FlowData big = new FlowData(DataSets.write(dir, "grid.big", 5, 4, 1, 0.0f, 0.0f, 4.0f, 4.0f, 2, false,
				ByteOrder.BIG_ENDIAN), true);
		for(FlowData data : new FlowData[] { load(), big }){
			FlowGeometry geometry = data.getGeometry();
			assertArrayEquals(new int[] { 5, 4, 1 }, geometry.getBounds());
			assertEquals(2, geometry.getNumChannels());
			// Three vector components come first, then the two data channels: channel 0 is the
			// vector's x part and channel 3 is x + 2y.
			assertEquals(5, data.getChannels().length);
			Vec3 vertex = geometry.getValueAt(3, 2);
			assertEquals(3.0f, vertex.getX(), 1e-5f);
			assertEquals(8.0f / 3, vertex.getY(), 1e-5f);
			// Vertex (3, 2) lies at x = 3 and y = 2 * 4/3 = 8/3, so channel 3 holds 3 + 16/3.
			assertEquals(3.0f + 16.0f / 3, data.getChannelAt(3).getValueAt(3, 2), 1e-5f);
			assertEquals(DataSets.vector(3.0f, 8.0f / 3, 4.0f)[0], data.getChannelAt(0).getValueAt(3, 2), 1e-5f);
		}
	}

	@Test
	void aGridWithYRunningFastestIsReadColumnByColumn() throws IOException{
		// 4 x 6 vertices over [0, 3] x [0, 5], stored column by column
		FlowData data = new FlowData(DataSets.write(dir, "columns", 4, 6, 1, 0.0f, 0.0f, 3.0f, 5.0f, 2, true,
				ByteOrder.LITTLE_ENDIAN), false);
		assertTrue(data.getGeometry().isFlipped);
		// The spacing is 1 in both directions, so each vertex sits at its own indices; (1, 4)
		// gives channel 3 = 1 + 8 = 9.
		for(int[] xy : new int[][] { { 3, 5 }, { 2, 1 }, { 1, 4 } }){
			Vec3 vertex = data.getGeometry().getValueAt(xy[0], xy[1]);
			assertEquals(xy[0], vertex.getX(), 1e-5f);
			assertEquals(xy[1], vertex.getY(), 1e-5f);
			assertEquals(xy[0] + 2 * xy[1], data.getChannelAt(3).getValueAt(xy[0], xy[1]), 1e-5f);
		}
	}

	@Test
	void aMissingGridFileOrAZDimensionOtherThanOneIsRefused() throws IOException{
		File dat = DataSets.write(dir, "deep", 3, 3, 2, 1.0f);
		IOException deep = assertThrows(IOException.class, () -> new FlowData(dat, false));
		assertEquals("The Z-Dimension is invalid!", deep.getMessage());
		assertTrue(new File(dir, "deep.gri").delete());
		// With the grid file gone the other message appears; it names the grid file by the .dat
		// file's base name.
		IOException missing = assertThrows(IOException.class, () -> new FlowData(dat, false));
		assertEquals("Gridfile: deep.gri does not exist.", missing.getMessage());
	}

	@Test
	void theNeighboursAreTheCornersOfTheCellAroundThePoint() throws IOException{
		FlowGeometry geometry = load().getGeometry();
		// x = 1.5 lies between columns 1 and 2; y = 3.0 is 2.25 rows of 4/3, so it lies between
		// rows 2 and 3.
		Interpolation ipol = geometry.getNeighbors(new Vec3(1.5f, 3.0f, 0.0f));
		int[] expected = { geometry.getVtxIdx(1, 2), geometry.getVtxIdx(1, 3),
				geometry.getVtxIdx(2, 3), geometry.getVtxIdx(2, 2) };
		// The order is checked too: lower left, upper left, upper right, lower right.
		assertArrayEquals(expected, ipol.getNeighbors());
	}

	@Test
	void interpolationWeighsTheNearerCornersMore() throws IOException{
		FlowData data = load();
		FlowGeometry geometry = data.getGeometry();
		float[] atVertex = geometry.getNeighbors(new Vec3(1.0f, 4.0f / 3, 0.0f)).getCoeffs();
		// At vertex (1, 1), the whole weight falls on the first neighbour, the lower-left one.
		assertArrayEquals(new float[] { 1.0f, 0.0f, 0.0f, 0.0f }, atVertex, 1e-5f);
		// a linear field is reproduced exactly, in the cell and on the last row and column
		float[][] points = { { 1.25f, 2.0f }, { 0.5f, 0.2f }, { 4.0f, 1.0f }, { 2.5f, 4.0f }, { 4.0f, 4.0f } };
		for(float[] p : points){
			Interpolation ipol = geometry.getNeighbors(new Vec3(p[0], p[1], 0.0f));
			assertEquals(DataSets.channels(p[0], p[1])[0], data.getChannelAt(3).getInterpolatedValue(ipol), 1e-4f);
			assertEquals(DataSets.vector(p[0], p[1], 4.0f)[1], data.getChannelAt(1).getInterpolatedValue(ipol), 1e-4f);
		}
	}

	@Test
	void channelValuesAreNormalisedBetweenTheirMinimumAndMaximum() throws IOException{
		FlowChannel channel = load().getChannelAt(3);
		assertEquals(0.0f, channel.getMin(), 1e-5f);
		// x + 2y runs from 0 at (0, 0) to 12 at (4, 4).
		assertEquals(12.0f, channel.getMax(), 1e-5f);
		assertEquals(0.0f, channel.getNormValueAt(0, 0), 1e-5f);
		assertEquals(1.0f, channel.getNormValueAt(4, 3), 1e-5f);
		// Vertex (2, 3) lies at y = 4, so x + 2y = 10, which normalises to 10/12.
		assertEquals(10.0f / 12, channel.getNormValueAt(2, 3), 1e-5f);
	}
}
