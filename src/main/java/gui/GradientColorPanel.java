/*
 * Swing panel for editing a 256-entry color and transparency transfer function over gray values 0
 * to 255. It holds two sorted lists of control points: color points, shown below a horizontal bar,
 * and alpha points, shown above it. Ctrl-clicks add points with values interpolated from their
 * neighbours, plain clicks select the nearest point, drags move the selected inner point, and the
 * setters apply values typed into dialogs. paintComponent merges both lists into gradientPoints,
 * draws the bar, and then sends "tf changed" to the single listener if an edit is pending.
 * getInterpolatedColorHist reads gradientPoints, so it reflects the state as of the last paint.
 */
package gui;

import glcanvas.TextureReader;
import glcanvas.data.Vec4;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.TexturePaint;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.GeneralPath;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.nio.FloatBuffer;
import java.util.Collections;
import java.util.LinkedList;

import javax.swing.JColorChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

 /**
  * A class representing a Gradient Editor JPanel, making use of the ColorHist-
  * and AlphaHist-classes. It provides both the initialization of
  * single point editing dialogs, as well as the computation of the transfer
  * function.
  */
public class GradientColorPanel extends JPanel implements MouseListener, MouseMotionListener {

	private static final long serialVersionUID = 5602858377933611827L;
	/**
	 * Kept sorted by gray value: every insertion or gray-value change is followed by
	 * Collections.sort or is clamped between neighbours. The first point stays at 0 and the last
	 * at 255 because the setters and delete refuse to move or remove them.
	 */
	private LinkedList<ColorHist> colorPoints;
	/**
	 * Rebuilt from colorPoints and alphaPoints on every paint, with one entry per distinct gray
	 * value found in either list.
	 */
	private LinkedList<ColorHist> gradientPoints;
	/**
	 * Same ordering and endpoint rules as colorPoints; transparencies stay within 0 to 100 as
	 * checked by setAlpha.
	 */
	private LinkedList<AlphaHist> alphaPoints;
	/**
	 * Pixel sizes of the point markers drawn above and below the bar.
	 */
	private static int colorRectHeight = 8;
	private static int colorRectWidth = 8;
	private static int colorRectTop = 14;
	/**
	 * Measured in gray values, not pixels: a click hits a point only if it lies fewer than 5 gray
	 * values away.
	 */
	private static int tolerance = 5;
	/**
	 * Horizontal margin in pixels on each side; the gray axis spans getWidth() - 2 * offSet
	 * pixels.
	 */
	private static int offSet = 3;
	/**
	 * Vertical layout: y below offSetGP is the alpha band, y above offSetGP + heightGP is the
	 * color band, and the bar lies between them.
	 */
	private static int offSetGP = 16;
	private static int heightGP = 25;
	private ColorHist selectedColorHist;
	private AlphaHist selectedAlphaHist;
	
	/**
	 * Only one listener is held; addActionListener replaces it. Every tellListener method calls it
	 * without a null check, so it must be set before init, tfOpened or any mouse press.
	 */
	private ActionListener listener;
	/**
	 * Set by each edit and cleared in paintComponent after "tf changed" is sent, so several edits
	 * between two paints yield one notification.
	 */
	private boolean colorPointsChanged;
	/**
	 * Stays null when the texture can't be read.
	 */
	private TexturePaint tp;



	/**
	 * Creates a GradientColorPanel with a start- and an endpoint for both the
	 * color- and the alpha-points.
	 */
	public GradientColorPanel() {
		addMouseListener(this);
		addMouseMotionListener(this);

		gradientPoints = new LinkedList<ColorHist>();

		colorPoints = new LinkedList<ColorHist>();
		colorPoints.add(new ColorHist(0, new Color(0, 0, 0)));
		colorPoints.add(new ColorHist(255, Color.WHITE));

		alphaPoints = new LinkedList<AlphaHist>();
		// Both ends start at transparency 100, which getInterpolatedColorHist turns into an alpha
		// of 1.0.
		alphaPoints.add(new AlphaHist(0, 100));
		alphaPoints.add(new AlphaHist(255, 100));

		BufferedImage img = null;
		try {
			// Only an IOException is caught; it is reported on the console and tp is left null.
			img = TextureReader.readImage("image/gp_texture.jpg");
		} catch (IOException e) {
			System.out.println("Error while reading texture for gradientcolorpanel!");
		}

		if (img != null)
			tp = new TexturePaint(img, new Rectangle2D.Double(0, 0, img.getWidth(), img.getHeight()));

	}

