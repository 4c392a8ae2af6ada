/*
 * Draws a clickable button from a source image, either loaded by file name through ManageImage or
 * passed in, with an optional label placed according to style. initialize stores the settings,
 * hands the image and resource count to ManageResourceImage, takes the default, disabled and
 * depressed frames from it by index, and registers the button as its own mouse listener. The mouse
 * methods share the pressed, hovered and rearmable flags and switch currentImage, which
 * paintComponent draws. A button-1 release inside the bounds after a press calls
 * tellActionListeners, and setOn makes a toggle by swapping the default and depressed frames.
 */
package com.dranetor.Utilities;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * A button drawn from a strip of resource images, with an optional label
 * placed beside, above or below the image.
 * 
 * The default, disabled and depressed images are taken from the resource
 * strip according to the number of resources.
 * 
 * This class allows creation of a toggle button, in which case the
 * default/depressed images are swapped. Default state is "off".
 * 
 */
public class ImageButton extends JComponent implements MouseListener
{

    // default behaviors.
    //
    private static final boolean flag = false;

    // Styles.
    //
    public final static int TEXT_NONE = 11;
    /**
     * paintComponent places image and label for these five styles; any other value leaves all
     * their coordinates at 0.
     */
    public final static int TEXT_BOTTOM = 12;
    public final static int TEXT_TOP = 13;
    public final static int TEXT_LEFT = 14;
    public final static int TEXT_RIGHT = 15;

    // Modes.
    //
    private static final int defaultResources = 6;

    // Miscellaneous constants
    //
    private static final int unusedPadding = 4;

    // Variables.

    // Off state is default.
    //
    private Image defaultImage;
    /**
     * currentImage is the frame paintComponent draws; the mouse and state methods switch it among
     * the three frames above.
     */
    private Image depressedImage;
    private Image disabledImage;
    private Image currentImage;

    // All of the resources.
    //
    private Image sourceImage;
    /**
     * Supplies every frame through getImage(index).
     */
    private ManageResourceImage resourceImage;

    // State of button.
    //
    boolean pressed;
    /**
     * enabled is true after every constructor; when false, presses and releases are ignored and
     * the label is drawn greyed.
     */
    boolean enabled;
    /**
     * on is the toggle state; while it is true the default and depressed fields hold each other's
     * frames.
     */
    boolean on;

    // Label and icon.
    //
    private Applet applet;
    private String label;
    private int style;
    private int offset;

    private int resources; // number of resources images
    /**
     * Set when the pointer leaves while pressed, so re-entering with button 1 still held shows the
     * pressed look again.
     */
    private boolean rearmable;
    private boolean hovered;

    /**
     * Transient, so listeners are not serialized with the button.
     */
    private final transient Vector actionListeners = new Vector();

    public ImageButton(Applet inApplet, String inLabel, int inStyle,
            int inResources, String inFilename)
    {
        initialize(inApplet, inLabel, inStyle, inResources, true, new ManageImage(
                inApplet, inFilename).getImage());
    }

    public ImageButton(Applet inApplet, String inLabel, int inStyle,
            int inResources, Image inImage)
    {
        initialize(inApplet, inLabel, inStyle, inResources, true, inImage);
    }

    public ImageButton(String inFilename)
    {
        // Shortcut for an image-only button with no applet, an empty label and 6 frames.
        this(null, "", ImageButton.TEXT_NONE, defaultResources, inFilename);
    }

    public ImageButton(Image inImage)
    {
        this(null, "", ImageButton.TEXT_NONE, defaultResources, inImage);
    }

    public ImageButton()
    {
        this(null, "", ImageButton.TEXT_NONE, defaultResources, "");
    }

    public boolean isOpaque()
    {
        // Reporting opaque matches paintComponent, which fills the whole area with the background
        // before drawing.
        return true;
    }

