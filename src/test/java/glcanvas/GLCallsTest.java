package glcanvas;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL2;

import glcanvas.data.DataSets;
import glcanvas.data.FlowData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.ByteBuffer;

import javax.media.opengl.GL;
import javax.media.opengl.GLCanvas;
import javax.media.opengl.GLCapabilities;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The public GL calls that the window does not reach, run on a canvas of their own. */
class GLCallsTest {
  @TempDir
  File dir;

  @Test
  void shaderLightingAndPointSpritesWorkOnACurrentContext() throws Exception {
    FlowData data = new FlowData(DataSets.write(dir, "small", 40, 40, 1, 1.0f), false);
    ArrowPlot plot = new ArrowPlot(data.getChannels());
    GLCanvas canvas = new GLCanvas(new GLCapabilities());
    JFrame frame = new JFrame();
    SwingUtilities.invokeAndWait(() -> {
      frame.add(canvas);
      frame.setSize(300, 300);
      frame.setVisible(true);
    });
    while (!canvas.isRealized()) {
      Thread.sleep(20);
    }
    int[] results = new int[4];
    int width = canvas.getSurfaceWidth();
    int height = canvas.getSurfaceHeight();
    ByteBuffer pixels = Buffers.newDirectByteBuffer(width * height);
    ByteArrayOutputStream printed = new ByteArrayOutputStream();
    PrintStream out = System.out;
    System.setOut(new PrintStream(printed, true));
    canvas.invoke(true, drawable -> {
      GL gl = new GL();
      GL2 gl2 = drawable.getGL().getGL2();
      ShaderUtil.initShader(gl);
      ShaderUtil.linkProgam(gl);
      gl2.glGetProgramiv(ShaderUtil.getProgram(), GL2.GL_LINK_STATUS, results, 0);
      Lighting.setupLighting(gl, GL.GL_LIGHT0);
      results[1] = gl2.glIsEnabled(GL2.GL_LIGHTING) && gl2.glIsEnabled(GL2.GL_LIGHT0) ? 1 : 0;
      gl2.glDisable(GL2.GL_LIGHTING);
      // setupLighting also passes GL_SMOOTH to glEnable, which GL flags as an invalid enum
      results[3] = gl2.glGetError();
      gl2.glClear(GL2.GL_COLOR_BUFFER_BIT);
      // every 20th vertex of the 40 x 40 grid over [0, 1]: four white sprites of 32 pixels
      plot.drawPoints(gl);
      results[2] = gl2.glGetError();
      gl2.glPixelStorei(GL2.GL_PACK_ALIGNMENT, 1);
      gl2.glReadPixels(0, 0, width, height, GL2.GL_LUMINANCE, GL2.GL_UNSIGNED_BYTE, pixels);
      return true;
    });
    System.setOut(out);
    SwingUtilities.invokeAndWait(frame::dispose);
    String log = printed.toString();
    assertEquals(GL2.GL_TRUE, results[0], log);
    assertFalse(log.contains("Error") || log.contains("GLSL Validation"), log);
    assertTrue(log.contains("Shader compiled..."), log);
    assertEquals(1, results[1]);
    assertEquals(GL2.GL_INVALID_ENUM, results[3]);
    assertEquals(GL2.GL_NO_ERROR, results[2]);
    int white = 0;
    while (pixels.hasRemaining()) {
      white += (pixels.get() & 0xFF) > 200 ? 1 : 0;
    }
    assertTrue(white >= 4 * 32 * 32 * 0.9, "white pixels: " + white);
  }
}