	/**
	 * This method clears the color points and initializes the gradient editor
	 * values.
	 */
	public void init() {

		colorPoints.clear();
		// Only the color points are reset; alphaPoints and selectedAlphaHist keep their current
		// state.
		colorPoints.add(new ColorHist(0, new Color(0, 0, 0, 0)));
		colorPoints.add(new ColorHist(255, Color.WHITE));

		selectedColorHist = null;

		// Makes the next paint rebuild gradientPoints and send "tf changed".
		colorPointsChanged = true;

		repaint();
		tellListenerNoSelection();
	}

	/*
	 * Rebuilds the gradient points by merging the color- and alpha-points and
	 * interpolating the missing color or transparency at each point.
	 */
	private void updateColorPointsTransparency() {

		// Each index points at the right-hand neighbour of the current interval. Both lists need
		// at least two points, with the first at 0 and the last at 255.
		int indexAlpha = 1;
		int indexColor = 1;

		AlphaHist leftAlpha = alphaPoints.getFirst();
		AlphaHist rightAlpha = alphaPoints.get(indexAlpha);
		ColorHist leftColor = colorPoints.getFirst();
		ColorHist rightColor = colorPoints.get(indexColor);

		gradientPoints.clear();

		// Both lists start at gray value 0, so the first gradient point takes the first color and
		// the first transparency directly.
		ColorHist colorHist = new ColorHist(leftColor.getGrayValue(), leftColor.getColor());
		colorHist.setTransparency(leftAlpha.getTransparency());
		gradientPoints.add(colorHist);

		// Walks every gray value. At an alpha point, the color is interpolated between the color
		// neighbours. At a color point only, the transparency is interpolated between the alpha
		// neighbours. When both fall on the same value, both cursors advance and only one gradient
		// point is added.
		for (int i = 0; i < 256; i++) {
			// move alpha-cursor
			if (i == rightAlpha.getGrayValue()) {
				colorHist = new ColorHist(i, interpolateColor(leftColor, rightColor, i
						- leftColor.getGrayValue()));
				colorHist.setTransparency(rightAlpha.getTransparency());
				gradientPoints.add(colorHist);
				indexAlpha++;
				leftAlpha = rightAlpha;
				if (alphaPoints.size() > indexAlpha)
					rightAlpha = alphaPoints.get(indexAlpha);
				if (i == rightColor.getGrayValue()) {
					indexColor++;
					leftColor = rightColor;
					if (colorPoints.size() > indexColor)
						rightColor = colorPoints.get(indexColor);
				}
			}
			// move color-cursor
			else if (i == rightColor.getGrayValue()) {
				colorHist = new ColorHist(i, rightColor.getColor());

				// Example: alpha 100 at 0 and 0 at 255, with a color point at 64. 6400 / 255 is
				// integer division and gives 25, so scaleLeft is 75 and the transparency is
				// round(75.0) + round(0.0) = 75.
				int distance = rightAlpha.getGrayValue() - leftAlpha.getGrayValue();
				int pos = colorHist.getGrayValue() - leftAlpha.getGrayValue();
				double scaleRight = pos * 100 / distance;
				double scaleLeft = 100 - scaleRight;

				int transparency = (int) Math.round(leftAlpha.getTransparency() * scaleLeft / 100)
						+ (int) Math.round(rightAlpha.getTransparency() * scaleRight / 100);

				colorHist.setTransparency(transparency);
				gradientPoints.add(colorHist);
				indexColor++;
				leftColor = rightColor;
				if (colorPoints.size() > indexColor)
					rightColor = colorPoints.get(indexColor);

			}
		}

	}

