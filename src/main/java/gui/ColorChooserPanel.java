/*
 * Shows a color as the panel background; a double click opens a Swing color chooser that starts at
 * the current color. If the user confirms a color, it is stored, the registered listener gets an
 * ActionEvent with the command "colorchooser changed", and the background is repainted. Disabling
 * paints the panel light gray but keeps the stored color.
 */
package gui;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.BorderFactory;
import javax.swing.JColorChooser;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;

/**
 * Panel showing a color; a double click opens a color chooser.
 */
public class ColorChooserPanel extends JPanel implements MouseListener
{
    private Color color = Color.white;
    /**
     * Only one listener is kept; each call to addActionListener replaces the one before.
     */
    private ActionListener listener;

    public ColorChooserPanel()
    {
        addMouseListener(this);
        setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
        setBackground(color);
    }

    public Color getColor()
    {
        return color;
    }

    public void addActionListener(ActionListener listener)
    {
        this.listener = listener;
    }

    /**
     * The stored color is untouched while disabled, so enabling again shows the last chosen color.
     */
    @Override
    public void setEnabled(boolean b)
    {
        super.setEnabled(b);
        if (b)
        {
            setBackground(color);
        }
        else
        {
            setBackground(Color.LIGHT_GRAY);
        }
    }

    @Override
    public void mouseClicked(MouseEvent me)
    {
        // Only an exact click count of 2 opens the dialog; single and triple clicks do nothing.
        if (me.getClickCount() == 2)
        {
            Color newColor = JColorChooser.showDialog(this, "Select color...", color);
            // showDialog returns null when the dialog is cancelled, and then the color, the
            // listener and the background are all left as they were.
            if (newColor != null)
            {
                color = newColor;
                ActionEvent event = new ActionEvent(this, 23, "colorchooser changed");
                // The listener runs after the field is updated, so a call to getColor from inside
                // it already sees the new color.
                listener.actionPerformed(event);
                setBackground(color);
            }
        }
    }

    @Override
    public void mousePressed(MouseEvent me)
    {
    }

    public void mouseMoved(MouseEvent me)
    {
    }

    public void mouseDragged(MouseEvent me)
    {
    }

    @Override
    public void mouseEntered(MouseEvent me)
    {
    }

    @Override
    public void mouseExited(MouseEvent me)
    {
    }

    @Override
    public void mouseReleased(MouseEvent e)
    {
    }
}
