/*
 * Runs drawing code of the glcanvas package on one canvas in a shown window, and checks the result
 * by reading the pixels back or by using feedback mode. The window opens once before the first
 * test and is disposed after the last. Each test writes a data set with DataSets, loads it with
 * FlowData and draws it through draw or drawOver. draw clears the canvas, runs the drawing with
 * the context current and returns one grey byte per pixel, bottom row first. lit and
 * assertEveryQuarterLit then count the bright bytes in columns or rows.
 */
package glcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;
import com.jogamp.opengl.GLRunnable;

import glcanvas.data.DataSets;
import glcanvas.data.FlowData;
import glcanvas.data.Vec4;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drawing calls run on a canvas of their own: those the window does not reach, lines, arrows and a layer. */
class GLDrawingTest {
  /**
   * The folder is static, so one folder serves every test; each test writes its data set under its
   * own name, so no two tests share a .gri or .dat file.
   */
  @TempDir
  static File dir;
  private static JFrame frame;
  private static GLCanvas canvas;

  @BeforeAll
  static void showACanvas() throws Exception {
    canvas = new GLCanvas(new GLCapabilities());
    frame = new JFrame();
    // Adding and showing the frame runs on the event thread, and invokeAndWait blocks until that
    // work is done.
    SwingUtilities.invokeAndWait(() -> {
      frame.add(canvas);
      frame.setSize(300, 300);
      frame.setVisible(true);
    });
    // Polls every 20 ms until the canvas is realized, because draw reads its surface size and runs
    // work on its context.
    while (!canvas.isRealized()) {
      Thread.sleep(20);
    }
  }

  @AfterAll
  static void closeIt() throws Exception {
    SwingUtilities.invokeAndWait(frame::dispose);
  }

  /** runs the drawing with the canvas's context current, then reads the grey value of each pixel */
  private static ByteBuffer draw(GLRunnable drawing) {
    int width = canvas.getSurfaceWidth();
    int height = canvas.getSurfaceHeight();
    // One byte per pixel: a surface of 200 x 100 gets 20,000 bytes.
    ByteBuffer pixels = Buffers.newDirectByteBuffer(width * height);
    // With true, invoke waits until the runnable has run with the context current, so the buffer
    // is filled when draw returns.
    canvas.invoke(true, drawable -> {
      GL2 gl2 = drawable.getGL().getGL2();
      // Clearing first keeps what an earlier test drew out of this reading.
      gl2.glClear(GL2.GL_COLOR_BUFFER_BIT);
      drawing.run(drawable);
      // An alignment of 1 leaves no padding at row ends; with the default of 4, a surface whose
      // width is not a multiple of 4 would need more than width x height bytes.
      gl2.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
      // OpenGL reads from the lower-left corner, so the first width bytes are the bottom row; lit
      // relies on this when it counts rows from the bottom.
      gl2.glReadPixels(0, 0, width, height, GL2.GL_LUMINANCE, GL2.GL_UNSIGNED_BYTE, pixels);
      return true;
    });
    return pixels;
  }

  /** draws with a projection that shows [x0, x0 + width] x [y0, y0 + height] */
  private static ByteBuffer drawOver(float x0, float y0, float width, float height, Consumer<GL> drawing) {
    return draw(drawable -> {
      GL2 gl2 = drawable.getGL().getGL2();
      gl2.glMatrixMode(GL2.GL_PROJECTION);
      gl2.glLoadIdentity();
      // Maps the rectangle onto the whole viewport: drawOver(10, 20, 16, 8, ...) puts x = 10 at
      // the left edge, x = 26 at the right, y = 20 at the bottom and y = 28 at the top.
      gl2.glOrtho(x0, x0 + width, y0, y0 + height, -1, 1);
      drawing.accept(new GL());
      // Resets the projection after the drawing, so that a later plain draw does not inherit it.
      gl2.glLoadIdentity();
      return true;
    });
  }

  /** the lit pixels in the columns, or with rows the rows counted from the bottom, from to before to */
  private static int lit(ByteBuffer pixels, int from, int to, boolean rows) {
    int width = canvas.getSurfaceWidth();
    int lit = 0;
    for (int i = 0; i < pixels.capacity(); i++) {
      // Byte i lies in row i / width and column i % width: on a surface 200 wide, byte 450 is
      // column 50 of row 2.
      int place = rows ? i / width : i % width;
      // Masking with 0xFF reads the byte as unsigned, so a stored -1 counts as 255; any grey above
      // 100 counts as lit.
      lit += place >= from && place < to && (pixels.get(i) & 0xFF) > 100 ? 1 : 0;
    }
    return lit;
  }

