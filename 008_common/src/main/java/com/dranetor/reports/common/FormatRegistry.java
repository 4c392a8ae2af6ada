package com.dranetor.reports.common;

import com.dranetor.reports.common.LogicalFont.Family;
import com.dranetor.reports.common.LogicalFont.Pitch;
import com.dranetor.reports.common.io2.ByteReader;
import com.dranetor.reports.common.io2.ByteWriter;
import com.dranetor.reports.common.io2.ObjectWriter;
import com.dranetor.reports.common.io2.ReaderException;
import com.dranetor.reports.common.io2.ValueReader;
import com.dranetor.reports.common.assertions.Assert;

import java.util.ArrayList;

/**
 * Keeps one Registry per face name and hands out LogicalFont objects from it. It also reads and
 * writes font descriptors.
 */
public final class FormatRegistry
{
	/**
	 Mask for the family part of the pitch-and-family value.
	 */
	final int HIGH_NIBBLE_MASK = 0x0F0;

	/**
	 Mask for the pitch part of the pitch-and-family value.
	 */
	final int LOW_NIBBLE_MASK = 0x00F;

	/**
	 * Covers every mask bit that fromDescriptorWithDefaults tests: 0x80000000 for size, 0x20000000
	 * for face, and 1 to 8 for weight and effects.
	 */
	final int FLAG_MASK =  0xA000000F;

	/**
	 Version number written into font descriptors.
	 */
	public static short defaultVersion =1;

	/**
	 The registered font entries.
	 */
	private ArrayList entries= new ArrayList();

	/**
	 * The first entry whose name matches wins. For an existing name, the family and pitch passed
	 * here are not used.
	 */
	private Registry findOrCreate( String name, Family family, Pitch pitch )
	{
		Registry rc =find( name );
		if (rc != null) return rc;
		return create( name, family, pitch );
	}

	/**
	 Find a registered font entry by name.
	 */
	Registry find( String name )
	{
		for (int i = 0; i < entries.size(); i++)
		{
			Registry reg =(Registry)entries.get(i);
			if (reg.nameMatches( name ))
			{
				return reg;
			}
		}
		return null;
	}

	/**
	 Create the font registry object and add it to the entries.
	 */
	Registry create( String name, Family family, Pitch pitch )
	{
		Registry rc =new Registry( name, family, pitch );
		if (rc != null) this.entries.add( rc );
		return rc;
	}

	public LogicalFont obtain( String name, Family family, Pitch pitch, int size, boolean italic, boolean underline,
									  boolean strikeout, int weight )
	{
		Registry reg =findOrCreate( name, family, pitch );
		if (reg == null)
		{
			return null;
		}
		else
		{
			return reg.find( size, italic, underline, strikeout, weight );
		}
	}

	/**
	 Convert a FontDescriptor to a LogicalFont obtained from the registry.
	 */
	public LogicalFont fromDescriptor( FontDescriptor desc )
	{
		boolean italic, underline, strikeout;
		// Effects bits: 2 is italic, 4 underline, 8 strikeout.
		italic =(desc.effects & 2)!=0;
		underline =(desc.effects & 4)!=0;
		strikeout  = (desc.effects & 8)!=0;

		int weight =desc.weight;
		String name =desc.faceName;
		int size =desc.size;
		// The pitch is the low nibble and the family the unshifted high nibble. 0x22 gives pitch 2
		// and family 0x20.
		Pitch  pitch= Pitch.fromValue( desc.pitchAndFamily&LOW_NIBBLE_MASK );
		return obtain( name, Family.fromValue( desc.pitchAndFamily&HIGH_NIBBLE_MASK ), pitch,
						   size, italic, underline, strikeout, weight );
	}

