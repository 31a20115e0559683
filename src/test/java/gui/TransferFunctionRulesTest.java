/*
 * Checks the transfer-function editor on its own, without the main window. Each test gets a new
 * editor whose action commands are logged, and builds points with Ctrl+presses from GuiDriver:
 * above the bar at y 5 for opacity points, below it at y 50 for colour points. GuiDriver returns
 * the text of any message dialog, or null when none opened, so assertNull means the edit was
 * accepted. The 256-entry ramp is read only after a paint into an offscreen image.
 */
package gui;

import static gui.GuiDriver.all;
import static gui.GuiDriver.answer;
import static gui.GuiDriver.button;
import static gui.GuiDriver.click;
import static gui.GuiDriver.grays;
import static gui.GuiDriver.mouse;
import static gui.GuiDriver.press;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import glcanvas.data.Vec4;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The checks and the arithmetic of the transfer-function editor, and the alpha input rule. */
class TransferFunctionRulesTest {
    /**
     * JUnit makes a new test instance for each test, so this log starts empty each time; the
     * second editor() call in a test adds a listener without clearing it.
     */
    private final List<String> events = new ArrayList<String>();
    private GradientColorPanel editor;
    /**
     * Same size as the editor, so a paint covers every pixel the editor draws; the test at the end
     * of the second check reads a marker from it.
     */
    private final BufferedImage painted = new BufferedImage(520, 100, BufferedImage.TYPE_INT_ARGB);

    @BeforeEach
    void editor() {
        // The size set next matters: GuiDriver.x maps a grey value to a pixel from getWidth, which
        // would be 0 for a panel that is not in a window.
        editor = new GradientColorPanel();
        editor.addActionListener((ActionEvent e) -> events.add(e.getActionCommand()));
        editor.setSize(520, 100);
    }

    private Vec4[] transferFunction() {
        // The ramp is read after a paint; in the first test a paint after edits sends exactly one
        // "tf changed" event.
        editor.paintComponent(painted.createGraphics());
        return editor.getInterpolatedColorHist();
    }

    private static void assertColor(float r, float g, float b, float alpha, Vec4 entry) {
        assertEquals(r, entry.getX(), 0.01f);
        assertEquals(g, entry.getY(), 0.01f);
        assertEquals(b, entry.getZ(), 0.01f);
        assertEquals(alpha, entry.getAlpha(), 0.01f);
    }

    @Test
    void the256EntriesInterpolateBetweenTheColourAndOpacityPoints() throws Exception {
        // With only the end points (black at 0, white at 255), entry 51 is 51/255 = 0.2 in each
        // channel.
        Vec4[] ramp = transferFunction();
        assertEquals(256, ramp.length);
        assertColor(0, 0, 0, 1, ramp[0]);
        assertColor(0.2f, 0.2f, 0.2f, 1, ramp[51]);
        assertColor(1, 1, 1, 1, ramp[255]);

        // Adds a colour point at 128; it becomes index 1 between the two end points, and is then
        // made red.
        assertNull(press(editor, 128, 50, InputEvent.CTRL_DOWN_MASK, 1, null));
        editor.getColorPoints().get(1).setColor(Color.RED);
        assertNull(press(editor, 64, 5, InputEvent.CTRL_DOWN_MASK, 1, null));
        // Opacity points are now 0 (opaque), 64 (clear) and 255 (opaque).
        editor.setAlpha(64, 0);
        events.clear();
        Vec4[] edited = transferFunction();
        assertEquals(Arrays.asList("tf changed"), events);
        // Colour 64/128 of the way from black to red gives r 0.5; alpha at 32 is halfway from 1 to
        // 0. At 128 alpha is (128-64)/(255-64) = 64/191 ≈ 0.33; at 192 it is 128/191 ≈ 0.67, and
        // colour is (192-128)/127 ≈ 0.5 of the way from red to white.
        assertColor(0.5f, 0, 0, 0, edited[64]);
        assertColor(0.25f, 0, 0, 0.5f, edited[32]);
        assertColor(1, 0, 0, 0.33f, edited[128]);
        assertColor(1, 0.5f, 0.5f, 0.67f, edited[192]);
    }

