package com.dranetor.reports.exporters.excel.libs.biff.misc;

import com.dranetor.reports.common.io.IEndianWriter;
import com.dranetor.reports.exporters.excel.libs.biff.BIFFRecordType;

import java.awt.Color;
import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * File-level color palette.
 * 
 * <p>
 * A BIFF file's color palette contains 56 colors. It's initialized to the default
 * 56-color Excel palette when a BIFFColorTable is constructed.
 * 
 */
public class BIFFColorTable {
	
	/** The number of palette indices */
	public static final int PALETTE_SIZE=56;
	
	/** The number of palette indices reserved for system colors */
	public static final int SYSTEM_COLOR_COUNT = 4;
	
	/** Index into the palette of black */
	public static final short BLACK_INDEX = 0;
	
	/**
	 * Expands {@link java.awt.Color} to provide a method for writing BIFF
	 * color palette data and to track the number of references to this color in
	 * the color table.
	 */
	public static final class PaletteColor extends java.awt.Color {

		/** Number of uses of this color. */
		int useCount = 0;
		
		/**
		 * Creates a new PaletteColor
		 * 
		 * @param red the red component
		 * @param green the green component
		 * @param blue the blue component
		 */
		PaletteColor(int red, int green, int blue) {
			// java.awt.Color throws IllegalArgumentException for any component outside 0-255.
			super(red, green, blue);
		}

		/**
		 * Converts an AWT color to a palette color.
		 * @param color Used as source for red, green, and blue palette components.
		 */
		PaletteColor(java.awt.Color color) {
			// Color(int) ignores the alpha byte of getRGB(), so the result is always opaque. It
			// equals a PaletteColor built from the same red, green and blue, which the map lookups
			// rely on.
			super(color.getRGB());
		}
		
		/**
		 * Writes this color as 4 bytes to the specified binary writer.
		 * <p>
		 * The BIFF palette color is stored as unsigned bytes. The last byte written here is always 0.
		 * 
		 * @param writer Handles binary output for record data. The data is written to the writer's
		 *               implied stream. The stream is not closed.
		 * @throws java.io.IOException Thrown if an IO error occurs.
		 */
		public void writeData(IEndianWriter writer) throws IOException {
			// the writable color is stored as unsigned bytes - negative bytes cannot be written
			writer.writeIntAsByte(getRed());
			writer.writeIntAsByte(getGreen());
			writer.writeIntAsByte(getBlue());
			writer.writeIntAsByte(0);	// fourth byte is always 0
		}
	}


	/** The color palette - an array of indices and their associated colors. */
	private final PaletteColor palette[]=new PaletteColor[ PALETTE_SIZE];

	/** Correlates a palette color to its current index in this color palette. */
	private Map<PaletteColor,Short> indexByColor = new HashMap<PaletteColor,Short>();
	
	/** 
	 * Used to identify nearest color.  It is initialized when a color cannot be added
	 * because the palette is full.
	 */
	private int[] sortedRgb = null;
	
	/**
	 * Converts an index in this color table to a BIFF color table index.
	 * 
	 * <p>
	 * This color table's indices are logical colors starting at 0, while the BIFF
	 * palette indices start at 8, and must thus be adjusted.
	 * 
	 * @param index Logical index in this color table's palette.
	 * @return Index in the BIFF format's color table.
	 */
	private short toBiffIndex(short index) {
		// Logical 0 (black) becomes BIFF 8, and logical 55 becomes BIFF 63.
		return (short) ( (index + 8) );
	}

	/**
	 * Converts from BIFF index to ours.
	 * 
	 * @param biffIndex Index in the BIFF format's color table.
	 * @return Logical index in this color table's palette.
	 */
	private short fromBiffIndex(short biffIndex) {
		// BIFF 8 gives logical 0. Values below 8 give a negative index, which isValidIndex
		// rejects.
		return (short) ( (biffIndex - 8) );		
	}

