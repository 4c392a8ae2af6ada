package com.dranetor.Utilities;

import java.applet.Applet;
import java.awt.Canvas;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.ImageProducer;
import java.net.URL;

public class ManageImage extends Canvas
{
    protected Image image_;

    /**
     *  The supplied URL must be relative to the jar/package of this class - don't
     *  give the code base or document base as this supplied URL will be used as
     *  a relative URL to here.
     */
    public ManageImage(Applet parent, String imageUrlRelativeToHere)
    {
        loadImage(parent, imageUrlRelativeToHere);
    }

    /**
     *  Loads the image as a class loader resource; if that fails, falls back
     *  to the applet's code base.
     */
    private void loadImage(Applet parent, String imageUrlRelativeToHere)
    {
        Image tmpImage = null;
        ClassLoader loader = getClass().getClassLoader();

        try
        {
            URL url = loader.getResource(imageUrlRelativeToHere);
            if (url != null)
            {
                ImageProducer imageProducer = (ImageProducer)url.getContent();
                if (imageProducer != null)
                {
                    tmpImage = Toolkit.getDefaultToolkit().createImage(imageProducer);
                }
            }
        }
        catch (Exception e)
        {
        }

        if (tmpImage == null)
        {
            if (parent != null)
            {
                URL baseurl = Environment.getAppletCodeBase(parent);
                if (baseurl != null)
                {
                    tmpImage = parent.getImage(baseurl, imageUrlRelativeToHere);
                }
            }
        }

        setImage(tmpImage);
    }


    /**
     *  This method is more for system images, e.g. from
     *    Toolkit.getDefaultToolkit()
     */
    public ManageImage(Image img)
    {
        setImage(img);
    }


    private void setImage(Image img)
    {
        this.image_ = img;

        // Wait for the image to be loaded. Do this here in the constructor
        // (rather than in getWidth and getHeight which seems more logical
        // from a delayed loading point of view) because the application is
        // likely to call these immediately on creation so it will have to
        // wait for the load anyway. Also, if calls to getWidth/getHeight
        // are made during a repaint operation (which is quite likely)
        // we can't afford to wait for the image to load - must return
        // immediately and complete the repaint operation.
        //
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(this.image_, 0);
        try {
            mt.waitForID(0);
        } catch (InterruptedException e) {
        }
    }

    public Image getImage() {
        return image_;
    }

    public int getWidth() {
        if (this.image_ != null) {
            return this.image_.getWidth(this);
        } else {
            return -1;
        }
    }

    public int getHeight() {
        if (this.image_ != null) {
            return this.image_.getHeight(this);
        } else {
            return -1;
        }
    }

}