  /** each quarter of the columns, or of the rows, holds over 100 lit pixels */
  private static void assertEveryQuarterLit(ByteBuffer pixels, boolean rows) {
    int size = rows ? canvas.getSurfaceHeight() : canvas.getSurfaceWidth();
    for (int quarter = 0; quarter < 4; quarter++) {
      // Multiplying before dividing makes the quarters meet and end exactly at size: for 283 they
      // are [0, 70), [70, 141), [141, 212) and [212, 283).
      assertTrue(lit(pixels, quarter * size / 4, (quarter + 1) * size / 4, rows) > 100, "quarter " + quarter);
    }
  }

  @Test
  void shaderLightingAndPointSpritesWorkOnACurrentContext() throws Exception {
    ArrowPlot plot = new ArrowPlot(new FlowData(DataSets.write(dir, "small", 40, 40, 1, 1.0f), false).getChannels());
    // Slot 0 takes the link status, slot 1 the lighting check, slot 3 the error after the setup
    // and slot 2 the error after the sprites.
    int[] results = new int[4];
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    // A PrintStream with auto-flush into a byte array catches the shader log printed to
    // System.out; the old stream is set back once draw returns.
    System.setOut(new PrintStream(printed, true));
    ByteBuffer pixels = draw(drawable -> {
      GL gl = new GL();
      GL2 gl2 = drawable.getGL().getGL2();
      ShaderUtil.initShader(gl);
      ShaderUtil.linkProgam(gl);
      gl2.glGetProgramiv(ShaderUtil.getProgram(), GL2.GL_LINK_STATUS, results, 0);
      Lighting.setupLighting(gl, GL2.GL_LIGHT1);
      // The value is 1 only if lighting and light 1 are on and light 0 is off after the setup.
      results[1] = gl2.glIsEnabled(GL2.GL_LIGHTING) && gl2.glIsEnabled(GL2.GL_LIGHT1)
          && !gl2.glIsEnabled(GL2.GL_LIGHT0) ? 1 : 0;
      // With lighting off, the sprites keep their vertex colour instead of being shaded.
      gl2.glDisable(GL2.GL_LIGHTING);
      // glGetError returns the flag and clears it, so results[3] covers the shader and lighting
      // setup and results[2] covers only the sprite drawing.
      results[3] = gl2.glGetError();
      // every 20th vertex of the 40 x 40 grid over [0, 1]: four white sprites of 32 pixels
      plot.drawPoints(gl);
      results[2] = gl2.glGetError();
      return true;
    });
    System.setOut(out);
    String log = printed.toString();
    assertEquals(GL2.GL_TRUE, results[0], log);
    // The log must hold the compile message and contain neither "Error" nor "GLSL Validation".
    assertFalse(log.contains("Error") || log.contains("GLSL Validation"), log);
    assertTrue(log.contains("Shader compiled..."), log);
    assertEquals(1, results[1]);
    assertEquals(GL2.GL_NO_ERROR, results[3]);
    assertEquals(GL2.GL_NO_ERROR, results[2]);
    int white = lit(pixels, 0, canvas.getSurfaceWidth(), false);
    // Four sprites of 32 x 32 make 4,096 pixels; 90 % of that is 3,686.4, so at least 3,687 pixels
    // must be lit across all columns.
    assertTrue(white >= 4 * 32 * 32 * 0.9, "white pixels: " + white);
  }

  /** a domain of 16 x 8 from (10, 20) */
  private static FlowData offset(String name) throws Exception {
    // 64 x 32 vertices over 16 x 8, starting at (10, 20): the spacing is 16/63 in x and 8/31 in y,
    // with two channels, x running fastest and little-endian floats.
    return new FlowData(DataSets.write(dir, name, 64, 32, 1, 10.0f, 20.0f, 16.0f, 8.0f, 2, false,
        ByteOrder.LITTLE_ENDIAN), false);
  }

  @Test
  void spacedStreamlinesFillADomainTwiceAsWideAsHighAwayFromTheOrigin() throws Exception {
    SpacedStreamlines lines = new SpacedStreamlines(offset("wide").getChannels());
    // The projection shows exactly the offset domain, so if the lines are placed from a wrong
    // origin, some quarter of the columns stays dark.
    ByteBuffer pixels = drawOver(10, 20, 16, 8, lines::drawSpacedStreamlines);
    assertEveryQuarterLit(pixels, false);
  }