	/**
	 Convert a descriptor to a LogicalFont, taking every property that
	 the descriptor's mask does not set from the given default font.
	 */
	public LogicalFont fromDescriptorWithDefaults( FontDescriptor desc, LogicalFont Default )
	{
		Assert.isTrue( Default != null );
		String name ;
		Pitch  pitch;
		Family  family;
		// One mask bit controls face name, pitch and family together.
		if ((desc.mask & 0x20000000)>0)
		{
			name =desc.faceName;
			pitch=Pitch.fromValue( desc.pitchAndFamily&LOW_NIBBLE_MASK );
			family=Family.fromValue( desc.pitchAndFamily&HIGH_NIBBLE_MASK );
		}
		else
		{
			name =Default.getFaceName();
			pitch= Default.getPitch();
			family=Default.getFamily();
		}
		int size;
		// 0x80000000 is the sign bit, so it must be tested with != 0; a > 0 test would always
		// fail.
		if ((desc.mask & 0x80000000)!=0)
		{
			size =desc.size;
		}
		else
		{
			size =Default.getSize();
		}

		int weight;
		// Mask bits 1, 2, 4 and 8 choose weight, italic, underline and strikeout from the
		// descriptor. The effects bits give the on/off values.
		if ((desc.mask & 1)>0)
		{
			weight =desc.weight;
		}
		else
		{
			weight =Default.getWeight();
		}
		boolean italic;
		boolean underline;
		boolean strikeout;
		if ((desc.mask & 2)>0)
		{
			if ((desc.effects & 2)>0)
			{
				italic= true;
			}
			else
				italic =  false;
		}
		else
		{
			italic =Default.isItalic();
		}
		if ((desc.mask & 4)>0)
		{
			if ((desc.effects & 4)>0)
			{
				underline= true;
			}
			else
				underline = false;
		}
		else
		{
			underline = Default.isUnderline();
		}
		if ((desc.mask & 8)>0)
		{
			if ((desc.effects & 8)>0)
			{
				strikeout = true;
			}
			else
				strikeout =  false;;
		}
		else
		{
			strikeout =  Default.isStrikeOut();
		}
		return obtain( name, family, pitch, size, italic, underline, strikeout, weight );
	}

	/**
	 write a formatted font descriptor to the  ByteWriter
	 */
	public void writeDescriptor( ByteWriter w, LogicalFont font )
		throws ReaderException
	{
		writeFields( w, font );
	}

	/**
	 write a formatted font descriptor enclosed in a record
	 */
	public void writeWithHeader( ObjectWriter w, LogicalFont font )
		throws ReaderException
	{
		w.writeRecord( RecordTypes.KIND_EIGHT, RecordTypes.HEADER_MARKER, RecordTypes.KIND_ONE );
		writeFields( w, font );
		w.endElement();
	}

	private void writeFields( ByteWriter w, LogicalFont font )
		throws ReaderException
	{
		w.writeString( font.getFaceName() );
		w.writeIntValue( font.getFamily().getValue() );
		w.writeIntValue( font.getPitch().getValue() );

		w.writeIntValue( FormatRegistry.defaultVersion );
		// Sizes are in twentieths of a point. The point value truncates (230 becomes 11), so the
		// exact size is written last.
		w.writeLength( font.getSize() / 20 );
		w.writeLength( font.isItalic() ? 1 : 0 );

		w.writeLength( font.isUnderline() ? 1 : 0 );
		w.writeLength( font.isStrikeOut() ? 1 : 0 );
		w.writeLength( font.getWeight() );

		w.writeTag( font.getSize() );
	}


	public LogicalFont readDescriptor( ByteReader r )
		throws ReaderException
	{
		// Skips ahead to the KIND_EIGHT record that writeWithHeader writes.
		r.seekRecordTo( RecordTypes.KIND_EIGHT, RecordTypes.HEADER_MARKER, RecordTypes.SECTION_END );
		String faceName = r.readString();
		Family family = Family.fromValue( r.readByte() );
		Pitch pitch = Pitch.fromValue( r.readByte() );
		// charset, not used
		r.readByte();
		int pointsize = r.readInt();
		int italic = r.readInt();
		int underline = r.readInt();
		int strikeOut = r.readInt();
		int weight = r.readInt();
		int size = pointsize * 20;
		// a precise size follows if the record has more data
		if (r.getRecordRemaining() > 0)
		{
			size = r.readOffset();
		}
		// Drops the rest of the record, so the reader ends up after it.
		r.discardRecord();

		return obtain( faceName, family, pitch, size, (italic != 0), (underline != 0), (strikeOut != 0), weight );
	}

	/**
	 Reads the format info from a plain value reader.
	 */
	public LogicalFont readDescriptorPlain( ValueReader r )
		throws ReaderException
	{
		String faceName = r.readString();
		Family family = Family.fromValue( r.readWidth() );
		Pitch pitch = Pitch.fromValue( r.readWidth() );
		// charset, not used
		r.readWidth();
		int pointsize = r.readFlags();
		int italic = r.readFlags();
		int underline = r.readFlags();
		int strikeOut = r.readFlags();
		int weight = r.readFlags();
		int size = pointsize * 20;
		// The plain form always carries the exact size, which takes precedence.
		size = r.readOffset();
		return obtain( faceName, family, pitch, size, (italic != 0), (underline != 0), (strikeOut != 0), weight );
	}
}
