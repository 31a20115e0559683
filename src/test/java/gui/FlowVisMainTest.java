/*
 * Drives the whole program through its window. The tests run in the order set by @Order against
 * one window opened before all of them, and each builds on the state earlier tests leave: the
 * loaded vortex data set, layer switches, colours and transfer-function points. The GuiDriver
 * helpers find components, click and press on them, and take a Picture of the canvas. A test
 * judges a drawing by counting pixels that match a predicate or by comparing two pictures. As the
 * assertions use it, click returns null on success and the shown message otherwise; tests set
 * changed options back, because later counts are compared with the first ones.
 */
package gui;

import static gui.GuiDriver.all;
import static gui.GuiDriver.answer;
import static gui.GuiDriver.blue;
import static gui.GuiDriver.button;
import static gui.GuiDriver.click;
import static gui.GuiDriver.find;
import static gui.GuiDriver.grays;
import static gui.GuiDriver.green;
import static gui.GuiDriver.mouse;
import static gui.GuiDriver.picture;
import static gui.GuiDriver.press;
import static gui.GuiDriver.red;
import static gui.GuiDriver.select;
import static gui.GuiDriver.start;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import glcanvas.data.DataSets;
import gui.GuiDriver.Picture;

import java.awt.Color;
import java.awt.Component;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.function.IntPredicate;