  @Test
  void simpleStreamlinesFillADomainAwayFromTheOriginOnTheFirstFrameAndRebuildIntoTheirList() throws Exception {
    // horizontal lines from the lower edge, the middle row and the middle column
    Streamlines lines = new Streamlines(offset("uniform-offset").getChannels());
    // The lines of the uniform field run horizontally, so this check counts rows.
    assertEveryQuarterLit(drawOver(10, 20, 16, 8, lines::drawStreamlines), true);
    // lists[i] counts the display list names from 1 to 999 that are in use after the i-th further
    // draw.
    int[] lists = new int[2];
    for (int i = 0; i < 2; i++) {
      Streamlines.setColor(new Vec4(1, 1, 1, 1));
      int at = i;
      draw(drawable -> {
        lines.drawStreamlines(new GL());
        for (int list = 1; list < 1000; list++) {
          lists[at] += drawable.getGL().getGL2().glIsList(list) ? 1 : 0;
        }
        return true;
      });
    }
    // Equal counts mean the second draw left no more display lists in use than the first did.
    assertEquals(lists[0], lists[1]);
  }

  @Test
  void eachArrowCornerTakesItsOwnCornerOfTheTexture() throws Exception {
    // one arrow, at the grid's corner, turned by 180 degrees along the x axis of a uniform field
    ArrowPlot plot = new ArrowPlot(new FlowData(DataSets.write(dir, "uniform-arrow", 4, 4, 1, 1.0f), false).getChannels());
    ArrowPlot.setDistance(1);
    // The buffer holds 1000 floats; if the feedback overflows, glRenderMode returns a negative
    // count and limit throws.
    FloatBuffer feedback = Buffers.newDirectFloatBuffer(1000);
    draw(drawable -> {
      GL2 gl2 = drawable.getGL().getGL2();
      // In RGBA mode, GL_3D_COLOR_TEXTURE gives 11 floats per vertex: 3 coordinates, 4 colour
      // values and 4 texture values.
      gl2.glFeedbackBuffer(1000, GL2.GL_3D_COLOR_TEXTURE, feedback);
      // In feedback mode nothing is rasterised; each primitive is written into the buffer instead.
      gl2.glRenderMode(GL2.GL_FEEDBACK);
      plot.drawPointsSoftware(new GL());
      // Leaving feedback mode returns the count of floats written, and the limit stops the loop
      // after them.
      feedback.limit(gl2.glRenderMode(GL2.GL_RENDER));
      return true;
    });
    // polygon tokens, each with its count of vertices: x, y, z, RGBA, then s, t, r, q
    List<float[]> corners = new ArrayList<float[]>();
    while (feedback.hasRemaining()) {
      assertEquals(GL2.GL_POLYGON_TOKEN, (int) feedback.get());
      for (int n = (int) feedback.get(); n > 0; n--) {
        float[] vertex = new float[11];
        feedback.get(vertex);
        corners.add(vertex);
      }
    }
    assertTrue(corners.size() >= 4);
    float middleX = (float) corners.stream().mapToDouble(c -> c[0]).average().getAsDouble();
    float middleY = (float) corners.stream().mapToDouble(c -> c[1]).average().getAsDouble();
    for (float[] corner : corners) {
      // Index 7 is s and index 8 is t: a corner left of the middle needs s = 1 and one right of it
      // s = 0; a corner below the middle needs t = 1 and one above it t = 0.
      assertEquals(corner[0] < middleX ? 1 : 0, corner[7], 1e-5f);
      assertEquals(corner[1] < middleY ? 1 : 0, corner[8], 1e-5f);
    }
  }

  @Test
  void rungeKuttaAloneSpreadsSpacedLinesOverAUniformField() throws Exception {
    FlowData data = new FlowData(DataSets.write(dir, "uniform", 64, 32, 1, 16.0f, 8.0f), false);
    SpacedStreamlines lines = new SpacedStreamlines(data.getChannels());
    // Method 1 is set through a static call on the class, not on the lines object.
    SpacedStreamlines.setIntegrationMethod(1);
    ByteBuffer pixels = drawOver(0, 0, 16, 8, lines::drawSpacedStreamlines);
    // Rows are checked because the field's lines run horizontally; a lit quarter of rows shows
    // that lines were started across the height.
    assertEveryQuarterLit(pixels, true);
  }

  @Test
  void aChannelLayerOfADataSetWithOneChannelColoursItsBottomRow() throws Exception {
    ChannelVisualisation layer = new ChannelVisualisation(new FlowData(DataSets.write(dir, "layer", 40, 40, 1,
        0.0f, 0.0f, 1.0f, 1.0f, 1, false, ByteOrder.LITTLE_ENDIAN), false).getChannels());
    Vec4[] white = new Vec4[256];
    // Arrays.fill puts the same Vec4 object in all 256 entries.
    Arrays.fill(white, new Vec4(1, 1, 1, 1));
    layer.setTransferFunction(0, white);
    layer.updateRenderChannel(0, true);
    ByteBuffer pixels = drawOver(0, 0, 1, 1, layer::drawChannelData);
    // Row 0 is the bottom row; over 90 % of its columns must be lit.
    assertTrue(lit(pixels, 0, 1, true) > canvas.getSurfaceWidth() * 0.9);
  }
}