	/**
	 * Draw order matters: the texture goes under the translucent gradient so transparency shows
	 * through, and the markers are drawn over the bar.
	 */
	@Override
	/**
	 * paints the widget to the gradient editor panel including the alpha- and
	 * color-points
	 */
	public void paintComponent(Graphics g) {
		Graphics2D g2D;
		g2D = ((Graphics2D) g);

		g2D.setColor(getBackground());
		g2D.fillRect(0, 0, getWidth(), getHeight());

		// With fewer than two color points only the background is drawn.
		if (colorPoints.size() < 2)
			return;

		ColorHist lastColorHist = colorPoints.getFirst();
		ColorHist gradient = null;

		// paint interpolation rectangle

		ColorHist rightColorHist = colorPoints.getLast();
		int leftP = convertColorHist(lastColorHist);
		int rightP = convertColorHist(rightColorHist);

		Rectangle r = new Rectangle(leftP, offSetGP, rightP, heightGP);

		g2D.setPaint(tp);
		g2D.fill(r);

		ColorHist colorHist = null;
		AlphaHist alphaHist = null;

		Rectangle rect = null;
		Rectangle colorRect = null;

		int xValue = 0;

		// Each alpha marker is a box at the top with a triangle pointing down at the bar. The
		// triangle is filled black when that marker is selected.
		for (int i = 0; i < alphaPoints.size(); i++) {
			alphaHist = alphaPoints.get(i);
			xValue = convertColorHist(alphaHist);
			g2D.setColor(Color.BLACK);
			g2D.drawRect(xValue - colorRectWidth / 2, 0, colorRectWidth, colorRectHeight);

			GeneralPath path = new GeneralPath();
			path.moveTo(xValue - colorRectWidth / 2, colorRectHeight);
			path.lineTo(xValue, colorRectHeight + 5);
			path.lineTo(xValue + colorRectWidth / 2, colorRectHeight);
			g2D.draw(path);

			colorRect = new Rectangle(xValue - colorRectWidth / 2 + 1, 1, colorRectWidth - 1,
					colorRectHeight - 1);
			g2D.setPaint(alphaHist.getColor());
			g2D.fill(colorRect);

			if (alphaHist == selectedAlphaHist) {
				g2D.setColor(Color.BLACK);
				g2D.fill(path);
			}
		}

		// update the colorPoints with their transparencies
		updateColorPointsTransparency();

		// build color rectangles for colorPoints

		Collections.sort(gradientPoints);

		ColorHist lastGradient = gradientPoints.getFirst();

		// Each segment between consecutive gradient points is filled with a horizontal
		// GradientPaint between their transparent colors. The last segment is sized from xValue +
		// 5 rather than from the difference.
		for (int i = 1; i < gradientPoints.size(); i++) {
			gradient = gradientPoints.get(i);

			xValue = convertColorHist(gradient);
			int lastXValue = convertColorHist(lastGradient);

			if (i == gradientPoints.size() - 1)
				rect = new Rectangle(lastXValue, offSetGP, xValue + 5, heightGP);
			else
				rect = new Rectangle(lastXValue, offSetGP, xValue - lastXValue, heightGP);

			GradientPaint gp = new GradientPaint(lastXValue, 1, lastGradient.getTransparentColor(),
					xValue, 1, gradient.getTransparentColor());
			g2D.setPaint(gp);

			g2D.fill(rect);

			lastGradient = gradient;
		}

		// Color markers sit below the bar with their triangle pointing up. They are drawn after
		// the gradient so they stay visible.
		for (int i = 0; i < colorPoints.size(); i++) {
			colorHist = colorPoints.get(i);
			xValue = convertColorHist(colorHist);

			int lastXValue = convertColorHist(lastColorHist);

			// colorRectTop / 2 gives a 7-pixel gap between the bar and the color markers.
			int dist = Math.abs(colorRectTop / 2);

			g2D.setColor(Color.BLACK);
			g2D.drawRect(xValue - colorRectWidth / 2, offSetGP + heightGP + dist, colorRectWidth,
					colorRectHeight);

			GeneralPath path = new GeneralPath();
			path.moveTo(xValue - colorRectWidth / 2, offSetGP + heightGP + dist);
			path.lineTo(xValue, offSetGP + heightGP + dist - colorRectWidth / 2);
			path.lineTo(xValue + colorRectWidth / 2, offSetGP + heightGP + dist);
			g2D.draw(path);

			colorRect = new Rectangle(xValue - colorRectWidth / 2 + 1, offSetGP + heightGP + dist
					+ 1, colorRectWidth - 1, colorRectHeight - 1);
			g2D.setPaint(colorHist.getColor());
			g2D.fill(colorRect);

			if (colorHist == selectedColorHist) {
				g2D.setColor(Color.BLACK);
				g2D.fill(path);
			}
			lastColorHist = colorHist;
		}

		// This fires only after gradientPoints has been rebuilt, so a listener that calls
		// getInterpolatedColorHist sees the current points.
		if (colorPointsChanged) {
			tellListenerTFChanged();
			colorPointsChanged = false;
		}
	}

