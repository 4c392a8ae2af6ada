package com.dranetor.reports.common;

import com.dranetor.MetafileRenderer.Metafile;
import com.dranetor.reports.common.format.ImageFormat;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import org.apache.log4j.Logger;

/**
 * A parsed metafile plus its size in twips. The last cropped DIB bytes are cached through a weak
 * reference keyed by crop bounds.
 */
public abstract class MetafileImage extends AbstractImage
{
	private static final Logger LOG2 = Logger.getLogger( "com.dranetor.common" );

	// The metafile
	private Metafile metafile;
	// Size of image, in twips
	private final PageSize pageSize;
	// Weak reference to the bytes that are returned by toCroppedBytesWithBackground().
	private WeakReference cachedBytes;
	// Bounds that were used to generate the cached bytes
	private Rectangle cachedBounds;
	// The image format of this metafile
	private ImageFormat format;

	// Flag to control debug output
	static boolean dumpFiles = false;

	// Serial number to distinguish temporary output files
	private static int fileCounter = 0;

	protected MetafileImage(ImageFormat format, Metafile metafile,
		ImageFormat[] supportedFormats )
	{
		this( format, metafile, null, supportedFormats );
	}

	protected MetafileImage(ImageFormat format, Metafile metafile,
			PageSize pageSize, ImageFormat[] supportedFormats )
	{
		super( supportedFormats );
		this.metafile = metafile;
		this.format = format;
		// A given page size takes precedence; the computed one is null when the metafile has no
		// frame.
		if (pageSize != null)
			this.pageSize = pageSize;
		else
			this.pageSize = computePageSize(this.metafile);
		this.cachedBytes = null;
		this.cachedBounds = null;
	}

	public boolean isWmfFormat()
	{
		return ImageFormat.WMF == this.format;
	}

    public boolean isEmfFormat() {
		return ImageFormat.EMF == this.format;
	}

	// LOAD
	protected static Metafile loadMetafile( byte[] data, int offset )
	{

		Metafile metafile = null;
		try
		{
			metafile = new Metafile( data, offset, data.length - offset );
		}
		catch( IOException ioex )
		{
			// Failed to load it for some reason
			LOG2.error( "Failed to load a metafile.  Metafile is set to null.", ioex );
		}

		// Return the metafile
		return metafile;
	}

	private static PageSize computePageSize(Metafile metafile)
	{
		// Get the frame of the image
		Rectangle r = metafile.getFrame();
		if (r == null)
			return null;

		// Determine the logical resolution
		int lx = 96;
		int ly = 96;
		Dimension ldim = metafile.getResolution();
		if (ldim != null && ldim.width != 0 && ldim.height != 0)
		{
			lx = ldim.width;
			ly = ldim.height;
		}

		// Convert the frame from units at the logical resolution to twips
		int width = r.width * 1440 / lx;
		int height = r.height * 1440 / ly;
		return new PageSize(width, height);
	}

	protected static void dumpToFile( byte[] data, int offset, String fileExtension )
	{
		// Compute the total number of bytes
		int rgLen = data.length - offset;
		// The counter is shared by all instances, giving Metafile0.emf, Metafile1.emf and so on in
		// the working directory. Write errors are ignored.
		String fileName = "Metafile" + fileCounter++ + "." + fileExtension;
		try
		{
			FileOutputStream fos = new FileOutputStream( fileName );
			try
			{
				fos.write( data, offset, rgLen );
			}
			finally
			{
				fos.close();
			}
		}
		catch( IOException ex )
		{
		}
	}

	public void draw( Graphics2D g, int x, int y, int width, int height, Color color )
	{
		// Render into a copy of the given graphics context so that
		// properties adjusted by the render won't affect the original.
		Graphics2D mg = (Graphics2D) g.create();
		// Fill color if color defined
		if (null != color) {
			mg.setColor(color);
			mg.fillRect(x,y,width,height);
			mg.drawRect(x,y,width,height);
		}
		// Render the metafile
		metafile.renderAnisotropically( mg, new Rectangle( x, y, width, height ) );
		mg.dispose();
	}

	public byte[] toCroppedBytesWithBackground(Rectangle cropRect, Color backgroundColor)
	{
		// Check for shortcut
		if (null != this.cachedBytes)
		{
			// The cached bytes are weakly referenced and may have been collected,
			// so always check for null first.
			byte[] bytes = (byte[])cachedBytes.get();
			// Reused only while the array is still reachable and the crop rectangle is equal.
			if (null != bytes && this.cachedBounds.equals(cropRect))
				return bytes;
		}

		// Only the crop size is used; the metafile is rendered at the origin of an image of that
		// size.
		int width = (int)cropRect.getWidth();
		int height = (int)cropRect.getHeight();
		BufferedImage bi = new BufferedImage(width,height,BufferedImage.TYPE_INT_BGR);
		Graphics2D g2d = (Graphics2D) bi.getGraphics();
		if (null == backgroundColor)
			backgroundColor = Color.white;
		// Fill the background
		g2d.setColor(backgroundColor);
		g2d.fillRect(0,0,width,height);
		g2d.drawRect(0,0,width,height);
		// Render the metafile into the image bounds
		metafile.renderAnisotropically(g2d, new Rectangle(width,height));
		g2d.dispose();

		// Get the raw bytes
		byte[] bytes = new DibWriter(bi).toDibBytes();
		// Save the cached bytes and the bounds
		// to be used if the user asks for these bytes again while in the cached state.
		cachedBounds = cropRect;
		// The weak reference lets the collector reclaim the bytes, after which the next call
		// renders again.
		cachedBytes = new WeakReference(bytes);
		return bytes;
	}

	public PageSize getSize()
    {
		return pageSize;
	}
	
	public Dimension getDisplaySize() {
        Dimension result = null;
        Dimension originalSize = getOriginalSize();
        // Null when either the page size or the metafile resolution is unknown.
        if (this.pageSize != null && originalSize != null) {
           // Convert from pixels to twips using the page size conversion
          int w = DimensionUtil.toTwips(originalSize.width, pageSize.width);
          int h = DimensionUtil.toTwips(originalSize.height, pageSize.height);
          result = new Dimension( w, h );
        }
        return result;
    }

	public Dimension getOriginalSize()
	{
		return metafile.getResolution();
	}

	public Image getImage()
	{
		// Always null for metafiles.
		return null;
	}

}
