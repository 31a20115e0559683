package gui;

import com.sun.opengl.util.Animator;

import glcanvas.VisCanvas;
import glcanvas.data.FlowData;

import java.io.File;
import java.io.IOException;

import javax.swing.JOptionPane;

/**
 * Main task is to provide the loadFile method which handles all the initial
 * data for VisCanvas (see: loadFile)
 *
 */
public class FlowVisMain
{

    private static GuiMain window;
    private static VisCanvas visCanvas;

    /**
     * load a file and initialize FlowData and the color panels
     *
     * @param file the file which was selected to be loaded
     */
    public static void loadFile(File file)
    {
        try
        {
            //load
            FlowData fData = new FlowData(file, false);
            VisCanvas.setFlowData(fData);
            System.out.println(fData.getGeometry().getNumChannels());
            //the first thrice are three-dimensional coords
            String[] names = new String[fData.getGeometry().getNumChannels()];
            float[] min = new float[fData.getGeometry().getNumChannels()];
            float[] max = new float[fData.getGeometry().getNumChannels()];
            for (int i = 0; i < names.length; i++)
            {
                min[i] = fData.getChannelAt(i + 3).getMin();
                max[i] = fData.getChannelAt(i + 3).getMax();
                names[i] = "Data " + i;
                System.out.println(names[i]);
            }
            window.initParentColorPanels(names, min, max);
        }
        catch (IOException ioe)
        {
            System.out.println(ioe.getMessage());
            JOptionPane.showMessageDialog(null, ioe.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
        }
    }

    public static void main(String[] args)
    {
        //create canvas
        visCanvas = new VisCanvas();
        window = new GuiMain(visCanvas);

        Animator anim = new Animator(window.getCanvas());
        anim.start();
    }
}
