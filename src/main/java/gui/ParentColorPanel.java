/*
 * Builds a titled panel around a GradientColorPanel, with min and max labels under it and a
 * two-row grid of controls: an opaqueness row (opacity field, gray value field, Apply, Delete) and
 * a color row (color swatch, gray value field, Apply, Delete). The panel listens both to its own
 * buttons and to the gradient panel. Selection events from the gradient panel enable and fill the
 * matching row. Apply parses the integer fields and pushes the values into the gradient panel, and
 * Delete removes the gradient panel's selected marker. "tf changed" is passed on to the single
 * outside listener. Both rows start disabled until a selection is reported.
 */
package gui;

import glcanvas.VisCanvas;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * ParentColorPanel contains the panel on which gradientcolorpanel is drawn
 * Here the buttons and textfields are provided and are used in the proper manner.
 *
 */
public class ParentColorPanel extends JPanel implements ActionListener
{

    private static final long serialVersionUID = -2175027471849474859L;
    /**
     * Returned by getName, so callers get the panel title rather than the Component name.
     */
    private String name;
    private GradientColorPanel gradientColorPanel;
    private JLabel grayValueAlphaLabel;
    private JLabel grayValueColorLabel;
    private JLabel alphaLabel;
    private JLabel colorLabel;
    private JButton applyAlphaButton;
    private JButton applyColorButton;
    private JButton deleteAlphaButton;
    private JButton deleteColorButton;
    private JTextField grayValueAlphaTextField;
    private JTextField grayValueColorTextField;
    private JTextField alphaTextField;
    /**
     * Plain JPanel used only as a swatch that displays the selected color; nothing here reads a
     * color back from it.
     */
    private JPanel colorPanel;
    /**
     * Receives the forwarded "tf changed" events; only one is kept, and addActionListener replaces
     * it.
     */
    private ActionListener listener;
    private JLabel minLabel;
    private JLabel maxLabel;
    private VisCanvas vc = null;

    public void addActionListener(ActionListener listener)
    {
        this.listener = listener;
    }

    public void setCanvas(VisCanvas vc)
    {
        this.vc = vc;
    }

