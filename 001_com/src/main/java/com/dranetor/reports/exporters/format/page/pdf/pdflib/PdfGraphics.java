/*
 * Adapts Java2D drawing for a PdfPage by rendering every call into an in-memory raster that is 1.5
 * times the page media box. Alongside the raster it tracks text mode. Text calls (drawString,
 * drawGlyphVector, setFont, getFontMetrics) turn text mode on, and every other call, plain getters
 * included, turns it off. Only while bufferOnly is false do those switches also open or close a
 * text object on the page, and only then is a plain string placed and shown there. beginText and
 * endText drive the page directly and keep text mode open across drawRenderableImage. Operations
 * that cannot reach the page store a PdfException until throwPending raises it.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;
import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfNotImplementedException;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphMetrics;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.Map;

class PdfGraphics extends Graphics2D
{
	/**
	 * Page that receives text-object calls, text placement and the colours passed through
	 * setPaint.
	 */
	private PdfPage						page;
	/**
	 * Raster that all drawing lands in. The same object is handed out by getImage and drawn by
	 * showPreview, so later calls change what those holders see.
	 */
	private BufferedImage				image;
	/**
	 * Context on image. It is pre-scaled by 1.5, so callers draw in media-box units and the result
	 * covers the larger raster.
	 */
	private Graphics2D					graphics;
	/**
	 * Error held until throwPending. The AttributedCharacterIterator drawString variants only fill
	 * it when it is empty, so the first one wins, while copyArea and dispose overwrite whatever is
	 * there.
	 */
	private PdfException				pendingException;
	/**
	 * Starts true. While true, entering or leaving text mode only flips inText and never calls the
	 * page, and copyArea and dispose record a pending exception.
	 */
	private boolean						bufferOnly		= true;
	// while set, drawRenderableImage does not leave text mode
	private boolean						deferFlush;
	// true while the page is in text mode
	private boolean						inText;
	
	/**
	 * Sizes the raster from the first two media-box entries times 1.5, truncated by the int cast.
	 * A 612 by 792 box gives 918 by 1188 pixels, and 595.3 wide gives 892 because 892.95 is cut
	 * down.
	 */
	PdfGraphics(PdfPage page)
	{
		double[] pageDim = page.getMediaBoxSize();
		this.page = page;
		final double scale = 1.5;
		
		// TYPE_INT_BGR has no alpha channel, so every pixel is opaque.
		image = new BufferedImage((int)(scale * pageDim[0]), (int)(scale * pageDim[1]), BufferedImage.TYPE_INT_BGR);
		graphics = (Graphics2D)image.getGraphics();
		// Scaling must come before any drawing so that every later coordinate, including this
		// constructor's fill, is multiplied by 1.5.
		graphics.scale(scale, scale);
		// The rectangle is given in pixel sizes but applied after scaling, so its extent runs past
		// every edge and the whole raster is painted with the context's current colour.
		graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
	}
	
	public void draw(Shape s)
	{
		// Shared guard for leaving text mode. The page's text object is closed only when
		// bufferOnly is false, but inText is cleared either way, so the next text call opens a new
		// one.
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		graphics.draw(s);
		System.out.println("draw(Shape shape)");
	}
	
	/**
	 * Returns what the inner Graphics2D reports, so callers can learn that the image finished
	 * drawing.
	 */
	public boolean drawImage(Image img, AffineTransform xform, ImageObserver obs)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		boolean done = graphics.drawImage(img, xform, obs);
		System.out.println("drawImage( Image arg0, AffineTransform arg1, ImageObserver arg2)");
		return done;
	}
	
	public void drawImage(BufferedImage img, BufferedImageOp op, int x, int y)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		graphics.drawImage(img, op, x, y);
		System.out.println("drawImage( BufferedImage arg0, BufferedImageOp arg1, int arg2, int arg3)");
	}
	
	public void drawRenderedImage(RenderedImage img, AffineTransform xform)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		graphics.drawRenderedImage(img, xform);
		System.out.println("drawRenderedImage(RenderedImage arg0, AffineTransform arg1)");
	}
	
	public void drawRenderableImage(RenderableImage img, AffineTransform xform)
	{
		// Only this image call honours deferFlush. The other image and shape calls still close
		// text mode between beginText and endText.
		if (!deferFlush && inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		graphics.drawRenderableImage(img, xform);
		System.out.println("drawRenderableImage(RenderableImage arg0, AffineTransform arg1)");
	}
	
	public void drawString(String s, int x, int y)
	{
		// Only the call that switches text mode on places and shows the string on the page. A
		// second drawString while inText is already set, for example after setFont or beginText,
		// reaches only the raster.
		if (!inText)
		{
			if (!bufferOnly)
			{
				page.beginTextObject();
				// x and y go to the page unchanged. Transforms and the 1.5 scale applied to the
				// raster context are not applied to them.
				page.moveTextPosition(x, y);
				page.showText(s);
			}
			inText = true;
		}
		graphics.drawString(s, x, y);
		System.out.println("drawString(String arg0, int arg1, int arg2)");
	}
	
	public void drawString(String s, float x, float y)
	{
		if (!inText)
		{
			// Same flow as the int variant. The float coordinates are passed to moveTextPosition
			// as they are.
			if (!bufferOnly)
			{
				page.beginTextObject();
				page.moveTextPosition(x, y);
				page.showText(s);
			}
			inText = true;
		}
		graphics.drawString(s, x, y);
		System.out.println("drawString(String arg0, float arg1, float arg2)");
	}
	
	public void drawString(AttributedCharacterIterator iterator, int x, int y)
	{
		if (!inText)
		{
			// The text object is opened, but the attributed text is never written to the page. The
			// stored exception is what reports that gap.
			if (!bufferOnly)
			{
				// Keeps any earlier pending exception, so when several unsupported calls happen
				// before throwPending, the first one is reported.
				if (null == pendingException)
				{
					pendingException = new PdfNotImplementedException("JRC00002759");
				}
				page.beginTextObject();
			}
			inText = true;
		}
		graphics.drawString(iterator, x, y);
		System.out.println("drawString( AttributedCharacterIterator arg0, int arg1, int arg2)");
	}
	
	public void drawString(AttributedCharacterIterator iterator, float x, float y)
	{
		if (!inText)
		{
			// Same handling as the int variant, recorded under its own code.
			if (!bufferOnly)
			{
				if (null == pendingException)
				{
					pendingException = new PdfNotImplementedException("JRC00002760");
				}
				page.beginTextObject();
			}
			inText = true;
		}
		graphics.drawString(iterator, x, y);
		System.out.println("drawString( AttributedCharacterIterator arg0, float arg1, float arg2)");
	}
	
	public void drawGlyphVector(GlyphVector g, float x, float y)
	{
		if (!inText)
		{
			// Opens a text object on the page, but no glyphs are written to it. The loop below
			// only prints metrics, and the glyphs are drawn on the raster afterwards.
			if (!bufferOnly)
			{
				page.beginTextObject();
			}
			inText = true;
		}
		System.out.println("drawGlyphVector(GlyphVector gv, float x, float y)");
		// For each glyph, prints its x and y advance, the width and height of its bounds, and its
		// type.
		int numGlyphs = g.getNumGlyphs();
		for (int i = 0; i < numGlyphs; ++i)
		{
			g.getGlyphCode(i);
			GlyphMetrics glyphMetrics = g.getGlyphMetrics(i);
			float glyphAdvanceX = glyphMetrics.getAdvanceX();
			float glyphAdvanceY = glyphMetrics.getAdvanceY();
			g.getGlyphTransform(i);
			System.out.print("glyph at index i has advances <x,y>: < " + glyphAdvanceX + ", " + glyphAdvanceY + " >");
			System.out.print(" and has width and height of " + glyphMetrics.getBounds2D().getWidth() + " and " + glyphMetrics.getBounds2D().getHeight());
			int type = glyphMetrics.getType();
			// A type value that matches none of these five constants prints no suffix and no line
			// end, so the next output continues on the same line.
			switch (type)
			{
				case GlyphMetrics.STANDARD:
					System.out.println(" and is a STANDARD glyph");
					break;
				case GlyphMetrics.LIGATURE:
					System.out.println(" and is a LIGATURE glyph");
					break;
				case GlyphMetrics.COMBINING:
					System.out.println(" and is a COMBINING glyph");
					break;
				case GlyphMetrics.COMPONENT:
					System.out.println(" and is a COMPONENT glyph");
					break;
				case GlyphMetrics.WHITESPACE:
					System.out.println(" and is a WHITESPACE glyph");
					break;
			}
		}
		graphics.drawGlyphVector(g, x, y);
	}
	
	public void fill(Shape s)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("fill(Shape arg0)");
		graphics.fill(s);
	}
	
	public boolean hit(Rectangle rect, Shape s, boolean onStroke)
	{
		System.out.println("hit(Rectangle arg0, Shape arg1, boolean arg2)");
		//unimplemented
		assert false;
		return false;
	}
	
	public GraphicsConfiguration getDeviceConfiguration()
	{
		// Even pure queries leave text mode. A getter called between two drawString calls makes
		// the second one open a fresh text object.
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getDeviceConfiguration()");
		return graphics.getDeviceConfiguration();
	}
	
	public void setComposite(Composite comp)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setComposite(Composite arg0)");
		graphics.setComposite(comp);
	}
	
	public void setPaint(Paint paint)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setPaint(Paint arg0)");
		// A plain Color is sent to the page as both stroke and fill colour, whatever bufferOnly
		// is. Other paints, such as gradients, change only the raster context.
		if (paint instanceof Color)
		{
			Color c = (Color)paint;
			page.setStrokeColor(c);
			page.setFillColor(c);
		}
		graphics.setPaint(paint);
	}
	
	public void setStroke(Stroke s)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setStroke(Stroke arg0)");
		// Stroke settings apply to the raster only. The page is not told about line width or
		// dashes.
		graphics.setStroke(s);
	}
	
	public void setRenderingHint(RenderingHints.Key hintKey, Object hintValue)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setRenderingHint(Key arg0, Object arg1)");
		// Hints affect raster quality only and have no page-side counterpart here.
		graphics.setRenderingHint(hintKey, hintValue);
	}
	
	public Object getRenderingHint(RenderingHints.Key hintKey)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getRenderingHint(Key arg0)");
		return graphics.getRenderingHint(hintKey);
	}
	
	public void setRenderingHints(Map hints)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setRenderingHints(Map arg0)");
		graphics.setRenderingHints(hints);
	}
	
	public void addRenderingHints(Map hints)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("addRenderingHints(Map arg0)");
		graphics.addRenderingHints(hints);
	}
	
	public RenderingHints getRenderingHints()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getRenderingHints()");
		return graphics.getRenderingHints();
	}
	
	public void translate(int x, int y)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("translate(int arg0, int arg1)");
		// Transforms change only the raster context. Text placed on the page by drawString still
		// uses the raw caller coordinates.
		graphics.translate(x, y);
	}
	
	public void translate(double tx, double ty)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("translate(double arg0, double arg1)");
		graphics.translate(tx, ty);
	}
	
	public void rotate(double theta)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("rotate(double arg0)");
		graphics.rotate(theta);
	}
	
	public void rotate(double theta, double x, double y)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("rotate(double arg0, double arg1, double arg2)");
		graphics.rotate(theta, x, y);
	}
	
	public void scale(double sx, double sy)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("scale(double arg0, double arg1)");
		graphics.scale(sx, sy);
	}
	
	public void shear(double shx, double shy)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("shear(double arg0, double arg1)");
		graphics.shear(shx, shy);
	}
	
	public void transform(AffineTransform Tx)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("transform(AffineTransform arg0)");
		graphics.transform(Tx);
	}
	
	public void setTransform(AffineTransform Tx)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setTransform(AffineTransform arg0)");
		// Replaces the whole raster transform, including the 1.5 scale set in the constructor.
		// Coordinates drawn after this are no longer scaled unless Tx includes that scale.
		graphics.setTransform(Tx);
	}
	
	public AffineTransform getTransform()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getTransform()");
		return graphics.getTransform();
	}
	
	public Paint getPaint()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getPaint()");
		return graphics.getPaint();
	}
	
	public Composite getComposite()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getComposite()");
		return graphics.getComposite();
	}
	
	public void setBackground(Color color)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setBackground(Color arg0)");
		graphics.setBackground(color);
	}
	
	public Color getBackground()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getBackground()");
		return graphics.getBackground();
	}
	
	public Stroke getStroke()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getStroke()");
		return graphics.getStroke();
	}
	
	public void clip(Shape s)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("clip(Shape arg0)");
		// Clipping narrows what reaches the raster only. Page text is not clipped by it.
		graphics.clip(s);
	}
	
	public FontRenderContext getFontRenderContext()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getFontRenderContext()");
		return graphics.getFontRenderContext();
	}
	
	public Graphics create()
	{
		System.out.println("create()");
		//unimplemented
		assert false;
		return null;
	}
	
	public Color getColor()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getColor()");
		return graphics.getColor();
	}
	
	public void setColor(Color c)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setColor(Color arg0)");
		// Unlike setPaint, a colour set here stays on the raster context and is not passed to the
		// page.
		graphics.setColor(c);
	}
	
	public void setPaintMode()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setPaintMode()");
		graphics.setPaintMode();
	}
	
	public void setXORMode(Color c1)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setXORMode(Color arg0)");
		graphics.setXORMode(c1);
	}
	
	public Font getFont()
	{
		// A font query leaves text mode, while setFont and getFontMetrics enter it. Interleaving
		// them opens and closes text objects.
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getFont()");
		return graphics.getFont();
	}
	
	public void setFont(Font font)
	{
		// Setting a font counts as a text operation. If text mode was off, a text object is opened
		// here, and a following drawString then finds inText set and does not show its string on
		// the page.
		if (!inText)
		{
			if (!bufferOnly)
			{
				page.beginTextObject();
			}
			inText = true;
		}
		System.out.println("setFont(Font arg0)");
		graphics.setFont(font);
	}
	
	public FontMetrics getFontMetrics(Font f)
	{
		// A metrics lookup enters text mode just like setFont, even though nothing is drawn.
		if (!inText)
		{
			if (!bufferOnly)
			{
				page.beginTextObject();
			}
			inText = true;
		}
		System.out.println("getFontMetrics(Font arg0)");
		return graphics.getFontMetrics(f);
	}
	
	public Rectangle getClipBounds()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getClipBounds()");
		return graphics.getClipBounds();
	}
	
	public void clipRect(int x, int y, int width, int height)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("clipRect(int arg0, int arg1, int arg2, int arg3)");
		graphics.clipRect(x, y, width, height);
	}
	
	public void setClip(int x, int y, int width, int height)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setClip(int arg0, int arg1, int arg2, int arg3)");
		graphics.setClip(x, y, width, height);
	}
	
	public Shape getClip()
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("getClip()");
		return graphics.getClip();
	}
	
	public void setClip(Shape clip)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("setClip(Shape arg0)");
		graphics.setClip(clip);
	}
	
	public void copyArea(int x, int y, int width, int height, int dx, int dy)
	{
		System.out.println("copyArea( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
		graphics.copyArea(x, y, width, height, dx, dy);
		// Records the error when bufferOnly is true, the opposite condition from the attributed
		// drawString variants, and replaces any error already pending.
		if (bufferOnly)
		{
			pendingException = new PdfNotImplementedException("JRC00002763");
		}
	}
	
	public void drawLine(int x1, int y1, int x2, int y2)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawLine(int arg0, int arg1, int arg2, int arg3)");
		graphics.drawLine(x1, y1, x2, y2);
	}
	
	public void fillRect(int x, int y, int width, int height)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("fillRect(int arg0, int arg1, int arg2, int arg3)");
		graphics.fillRect(x, y, width, height);
	}
	
	public void clearRect(int x, int y, int width, int height)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("clearRect(int arg0, int arg1, int arg2, int arg3)");
		// Fills with the raster context's background colour, which setBackground controls, rather
		// than the current paint.
		graphics.clearRect(x, y, width, height);
	}
	
	public void drawRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawRoundRect( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
		graphics.drawRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
	
	public void fillRoundRect(int x, int y, int width, int height, int arcWidth, int arcHeight)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("fillRoundRect( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
		graphics.fillRoundRect(x, y, width, height, arcWidth, arcHeight);
	}
	
	public void drawOval(int x, int y, int width, int height)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawOval(int arg0, int arg1, int arg2, int arg3)");
		graphics.drawOval(x, y, width, height);
	}
	
	public void fillOval(int x, int y, int width, int height)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("fillOval(int arg0, int arg1, int arg2, int arg3)");
		graphics.fillOval(x, y, width, height);
	}
	
	public void drawArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawArc( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
		graphics.drawArc(x, y, width, height, startAngle, arcAngle);
	}
	
	public void fillArc(int x, int y, int width, int height, int startAngle, int arcAngle)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("fillArc( int arg0, int arg1, int arg2, int arg3, int arg4, int arg5)");
		graphics.fillArc(x, y, width, height, startAngle, arcAngle);
	}
	
	public void drawPolyline(int[] xPoints, int[] yPoints, int nPoints)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawPolyline(int[] arg0, int[] arg1, int arg2)");
		graphics.drawPolyline(xPoints, yPoints, nPoints);
	}
	
	public void drawPolygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawPolygon(int[] arg0, int[] arg1, int arg2)");
		graphics.drawPolygon(xPoints, yPoints, nPoints);
	}
	
	public void fillPolygon(int[] xPoints, int[] yPoints, int nPoints)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("fillPolygon(int[] arg0, int[] arg1, int arg2)");
		graphics.fillPolygon(xPoints, yPoints, nPoints);
	}
	
	/**
	 * Returns the inner context's answer, so a false result means the image was not yet fully
	 * drawn into the raster.
	 */
	public boolean drawImage(Image img, int x, int y, ImageObserver observer)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawImage( Image arg0, int arg1, int arg2, ImageObserver arg3)");
		return graphics.drawImage(img, x, y, observer);
	}
	
	public boolean drawImage(Image img, int x, int y, int width, int height, ImageObserver observer)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawImage( Image arg0, int arg1, int arg2, int arg3, int arg4, ImageObserver arg5)");
		return graphics.drawImage(img, x, y, width, height, observer);
	}
	
	public boolean drawImage(Image img, int x, int y, Color bgcolor, ImageObserver observer)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawImage( Image arg0, int arg1, int arg2, Color arg3, ImageObserver arg4)");
		return graphics.drawImage(img, x, y, bgcolor, observer);
	}
	
	public boolean drawImage(Image img, int x, int y, int width, int height, Color bgcolor, ImageObserver observer)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawImage( Image arg0, int arg1, int arg2, int arg3, int arg4, Color arg5, ImageObserver arg6)");
		return graphics.drawImage(img, x, y, width, height, bgcolor, observer);
	}
	
	/**
	 * Copies the source rectangle sx1,sy1 to sx2,sy2 into the destination rectangle dx1,dy1 to
	 * dx2,dy2 on the raster. Any difference in size scales the source.
	 */
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver observer)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawImage( Image arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, ImageObserver arg9)");
		return graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, observer);
	}
	
	public boolean drawImage(Image img, int dx1, int dy1, int dx2, int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor, ImageObserver observer)
	{
		if (inText)
		{
			if (!bufferOnly)
			{
				page.endTextObject();
			}
			inText = false;
		}
		System.out.println("drawImage( Image arg0, int arg1, int arg2, int arg3, int arg4, int arg5, int arg6, int arg7, int arg8, Color arg9, ImageObserver arg10)");
		return graphics.drawImage(img, dx1, dy1, dx2, dy2, sx1, sy1, sx2, sy2, bgcolor, observer);
	}
	
	public void dispose()
	{
		// Releases the inner raster context. The raster itself stays readable through getImage.
		graphics.dispose();
		System.out.println("dispose()");
		// With bufferOnly true, dispose leaves an error for throwPending, overwriting any earlier
		// one.
		if (bufferOnly)
		{
			pendingException = new PdfNotImplementedException("JRC00002764");
		}
	}
	
	public void throwPending()
	{
		// Reads and clears the error before throwing, so a second call with nothing new recorded
		// returns quietly.
		final PdfException pe = pendingException;
		pendingException = null;
		
		if (null != pe)
		{
			// Wrapped in an unchecked RuntimeException, so callers need no throws clause. The
			// original PdfException is available as the cause.
			throw new RuntimeException(pe);
		}
	}
	
	public void showPreview()
	{
		// Opens a Swing window sized to the raster, with the raster inside a scroll pane.
		javax.swing.JFrame frame = new javax.swing.JFrame();
		frame.setSize(image.getWidth(), image.getHeight());
		class ImagePanel extends javax.swing.JPanel
		{
			private BufferedImage	image;
			
			ImagePanel(BufferedImage image)
			{
				this.setSize(image.getWidth(), image.getHeight());
				// A subimage covering the full bounds shares pixel data with the raster, so a
				// repaint shows drawing done after the preview opened.
				this.image = image.getSubimage(0, 0, image.getWidth(), image.getHeight());
			}
			
			public void paintComponent(Graphics g)
			{
				super.paintComponent(g);
				// White is the fill behind any pixels the draw does not cover. The watcher
				// repaints the panel once the image finishes or fails.
				g.drawImage(image, 0, 0, Color.white, new ImageWatcher(this));
			}
			
			private class ImageWatcher implements ImageObserver
			{
				private ImagePanel	panel;
				
				ImageWatcher(ImagePanel panel)
				{
					this.panel = panel;
				}
				
				public boolean imageUpdate(java.awt.Image img, int infoflags, int x, int y, int width, int height)
				{
					// Repaints when any of the ABORT, ERROR or ALLBITS flags is set, that is, when
					// loading has ended one way or another.
					if (((infoflags & ImageObserver.ABORT) | (infoflags & ImageObserver.ERROR) | (infoflags & ImageObserver.ALLBITS)) != 0)
					{
						panel.repaint();
					}
					// Returning false tells the image producer that this observer wants no further
					// updates.
					return false;
				}
			}
		}
		frame.getContentPane().add(new javax.swing.JScrollPane(new ImagePanel(image)));
		frame.setVisible(true);
	}
	
	public BufferedImage getImage()
	{
		// Returns the live raster, not a copy. Callers see every later drawing call.
		return image;
	}
	
	void reset()
	{
	}
	
	public void beginText()
	{
		// Calls the page regardless of bufferOnly. Because inText is then set, a drawString before
		// endText draws only into the raster.
		page.beginTextObject();
		// Set so that drawRenderableImage keeps the text object open until endText.
		deferFlush = true;
		inText = true;
	}
	
	public void endText()
	{
		// Clears the hold before closing, so after endText, drawRenderableImage leaves text mode
		// again like the other calls. The page is called even if no beginText came first.
		deferFlush = false;
		page.endTextObject();
		inText = false;
	}
}
