package gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Accepts directories and files with the extension "png".
 */
class PNGFilter extends FileFilter
{

    @Override
    public boolean accept(File f)
    {
        if (f.isDirectory())
        {
            return true;
        }

        String fileName = f.getName();

        int pointDest = fileName.lastIndexOf('.');

        if (pointDest > 0 && (pointDest < (fileName.length() - 1)))
        {
            String ext = fileName.substring(pointDest + 1).toLowerCase();
            if (ext.equals("png"))
            {
                return true;
            }
        }
        return false;
    }

    @Override
    public String getDescription()
    {
        return "Image";
    }
}