	/**
	 * Returns the color-to-be-interpolated values.
	 * 
	 * @return the current color-to-be-interpolated values
	 */
	public LinkedList<ColorHist> getColorPoints() {
		// Returns the panel's own list, so changes made by the caller affect the panel directly.
		return colorPoints;
	}

	/**
	 * Invokes the update of the JPanel as well as an info to the listener
	 * that no ColorHist is selected.
	 */
	public void tfOpened() {
		// Forces a "tf changed" notification on the next paint even when no point was edited.
		colorPointsChanged = true;
		repaint();
		tellListenerNoSelection();
	}

	/**
	 * Sets the ActionListener that is informed about changes.
	 */
	public void addActionListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Informs the listener that a ColorHist has been selected.
	 */
	public void tellListenerSelectionChanged() {
		// Selection events use id 23 and transfer-function changes use id 24. The command string
		// tells the selection events apart.
		ActionEvent event = new ActionEvent(this, 23, "color selected");

		listener.actionPerformed(event);
	}

	/**
	 * Informs the listener that no ColorHist is selected.
	 */
	public void tellListenerNoSelection() {
		ActionEvent event = new ActionEvent(this, 23, "color deselected");
		listener.actionPerformed(event);
	}

	/**
	 * Informs the listener that an AlphaHist has been selected.
	 */
	public void tellListenerAlphaSelectionChanged() {
		ActionEvent event = new ActionEvent(this, 23, "alpha selected");

		listener.actionPerformed(event);
	}

	/**
	 * Informs the listener that no AlphaHist has been selected.
	 */
	public void tellListenerNoAlphaSelection() {
		ActionEvent event = new ActionEvent(this, 23, "alpha deselected");
		listener.actionPerformed(event);
	}

	/**
	 * Informs the listener that the transfer function has been updated.
	 */
	public void tellListenerTFChanged() {
		ActionEvent event = new ActionEvent(this, 24, "tf changed");
		listener.actionPerformed(event);
	}

	/**
	 * Returns the interpolated ColorHist-Values of all gradientpoints.
	 * 
	 * @return the interpolated colorhist-values.
	 */
	public Vec4[] getInterpolatedColorHist() {

		// One entry per gray value. It reads gradientPoints as built by the last paint, so it
		// needs at least one paint after the current points were set.
		Vec4[] cHist = new Vec4[256];

		int curPoint = 1;

		ColorHist p1 = gradientPoints.getFirst();
		ColorHist p2 = gradientPoints.get(curPoint);

		// pointIdx is the normalized position of the right-hand point. When normIdx passes it, the
		// interval shifts one point to the right. One step per gray value is enough because
		// gradient points have distinct integer gray values.
		float pointIdx = p2.getGrayValue() / 255.0f;

		for (int i = 0; i < cHist.length; i++) {

			float normIdx = i / (float) (cHist.length - 1);

			if (normIdx > pointIdx) {
				curPoint++;
				p1 = p2;
				if (curPoint == gradientPoints.size()) {
					System.out.println("fehler bei :" + i);
				}
				p2 = gradientPoints.get(curPoint);
				pointIdx = p2.getGrayValue() / 255.0f;
			}

			cHist[i] = new Vec4();
			Color c = interpolatePoint(p1, p2, normIdx);
			
			
			// RGB is scaled from 0..255 to 0..1. The alpha channel carries the 0..100
			// transparency, so it is divided by 100.
			cHist[i].setX(c.getRed() / 255.0f);
			cHist[i].setY(c.getGreen() / 255.0f);
			cHist[i].setZ(c.getBlue() / 255.0f);
			cHist[i].setAlpha(c.getAlpha() / 100.0f);
		}
		return cHist;
	}

