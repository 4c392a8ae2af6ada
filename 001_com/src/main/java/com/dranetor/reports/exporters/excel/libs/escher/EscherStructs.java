/*
 * Mirrors Escher binary structures as mutable classes. Callers fill the public fields and then
 * call write, which emits each field in a fixed order through IEndianWriter. Each class carries a
 * SIZE constant giving its byte length, which callers such as the raster blip record add into
 * their own sizes. SIZE must therefore change together with write. No class checks its fields;
 * write emits whatever values they hold.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.dranetor.reports.common.io.IEndianWriter;

import java.io.IOException;
import java.util.Arrays;

public class EscherStructs
{

    private EscherStructs(){}

    

    public static final class FDG
    {
        /**
         * SIZE is the sum of the widths write emits. Here two four-byte values give 8, while
         * FSPGR, RECT and FDGG write four and give 16.
         */
        public static final short SIZE = 8;

        public int shapeCount;

        public int lastShapeId;


        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeIntAsFourBytes(this.shapeCount); 
            writer.writeIntAsFourBytes(this.lastShapeId); 
        }
    }
    
    
    public static final class FDGSL
    {
        /**
         * Three four-byte values, written in declaration order.
         */
        public static final short SIZE = 12;

        public int spid;
        public int cidcl;
        public int spidCur;

        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeIntAsFourBytes(this.spid); 
            writer.writeIntAsFourBytes(this.cidcl); 
            writer.writeIntAsFourBytes(this.spidCur); 
        }
    }

    public static final class FIDCL
    {
        public static final short SIZE = 8;

        public int dgid;
        public int maxSpid;

        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeIntAsFourBytes(this.dgid);
            writer.writeIntAsFourBytes(this.maxSpid);
        }
    }

    public static final class FDGG
    {
        public static final short SIZE = 16;
        
        public int maxShapeId;
        public int numDrawings;
        public int numShapes;
        public int numIdClusters;

        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeIntAsFourBytes(this.maxShapeId);
            writer.writeIntAsFourBytes(this.numDrawings);
            writer.writeIntAsFourBytes(this.numShapes);
            writer.writeIntAsFourBytes(this.numIdClusters);
        }
    }

    public static final class FSPGR
    {
        /**
         * The body is just the bounds rectangle, so this SIZE equals RECT.SIZE.
         */
        public static final short SIZE = 16;

        public final RECT bounds = new RECT();


        public void write(IEndianWriter writer) throws IOException
        {
            this.bounds.write(writer);
        }
    }

    public static final class FSP
    {
        public static final short SIZE = 8;

        /**
         * Written as a four-byte value ahead of the flags word.
         */
        public int shapeId;
        public boolean isGroup;
        public boolean isChild;
        public boolean isPatriarch;
        public boolean isDeleted;
        public boolean isOleShape;
        public boolean isHaveMaster;
        public boolean isFlipH;
        public boolean isFlipV;
        public boolean isConnector;
        public boolean isHaveAnchor;
        public boolean isHaveSpt;
        public boolean isHaveShapeType;


        /**
         * The fields are packed as bits 0 to 11 of the flags word, in the order they are declared.
         * @return the flags word that write emits
         */
        public int getFlags()
        {
            // Example: a patriarch group sets isGroup and isPatriarch, giving 1 | 4 = 5. Bits 12
            // and up are always clear.
            int flags = 0x0000;
            if(this.isGroup)
                flags |= (1 << 0);
            if(this.isChild)
                flags |= (1 << 1);
            if(this.isPatriarch)
                flags |= (1 << 2);
            if(this.isDeleted)
                flags |= (1 << 3);
            if(this.isOleShape)
                flags |= (1 << 4);
            if(this.isHaveMaster)
                flags |= (1 << 5);
            if(this.isFlipH)
                flags |= (1 << 6);
            if(this.isFlipV)
                flags |= (1 << 7);
            if(this.isConnector)
                flags |= (1 << 8);
            if(this.isHaveAnchor)
                flags |= (1 << 9);
            if(this.isHaveSpt)
                flags |= (1 << 10);
            if(this.isHaveShapeType)
                flags |= (1 << 11);

            return flags;
        }

        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeIntAsFourBytes(this.shapeId);

            writer.writeIntAsFourBytes(getFlags());
        }
    }

    public static final class FOPTE
    {
        /**
         * 6 is 2 for the short id word plus 4 for the value that writeLongAsInt emits.
         */
        public static final short SIZE = 6;

        public short opid;
        public boolean isComplex;
        public boolean isBid;

        public long value;
        

        public void write(IEndianWriter writer) throws IOException
        {
            // This mask drops bits 12 and 14 of the id; bit 14 then comes only from isBid (the
            // value is a blip id) and bit 15 only from isComplex.
            short opid = (short)(this.opid & 0x2FFF);
            if (this.isBid)
                opid |= 0x4000;
            if (this.isComplex)
                opid |= ((short)0x8000);
            // Example: opid 0x0104 with isBid set is written as 0x4104, and with isComplex also
            // set it becomes 0xC104.
            writer.writeShort(opid);
            writer.writeLongAsInt(this.value);
        }
    }

    public static final class METAFILE_BLIP_HEADER
    {
        /**
         * 50 = 16 for the checksum + 4 + 16 for bounds + 8 for sizeInEmu + 4 + 1 + 1.
         */
        public static final short SIZE = 50;

        public final byte[] checksum = new byte[16];
        public int uncompressedSize;
        /**
         * bounds and sizeInEmu start null and must be set before write, which calls write on both.
         */
        public RECT bounds; 
        public POINT sizeInEmu; 
        public int savedSize;
        public byte compressionType;
        public byte filterType;

        public void write(IEndianWriter writer)  throws IOException
        {
            writer.writeBytes(this.checksum);
            writer.writeIntAsFourBytes(this.uncompressedSize);
            this.bounds.write(writer);
            this.sizeInEmu.write(writer);
            writer.writeIntAsFourBytes(this.savedSize);
            writer.writeByte(this.compressionType);
            writer.writeByte(this.filterType);
        }
    }
    
    public static final class POINT
    {
        public static final short SIZE = 8;

        public int x;
        public int y;

        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeIntAsFourBytes(this.x);
            writer.writeIntAsFourBytes(this.y);
        }
    }
    
    public static final class RECT
    {
        public static final short SIZE = 16;  

        public int left;
        public int top;
        public int right;
        public int bottom;

        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeIntAsFourBytes(this.left);
            writer.writeIntAsFourBytes(this.top);
            writer.writeIntAsFourBytes(this.right);
            writer.writeIntAsFourBytes(this.bottom);
        }
    }

    public static final class RASTER_BLIP_HEADER
    {
        /**
         * 17 = 16 checksum bytes + 1 compression byte; AbstractRasterBlip adds this header ahead
         * of its content.
         */
        public static final short SIZE = 17;

        public final byte[] checksum = new byte[16];
        public byte compression;

        // --------------------------
        public RASTER_BLIP_HEADER()
        {
           java.util.Arrays.fill(this.checksum, (byte)0x00);
           this.compression = 0x00;
        }
        // --------------------------

        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeBytes(this.checksum);
            writer.writeByte(this.compression);
        }
    }

    public static final class FBSE 
    {
        /**
         * 36 = 1 + 1 + 16 + 2 + 4 + 4 + 4 + 1 + 1 + 1 + 1, the Java widths of the fields in write
         * order.
         */
        public static final short SIZE = 36;

        
        public byte blipType;
        public byte shadowType;

        public final byte[] checksum = new byte[16];

        public short tag;
        public int size;
        public int ref;
        public int offset;
        public byte usageFlags;
        public byte nameLength;
        public byte cacheFlags;
        public byte padding;

        // --------------------------
        public FBSE()
        {
           this.padding = 0x00;
           this.cacheFlags = 0x00;
           this.nameLength = 0x00;
           this.usageFlags = 0x00;
           this.shadowType = 0x00;
           this.blipType = 0x00;

           java.util.Arrays.fill(checksum, (byte)0x00);

           this.tag = 0x0000;           
           this.offset = 0x00000000;
           this.ref = 0x00000000;
           this.size = 0x00000000;
        }

        // --------------------------

        public void write(IEndianWriter writer) throws IOException
        {
            writer.writeByte(this.blipType);
            writer.writeByte(this.shadowType);
            writer.writeBytes(this.checksum);

            writer.writeShort(this.tag);
            writer.writeIntAsFourBytes(this.size);
            writer.writeIntAsFourBytes(this.ref);
            writer.writeIntAsFourBytes(this.offset);
            writer.writeByte(this.usageFlags);
            writer.writeByte(this.nameLength);

            writer.writeByte(this.cacheFlags);
            writer.writeByte(padding);
        }
    }

    /**
     * Escher record header
     */
    public static final class MSOFBH
    {
        public static final int SIZE = 8;

        
        public byte version = 0;
        public short instance = 0;
        public short type = 0;
        public long length = 0;

        /**
         * Writes the header
         */
        public void write(IEndianWriter writer) throws IOException
        {
            // Example: version 0xF, instance 0 and type 0xF007 pack to 0xF007000F. Each field is
            // masked first, so an instance above 0xFFF loses its high bits instead of spilling
            // into the type.
            int dwData = ((this.version & 0x0F)
                          | ((this.instance  & 0x0FFF) << 4)
                          | ((this.type & 0x0000FFFF) << 16));
            writer.writeIntAsFourBytes(dwData);
            // The length follows the packed word, which together make the 8 bytes of SIZE.
            writer.writeLongAsInt(this.length);
        }
    }
}
