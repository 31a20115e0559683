package gui;

import java.awt.event.ActionListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * This class is used to verify the input in a specific field while the focus
 * leaves this textfield and moves to another one. The input is accepted only
 * if it is an integer between 0 and 100.
 *
 */
public class ExtendedInputVerifier extends InputVerifier
{

    private ActionListener listener;

    @Override
    public boolean verify(JComponent component)
    {
        JTextField jTF = (JTextField) component;
        String sInput = jTF.getText();
        try
        {
            Integer value = Integer.valueOf(sInput);
            if (value.intValue() > -1 && value.intValue() < 101)
            {
                return true;
            }
            else
            {
                return false;
            }
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public void addActionListener(ActionListener listener)
    {
        this.listener = listener;
    }
}