	/** Initializes the array of colors to the standard Excel palette. */
	private void initPalette() {
		int i=0;

		// default color table
		palette[  0]=new PaletteColor( 0x00,0x00,0x00);
		palette[  1]=new PaletteColor( 0xFF,0xFF,0xFF);
		palette[  2]=new PaletteColor( 0xFF,0x00,0x00);
		palette[  3]=new PaletteColor( 0x00,0xFF,0x00);
		palette[  4]=new PaletteColor( 0x00,0x00,0xFF);
		palette[  5]=new PaletteColor( 0xFF,0xFF,0x00);
		palette[  6]=new PaletteColor( 0xFF,0x00,0xFF);
		palette[  7]=new PaletteColor( 0x00,0xFF,0xFF);
		palette[  8]=new PaletteColor( 0x80,0x00,0x00);
		palette[  9]=new PaletteColor( 0x00,0x80,0x00);
		palette[ 10]=new PaletteColor( 0x00,0x00,0x80);
		palette[ 11]=new PaletteColor( 0x80,0x80,0x00);
		palette[ 12]=new PaletteColor( 0x80,0x00,0x80);
		palette[ 13]=new PaletteColor( 0x00,0x80,0x80);
		palette[ 14]=new PaletteColor( 0xC0,0xC0,0xC0);
		palette[ 15]=new PaletteColor( 0x80,0x80,0x80);
		palette[ 16]=new PaletteColor( 0x99,0x99,0xFF);
		palette[ 17]=new PaletteColor( 0x99,0x33,0x66);
		palette[ 18]=new PaletteColor( 0xFF,0xFF,0xCC);
		palette[ 19]=new PaletteColor( 0xCC,0xFF,0xFF);
		palette[ 20]=new PaletteColor( 0x66,0x00,0x66);
		palette[ 21]=new PaletteColor( 0xFF,0x80,0x80);
		palette[ 22]=new PaletteColor( 0x00,0x66,0xCC);
		palette[ 23]=new PaletteColor( 0xCC,0xCC,0xFF);
		palette[ 24]=new PaletteColor( 0x00,0x00,0x80);
		palette[ 25]=new PaletteColor( 0xFF,0x00,0xFF);
		palette[ 26]=new PaletteColor( 0xFF,0xFF,0x00);
		palette[ 27]=new PaletteColor( 0x00,0xFF,0xFF);
		palette[ 28]=new PaletteColor( 0x80,0x00,0x80);
		palette[ 29]=new PaletteColor( 0x80,0x00,0x00);
		palette[ 30]=new PaletteColor( 0x00,0x80,0x80);
		palette[ 31]=new PaletteColor( 0x00,0x00,0xFF);
		palette[ 32]=new PaletteColor( 0x00,0xCC,0xFF);
		palette[ 33]=new PaletteColor( 0xCC,0xFF,0xFF);
		palette[ 34]=new PaletteColor( 0xCC,0xFF,0xCC);
		palette[ 35]=new PaletteColor( 0xFF,0xFF,0x99);
		palette[ 36]=new PaletteColor( 0x99,0xCC,0xFF);
		palette[ 37]=new PaletteColor( 0xFF,0x99,0xCC);
		palette[ 38]=new PaletteColor( 0xCC,0x99,0xFF);
		palette[ 39]=new PaletteColor( 0xE3,0xE3,0xE3);
		palette[ 40]=new PaletteColor( 0x33,0xCC,0xCC);
		palette[ 41]=new PaletteColor( 0x99,0xCC,0x00);
		palette[ 42]=new PaletteColor( 0xFF,0xCC,0x00);
		palette[ 43]=new PaletteColor( 0xFF,0x99,0x00);
		palette[ 44]=new PaletteColor( 0xFF,0x66,0x00);
		palette[ 45]=new PaletteColor( 0x66,0x66,0x99);
		palette[ 46]=new PaletteColor( 0x96,0x96,0x96);
		palette[ 47]=new PaletteColor( 0x00,0x33,0x66);
		palette[ 48]=new PaletteColor( 0x33,0x99,0x66);
		palette[ 49]=new PaletteColor( 0x00,0x33,0x00);
		palette[ 50]=new PaletteColor( 0x33,0x33,0x00);
		palette[ 51]=new PaletteColor( 0x99,0x33,0x00);
		palette[ 52]=new PaletteColor( 0x99,0x33,0x66);
		palette[ 53]=new PaletteColor( 0x33,0x33,0x99);
		palette[ 54]=new PaletteColor( 0x33,0x33,0x33);
		palette[ 55]=new PaletteColor( 0x99,0x99,0x99);

		// register each of these colors in the table
		for (i=0;i<palette.length;i++) {
			// The default table repeats some colors; for example, 5 and 26 are both FF,FF,00.
			// Color equality is by RGB, so only the first position is registered and lookups
			// return the lowest index.
			if (null==indexByColor.get(palette[i])) {
				indexByColor.put(palette[i],(short)i);
			}
		}
		
		// black
		palette[ BLACK_INDEX].useCount++;
		
		// white 
		palette[ 1].useCount++;
	}

