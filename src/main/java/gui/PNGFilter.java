/*
 * Wraps a FileNameExtensionFilter for "png" so that a Swing file chooser can use it as a
 * FileFilter; directories pass as well.
 */
package gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Accepts directories and files with the extension "png".
 */
class PNGFilter extends FileFilter
{
    private final FileFilter filter = new FileNameExtensionFilter("Image", "png");

    @Override
    public boolean accept(File f)
    {
        return filter.accept(f);
    }

    @Override
    public String getDescription()
    {
        return filter.getDescription();
    }
}