    public void setEnabled(boolean inEnabled)
    {
        enabled = inEnabled;
        if (enabled == true)
            currentImage = defaultImage;
        else
            currentImage = disabledImage;
        repaint();
    }

    /**
     * The swap happens only on a change, so calling setOn(true) twice leaves the frames as after
     * the first call. A disabled button keeps showing its disabled frame; the swapped default
     * appears at the next setEnabled(true).
     */
    public void setOn(boolean inOn)
    {
        // switch on/off state if necessary
        if (on != inOn)
        {
            on = inOn;
            Image temp = depressedImage;
            depressedImage = defaultImage;
            defaultImage = temp;
            if (enabled == true)
            {
                currentImage = defaultImage;
                repaint();
            }
        }
    }

    public void setOn()
    {
        setOn(true);
    }

    public void setOff()
    {
        setOn(false);
    }

    public Image getDefaultImage()
    {
        return this.defaultImage;
    }

    public Image getDisabledImage()
    {
        return this.disabledImage;
    }

    public Image getDepressedImage()
    {
        return this.depressedImage;
    }

    /**
     * An index outside 0 to resources - 1 prints a message and returns the default frame; for
     * example with 6 resources, index 6 returns defaultImage. A null default frame makes any valid
     * index return null.
     */
    public Image getIndexImage(int index)
    {
        try
        {
            if (index >= resources || index < 0)
            {
                throw new IndexOutOfBoundsException(" ImageButton ");
            }
        }
        catch (IndexOutOfBoundsException eobe)
        {
            System.out.println(eobe);
            System.out.println("Using default image instead.");
            return this.defaultImage;
        }
        if (defaultImage == null)
            return null;
        return resourceImage.getImage(index);
    }

    public String getLabel()
    {
        return this.label;
    }

    public int getOffset()
    {
        return this.offset;
    }

    public int getResources()
    {
        return this.resources;
    }

    public int getStyle()
    {
        return this.style;
    }

    /**
     * Minimum equals preferred, so a layout that honours minimum sizes gives the button at least
     * its preferred size.
     */
    public Dimension getMinimumSize()
    {
        return getPreferredSize();
    }

    public void mouseClicked(MouseEvent e)
    {

    }

    public void mouseEntered(MouseEvent e)
    {
        hovered = true;
        // Entering without button 1 held cancels any pending rearm.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) == 0)
        {
            rearmable = false;
        }
        // Re-entering with button 1 still held after leaving mid-press restores the pressed look,
        // so releasing inside still fires.
        if (rearmable == true)
        {
            rearmable = false;
            currentImage = depressedImage;
            pressed = true;
        }
        this.repaint();
    }

    public void mouseExited(MouseEvent e)
    {
        hovered = false;
        // Leaving mid-press drops the pressed look but sets rearmable, so the press is not lost if
        // the pointer comes back.
        if (pressed == true)
        {
            currentImage = defaultImage;
            pressed = false;
            rearmable = true;
        }
        this.repaint();
    }

