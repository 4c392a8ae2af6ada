package com.dranetor.reports.common.image;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;

/**
 * Container for internal classes which represent the
 * records in a Windows metafile.
 */

public class WMFRecords
{
	/**
	 * Do not allow instantiation of container class.
	 */
	private WMFRecords()
	{
		
	}

	/**
	 * This abstract class defines the minimal record members 
	 * needed to represent information which will be binary-stored in a 
	 * wmf file.
	 */
	public static abstract class WMFRecordBase
    {      
        /**
         * This <code>EndianWriter</code> is used to write wmf datatypes
         * to a binary stream 
         */
        private IEndianWriter writer = null;
         
        /**
         * Default constructor which takes an IEndianWriter to write with
         * @param writerIn Writer to a binary output stream with 
         * a specific byte ordering; used to write datatypes to wmf files.
         */
        protected WMFRecordBase(final IEndianWriter writerIn)
        {
        	// Records hold no stream themselves; everything goes through this writer. A record
        	// built with a null writer fails when it is written.
        	this.writer = writerIn;
        }
        

		
		/**
		 * Simple mutator to set the <b><code>writer</code></b> used by this record.
		 * @param writerIn The writer to set.
		 */
		public void setWriter(final IEndianWriter writerIn)
		{
			this.writer = writerIn;
		}
		
		public IEndianWriter getWriter()
		{
			return this.writer;
		}
		
		/**
		 * Writes this record with the writer.
		 * @return <b><code>false</code></b> if writing failed.
		 */
		public abstract boolean write();	
         
	}
	
	/**
	 * Metafile header, 18 bytes when written: five shorts and two four-byte ints. That matches
	 * headerSize = 9 words.
	 */
	public static class WMFHEAD extends WMFRecordBase
	{
		//Even though some short are unsigned ints here we ignore this to match wmf conventions
		public short type = 1; //1 for in-memory metafile, 2 for disk metafile.
		public short headerSize = 9;//header size in words
		public short version = 0x0300;//windows version
		public int size; //Total size of metafile in bytes, written in words
		public short numObjects;//Number of objects in metafile.		
		public int maxRecord; //Size of largest record in metafile in bytes, written in words
		public short numMembers; //Unused
		
		/**
         * Default constructor that calls super constructor
         * @param writer Writer to a binary output stream with 
         * a specific byte ordering; used to write datatypes to wmf files.
         */
        public WMFHEAD(final IEndianWriter writer)
        {
        	super(writer);
        }
        
		@Override
		public boolean write()
		{
			boolean funcSucceeds = true;
			try
		    {
				funcSucceeds = this.getWriter().writeShort(this.type)
				&& this.getWriter().writeShort(this.headerSize)
				&& this.getWriter().writeShort(this.version)
				&& this.getWriter().writeIntAsFourBytes(this.size/2)
				&& this.getWriter().writeShort(this.numObjects)
				&& this.getWriter().writeIntAsFourBytes(this.maxRecord/2)
				&& this.getWriter().writeShort(this.numMembers);			 						
		    }
		    catch (final IOException ioex)
		    {
		        funcSucceeds = false;
		    }
		    return funcSucceeds;
		}
	}
	
	/**
	 * Clipboard header written in front of the metafile header.
	 */
	public static class WMF_CF_HEAD extends WMFRecordBase
	{
		/**
		 * Written through writeLongAsInt, so only four bytes reach the stream.
		 */
		public long key = -1L;//Contains 0xFFFFFFFF
		public long version = 3L;
		public short headerSize = 8;
		public short width;
		public short height;
		
		/**
         * Default constructor that calls super constructor
         * @param writer Writer to a binary output stream with 
         * a specific byte ordering; used to write datatypes to wmf files.
         */
        public WMF_CF_HEAD(final IEndianWriter writer)
        {
        	super(writer);
        }
        
		@Override
		public boolean write()
		{
			boolean funcSucceeds = true;
			try
		    {
				// The fields are written in declaration order, followed by a trailing int 0.
				funcSucceeds = this.getWriter().writeLongAsInt(this.key)
				&& this.getWriter().writeLongAsInt(this.version)
				&& this.getWriter().writeShort(this.headerSize)
				&& this.getWriter().writeShort(this.width)
				&& this.getWriter().writeShort(this.height)
				&& this.getWriter().writeInt(0);			 						
		    }
		    catch (final IOException ioex)
		    {
		        funcSucceeds = false;
		    }
		    return funcSucceeds;
		}
	}	
	/**
     * <p>Abstract class defining the data members 
     * common to every metafile <i>record</i>: its size and type.</p>
     */
	public abstract static class WMFRECORD extends WMFRecordBase
    {
        /**
         * Six bytes: a four-byte size in words plus the function code. Every record size below
         * includes these bytes.
         */
        public static final int HEADER_SIZE = 6;