	/**
	 * weight is the fraction of the way from p1 to p2. Example: red 0 at 0 and red 255 at 255,
	 * with normIdx 0.5, gives weight 0.5 and red round(127.5) = 128. Transparency is interpolated
	 * the same way and stored as the Color's alpha, where 0..100 fits the 0..255 range.
	 */
	private Color interpolatePoint(ColorHist p1, ColorHist p2, float normIdx) {
		float normGrayP1 = p1.getGrayValue() / 255.0f;
		float normGrayP2 = p2.getGrayValue() / 255.0f;

		float weight = (normIdx - normGrayP1) / (normGrayP2 - normGrayP1);

		int red = Math.round((p1.getColor().getRed()) * (1 - weight) + (p2.getColor().getRed())
				* weight);
		int green = Math.round((p1.getColor().getGreen()) * (1 - weight)
				+ (p2.getColor().getGreen()) * weight);
		int blue = Math.round((p1.getColor().getBlue()) * (1 - weight)
				+ (p2.getColor().getBlue()) * weight);

		int alpha = Math.round((p1.getTransparency()) * (1 - weight) + (p2.getTransparency())
				* weight);

		return new Color(red, green, blue, alpha);
	}

	/**
	 * Converts a pixel x to a gray value. Example: width 262 and offSet 3 give 256 usable pixels,
	 * so x = 131 gives (128 * 256) / 256 = 128. The division is integer, so Math.round has no
	 * fraction left to round.
	 */
	private int convertPoint(int x) {
		// points beyond the bar's ends map to its first or last grayvalue
		return Math.max(0, Math.min(255, Math.round((x - offSet) * 256 / (getWidth() - 2 * offSet))));
	}

	/**
	 * Inverse of convertPoint. With width 262, gray 128 gives 256 * 128 / 256 + 3 = 131.
	 */
	private int convertColorHist(ColorHist colorHist) {
		return Math.round((getWidth() - 2 * offSet) * colorHist.getGrayValue() / 256) + offSet;
	}

	private int convertColorHist(AlphaHist alphaHist) {
		return Math.round((getWidth() - 2 * offSet) * alphaHist.getGrayValue() / 256) + offSet;
	}

	/**
	 * Returns the closest color point within tolerance, or null if none. On equal distance the
	 * earlier point in the list is kept.
	 */
	private ColorHist getNearestColorHist(Point point) {

		ColorHist nearestColorHist = null;
		int posX = convertPoint(point.x);

		for (int i = 0; i < colorPoints.size(); i++) {

			ColorHist colorHist = colorPoints.get(i);

			if (colorHist.getGrayValue() + tolerance > posX
					& colorHist.getGrayValue() - tolerance < posX) {

				if (nearestColorHist == null)
					nearestColorHist = colorHist;
				else if (Math.abs(nearestColorHist.getGrayValue() - posX) > Math
						.abs(colorHist.getGrayValue() - posX))
					nearestColorHist = colorHist;

			}
		}
		return nearestColorHist;
	}

	private AlphaHist getNearestAlphaHist(Point point) {

		AlphaHist nearestAlphaHist = null;
		int posX = convertPoint(point.x);

		for (int i = 0; i < alphaPoints.size(); i++) {

			AlphaHist alphaHist = alphaPoints.get(i);

			if (alphaHist.getGrayValue() + tolerance > posX
					& alphaHist.getGrayValue() - tolerance < posX) {

				if (nearestAlphaHist == null)
					nearestAlphaHist = alphaHist;
				else if (Math.abs(nearestAlphaHist.getGrayValue() - posX) > Math
						.abs(alphaHist.getGrayValue() - posX))
					nearestAlphaHist = alphaHist;

			}
		}
		return nearestAlphaHist;
	}

	/**
	 * These getters expect a current selection and are meant for the listener after a "selected"
	 * event.
	 */
	public int getSelectedGrayValue() {
		return selectedColorHist.getGrayValue();
	}

	public int getSelectedAlphaGrayValue() {
		return selectedAlphaHist.getGrayValue();
	}

	public int getSelectedAlphaTransparency() {
		return selectedAlphaHist.getTransparency();
	}

	public int getSelectedRed() {
		return selectedColorHist.getColor().getRed();
	}

	public int getSelectedGreen() {
		return selectedColorHist.getColor().getGreen();
	}

	public int getSelectedBlue() {
		return selectedColorHist.getColor().getBlue();
	}

