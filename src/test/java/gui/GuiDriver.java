package gui;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.jogamp.common.nio.Buffers;
import com.jogamp.opengl.GL;
import com.jogamp.opengl.GLAutoDrawable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.IntPredicate;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JColorChooser;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/** Drives the program's window as a user would, answers its dialogs and reads its canvas. */
class GuiDriver {
    private static GuiMain window;

    /** Starts the program through its main class, once per test run. */
    static synchronized GuiMain start() {
        if (window == null) {
            FlowVisMain.main(new String[0]);
            for (Frame frame : Frame.getFrames()) {
                if (frame instanceof GuiMain) {
                    window = (GuiMain) frame;
                }
            }
        }
        return window;
    }

    /** the components of the given type below root, in the order they are laid out */
    static <T extends Component> List<T> all(Component root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        Component[] children = root instanceof JMenu ? ((JMenu) root).getMenuComponents()
                : root instanceof Container ? ((Container) root).getComponents() : new Component[0];
        for (Component child : children) {
            found.addAll(all(child, type));
        }
        return found;
    }

    static <T extends Component> T find(Component root, Class<T> type, Predicate<T> test) {
        return all(root, type).stream().filter(test).findFirst().orElse(null);
    }

    static AbstractButton button(String text) {
        return button(start(), text, 0);
    }

    /** the index-th button below root with the given text, or null */
    static AbstractButton button(Component root, String text, int index) {
        List<AbstractButton> buttons = all(root, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText())).toList();
        return buttons.size() > index ? buttons.get(index) : null;
    }

    /**
     * Runs the action on the event thread and answers every dialog it opens: a file chooser
     * picks the given file, a colour chooser the given colour, a message is closed.
     *
     * @return the text of the last message shown, or null
     */
    static String answer(Runnable action, Object reply) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        SwingUtilities.invokeLater(() -> {
            try {
                action.run();
            } finally {
                done.countDown();
            }
        });
        String[] message = { null };
        Set<Window> answered = new HashSet<Window>();
        long end = System.currentTimeMillis() + 30000;
        while (!done.await(50, TimeUnit.MILLISECONDS)) {
            assertTrue(System.currentTimeMillis() < end, "the action did not end");
            for (Window dialog : Window.getWindows()) {
                if (dialog instanceof Dialog && dialog.isShowing() && answered.add(dialog)) {
                    SwingUtilities.invokeAndWait(() -> answer(dialog, reply, message));
                }
            }
        }
        return message[0];
    }

    private static void answer(Window dialog, Object reply, String[] message) {
        JFileChooser files = find(dialog, JFileChooser.class, c -> true);
        JColorChooser colors = find(dialog, JColorChooser.class, c -> true);
        JOptionPane pane = find(dialog, JOptionPane.class, p -> true);
        if (files != null) {
            files.setSelectedFile((File) reply);
            files.approveSelection();
        } else if (colors != null) {
            colors.setColor((Color) reply);
            String ok = UIManager.getString("ColorChooser.okText");
            find(dialog, AbstractButton.class, b -> ok.equals(b.getText())).doClick(0);
        } else if (pane != null) {
            message[0] = String.valueOf(pane.getMessage());
            dialog.dispose();
        }
    }

    static String click(String text, Object reply) throws Exception {
        return click(button(text), reply);
    }

    static String click(AbstractButton button, Object reply) throws Exception {
        return answer(() -> button.doClick(0), reply);
    }

    static String mouse(Component target, int id, int x, int y, int modifiers, int clicks, Object reply)
            throws Exception {
        MouseEvent event = new MouseEvent(target, id, System.currentTimeMillis(), modifiers, x, y, clicks, false,
                MouseEvent.BUTTON1);
        return answer(() -> target.dispatchEvent(event), reply);
    }

    /** the x of a grey value in the editor */
    static int x(GradientColorPanel editor, int gray) {
        return 3 + (int) Math.ceil(gray * (editor.getWidth() - 6) / 256.0);
    }

    /** a press in the editor at the given grey value, above (y 5) or below (y 50) its bar */
    static String press(GradientColorPanel editor, int gray, int y, int modifiers, int clicks, Color reply)
            throws Exception {
        return mouse(editor, MouseEvent.MOUSE_PRESSED, x(editor, gray), y, modifiers, clicks, reply);
    }

    static List<Integer> grays(GradientColorPanel editor) {
        return editor.getColorPoints().stream().map(ColorHist::getGrayValue).toList();
    }

    /** Clicks the check box if it is not in the wanted state. */
    static void select(String text, boolean selected) throws Exception {
        if (button(text).isSelected() != selected) {
            click(text, null);
        }
    }

    /** What the canvas shows, once two frames in a row agree. */
    static Picture picture() throws Exception {
        // lets the editors repaint, which hands their changes on to the canvas
        SwingUtilities.invokeAndWait(() -> { });
        Picture last = frame();
        for (int i = 0; i < 200; i++) {
            Thread.sleep(20);
            Picture next = frame();
            if (Arrays.equals(last.rgb, next.rgb)) {
                return next;
            }
            last = next;
        }
        throw new AssertionError("the canvas does not settle");
    }

    private static Picture frame() {
        com.jogamp.opengl.awt.GLCanvas canvas = start().getCanvas();
        Picture picture = new Picture(canvas.getSurfaceWidth(), canvas.getSurfaceHeight());
        ByteBuffer pixels = Buffers.newDirectByteBuffer(picture.rgb.length * 3);
        canvas.invoke(true, (GLAutoDrawable drawable) -> {
            drawable.getGL().glPixelStorei(GL.GL_PACK_ALIGNMENT, 1);
            drawable.getGL().glReadPixels(0, 0, picture.width, picture.height, GL.GL_RGB,
                    GL.GL_UNSIGNED_BYTE, pixels);
            return true;
        });
        for (int i = 0; i < picture.rgb.length; i++) {
            picture.rgb[i] = (pixels.get() & 0xFF) << 16 | (pixels.get() & 0xFF) << 8 | (pixels.get() & 0xFF);
        }
        return picture;
    }

    /** The pixels of the canvas, rows bottom-up as OpenGL reads them. */
    static class Picture {
        final int width;
        final int height;
        final int[] rgb;

        Picture(int width, int height) {
            this.width = width;
            this.height = height;
            this.rgb = new int[width * height];
        }

        int at(int x, int y) {
            return rgb[y * width + x];
        }

        int count(IntPredicate test) {
            return (int) Arrays.stream(rgb).filter(test).count();
        }

        /** the share of pixels that differ from the other picture */
        double differs(Picture other) {
            int differing = 0;
            for (int i = 0; i < rgb.length; i++) {
                differing += rgb[i] == other.rgb[i] ? 0 : 1;
            }
            return differing / (double) rgb.length;
        }
    }

    static int red(int rgb) {
        return rgb >> 16 & 0xFF;
    }

    static int green(int rgb) {
        return rgb >> 8 & 0xFF;
    }

    static int blue(int rgb) {
        return rgb & 0xFF;
    }
}