        /**
         * <code>size</code> of the record in bytes, written in words
         */
        public int size;
        
        /**
         * <code>type</code> of the record
         */
        final WMFRecordType type;
                
        /**
         * Creates a record of the given type and size.
         * @param presendsiteType The record type.
         * @param wmfRecordLen Length of the record in bytes.
         * @param writer Writer to a binary output stream with 
         * a specific byte ordering; used to write datatypes to wmf files.
         */
        public WMFRECORD(final WMFRecordType presendsiteType, 
        			final int    wmfRecordLen,
        			final IEndianWriter writer)
        {
        	super(writer);
        	
        	this.type = presendsiteType;
            // This is a byte count. writeHeader halves it into words.
            this.size = wmfRecordLen;
        }        

       
        /**
         * 
         * @param size
         */
        public void setSize(final int size)
        {
            this.size = size; 
        }
        
        /**
         * Writes the record header (size and type code).
         * @return <b><code>false</code></b> if writing the header 
         * failed from IO error.
         */
        public boolean writeHeader()
        {
        	
            boolean funcSucceeds = true;
            try
            {
                // Size goes first and the type code second. The boolean results of these calls are
                // ignored; only an IOException makes this method return false.
                this.getWriter().writeIntAsFourBytes(this.size/2);
                this.getWriter().writeInt(this.type.getCode());
            }
            catch (final IOException ioex)
            {
                funcSucceeds = false;
            }
            return funcSucceeds;
        }

    }


	 /**
     * <p>Record for the End Of File type.</p> 
     */
	public static final class EOF extends WMFRECORD
    {
    	
        public EOF(final IEndianWriter writer)
        {
        	// Six bytes: the header alone, with no parameters.
        	super(WMFRecordType.EOF_TYPE, 6, writer);
        }
        
        /**
         * There is no content for this record
         */
        @Override
        public boolean write()
        {
            return super.writeHeader();
        }
        
    }
	
	/**
     * <p>Record that sets the mapping mode.</p> 
     */
	public static final class SETMAPMODE extends WMFRECORD
    {
		short mode;

        
        public SETMAPMODE(final IEndianWriter writer)
        {
        	// Eight bytes: the header plus one short mode.
        	super(WMFRecordType.SETMAPMODE_TYPE, 8, writer);
        }

		/**
		 * @param modeIn The mode to set.
		 */
		public void setMode(final short modeIn)
		{
			this.mode = modeIn;
		}
	
        
        @Override
        public boolean write()
        {
            if (!super.writeHeader())
            {
                return false;
            }
            try
            {
                getWriter().writeShort(this.mode);
            }
            catch (final IOException ioex)
            {
                return false;
            }
            return true;
        }
        
    }
	
	/**
     * <p>Record that sets the window origin.</p> 
     */
	public static final class SETWINDOWORG extends WMFRECORD
    {
		short x, y;
        
        public SETWINDOWORG(final IEndianWriter writer)
        {
        	// Ten bytes: the header plus two shorts.
        	super(WMFRecordType.SETWINDOWORG_TYPE, 10, writer);
        }
        
        /**
         * Specifies the window origin in logical units
		 * @param xIn The x-axis to set.
		 * @param yIn The y-axis to set.
		 */
		public void setOrigin(final short xIn, final short yIn)
		{
			this.x = xIn;
			this.y = yIn;
		}
		
        
        @Override
        public boolean write()
        {
            if (!super.writeHeader())
            {
                return false;
            }
            try
            {
            	//Parameters are written last first
            	getWriter().writeShort(this.y);
            	getWriter().writeShort(this.x);       
				
            }
            catch (final IOException ioex)
            {
                return false;
            }
            return true;
        }
        
    }
	
	/**
     * <p>Record that sets the window extent.</p> 
     */
	public static final class SETWINDOWEXT extends WMFRECORD
    {
		short x, y;
        
        public SETWINDOWEXT(final IEndianWriter writer)
        {
        	// Ten bytes: the header plus two shorts, stored y first as with the origin.
        	super(WMFRecordType.SETWINDOWEXT_TYPE, 10, writer);
        }
        
        /**
         * Specifies the window extent in logical units
		 * @param xIn The x-axis to set.
		 * @param yIn The y-axis to set. 
		 */
		public void setExtent(final short xIn, final short yIn)
		{
			this.x = xIn;
			this.y = yIn;
		}
		
        
        @Override
        public boolean write()
        {
            if (!super.writeHeader())
            {
                return false;
            }
            try
            {
            	//Parameters are written last first
            	getWriter().writeShort(this.y);
            	getWriter().writeShort(this.x);       
				
            }
            catch (final IOException ioex)
            {
                return false;
            }
            return true;
        }
        
    }
	