    /**
     *
     * @param name the title of the panel
     */
    public ParentColorPanel(String name)
    {
        // The titled border shows the name; the empty inner border adds 5 pixels of padding on
        // every side.
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(name),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)));

        this.name = name;

        JPanel helperPanel = new JPanel();

        setLayout(new BorderLayout());
        helperPanel.setLayout(new FlowLayout(FlowLayout.CENTER));
        helperPanel.setPreferredSize(new Dimension(520, 65));

        gradientColorPanel = new GradientColorPanel();
        gradientColorPanel.setPreferredSize(new Dimension(520, 100));
        // Without this registration the selection and "tf changed" events from the gradient panel
        // would never reach actionPerformed.
        gradientColorPanel.addActionListener(this);
        JPanel helperPanel2 = new JPanel();
        helperPanel2.setLayout(new GridLayout(2, 1));

        helperPanel.add(gradientColorPanel);

        JPanel helperPanel10 = new JPanel();
        helperPanel10.setLayout(new BorderLayout(10, 0));
        helperPanel10.setPreferredSize(new Dimension(520, 20));
        minLabel = new JLabel();
        // Min is shown at the left edge and max at the right edge, under the gradient.
        helperPanel10.add("West", minLabel);
        maxLabel = new JLabel();
        helperPanel10.add("East", maxLabel);

        add("North", helperPanel);
        add("Center", helperPanel10);

        JPanel helperPanel3 = new JPanel();
        helperPanel3.setPreferredSize(new Dimension(550, 60));
        // The grid fills row by row in the order cells are added: blocks 1 to 3 form the
        // opaqueness row and blocks 4 to 6 form the color row.
        helperPanel3.setLayout(new GridLayout(2, 3));
        // 1 //
        JPanel helperPanel6 = new JPanel();
        helperPanel6.setLayout(new FlowLayout(FlowLayout.LEFT));
        alphaTextField = new JTextField();
        alphaTextField.setPreferredSize(new Dimension(40, 20));
        alphaLabel = new JLabel("opaqueness:");
        helperPanel6.add(alphaLabel);
        helperPanel6.add(alphaTextField);
        helperPanel3.add(helperPanel6);

        // 2 //
        JPanel helperPanel4 = new JPanel();
        helperPanel4.setLayout(new FlowLayout(FlowLayout.LEFT));
        grayValueAlphaTextField = new JTextField();
        grayValueAlphaTextField.setPreferredSize(new Dimension(40, 20));
        grayValueAlphaLabel = new JLabel("grayvalue:");
        helperPanel4.add(grayValueAlphaLabel);
        helperPanel4.add(grayValueAlphaTextField);
        helperPanel3.add(helperPanel4);

        // 3 //
        JPanel helperPanel8 = new JPanel();
        helperPanel8.setLayout(new FlowLayout(FlowLayout.LEFT));
        deleteAlphaButton = new JButton("Delete");
        deleteAlphaButton.addActionListener(this);
        // These command strings are the ones actionPerformed compares against, so a change must be
        // made in both places.
        deleteAlphaButton.setActionCommand("delete alpha");
        applyAlphaButton = new JButton("Apply");
        // Apply is added before Delete, so it sits on the left even though Delete is created
        // first.
        helperPanel8.add(applyAlphaButton);
        applyAlphaButton.addActionListener(this);
        applyAlphaButton.setActionCommand("apply alpha");
        helperPanel8.add(deleteAlphaButton);
        helperPanel3.add(helperPanel8);

        // 4 //
        JPanel helperPanel7 = new JPanel();
        helperPanel7.setLayout(new FlowLayout(FlowLayout.LEFT));
        colorPanel = new JPanel();
        colorPanel.setPreferredSize(new Dimension(40, 20));
        // The black start color is overwritten at once by enableColor(false) at the end of the
        // constructor, which paints the swatch light gray.
        colorPanel.setBackground(Color.BLACK);
        colorLabel = new JLabel("color:           ");
        helperPanel7.add(colorLabel);
        helperPanel7.add(colorPanel);
        helperPanel3.add(helperPanel7);

        // 5 //
        JPanel helperPanel5 = new JPanel();
        helperPanel5.setLayout(new FlowLayout(FlowLayout.LEFT));
        grayValueColorTextField = new JTextField();
        grayValueColorTextField.setPreferredSize(new Dimension(40, 20));
        grayValueColorLabel = new JLabel("grayvalue:");
        helperPanel5.add(grayValueColorLabel);
        helperPanel5.add(grayValueColorTextField);
        helperPanel3.add(helperPanel5);

        // 6 //
        JPanel helperPanel9 = new JPanel();
        helperPanel9.setLayout(new FlowLayout(FlowLayout.LEFT));
        deleteColorButton = new JButton("Delete");
        deleteColorButton.addActionListener(this);
        deleteColorButton.setActionCommand("delete color");
        applyColorButton = new JButton("Apply");
        applyColorButton.addActionListener(this);
        applyColorButton.setActionCommand("apply color");
        helperPanel9.add(applyColorButton);
        helperPanel9.add(deleteColorButton);
        helperPanel3.add(helperPanel9);

        add("South", helperPanel3);

        // Both rows start disabled and empty.
        enableColor(false);
        enableAlpha(false);
    }

    /**
     * changes min label
     *
     * @param min
     */
    public void setMinLabel(float min)
    {
        // Example: 0.123456 becomes "0.123" (a cut, not a rounding), and -12.3456 becomes "-12.3".
        // 123456.0 has its dot at index 6 and stays whole, 1.0E-5 contains an 'E' and stays whole,
        // and "0.5" is already within five characters.
        String minStr = String.valueOf(min);
        // only fraction digits are cut: a longer whole part or an exponent is shown whole
        if (minStr.length() > 5 && minStr.indexOf('.') <= 5 && minStr.indexOf('E') < 0)
        {
            minStr = minStr.substring(0, 5);
        }
        this.minLabel.setText(minStr);
    }

    /**
     * changes max label
     *
     * @param max
     */
    public void setMaxLabel(float max)
    {
        String maxStr = String.valueOf(max);
        // Same five-character rule as setMinLabel, applied to the max label.
        if (maxStr.length() > 5 && maxStr.indexOf('.') <= 5 && maxStr.indexOf('E') < 0)
        {
            maxStr = maxStr.substring(0, 5);
        }
        this.maxLabel.setText(maxStr);
    }

    /**
     * returns the name attribute
     */
    @Override
    public String getName()
    {
        return this.name;
    }

    /**
     * get gradientcolorpanel attribute
     */
    public GradientColorPanel getGradientColorPanel()
    {
        return gradientColorPanel;
    }

    /**
     * Implements ActionListener and checks occurring ActionEvents Methods
     * provides correct resource management of color and transparency values.
     *
     * @param ae
     */
    @Override
    public void actionPerformed(ActionEvent ae)
    {
        // The selection commands come from gradientColorPanel and the apply and delete commands
        // come from this panel's buttons. A command that matches none of the branches is ignored.
        if (ae.getActionCommand().equals("color deselected"))
        {
            enableColor(false);
        }
        else if (ae.getActionCommand().equals("color selected"))
        {
            enableColor(true);
        }
        else if (ae.getActionCommand().equals("alpha deselected"))
        {
            enableAlpha(false);
        }
        else if (ae.getActionCommand().equals("alpha selected"))
        {
            enableAlpha(true);
        }
        else if (ae.getActionCommand().equals("apply alpha"))
        {
            // The opacity field is parsed only if the gray value parsed, so a bad entry shows at
            // most one error dialog. A typed -1 looks the same as a parse failure and skips the
            // apply without any dialog. The values are not range-checked here.
            int grValue = getValue(grayValueAlphaTextField);
            if (grValue != -1)
            {
                int trValue = getValue(alphaTextField);
                if (trValue != -1)
                {
                    gradientColorPanel.setAlpha(grValue, trValue);
                }
            }
        }
        else if (ae.getActionCommand().equals("apply color"))
        {
            int grValue = getValue(grayValueColorTextField);
            if (grValue != -1)
            {
                // Only the gray value is passed; this branch reads no color from colorPanel.
                gradientColorPanel.setColor(grValue);
            }
        }
        else if (ae.getActionCommand().equals("delete alpha"))
        {
            // Deletion acts on the gradient panel's current selection, not on the values in the
            // text fields.
            gradientColorPanel.deleteSelectedAlphaHist();
        }
        else if (ae.getActionCommand().equals("delete color"))
        {
            gradientColorPanel.deleteSelectedColorHist();
        }
        else if (ae.getActionCommand().equals("tf changed"))
        {
            // The event is re-fired with this panel as its source and id 28, so the outer listener
            // can get this panel's title through getName.
            ActionEvent event = new ActionEvent(this, 28, "tf changed");
            listener.actionPerformed(event);
        }
    }

    /**
     * Gets the value from a given textfield
     *
     * @param textField
     * @return the integer value, or -1 if the text is not an integer
     */
    private int getValue(JTextField textField)
    {
        int value;
        try
        {
            // parseInt accepts a leading sign but rejects empty text, spaces and decimals. For
            // example, "" and "12.5" both lead to the dialog and a result of -1.
            value = Integer.parseInt(textField.getText());
        }
        catch (Exception e)
        {
            // With a null parent, the dialog is not tied to this panel's window.
            JOptionPane.showMessageDialog(null,
                    "You have entered a non-integer value in a color textfield, which only allows integer values.", "Error",
                    JOptionPane.ERROR_MESSAGE);
            value = -1;
        }
        return value;
    }

    /**
     * Enables and disables all comonents related to the given color
     *
     * @param enabled if set to false deleting, resetting and color are disabled
     */
    private void enableColor(boolean enabled)
    {
        if (enabled)
        {
            grayValueColorLabel.setEnabled(true);
            deleteColorButton.setEnabled(true);
            // The field is refilled from the gradient panel's selection every time the row is
            // enabled, which overwrites any text the user typed earlier.
            grayValueColorTextField.setText(String.valueOf(gradientColorPanel.getSelectedGrayValue()));
            grayValueColorTextField.setEnabled(true);
            colorPanel.setEnabled(true);
            // The swatch is built from the selected marker's separate red, green and blue values.
            colorPanel.setBackground(new Color(gradientColorPanel.getSelectedRed(),
                    gradientColorPanel.getSelectedGreen(), gradientColorPanel.getSelectedBlue()));
            colorLabel.setEnabled(true);
            applyColorButton.setEnabled(true);
        }
        else
        {
            grayValueColorLabel.setEnabled(false);
            deleteColorButton.setEnabled(false);
            // Clearing the text means a disabled row never shows values from an earlier selection.
            grayValueColorTextField.setText("");
            grayValueColorTextField.setEnabled(false);
            colorPanel.setEnabled(false);
            // Light gray marks the disabled swatch, the same gray ColorChooserPanel uses when
            // disabled.
            colorPanel.setBackground(Color.LIGHT_GRAY);
            colorLabel.setEnabled(false);
            applyColorButton.setEnabled(false);
        }
    }

    /**
     * Enables and disables all comonents related to the opacity offers opaque
     * and transparent settings
     *
     * @param enabled if set to false no values are changeable, otherwise tf
     * manipulation is allowed
     */
    private void enableAlpha(boolean enabled)
    {
        if (enabled)
        {
            grayValueAlphaLabel.setEnabled(true);
            alphaLabel.setEnabled(true);

            deleteAlphaButton.setEnabled(true);

            grayValueAlphaTextField.setEnabled(true);
            // The gray value and the opacity are both taken from the gradient panel's selected
            // alpha marker when the row is enabled.
            grayValueAlphaTextField.setText(String.valueOf(gradientColorPanel.getSelectedAlphaGrayValue()));

            alphaTextField.setEnabled(true);
            alphaTextField.setText(String.valueOf(gradientColorPanel.getSelectedAlphaTransparency()));

            applyAlphaButton.setEnabled(true);
        }
        else
        {
            grayValueAlphaLabel.setEnabled(false);
            alphaLabel.setEnabled(false);
            deleteAlphaButton.setEnabled(false);

            grayValueAlphaTextField.setEnabled(false);
            // Both alpha fields are emptied on disable so that old numbers are not left behind.
            grayValueAlphaTextField.setText("");

            alphaTextField.setEnabled(false);
            alphaTextField.setText("");

            applyAlphaButton.setEnabled(false);
        }
    }
}
