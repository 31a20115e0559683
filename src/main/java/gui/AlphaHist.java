package gui;

import java.awt.Color;

/**
 * AlphaHist holds the grayvalue, transparency and color corresponding to the transparency. This class
 * is merely a helper class for the class GradientColorPanel
 *
 */
class AlphaHist implements Comparable <AlphaHist>
{
    private int grayValue;
    private int transparency;
    private Color color;

    public AlphaHist(int grayValue, int transparency)
    {
        this.grayValue = grayValue;
        this.transparency = transparency;
        this.color = getColor(transparency);
    }

    /**
     * getColor return the color corresponding to the transparency.
     *
     * @param transparency 0 = totally transparent, 100 = totally opaque
     * @return a gray between white (transparent) and black (opaque)
     */
    private Color getColor(int transparency)
    {
        transparency = 100 - transparency;

        Color leftColor = Color.BLACK;
        Color rightColor = Color.WHITE;
        int distance = 100; // 100% with multiplication.

        double scaleRight = (transparency * 100) / distance;
        double scaleLeft = 100 - scaleRight;

        int colorR =
                (int) Math.round((leftColor.getRed() * scaleLeft) / 100)
                        + (int) Math.round((rightColor.getRed() * scaleRight) / 100);
        int colorG =
                (int) Math.round((leftColor.getGreen() * scaleLeft) / 100)
                        + (int) Math.round((rightColor.getGreen() * scaleRight) / 100);
        int colorB =
                (int) Math.round((leftColor.getBlue() * scaleLeft) / 100)
                        + (int) Math.round((rightColor.getBlue() * scaleRight) / 100);

        return new Color(colorR, colorG, colorB);
    }

    /**
     * compareTo compares the objects based on their grayvalue.
     *
     * @param alphaHist the object to compare with
     * @return the difference of the grayvalues
     */
    @Override
    public int compareTo(AlphaHist alphaHist)
    {
        return grayValue - alphaHist.grayValue;
    }

    public int getGrayValue()
    {
        return grayValue;
    }

    public int getTransparency()
    {
        return transparency;
    }

    /**
     *
     * @return the color related to the transparency
     */
    public Color getColor()
    {
        return color;
    }

    public void setGrayValue(int grayValue)
    {
        this.grayValue = grayValue;
    }

    public void setTransparency(int transparency)
    {
        this.transparency = transparency;
        this.color = getColor(transparency);
    }

    public void setColor(Color color)
    {
        this.color = color;
    }
}
