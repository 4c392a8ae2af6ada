package com.dranetor.reports.exporters.format.page.pdf;

import com.dranetor.reports.exportcore.PageRangeFormatOptions;

/**
 * Use this class to specify format options for the PDF exporter.
 *
 */
public class PdfFormatOptions extends PageRangeFormatOptions
{
	/**
	 * Key for the embed-fonts format property; copyFrom copies it explicitly along with the base
	 * options.
	 */
	public static final String EMBED_FONTS = "embed fonts";

	/**
	 * Default constructor
	 */
	public PdfFormatOptions()
	{
		super();
	}

	/** Copy constructor. */
	public PdfFormatOptions(PageRangeFormatOptions options)
	{
		super(options);
	}

	/**
	 * Copy the options from other
	 * @param other
	 * @return Returns this
	 */
	public PdfFormatOptions copyFrom(PdfFormatOptions other)
	{
		super.copyFrom(other);
		this.setFormatProperty(EMBED_FONTS, other.getFormatProperty(EMBED_FONTS));
		return this;
	}

	// Font embedding is not supported
	public boolean supportsFontEmbedding()
	{
        // Always false. setEmbedFonts does nothing, so EMBED_FONTS changes only through copyFrom
        // or setFormatProperty.
        return false;
	}

	public void setEmbedFonts(boolean embedFonts)
	{
	}
}
