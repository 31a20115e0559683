package gui;

import java.awt.Color;

/**
 * ColorHist contains the value of the Color and a transparency
 * to produce Color which offers opacity settings (raised squares) 
 * Color is an opaque variable, containing only the RGB information
 * This class is merely a helper class for the class GradientColorPanel
 *
 */
class ColorHist implements Comparable<ColorHist>
{

    private int grayValue;
    private int transparency;
    private Color color;

    /**
     * Class to hold the selected color for a certain graylevel.
     *
     * @param grayValue
     * @param color
     */
    public ColorHist(int grayValue, Color color)
    {
        this.grayValue = grayValue;
        this.color = color;
    }

    /**
     * Compares the objects based on their grayvalue.
     *
     * @param colorHist the object to compare with
     * @return a value bigger, smaller or equal to zero depending on whether
     * this grayvalue is bigger, smaller or equal to the one of colorHist.
     */
    @Override
    public int compareTo(ColorHist colorHist)
    {
        return grayValue - colorHist.grayValue;
    }

    /**
     * Returns the grayvalue of the raised square.
     */
    public int getGrayValue()
    {
        return grayValue;
    }

    /**
     * Returns the color, without opacity setting
     */
    public Color getColor()
    {
        return color;
    }

    /**
     * returns the color with the alpha value derived from the transparency
     */
    public Color getTransparentColor()
    {
        // trans can only have values between 1 and 255 and nothing else.
        int trans = Math.round((transparency * 255) / 100);
        if (trans < 1)
        {
            trans = 1;
        }
        if (trans > 255)
        {
            trans = 255;
        }
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), trans);
    }

    public int getTransparency()
    {
        return transparency;
    }

    public void setTransparency(int transparency)
    {
        this.transparency = transparency;
    }

    public void setGrayValue(int grayValue)
    {
        this.grayValue = grayValue;
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
}