	/**
	 * Creates a new instance populated with the default BIFF color table (56 colors).
	 */
	public BIFFColorTable() {
		initPalette();
	}

	/**
	 * Adds or replaces a palette color index and associates it
	 * with the specified color. The color is added at the first available 
	 * unreferenced position in the palette. The BIFF index of this position is
	 * returned by this method.
	 * @param red Red color component, in range 0-255.
	 * @param green Green color component, in range 0-255.
	 * @param blue Blue color component, in range 0-255.
	 * @return BIFF index of color entry that has been used, or 0 if the palette is full.
	 */
	public short addColor(int red,int green,int blue) {
		return addColor(new PaletteColor(red,green,blue));
	}

	/**
	 * Adds or replaces a palette color index and associates it
	 * with the specified color. The color is added at the first available 
	 * unreferenced position in the palette. The BIFF index of this position is
	 * returned by this method.
	 * @param color Color to add to the palette.
	 * @return BIFF index of color that has been used, or 0 if the palette is full.
	 */
	public short addColor(java.awt.Color color) {
		return addColor(new PaletteColor(color));
	}

	
	/**
	 * Tests the validity of a BIFF index.
	 * @param biffIndex A BIFF index value 
	 * @return {@code true} if the index is valid, {@code false} otherwise.
	 */
	public boolean isValidIndex(short biffIndex) {
		// Valid BIFF indices are 8 through 63.
		final short index=fromBiffIndex(biffIndex);
		return	(index>=0)
		&&		(index<palette.length);
	}
	
	/**
	 * Reserves, adds or replaces a palette color index and associates it with the specified
	 * color.
	 * 
	 * <p>
	 * The color is added at the first available unreferenced position in the 
	 * palette, unless it is already present. If no position is available,
	 * 0 is returned and the nearest color search becomes available.
	 * 
	 * @param color The color to add to the palette.
	 * 
	 * @return The BIFF index of the color added.  A zero will be returned in the event no
	 *     color is available.
	 */
	public short addColor(PaletteColor color) {
		short i;
		short index;

		// check if this color is already in the palette
		index=findIndex(color);
		// 0 can mean "not present" because every real BIFF index is at least 8.
		if (index!=0) {
			// An existing color is shared: it only gains a reference and no slot is used.
			palette[fromBiffIndex(index)].useCount++;
			return index;
		}

		// otherwise try to reserve an entry for this color
		i=0;
		while (i<palette.length && palette[i].useCount>0) i++;
		// The scan above stops at the first entry with no uses. Reaching the end means every entry
		// is referenced.
		if (i>= palette.length) {
			// prepare sorted colors for nearest color search
			sortedRgb = new int [palette.length];
			for (int j=0; j < palette.length; j++) {
				sortedRgb[j] = palette[j].getRGB();
			}
			Arrays.sort(sortedRgb);
			
			// palette is full - cannot add color - return 0
			return 0;
		}
		// The old color's mapping is dropped before its slot is overwritten, so it no longer
		// resolves to this position.
		indexByColor.remove(palette[i], i);
		palette[i]=color;
		palette[i].useCount++;
		// Note that this stores the logical index, while callers receive the BIFF index.
		indexByColor.put(palette[i],i);
		return toBiffIndex(i);
	}

	/**
	 * Releases the specified index so that it may be used by other colors.
	 * @param biffIndex The palette index to be released.
	 * @return {@code true} to indicate the index was compliant and released. 
	 */
	public boolean releaseColor(short biffIndex) {
		short index=fromBiffIndex(biffIndex);
		
		// The count never drops below zero, and the call always reports true. A released color
		// stays mapped in indexByColor, so findIndex still finds it until its slot is reused.
		if (palette[index].useCount>0) palette[index].useCount--;
		return true;
	}


	/**
	 * Finds the BIFF index of the specified palette color.
	 * @param red Red color component, in range 0-255.
	 * @param green Green color component, in range 0-255.
	 * @param blue Blue color component, in range 0-255.
	 * @return The index of the color in the palette or 0
	 */
	public short findIndex(int red, int green, int blue) {
		return findIndex(new PaletteColor(red,green,blue));
	}

	
	/**
	 * Finds the BIFF index of the specified color.
	 * @param color The color to look up.
	 * @return The index of the color in the palette or 0
	 */
	public short findIndex(java.awt.Color color) {
		return findIndex(new PaletteColor(color)); 
	}