    @Test
    void applyPastANeighbourAndAnOpacityPointOnAColourPointKeepTheFunctionRunningToTheLastColour() throws Exception {
        // opacity and colour points at 0, 100, 200, 255, each with 100 selected and applied as 220
        for (int y : new int[] { 5, 50 }) {
            assertNull(press(editor, 200, y, InputEvent.CTRL_DOWN_MASK, 1, null));
            assertNull(press(editor, 100, y, InputEvent.CTRL_DOWN_MASK, 1, null));
        }
        // The points at 100 were pressed last, so they are the selected ones; both are moved to
        // 220, past the points at 200.
        editor.setAlpha(220, 50);
        editor.setColor(220);
        assertEquals(Arrays.asList(0, 200, 220, 255), grays(editor));
        Vec4[] moved = transferFunction();
        assertEquals(256, moved.length);
        assertColor(0, 0, 0, 1, moved[0]);
        // 0.39 is 100/255, the grey the colour point was made with at 100, which it keeps at 220;
        // alpha 50 becomes 0.5.
        assertColor(0.39f, 0.39f, 0.39f, 0.5f, moved[220]);
        assertColor(1, 1, 1, 1, moved[255]);

        editor();
        assertNull(press(editor, 128, 50, InputEvent.CTRL_DOWN_MASK, 1, null));
        editor.getColorPoints().get(1).setColor(Color.RED);
        assertNull(press(editor, 128, 5, InputEvent.CTRL_DOWN_MASK, 1, null));
        // Opacity and colour points share grey 128, so entry 128 is exactly red and clear.
        editor.setAlpha(128, 0);
        Vec4[] shared = transferFunction();
        assertColor(1, 0, 0, 0, shared[128]);
        assertColor(1, 1, 1, 1, shared[255]);
        // the marker of a fully transparent opacity point is white
        assertEquals(Color.WHITE.getRGB(), painted.getRGB(GuiDriver.x(editor, 128), 4));
    }

    @Test
    void badEditsShowAnErrorAndChangeNothing() throws Exception {
        assertNull(press(editor, 128, 50, InputEvent.CTRL_DOWN_MASK, 1, null));
        assertTrue(press(editor, 128, 50, InputEvent.CTRL_DOWN_MASK, 1, null).startsWith("At this grayvalue there is"));
        assertTrue(answer(() -> editor.setColor(300), null).startsWith("Grayvalues must be"));
        // The point made at 128 is still selected, and 255 is taken by the last end point.
        assertTrue(answer(() -> editor.setColor(255), null).startsWith("There is already a gradient-point"));
        // A press without Ctrl adds nothing; it selects the first colour point.
        assertNull(press(editor, 0, 50, 0, 1, null));
        assertTrue(answer(() -> editor.setColor(5), null).startsWith("The grayvalues of the first and the last"));
        assertTrue(answer(editor::deleteSelectedColorHist, null).startsWith("The first and the last"));
        // a Ctrl+click beyond either end of the bar falls on the end point already there
        for (int y : new int[] { 5, 50 }) {
            // x(editor, 0) is 3 and x(editor, 255) is 3 + ceil(255 * 514 / 256) = 515, so pixels 0
            // and 519 lie beyond the bar's ends.
            for (int x : new int[] { 0, editor.getWidth() - 1 }) {
                String shown = mouse(editor, MouseEvent.MOUSE_PRESSED, x, y, InputEvent.CTRL_DOWN_MASK, 1, null);
                assertTrue(String.valueOf(shown).startsWith("At this grayvalue there is"), x + ", " + y);
            }
        }
        assertEquals(Arrays.asList(0, 128, 255), grays(editor));

        assertNull(press(editor, 128, 5, InputEvent.CTRL_DOWN_MASK, 1, null));
        assertEquals("Transparency must be in the range from 0 to 100", answer(() -> editor.setAlpha(128, 101), null));
        // The new opacity point starts at 100, and the rejected 101 leaves it there.
        assertEquals(100, editor.getSelectedAlphaTransparency());
        assertNull(press(editor, 255, 5, 0, 1, null));
        assertTrue(answer(editor::deleteSelectedAlphaHist, null).startsWith("The first and the last"));

        ParentColorPanel panel = new ParentColorPanel("Data 0");
        // The panel is not in a window, so its editor is sized by hand.
        panel.getGradientColorPanel().setSize(520, 100);
        editor = panel.getGradientColorPanel();
        assertNull(press(editor, 0, 50, 0, 1, null));
        // Index 2 in layout order is taken to be the grey-value field.
        JTextField grayValue = all(panel, JTextField.class).get(2);
        grayValue.setText("abc");
        // The second Apply button is used; the text is not a number, so the first colour point
        // stays at 0.
        assertTrue(click(button(panel, "Apply", 1), null).startsWith("You have entered a non-integer value"));
        assertEquals(Arrays.asList(0, 255), grays(editor));
    }

    @Test
    void alphaTakesWholeNumbersFrom0To100() {
        ExtendedInputVerifier verifier = new ExtendedInputVerifier();
        JTextField field = new JTextField();
        for (String good : new String[] { "0", "100" }) {
            field.setText(good);
            assertTrue(verifier.verify(field), good);
        }
        // Negative, over 100, decimal, non-numeric and empty text are all rejected.
        for (String bad : new String[] { "-1", "101", "50.5", "x", "" }) {
            field.setText(bad);
            assertTrue(!verifier.verify(field), bad);
        }
    }
}