    public void mousePressed(MouseEvent e)
    {
        if (!enabled)
            return;
        // Only button 1 starts a press.
        if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0)
        {
            pressed = true;
            currentImage = depressedImage;
            this.repaint();
        }
    }

    public void mouseReleased(MouseEvent e)
    {
        if (!enabled)
            return;
        // Fires only when a press began on this button and the release point lies inside it;
        // listeners run after the normal frame is restored and a repaint requested.
        if (pressed == true)
        {
            pressed = false;
            rearmable = false;
            currentImage = defaultImage;
            this.repaint();
            if (this.contains(e.getX(), e.getY()) == true)
            {
                tellActionListeners();
            }
        }
        // A release outside the button cancels any rearm.
        if (this.contains(e.getX(), e.getY()) == false)
            rearmable = false;
    }

    /**
     * The label box is the label's string width by the font's line height, or 0 by 0 for
     * TEXT_NONE; the image box is the current frame's size, or 3 by 3 with no source image.
     * Image.getWidth and getHeight return -1 while the size is not yet known.
     */
    public Dimension getPreferredSize()
    {
        // Sets the bounds for this GUI object.

        // Relative bounds of image to label.
        Dimension boxOfLabel;

        if (style == TEXT_NONE)
            boxOfLabel = new Dimension(0, 0);
        else
        {
            // Installs a bold 12-point SansSerif font when none is set, which is then also the
            // font paintComponent uses.
            if (getFont() == null)
                setFont(new Font("SansSerif", Font.BOLD, 12));
            FontMetrics fontMetrics = getFontMetrics(getFont());
            boxOfLabel = new Dimension(fontMetrics.stringWidth(label),
                                       fontMetrics.getHeight());
        }

        // Absolute bounds of image.
        Dimension boxOfImage;

        if (this.sourceImage == null)
            boxOfImage = new Dimension(3, 3);
        else
            boxOfImage = new Dimension(currentImage.getWidth(this),
                                       currentImage.getHeight(this));

        // Set the minimum bounds for each and the total bounds. Note: add a bit of
        // padding. Compute new offset
        int addedHeight = (boxOfLabel.height + boxOfImage.height) / 3;
        // A third of the combined sizes is added as padding; e.g. a 24x24 image with a 60x15 label
        // gives addedWidth (60+24)/3 = 28 and addedHeight (15+24)/3 = 13, and with offset 0 the
        // size is 24+60+28+4 = 116 by 24+15+13+4 = 56. Without a label it is 28 by 28.
        int addedWidth = (boxOfLabel.width + boxOfImage.width) / 3;
        // offset is raised by 4 only for this computation and lowered again before returning, so
        // the field ends unchanged.
        offset += unusedPadding;
        Dimension size;
        // An empty label has width 0, so it is sized as if there were no label.
        if (boxOfLabel.width > 0)
            size = new Dimension(boxOfImage.width + boxOfLabel.width + addedWidth
                    + offset, boxOfImage.height + boxOfLabel.height
                    + addedHeight + offset);
        else
            size = new Dimension(boxOfImage.width + offset, boxOfImage.height
                    + offset);
        offset -= unusedPadding;

        return size;
    }

    /**
     * Both setSize overloads repaint so the image and label are recentred for the new size.
     */
    public void setSize(int width, int height)
    {
        super.setSize(width, height);
        this.repaint();
    }

    public void setSize(Dimension inSize)
    {
        super.setSize(inSize);
        this.repaint();
    }

    /**
     * These setters leave currentImage as it is; a new frame is shown at the next state change
     * that assigns it.
     */
    public void setDefaultImage(Image inDefaultImage)
    {
        this.defaultImage = inDefaultImage;
    }

    public void setDisabledImage(Image inDisabledImage)
    {
        this.disabledImage = inDisabledImage;
    }

    public void setDepressedImage(Image inDepressedImage)
    {
        this.depressedImage = inDepressedImage;
    }

    public void setLabel(String inLabel)
    {
        this.label = inLabel;
    }

    public void setOffset(int inOffset)
    {
        this.offset = inOffset;
    }

    /**
     * Rebuilds the frames from the current source image, and also resets offset to 0 and the
     * pressed and on states.
     */
    public void setResources(int inResources)
    {
        this.resources = inResources;
        initialize(applet, label, style, this.resources, enabled, sourceImage);
    }

    public void setStyle(int inStyle)
    {
        this.style = inStyle;
    }

    /* --------------------------- private methods ---------------------------------------- */

    private void initialize(Applet inApplet, String inLabel, int inStyle,
            int inResources, boolean inEnabled, Image inImage)
    {
        applet = inApplet;
        label = inLabel;
        style = inStyle;
        offset = 0;
        resources = inResources;
        pressed = false;
        enabled = inEnabled;
        on = false;
        sourceImage = inImage;

        initImages();

        addMouseListener(this);
    }

    private void initImages()
    {
        // sourceImage is replaced by ManageResourceImage's image, so a later setResources rebuilds
        // from that image.
        resourceImage = new ManageResourceImage(sourceImage, resources);
        sourceImage = resourceImage.getImage();
        loadImages();
        currentImage = defaultImage;
    }

    /**
     * Disabled frame index: 2 for 6 resources, 0 for every other count.
     */
    private int disabledImageIndex()
    {
        int index;
        switch (resources)
        {
            case 1 :
                index = 0;
                break;
            case 2 :
                index = 0;
                break;
            case 6 :
                index = 2;
                break;
            default :
                index = 0;
                break;
        }
        return index;
    }

    /**
     * Depressed frame index: 1 for 2 resources, 4 for 6, 0 otherwise; with 1 resource all three
     * states share frame 0.
     */
    private int depressedImageIndex()
    {
        int index;
        switch (resources)
        {
            case 1 :
                index = 0;
                break;
            case 2 :
                index = 1;
                break;
            case 6 :
                index = 4;
                break;
            default :
                index = 0;
                break;
        }
        return index;
    }

    private void loadImages()
    {
        // The default frame is always frame 0.
        defaultImage = resourceImage.getImage(0);
        disabledImage = resourceImage.getImage(disabledImageIndex());
        depressedImage = resourceImage.getImage(depressedImageIndex());
    }

    /**
     * Clears to the background, brightened through ColorUtil while glowing, then draws the image
     * and label at positions set by style, shifted 1 pixel down-right while glowing, and last an
     * optional border.
     */
    public void paintComponent(Graphics g)
    {
        // Set image and string bounds. Use defaults of 0.
        int imageWidth = 0, imageHeight = 0;
        int labelWidth = 0, labelHeight = 0;

        if (currentImage != null)
        {
            imageWidth = currentImage.getWidth(this);
            imageHeight = currentImage.getHeight(this);
        }

        if (style != TEXT_NONE)
        {
            // Recompute the label size in case the font has changed
            if (getFont() == null)
                setFont(new Font("SansSerif", Font.BOLD, 12));
            FontMetrics fontMetrics = getFontMetrics(getFont());

            labelWidth = fontMetrics.stringWidth(label);
            // Height here is the max ascent, not the full line height used in getPreferredSize,
            // since drawString positions text by its baseline.
            labelHeight = fontMetrics.getMaxAscent();
        }

        // Size of the canvas for this button
        Dimension size = this.getSize();
        int width = size.width, height = size.height;

        Color defaultColor = getBackground();

        // Affects background color. Determine whether button is pressed & on.
        boolean glowing = ((pressed != on) ? true : false);
        // glowing is true when pressed differs from on: an off button being pressed, or an on
        // button not being pressed.
        if (glowing == true)
            defaultColor = ColorUtil.slightlyBrighter(defaultColor);

        // Clear the canvas
        g.setColor(defaultColor);
        g.fillRect(0, 0, width, height);

        // Compute position of image and label.
        int yOffset = (height - (labelHeight + imageHeight)) / 2;
        // Centres image and label together; e.g. width 116 with a 60-wide label and 24-wide image
        // gives xOffset (116 - 84) / 2 = 16, so TEXT_RIGHT draws the image at 16 and the label at
        // 40.
        int xOffset = (width - (labelWidth + imageWidth)) / 2;

        int imageX = 0, imageY = 0;
        int labelX = 0, labelY = 0;

        // Depending on what look is required, set text and image coordinates
        switch (style)
        {
            case TEXT_NONE :
                imageX = (width - imageWidth) / 2;
                imageY = (height - imageHeight) / 2;
                break;
            case TEXT_LEFT :
                labelX = xOffset;
                // labelY is a baseline; (height + labelHeight) / 2 centres the ascent vertically.
                labelY = (height + labelHeight) / 2;
                imageX = xOffset + labelWidth;
                imageY = (height - imageHeight) / 2;
                break;
            case TEXT_RIGHT :
                labelX = imageWidth + xOffset;
                labelY = (height + labelHeight) / 2;
                imageX = xOffset;
                imageY = (height - imageHeight) / 2;
                break;
            case TEXT_BOTTOM :
                imageX = (width - imageWidth) / 2;
                imageY = yOffset;
                labelX = (width - labelWidth) / 2;
                // With the stack centred by yOffset, the label baseline sits yOffset above the
                // bottom.
                labelY = height - yOffset;
                break;
            case TEXT_TOP :
                labelX = (width - labelWidth) / 2;
                labelY = labelHeight + yOffset;
                imageX = (width - imageWidth) / 2;
                // The image sits below the label, its bottom yOffset above the button's bottom.
                imageY = height - (yOffset + imageHeight);
                break;
        }

        // Draw image.
        if (currentImage != null)
        {
            // The 1-pixel shift makes a glowing button look pushed in.
            if (pressed != on)
            {
                imageX++;
                imageY++;
            }
            g.drawImage(currentImage, imageX, imageY, this);
        }

        // Draw label.
        if (style != TEXT_NONE)
        {
            if (pressed != on)
            {
                labelX++;
                labelY++;
            }
            if (enabled == true)
            {
                g.setColor(Color.black);
                g.drawString(this.label, labelX, labelY);
            }
            else
            {
                // A disabled label is drawn as a white copy one pixel down-right under a dark grey
                // copy, giving an etched look.
                g.setColor(Color.white);
                g.drawString(this.label, labelX + 1, labelY + 1);
                g.setColor(Color.darkGray);
                g.drawString(this.label, labelX, labelY);
            }
        }

        // The border shows only on an enabled button that is hovered or glowing; glowing puts the
        // shadow colour on top and left and the highlight on bottom and right, otherwise the
        // reverse.
        if (enabled == true && (hovered || glowing))
        {
            int left = 0;
            int top = 0;
            int right = width - 1;
            int bottom = height - 1;
            Color ltColor;
            Color rbColor;
            if (glowing)
            {
                ltColor = ColorUtil.getControlShadowColor();
                rbColor = ColorUtil.getControlLtHighlightColor();
            }
            else
            {
                ltColor = ColorUtil.getControlLtHighlightColor();
                rbColor = ColorUtil.getControlShadowColor();
            }

            g.setColor(ltColor);
            g.drawLine(left, top, left, bottom); // left
            g.drawLine(left, top, right, top); // top

            g.setColor(rbColor);
            g.drawLine(left, bottom, right, bottom); // bottom
            g.drawLine(right, top, right, bottom); // right

        }
    }

    /** Implementation for event-listening */
    public void addActionListener(ActionListener listener)
    {
        // Vector allows duplicates, so a listener added twice is notified twice; removeElement
        // removes only the first occurrence.
        actionListeners.addElement(listener);
    }

    public void removeActionListener(ActionListener listener)
    {
        actionListeners.removeElement(listener);
    }

    /** Fires an event */
    public void tellActionListeners()
    {
        // Create the event.
        ActionEvent ae = new ActionEvent(this, 0, "");

        // Make a copy of the listener list in case
        // anyone adds/removes listeners as a result
        // of an event
        Vector targets = (Vector)actionListeners.clone();

        // walk through the listener list, notifying each
        Enumeration en = targets.elements();

        // Each listener runs in its own try: ThreadDeath is rethrown so the thread can still be
        // stopped, while any other Throwable is printed and the loop moves on to the next
        // listener.
        while (en.hasMoreElements())
        {
            ActionListener al = (ActionListener)en.nextElement();
            try
            {
                al.actionPerformed(ae);
            }
            catch (ThreadDeath death)
            {
                throw death;
            }
            catch (Throwable t)
            {
                System.err
                        .println("Problem notifying image button listeners:");
                t.printStackTrace();
            }
        }
    }
}