	/**
	 * Finds the BIFF index of the specified color.
	 * @param color The color to look up.
	 * @return The index of the color in the palette or 0
	 */
	public short findIndex(PaletteColor color) {
		assert	null!=color;

		// Lookup is by RGB equality only; useCount plays no part, so released colors are still
		// found.
		Short index = indexByColor.get(color);
		if (null == index) {
			return 0;
		} else {
			return toBiffIndex(index.shortValue());
		}
	}
	
	
	/**
	 * Returns the palette color referenced by the specified
	 * BIFF index
	 * @param biffIndex index of the color to return
	 * @return The palette color associated with this index.
	 */
	public PaletteColor getColor(short biffIndex) {
		return palette[ fromBiffIndex(biffIndex)];
	}	
	
	
	/**
	 * Finds the available color with the least distance to the specified color.
	 * 
	 * <p>
	 * The distance between two colors is the absolute difference of their packed
	 * RGB values.
	 * 
	 * <p>
	 * The sorted RGB values must have been prepared, which happens when the palette
	 * is full. assert fails otherwise.
	 * 
	 * @param color The color to match.
	 * @return The nearest palette color.
	 */
	public PaletteColor findNearestColor(PaletteColor color) {
		// This is only an assert. With assertions disabled, a palette that never filled leads to a
		// NullPointerException on first use of sortedRgb.
		assert	null!=sortedRgb;
		
		// Packed values carry the same 0xFF alpha, so the distance weights red above green above
		// blue. A red difference of 1 counts as 65536, while a blue difference of 255 counts only
		// 255.
		int sm_rgb = color.getRGB();
		int lo=0;
		int hi=sortedRgb.length;
		int i = ( lo + hi ) / 2;
		int closestIndex = -1;
		while ( lo < hi && sortedRgb[ i] != sm_rgb) {
		    // narrow the search range
		    if (sortedRgb[i] < sm_rgb) {
		        lo = i + 1;
		    }
		    else {
		        hi = i;
		    }
		    // Once fewer than three entries remain in range, they and the entries just outside it
		    // are scanned directly for the smallest distance.
		    if ( hi - lo < 3) {
		        int dmin = Integer.MAX_VALUE;
		        for ( int index = Math.max( lo - 1, 0); index < Math.min( hi + 1, sortedRgb.length); ++index) {
		            int arg = java.lang.Math.abs ( sm_rgb - sortedRgb[ index]);
	                if ( arg < dmin) {
	                    dmin = arg;
	                    closestIndex = index;
	                }
		        }
		    }
      		
		    // still going - determine new search bounds
		    i = ( lo + hi ) / 2;
		}
		// an exact match ends the search with a non-empty range at i
		if ( lo < hi) {
		    closestIndex = i;
		}
		
		// closest color found - sortedRgb is ordered by value, not by palette position
		int nearestRgb = sortedRgb[ closestIndex];
		// The first palette entry with that RGB wins, so duplicated colors resolve to their lowest
		// position.
		for (PaletteColor candidate : palette) {
			if (candidate.getRGB() == nearestRgb) {
				return candidate;
			}
		}
		return palette[ closestIndex];
	}

	/**
	 * Finds the available color with the least distance to the specified color.
	 * The distance between two colors is the absolute difference of their packed
	 * RGB values.
	 * @param awtColor The color to match.
	 * @return The nearest palette color.
	 */
	public Color nearestColor(Color awtColor) {
		// The PaletteColor returned is itself a java.awt.Color.
		return findNearestColor( new PaletteColor(awtColor));
	}
	
    
	/**
	 * Writes the color palette to the specified stream
	 * @param writer Handles binary data writing to the receiver's implied stream.
	 * @return {@code true} to indicate the writing was sucessful.
	 * @throws IOException 
	 */
	public boolean writeRecord(IEndianWriter writer) throws IOException {
		// The length written next is 2 + 56 × 4 = 226, and it must change if PALETTE_SIZE does.
		writer.writeInt(BIFFRecordType.PALETTE.getTypeCode());
		// record length: 2-byte color count plus 4 bytes per color
		writer.writeInt(226);
		writer.writeInt(PALETTE_SIZE);

		// write the color palette from our table, not the Excel defaults (we may have changes color table)
		for (int i=0; i< PALETTE_SIZE; i++)
			palette[i].writeData(writer);
		// Write failures surface only as IOException; the result is always true.
		return true;
	}
	
}