	/**
	 * Sets the given AlphaHist-values of the currently selected AlphaHist. The
	 * grayvalues of the beginning and the ending AlphaHist can't be changed.
	 * 
	 * @param grayValue
	 *            the new grayvalue.
	 * @param transparency
	 *            the new transparency.
	 */
	public void setAlpha(int grayValue, int transparency) {

		// Checks run in order: gray range, locked endpoints, duplicate gray value, then
		// transparency range. The first failure shows a dialog and leaves the point unchanged. An
		// alpha point must be selected.
		if (grayValue < 0 || grayValue > 255) {
			JOptionPane.showMessageDialog(null,
					"Grayvalues must be in the ranges from 0 to 255", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		// An endpoint can keep its own gray value, so its transparency can still be edited.
		if ((selectedAlphaHist == alphaPoints.getFirst() & grayValue != 0)
				| (selectedAlphaHist == alphaPoints.getLast() & grayValue != 255)) {
			JOptionPane.showMessageDialog(null,
					"The grayvalues of the first and the last gradient-points can't be changed.",
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		for (int i = 0; i < alphaPoints.size(); i++) {

			if (alphaPoints.get(i).getGrayValue() == grayValue
					& alphaPoints.get(i) != selectedAlphaHist) {
				JOptionPane
						.showMessageDialog(
								null,
								"There is already a gradient-point existing with this grayvalue. Please enter another grayValue.",
								"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}

		if (transparency < 0 || transparency > 100) {
			JOptionPane.showMessageDialog(null,
					"Transparency must be in the range from 0 to 100", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		selectedAlphaHist.setGrayValue(grayValue);
		selectedAlphaHist.setTransparency(transparency);
		// The new gray value may pass a neighbour's, so the list is sorted again.
		Collections.sort(alphaPoints);
		colorPointsChanged = true;
		repaint();
	}

	/**
	 * Sets the given ColorHist-values of the currently selected ColorHist. The
	 * grayvalues of the beginning and the ending ColorHist can't be changed.
	 * 
	 * @param grayValue
	 *            the new grayvalue.
	 */
	public void setColor(int grayValue) {

		if (grayValue < 0 || grayValue > 255) {

			JOptionPane.showMessageDialog(null,
					"Grayvalues must be in the ranges from 0 to 255", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		if ((selectedColorHist == colorPoints.getFirst() & grayValue != 0)
				| (selectedColorHist == colorPoints.getLast() & grayValue != 255)) {
			JOptionPane.showMessageDialog(null,
					"The grayvalues of the first and the last gradient-points can't be changed.",
					"Error", JOptionPane.ERROR_MESSAGE);
			return;
		}

		for (int i = 0; i < colorPoints.size(); i++) {

			if (colorPoints.get(i).getGrayValue() == grayValue
					& colorPoints.get(i) != selectedColorHist) {
				JOptionPane
						.showMessageDialog(
								null,
								"There is already a gradient-point existing with this grayvalue. Please enter another grayValue.",
								"Error", JOptionPane.ERROR_MESSAGE);
				return;
			}
		}
		selectedColorHist.setGrayValue(grayValue);
		Collections.sort(colorPoints);

		colorPointsChanged = true;
		repaint();
	}

	/**
	 * Removes the current selected ColorHist-selected gradient point.
	 */
	public void deleteSelectedColorHist() {

		// Endpoints are never removed, which keeps the 0 and 255 anchors that the interpolation
		// walks rely on.
		if (selectedColorHist == colorPoints.getFirst()
				| selectedColorHist == colorPoints.getLast()) {

			JOptionPane.showMessageDialog(null,
					"The first and the last gradient-points can't be deleted.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		colorPoints.remove(selectedColorHist);

		selectedColorHist = null;
		tellListenerNoSelection();
		colorPointsChanged = true;
		repaint();
	}

	/**
	 * Removes the current selected AlphaHist-selected gradient point.
	 */
	public void deleteSelectedAlphaHist() {

		if (selectedAlphaHist == alphaPoints.getFirst()
				| selectedAlphaHist == alphaPoints.getLast()) {
			JOptionPane.showMessageDialog(null,
					"The first and the last gradient-points can't be deleted.", "Error",
					JOptionPane.ERROR_MESSAGE);
			return;
		}

		alphaPoints.remove(selectedAlphaHist);

		selectedAlphaHist = null;
		tellListenerNoAlphaSelection();
		colorPointsChanged = true;
		repaint();
	}

	@Override
	public void mousePressed(MouseEvent me) {

		// Saved so that listeners are told only when a selection actually changes.
		ColorHist lastSelectedColorHist = selectedColorHist;
		AlphaHist lastSelectedAlphaHist = selectedAlphaHist;

		// A Ctrl-press adds a point in the band that was clicked. A press on the bar itself does
		// nothing.
		if (me.isControlDown()) {

			if (me.getPoint().y < offSetGP) {
				int mousePos = convertPoint(me.getPoint().x);

				AlphaHist chLeft = null;
				AlphaHist chRight = null;

				// Stops at the first point to the right of the click. The point at 0 can never lie
				// to the right, and a click on 0 or 255 hits the duplicate check, so i - 1 is
				// always a valid index here.
				for (int i = 0; i < alphaPoints.size(); i++) {
					if (alphaPoints.get(i).getGrayValue() == mousePos) {
						JOptionPane
								.showMessageDialog(
										null,
										"At this grayvalue there is an gradient-point already existing. You can't add a point at this grayvalue.",
										"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					chRight = alphaPoints.get(i);
					if (chRight.getGrayValue() > mousePos) {
						chLeft = alphaPoints.get(i - 1);
						break;
					}
				}

				int distance = chRight.getGrayValue() - chLeft.getGrayValue();
				int pos = mousePos - chLeft.getGrayValue();
				// Example: both neighbours at 100, at 0 and 255, with a click at 128. 12800 / 255
				// gives 50, so the result is 50 + 50 = 100.
				double scaleRight = pos * 100 / distance;
				double scaleLeft = 100 - scaleRight;

				int transparency = (int) Math.round(chLeft.getTransparency() * scaleLeft / 100)
						+ (int) Math.round(chRight.getTransparency() * scaleRight / 100);

				AlphaHist alphaHist = new AlphaHist(mousePos, transparency);

				alphaPoints.add(alphaHist);

				Collections.sort(alphaPoints);

				// The new alpha point becomes the selection, and any color selection is cleared.
				selectedColorHist = null;
				selectedAlphaHist = alphaHist;

				colorPointsChanged = true;
			} else if (me.getPoint().y > offSetGP + heightGP) {

				int mousePos = convertPoint(me.getPoint().x);

				ColorHist chLeft = null;
				ColorHist chRight = null;

				for (int i = 0; i < colorPoints.size(); i++) {
					if (colorPoints.get(i).getGrayValue() == mousePos) {

						JOptionPane
								.showMessageDialog(
										null,
										"At this grayvalue there is an gradient-point already existing. You can't add a point at this grayvalue.",
										"Error", JOptionPane.ERROR_MESSAGE);
						return;
					}
					chRight = colorPoints.get(i);
					if (chRight.getGrayValue() > mousePos) {
						chLeft = colorPoints.get(i - 1);
						break;
					}
				}

				int pos = mousePos - chLeft.getGrayValue();
				// pos is the offset from the left neighbour, which is what interpolateColor
				// expects.
				Color color = interpolateColor(chLeft, chRight, pos);

				ColorHist colorHist = new ColorHist(convertPoint(me.getPoint().x), color);
				colorPoints.add(colorHist);

				Collections.sort(colorPoints);

				selectedColorHist = colorHist;

				colorPointsChanged = true;
			}

		} else {
			// A plain press selects the nearest point in the clicked band, or clears that band's
			// selection if nothing is within tolerance.
			if (me.getPoint().y < offSetGP) {

				selectedAlphaHist = getNearestAlphaHist(me.getPoint());

			} else if (me.getPoint().y > offSetGP + heightGP) {

				selectedColorHist = getNearestColorHist(me.getPoint());

				// A double-click opens the color chooser. Cancel returns null and leaves the color
				// unchanged.
				if (me.getClickCount() == 2 & selectedColorHist != null) {

					Color c = JColorChooser.showDialog(this, "Select color...",
							selectedColorHist.getColor());

					if (c != null) {
						selectedColorHist.setColor(c);
						colorPointsChanged = true;
						tellListenerSelectionChanged();

					}
				}

			}
		}

		if (selectedColorHist != lastSelectedColorHist) {
			if (selectedColorHist == null)
				tellListenerNoSelection();
			else
				tellListenerSelectionChanged();
		}

		if (selectedAlphaHist != lastSelectedAlphaHist) {
			if (selectedAlphaHist == null)
				tellListenerNoAlphaSelection();
			else
				tellListenerAlphaSelectionChanged();
		}

		repaint();
	}

	/**
	 * pos is the distance in gray values from chLeft. Example: black at 0, white at 255 and pos
	 * 128 give scaleRight = 12800 / 255 = 50, so each channel is 0 + round(127.5) = 128.
	 */
	private Color interpolateColor(ColorHist chLeft, ColorHist chRight, int pos) {
		Color leftColor = chLeft.getColor();
		Color rightColor = chRight.getColor();

		int distance = chRight.getGrayValue() - chLeft.getGrayValue();
		double scaleRight = pos * 100 / distance;
		double scaleLeft = 100 - scaleRight;

		int colorR = (int) Math.round(leftColor.getRed() * scaleLeft / 100)
				+ (int) Math.round(rightColor.getRed() * scaleRight / 100);

		int colorG = (int) Math.round(leftColor.getGreen() * scaleLeft / 100)
				+ (int) Math.round(rightColor.getGreen() * scaleRight / 100);

		int colorB = (int) Math.round(leftColor.getBlue() * scaleLeft / 100)
				+ (int) Math.round(rightColor.getBlue() * scaleRight / 100);
		// Each half is rounded separately, so the sum can exceed 255. For example, 255 on both
		// sides at 50/50 gives 128 + 128 = 256, which is clamped here.
		if (colorR > 255)
			colorR = 255;
		if (colorG > 255)
			colorG = 255;
		if (colorB > 255)
			colorB = 255;
		return new Color(colorR, colorG, colorB);
	}

	@Override
	public void mouseMoved(MouseEvent me) {
	}

	@Override
	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * The band is chosen by the current pointer y, not by where the drag started. Only an inner
	 * selected point moves.
	 */
	@Override
	public void mouseDragged(MouseEvent e) {

		int pos = convertPoint(e.getPoint().x);

		if (e.getPoint().y < offSetGP) {

			int index = alphaPoints.indexOf(selectedAlphaHist);

			if (selectedAlphaHist != null & selectedAlphaHist != alphaPoints.getFirst()
					& selectedAlphaHist != alphaPoints.getLast()) {

				// Clamping keeps the point at least one gray value away from each neighbour, so no
				// re-sort is needed. Example: neighbours at 40 and 60 with a drag to 10 give 41.
				if (pos <= alphaPoints.get(index - 1).getGrayValue() + 1)
					pos = alphaPoints.get(index - 1).getGrayValue() + 1;
				else if (pos >= alphaPoints.get(index + 1).getGrayValue() - 1)
					pos = alphaPoints.get(index + 1).getGrayValue() - 1;

				selectedAlphaHist.setGrayValue(pos);
				colorPointsChanged = true;
				repaint();
				tellListenerAlphaSelectionChanged();
			}
		} else if (e.getPoint().y > offSetGP + heightGP) {

			int index = colorPoints.indexOf(selectedColorHist);

			if (selectedColorHist != null & selectedColorHist != colorPoints.getFirst()
					& selectedColorHist != colorPoints.getLast()) {

				if (pos <= colorPoints.get(index - 1).getGrayValue() + 1)
					pos = colorPoints.get(index - 1).getGrayValue() + 1;
				else if (pos >= colorPoints.get(index + 1).getGrayValue() - 1)
					pos = colorPoints.get(index + 1).getGrayValue() - 1;

				selectedColorHist.setGrayValue(pos);
				colorPointsChanged = true;
				repaint();
				tellListenerSelectionChanged();
			}
		}
	}

	public void mouseDragMoved(MouseEvent e) {
	}

	@Override
	public void mouseReleased(MouseEvent e) {
	}

	@Override
	public void mouseEntered(MouseEvent e) {
	}

	@Override
	public void mouseExited(MouseEvent e) {
	}

	public FloatBuffer getTransferFunction() {
		
		return null;
	}
}
