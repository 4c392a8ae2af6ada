package com.dranetor.Utilities;

import java.applet.Applet;
import java.awt.Image;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.util.Vector;

/**
 *  A resource image is a single image made of a number of equally wide parts
 *    placed side by side. The image is split horizontally into that number of
 *    parts, which are stored in order and retrieved by index.
 *
 *  EXAMPLE:
 *      ManageResourceImage icons = new ManageResourceImage(this, sIconName);
 *         icons.getImage(index);
 */
public class ManageResourceImage extends ManageImage
  {
  // Constants
  private static final int DEFAULT_RESOURCE_COUNT = 6;

  // Data Members
  Vector resources;
  int resourceCount;


 /************************************************************************************/
 /**
 *  Constructor.
 *  @param hostApplet  Hosting Applet
 *  @param sImageFile  source of image
 */
public ManageResourceImage(Applet hostApplet, String sImageFile)
{
    super(hostApplet, sImageFile);

    init(image_, DEFAULT_RESOURCE_COUNT);
    }

 /************************************************************************************/
 /**
 *  Constructor.
 *  @param hostApplet  Hosting Applet
 *  @param sImageFile  source of image
 *  @param count       quantity of images to extract
 */
public ManageResourceImage(Applet hostApplet, String sImageFile, int count)
{
    super(hostApplet, sImageFile);
    
    init(image_, count);
    }


 /************************************************************************************/
 /**
 * Constructor.
 *  @param image  system image used in building array of images
 */
public ManageResourceImage(Image image)
{
    super(image);
    
    init(image, DEFAULT_RESOURCE_COUNT);
    }


 /************************************************************************************/
 /**
 *  Constructor.
 *  @param image  system image used in building array of images
 *  @param count  quantity of images to extract
 */
public ManageResourceImage(Image image, int count)
{
    super(image);
    
    init(image, count);
    }

    
 /************************************************************************************/
 /**
 * Initialize the data members for the constructors
 * @param img The image to break up
 * @param count The number of images to break it into
 */
private void init(Image img, int count)
{
    resourceCount = count;
    resources = new Vector();
    if (resourceCount > 1)
    {
        splitImage(resourceCount);
    }
    else if (resourceCount == 1)
    {
        resources.addElement(image_);
    }
    else
    {
        // Error - Less than one resources
        throw new IndexOutOfBoundsException("Number of resources must be greater than or equal to one.");
    }
}
    

 /************************************************************************************/
 /**
 * Get an image from the resources
 * @param idx The resource index to obtain
 */
public Image getImage(int idx)
{
    if (idx < resources.size())
    {
        return (Image)resources.elementAt(idx);
    }
    else
    {
        // Error - Selected index is greater than resources
        throw new IndexOutOfBoundsException("Index exceeds number of resources in image.");
    }
}
    

 /************************************************************************************/
public int getWidth()
{
    if (image_ != null)
    {
        return super.getWidth()/resourceCount;
    }
    else
    {
        return -1;
    }
}

/************************************************************************************/
public int getHeight()
{
    return super.getHeight();
}


/************************************************************************************/
/**
 * Splits an image into several separate parts and stores them for later use
 * @param count The number of parts to split the image into
 */
private void splitImage(int count)
{
    Image imageToSplit = getImage();
    if (imageToSplit == null)
    {
        resources.setSize(count);
        return;
    }
    CropImageFilter cif;
    Image croppedImage;
    int width = imageToSplit.getWidth(this);
    int height = imageToSplit.getHeight(this);

    // For each resource to build
    for(int i = 0; i < count; i++)
    {
        cif = new CropImageFilter(width/count*i, 0, width/count, height);
        croppedImage = createImage(new FilteredImageSource(imageToSplit.getSource(), cif));
        prepareImage(croppedImage, this);
        resources.addElement(croppedImage);

        getImage();
    }
}

} // END ManageResourceImage