import javax.imageio.ImageIO;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Each job of the program, run in its window as FlowVisMain starts it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class FlowVisMainTest {
    /**
     * Black is 0, so any other colour counts as lit.
     */
    private static final IntPredicate LIT = c -> c != 0;
    /**
     * Thresholds, not exact values, let blended and smoothed pixels count.
     */
    private static final IntPredicate WHITE = c -> red(c) > 200 && green(c) > 200 && blue(c) > 200;
    private static final IntPredicate RED = c -> red(c) > 150 && green(c) < 60 && blue(c) < 60;

    /**
     * The folder is static, so the data set and the saved files outlive a single test and the
     * ordered tests share them.
     */
    @TempDir
    static File dir;
    private static File data;

    @BeforeAll
    static void startTheProgram() throws Exception {
        // 40 x 40 vertices over [0, 8] with two channels: x + 2y spans 0 to 24 and x spans 0 to 8,
        // which are the ranges the loading test expects on the panels.
        data = DataSets.write(dir, "vortex", 40, 40, 1, 8.0f);
        // The helpers below call start() again to reach the window they search.
        start();
    }

    private static void load() throws Exception {
        // A "Data 0" button exists only after a successful load, so the file is loaded once,
        // whichever test comes first.
        if (button("Data 0") == null) {
            assertNull(click("Load File", data));
        }
    }

    /**
     * Each test sets all four layer checkboxes, so it starts from known layers whatever the
     * previous test left.
     */
    private static void layers(boolean arrows, boolean streamlines, boolean data0, boolean data1) throws Exception {
        load();
        select("Arrows", arrows);
        select("Streamlines", streamlines);
        select("Data 0", data0);
        select("Data 1", data1);
    }

    private static void onEventThread(Runnable action) throws Exception {
        // invokeAndWait blocks until the change is made on the event thread, so the next picture
        // sees it.
        SwingUtilities.invokeAndWait(action);
    }

    private static void slide(int index, int value) throws Exception {
        // Sliders are taken in the window's order: the tests use 0 and 1 for arrows and 2 to 4 for
        // streamlines.
        JSlider slider = all(start(), JSlider.class).get(index);
        onEventThread(() -> slider.setValue(value));
    }

    /** double-clicks the colour box of a layer row (0 arrows, 1 streamlines) and picks the colour */
    private static void layerColor(int row, Color color) throws Exception {
        // The event is a MOUSE_CLICKED with a click count of 2 at (5, 5); the colour is handed on
        // as the chooser's answer.
        mouse(all(start(), ColorChooserPanel.class).get(row), MouseEvent.MOUSE_CLICKED, 5, 5, 0, 2, color);
    }

    /** types the alpha of a layer row (0 arrows, 1 streamlines) and presses Enter */
    private static void layerAlpha(int row, String alpha) throws Exception {
        JTextField field = all(start(), JTextField.class).get(row);
        // Setting the text and posting the action run in one event-thread task, so the listener
        // reads the new text.
        onEventThread(() -> { field.setText(alpha); field.postActionEvent(); });
    }

    /** the editor panel of the channel, scrolled into view */
    private static ParentColorPanel panel(int channel) throws Exception {
        ParentColorPanel panel = find(start(), ParentColorPanel.class, p -> p.getName().equals("Data " + channel));
        // The panel is scrolled into view so that its editor is showing before the test presses on
        // it.
        onEventThread(() -> panel.scrollRectToVisible(new Rectangle(panel.getSize())));
        return panel;
    }

    /** the colour a quarter, half and three quarters across the drawn part of the middle row */
    private static int[] across(Picture picture) {
        int y = picture.height / 2;
        int first = 0;
        int last = picture.width - 1;
        // Black columns at either end are skipped, so the samples fall inside the drawn part: if
        // the row is drawn from 50 to 250, the span is 200 and the samples are taken at 100, 150
        // and 200.
        while (picture.at(first, y) == 0) {
            first++;
        }
        while (picture.at(last, y) == 0) {
            last--;
        }
        int span = last - first;
        return new int[] { picture.at(first + span / 4, y), picture.at(first + span / 2, y),
                picture.at(first + 3 * span / 4, y) };
    }

    @Test
    @Order(1)
    void startOpensTheWindowWithItsPanelsAndAnAnimatedBlackCanvas() throws Exception {
        GuiMain window = start();
        assertEquals("Visualize", window.getTitle());
        for (String text : new String[] { "File", "Load File", "Load Transferfunction", "Save Transferfunction",
                "Save Image", "Arrows", "Streamlines", "Reset View", "Hide" }) {
            assertNotNull(button(text), text);
        }
        JTabbedPane tabs = find(window, JTabbedPane.class, t -> true);
        assertEquals("Arrows", tabs.getTitleAt(0));
        assertEquals("Streamlines", tabs.getTitleAt(1));
        assertNotNull(find(window, JLabel.class, l -> "Transferfunction".equals(l.getText())));
        assertTrue(window.getCanvas().isShowing());
        assertTrue(window.getCanvas().getAnimator().isAnimating());
        Picture black = picture();
        // Before any load the canvas is all black, yet larger than 100 x 100.
        assertEquals(0, black.count(LIT));
        assertTrue(black.width > 100 && black.height > 100);
    }

    @Test
    @Order(2)
    void loadFileDrawsTheArrowPlotWithAPanelAndALayerPerChannel() throws Exception {
        // A copy of the data set with no .gri file beside it.
        File noGrid = new File(dir, "lonely.dat");
        Files.copy(data.toPath(), noGrid.toPath());
        assertEquals("Gridfile: lonely.gri does not exist.", click("Load File", noGrid));
        assertEquals("The Z-Dimension is invalid!", click("Load File", DataSets.write(dir, "deep", 3, 3, 2, 1)));
        // Neither failed load adds a channel.
        assertNull(button("Data 0"));

        assertNull(click("Load File", data));
        String[][] ranges = { { "0.0", "24.0" }, { "0.0", "8.0" } };
        for (int i = 0; i < 2; i++) {
            ParentColorPanel panel = all(start(), ParentColorPanel.class).get(i);
            assertEquals("Data " + i, panel.getName());
            for (String label : ranges[i]) {
                assertNotNull(find(panel, JLabel.class, l -> label.equals(l.getText())), label);
            }
            assertNotNull(button("Data " + i));
        }
        // Arrows are drawn right after a load without the test switching any layer.
        assertTrue(picture().count(WHITE) > 5000);
        // right after loading, the transfer function menus act on the first channel
        assertNull(click("Save Transferfunction", new File(dir, "first")));
        // ".mft" is added to the name; the file is "-" followed by one line per point: the grey
        // value, a slash, then red, green and blue, from 0 black to 255 white.
        assertEquals(Arrays.asList("-", "0/0r0g0b", "255/255r255g255b"),
                Files.readAllLines(new File(dir, "first.mft").toPath()));
    }

    @Test
    @Order(3)
    void arrowOptionsChangeTheArrowPlot() throws Exception {
        layers(true, false, false, false);
        // The white count with equal arrow lengths is the reference that the rest of the test
        // returns to.
        int equal = picture().count(WHITE);
        click("Arrow Length depends on value", null);
        assertTrue(picture().count(LIT) < equal * 0.8);
        click("Equal Arrow Length", null);
        assertEquals(equal, picture().count(WHITE));

        slide(0, 10);
        assertTrue(picture().count(WHITE) < equal * 0.8);
        // Values 20 and 30 set the two sliders back, which the final comparison with equal depends
        // on.
        slide(0, 20);
        slide(1, 10);
        assertTrue(picture().count(WHITE) < equal * 0.5);
        slide(1, 30);

        layerColor(0, Color.RED);
        Picture red = picture();
        assertEquals(0, red.count(WHITE));
        assertTrue(red.count(RED) > equal * 0.9);

        layerAlpha(0, "50");
        Picture half = picture();
        // the same arrows, blended at half strength: overlaps are brighter, none is full red
        assertEquals(equal, half.count(LIT));
        assertEquals(0, half.count(c -> red(c) > 250));
        layerAlpha(0, "150");
        assertEquals(0.0, picture().differs(half));

        select("Arrows", false);
        assertEquals(0, picture().count(LIT));
        select("Arrows", true);
        layerAlpha(0, "100");
        layerColor(0, Color.WHITE);
        // Back at alpha 100 and white, the count must match the reference again.
        assertEquals(equal, picture().count(WHITE));
    }

    @Test
    @Order(4)
    void streamlinesAreDrawnEvenlySpacedOrSimpleWithTheirOptions() throws Exception {
        layers(false, true, false, false);
        Picture euler = picture();
        int lines = euler.count(WHITE);
        assertTrue(lines > 2000);

        // The first combo box found chooses the integration method, by index 0, 1 or 2.
        JComboBox<?> method = find(start(), JComboBox.class, c -> true);
        onEventThread(() -> method.setSelectedIndex(1));
        Picture runge = picture();
        assertTrue(runge.differs(euler) > 0.001 && runge.count(WHITE) > 2000);
        onEventThread(() -> method.setSelectedIndex(2));
        // Method 2 draws in red, with over 1000 red pixels.
        assertTrue(picture().count(RED) > 1000);
        // Method 0 is selected again, so that later pictures can be compared with euler.
        onEventThread(() -> method.setSelectedIndex(0));

        select("Show Seed Points", true);
        // Seed points appear as blue pixels.
        assertTrue(picture().count(c -> blue(c) > 100 && red(c) < 80) > 10);
        select("Show Seed Points", false);

        slide(3, 100);
        // With slider 3 at 100, fewer than 70 % of the white pixels remain; sliders 2 and 4 only
        // have to change the picture.
        assertTrue(picture().count(WHITE) < lines * 0.7);
        slide(3, 50);
        for (int slider : new int[] { 2, 4 }) {
            slide(slider, 100);
            assertTrue(picture().differs(euler) > 0.001);
            slide(slider, 50);
        }

        layerColor(1, Color.RED);
        assertTrue(picture().count(RED) > lines * 0.9);
        layerAlpha(1, "50");
        Picture half = picture();
        // At alpha 50 the red is blended about halfway, so more pixels than half the white count
        // have a red between 100 and 160, and few stay fully red.
        assertTrue(half.count(RED) < lines * 0.2 && half.count(c -> red(c) > 100 && red(c) < 160) > lines * 0.5);
        layerAlpha(1, "100");
        layerColor(1, Color.WHITE);
        // With the colour and alpha set back, the picture equals the first one exactly.
        assertEquals(0.0, picture().differs(euler));

        select("Evenly Spaced", false);
        Picture simple = picture();
        assertTrue(simple.differs(euler) > 0.01 && simple.count(LIT) > 2000);
        select("Evenly Spaced", true);
        select("Streamlines", false);
        assertEquals(0, picture().count(LIT));
    }

    @Test
    @Order(5)
    void aCheckedChannelLayerIsDrawnInItsTransferFunction() throws Exception {
        layers(false, false, false, true);
        // channel 4 is x, so the grey ramp brightens from left to right
        int[] grays = across(picture());
        // Each sample must be more than 40 brighter than the one to its left, and the middle
        // sample must be grey, with red equal to blue.
        assertTrue(red(grays[0]) + 40 < red(grays[1]) && red(grays[1]) + 40 < red(grays[2]));
        assertEquals(red(grays[1]), blue(grays[1]));
        select("Data 1", false);
        assertEquals(0, picture().count(LIT));
    }

    @Test
    @Order(6)
    void theTransferFunctionEditorRecoloursItsChannel() throws Exception {
        layers(false, false, false, true);
        ParentColorPanel panel = panel(1);
        GradientColorPanel editor = panel.getGradientColorPanel();
        // A Ctrl press with one click at grey 128 adds a point between the end points at 0 and
        // 255.
        assertNull(press(editor, 128, 50, InputEvent.CTRL_DOWN_MASK, 1, null));
        assertEquals(Arrays.asList(0, 128, 255), grays(editor));
        // A double-click on that point with a colour turns it red; the middle of the drawn row, x
        // near 4 of 8, maps to about grey 128.
        assertNull(press(editor, 128, 50, 0, 2, Color.RED));
        assertTrue(RED.test(across(picture())[1]));

        // The third text field of the panel shows the grey value of the selected point.
        JTextField grayValue = all(panel, JTextField.class).get(2);
        assertEquals("128", grayValue.getText());
        onEventThread(() -> grayValue.setText("300"));
        // As used here, Apply and Delete button 1 act on colour points and button 0 on opaqueness
        // points; 300 lies above 255 and is refused with a message.
        assertTrue(click(button(panel, "Apply", 1), null).startsWith("Grayvalues must be"));
        onEventThread(() -> grayValue.setText("200"));
        assertNull(click(button(panel, "Apply", 1), null));
        assertEquals(Arrays.asList(0, 200, 255), grays(editor));
        // GuiDriver.x turns a grey value into the editor's x; dragging there moves the selected
        // point to 100.
        mouse(editor, MouseEvent.MOUSE_DRAGGED, GuiDriver.x(editor, 100), 50, 0, 0, null);
        assertEquals(Arrays.asList(0, 100, 255), grays(editor));
        // With red at 100, a quarter of the way across, about grey 64, gets 64/100 of full red,
        // about 163, which is enough for RED.
        assertTrue(RED.test(across(picture())[0]));

        assertNull(click(button(panel, "Delete", 1), null));
        assertEquals(Arrays.asList(0, 255), grays(editor));
        int[] grey = across(picture());
        // With the red point deleted the ramp is grey again, with red equal to green.
        assertEquals(red(grey[1]), green(grey[1]));

        // A Ctrl press near the top, at y 5, adds an opaqueness point, which the first field and
        // the first Apply and Delete buttons edit.
        assertNull(press(editor, 128, 5, InputEvent.CTRL_DOWN_MASK, 1, null));
        JTextField opaqueness = all(panel, JTextField.class).get(0);
        onEventThread(() -> opaqueness.setText("0"));
        assertNull(click(button(panel, "Apply", 0), null));
        // Opaqueness 0 at the middle leaves the middle sample nearly black; deleting the point
        // brings the grey back.
        assertTrue(red(across(picture())[1]) < 20);
        assertNull(click(button(panel, "Delete", 0), null));
        assertTrue(red(across(picture())[1]) > 100);
    }

    @Test
    @Order(7)
    void hideAndShowTheTransferfunctionPanel() throws Exception {
        JScrollPane editors = find(start(), JScrollPane.class, s -> true);
        click("Hide", null);
        // Hiding the scroll pane of editors relabels the button "Show", and showing it relabels
        // the button "Hide".
        assertTrue(!editors.isShowing() && button("Show") != null);
        click("Show", null);
        assertTrue(editors.isShowing() && button("Hide") != null);
    }

    @Test
    @Order(8)
    void saveTransferfunctionWritesTheFunctionEditedLast() throws Exception {
        load();
        // the second channel's editor, not the first one that the menus start on
        ParentColorPanel panel = panel(1);
        GradientColorPanel editor = panel.getGradientColorPanel();
        assertNull(press(editor, 64, 50, InputEvent.CTRL_DOWN_MASK, 1, null));
        assertNull(click("Save Transferfunction", new File(dir, "saved")));
        // The added point takes the ramp's grey at 64.
        assertEquals(Arrays.asList("-", "0/0r0g0b", "64/64r64g64b", "255/255r255g255b"),
                Files.readAllLines(new File(dir, "saved.mft").toPath()));
        // Deleting the point leaves the function at 0 and 255 again for the next test.
        assertNull(click(button(panel, "Delete", 1), null));
    }

    @Test
    @Order(9)
    void loadTransferfunctionReadsTheFileBackAndRecolours() throws Exception {
        layers(false, false, false, true);
        GradientColorPanel editor = panel(1).getGradientColorPanel();
        // A plain press at grey 0 makes this channel's function the one edited last, so the loaded
        // file is applied to it.
        assertNull(press(editor, 0, 50, 0, 1, null));
        List<String> redMiddle = Arrays.asList("-", "0/0r0g0b", "128/255r0g0b", "255/255r255g255b");
        File mft = new File(dir, "red.mft");
        Files.write(mft.toPath(), redMiddle);
        assertNull(click("Load Transferfunction", mft));
        assertEquals(Arrays.asList(0, 128, 255), grays(editor));
        assertEquals(Color.RED, editor.getColorPoints().get(1).getColor());
        Picture red = picture();
        assertTrue(red.count(RED) > 1000);

        assertNull(click("Save Transferfunction", new File(dir, "again")));
        // Saving again writes the same lines, so reading and writing agree.
        assertEquals(redMiddle, Files.readAllLines(new File(dir, "again.mft").toPath()));

        File broken = new File(dir, "broken.mft");
        Files.write(broken.toPath(), Arrays.asList("-", "0/0r0g"));
        // A cut-off line is refused with a message and leaves the points as they were.
        assertEquals("Couldn't read File. We apologize.", click("Load Transferfunction", broken));
        assertEquals(Arrays.asList(0, 128, 255), grays(editor));
    }

    @Test
    @Order(10)
    void saveImageWritesWhatTheCanvasShows() throws Exception {
        layers(true, false, false, false);
        Picture shown = picture();
        assertNull(click("Save Image", new File(dir, "shot")));
        File png = new File(dir, "shot.png");
        BufferedImage image = null;
        // The file may appear after click returns, so the test makes up to 100 tries 50 ms apart,
        // 5 seconds in all, until the file can be read; an IOException counts as a file not yet
        // fully written.
        for (int i = 0; i < 100 && image == null; i++) {
            Thread.sleep(50);
            try {
                image = png.exists() ? ImageIO.read(png) : null;
            } catch (java.io.IOException notYetWritten) {
                image = null;
            }
        }
        assertNotNull(image);
        assertEquals(shown.width, image.getWidth());
        assertEquals(shown.height, image.getHeight());
        int differing = 0;
        for (int y = 0; y < shown.height; y++) {
            for (int x = 0; x < shown.width; x++) {
                // The Picture counts y from the bottom and the PNG from the top, hence the flip;
                // the mask drops the alpha byte that getRGB returns.
                differing += (image.getRGB(x, shown.height - 1 - y) & 0xFFFFFF) == shown.at(x, y) ? 0 : 1;
            }
        }
        assertEquals(0, differing);
    }

    @Test
    @Order(11)
    void theCameraRotatesPansZoomsAndResets() throws Exception {
        layers(true, false, false, false);
        Component canvas = start().getCanvas();
        Picture home = picture();
        // Ctrl-drags and then Shift-drags in steps of 10 from x 100 to 160; each must change the
        // picture by more than 0.01, and Reset View must restore it exactly.
        for (int modifiers : new int[] { InputEvent.CTRL_DOWN_MASK, InputEvent.SHIFT_DOWN_MASK }) {
            for (int x = 100; x <= 160; x += 10) {
                mouse(canvas, MouseEvent.MOUSE_DRAGGED, x, 100, modifiers, 0, null);
            }
            assertTrue(picture().differs(home) > 0.01);
            click("Reset View", null);
            assertEquals(0.0, picture().differs(home));
        }
        // One wheel unit must lower the white count; two presses of Up must raise it above the
        // starting count, and one press of Down must lower it.
        MouseWheelEvent wheel = new MouseWheelEvent(canvas, MouseEvent.MOUSE_WHEEL, System.currentTimeMillis(), 0,
                100, 100, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, 1);
        answer(() -> canvas.dispatchEvent(wheel), null);
        assertTrue(picture().count(WHITE) < home.count(WHITE));
        key(canvas, KeyEvent.VK_UP);
        key(canvas, KeyEvent.VK_UP);
        assertTrue(picture().count(WHITE) > home.count(WHITE));
        click("Reset View", null);
        key(canvas, KeyEvent.VK_DOWN);
        assertTrue(picture().count(WHITE) < home.count(WHITE));
        click("Reset View", null);
        assertEquals(0.0, picture().differs(home));
    }

    private static void key(Component canvas, int code) throws Exception {
        // A KEY_PRESSED event with no character, dispatched straight to the canvas.
        KeyEvent event = new KeyEvent(canvas, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code,
                KeyEvent.CHAR_UNDEFINED);
        answer(() -> canvas.dispatchEvent(event), null);
    }
}