	/**
     * <p>Record that sets the stretch mode.</p> 
     */
	public static final class SETSTRETCHBLTMODE extends WMFRECORD
    {
		int mode = 0;
        
        public SETSTRETCHBLTMODE(final IEndianWriter writer)
        {
        	// Ten bytes: the header plus a four-byte mode.
        	super(WMFRecordType.SETSTRETCHBLTMODE_TYPE, 10, writer);
        }
        
        /**
         * 
		 * @param modeIn The mode.
		 */
		public void setMode(final int modeIn)
		{
			this.mode = modeIn;
		}
	
        
        @Override
        public boolean write()
        {
            if (!super.writeHeader())
            {
                return false;
            }
            
            try
            {
               	//int = 4 bytes
               	this.getWriter().writeIntAsFourBytes(this.mode); 
            }
            catch (final IOException ioex)
            {
                return false;
            }
            return true;
        }
        
    }
	
	/**
     * <p>Record that draws DIB data stretched into a rectangle.</p> 
     */
	public static final class STRETCHDIB extends WMFRECORD
    {
    	int rop;
    	short colorUsage;
		short srcHeight, srcWidth, ySrc, xSrc, destHeight, destWidth, yDest, xDest;
		byte[] data;
		
		public STRETCHDIB(final IEndianWriter writer)
        {
        	// 28 bytes: the six-byte header, a four-byte raster op and nine shorts (18 bytes). The
        	// bitmap bytes are added by setData.
        	super(WMFRecordType.STRETCHDIB_TYPE, 28, writer);
        }
		
		/**
		 * @param dataIn The data to set.
		 */
		public void setData(final byte[] dataIn)
		{
			
			//size adjust for current data set
			if (null==dataIn)
            {
            	if (null!=this.data)
            	{
            		this.size-=this.data.length;
            	}
				//Just to be clean
                this.data=null;
            }
            else
            {
				//remove old data len
				if (null!=this.data)
            	{ 
					this.size-=this.data.length;
                }	
                this.data = dataIn;
				// add new data len  
             	this.size+=this.data.length;      
            }
		}
        
        
        @Override
        public boolean write()
        {
            if (!super.writeHeader())
            {
                return false;
            }
            try
            {
               	// The field order below is fixed by the record layout: raster op, color usage,
               	// then the source and destination shorts, each in y-before-x order where both
               	// appear.
               	getWriter().writeIntAsFourBytes(this.rop);
				getWriter().writeShort(this.colorUsage);
				getWriter().writeShort(this.srcHeight);
				getWriter().writeShort(this.srcWidth);
				getWriter().writeShort(this.ySrc);
				getWriter().writeShort(this.xSrc);
				getWriter().writeShort(this.destHeight);
				getWriter().writeShort(this.destWidth);
				getWriter().writeShort(this.yDest);
				getWriter().writeShort(this.xDest);
				getWriter().writeBytes(this.data);	//Write the rest as unparsed bytes		 
            }
            catch (final IOException ioex)
            {
                return false;
            }
            return true;
        }
        
    }
	
	/**
     * <p>Record that writes only the raw DIB data, without a record header.</p> 
     */
	public static final class STRETCHDIB_CF extends WMFRECORD
    {
		byte[] data;  
    	   	
		public STRETCHDIB_CF(final IEndianWriter writer)
        {
        	super(WMFRecordType.STRETCHDIB_TYPE, 28, writer);
        }
		
		/**
		 * @param dataIn The data to set.
		 */
		public void setData(final byte[] dataIn)
		{
			//if data exists remove size
			if (null==dataIn)
            {
            	if (null!=this.data)
            	{
            		this.size-=this.data.length;
            	}
				//Just to be clean
                this.data=null;
            }
            else
            {
				//remove old data len
				if (null!=this.data)
            	{ 
					this.size-=this.data.length;
                }	
                this.data = dataIn;
				// add new data len  
             	this.size+=this.data.length;      
            }
		}
        
        
        @Override
        public boolean write()
        {
            try
            {
                getWriter().writeBytes(this.data);		 
            }
            catch (final IOException ioex)
            {
                return false;
            }
            return true;
        }
        
    }
	
	/**
     * <p>Pen creation record; writing it is not supported.</p> 
     */
	public static final class CREATEPENINDIRECT extends WMFRECORD
    {
		public CREATEPENINDIRECT(final IEndianWriter writer)
        {
        	super(WMFRecordType.CREATEPENINDIRECT_TYPE, 28, writer);  
        }
				
        
        @Override
        public boolean write()
        {
            // Always returns false. A generator holding one of these records writes nothing for
            // it.
            return false;
        }
        
    }
	
	

}
