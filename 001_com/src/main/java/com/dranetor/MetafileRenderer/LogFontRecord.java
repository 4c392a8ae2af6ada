package com.dranetor.MetafileRenderer;

import java.io.IOException;

/**
 * Record subclass containing a Windows font specification.
 */
class LogFontRecord extends EMFRecord {
    // Log font parameters ========================
    // LOGFONT fields
    private int height;
    private int width;
    private int escapement;
    private int orientation;
    private int charSetFlags;
    private int weight;
    private boolean italic;
    private boolean underline;
    private boolean strikeOut;
    private int charSet;
    private int outPrecision;
    private int clipPrecision;
    private int quality;
    private int pitch;
    private int family;
    private String faceName;

    // Extra fields
    private String fullName;
    private String styleName;
    private int reserved1;
    private int reserved2;
    private int reserved3;
    private int reserved4;
    private int reserved5;
    private int reserved6;
    private int reserved7;
    private int reserved8;
    private int reserved9;
    private int reserved10;
    private int reserved11;
    private int reserved12;
    private int reserved13;
    private int reserved14;


    /**
     * Parse the parameter block of this object.
     *
     * @param metafile The metafile being parsed.
     * @return True for success.
     */
    @Override
    boolean parse( Metafile metafile ){
        try {
            this.height = this.readInt32s();
            this.width = this.readInt32s();
            this.escapement = this.readInt32s();
            this.orientation = this.readInt32s();
            this.charSetFlags = 0;
            this.weight = this.readInt32s();
            // The three style flags are single bytes where any nonzero value means true.
            this.italic = this.readInt8u() != 0;
            this.underline = this.readInt8u() != 0;
            this.strikeOut = this.readInt8u() != 0;
            this.charSet = this.readInt8u();
            this.outPrecision = this.readInt8u();
            this.clipPrecision = this.readInt8u();
            this.quality = this.readInt8u();

            // Pitch in the low nibble, family in the high nibble.
            int pac = this.readInt8u();
            // Pitch is the low nibble and family the high; a byte of 0x32 gives pitch 2 and family
            // 3.
            this.pitch = pac & 0xf;
            this.family = (pac & 0xf0) >> 4;
            // The face name is a fixed 32-character wide field, so the read length does not depend
            // on the name length.
            this.faceName = this.readWideString(32);
            this.fullName = this.readWideString( 64 );
            this.styleName = this.readWideString( 32 );
            // Unnamed reads skip fields to keep the position in step with the record layout.
            this.readInt32s();
            this.reserved1 = this.readInt32s();
            this.reserved2 = this.readInt32s();
            this.readInt32s();
            this.reserved3 = this.readInt32s();
            this.reserved4 = this.readInt32s();
            // The ten trailing single-byte fields are read in order to consume the rest of the
            // record.
            this.reserved5 = this.readInt8u();
            this.reserved6 = this.readInt8u();
            this.reserved7 = this.readInt8u();
            this.reserved8 = this.readInt8u();
            this.reserved9 = this.readInt8u();
            this.reserved10 = this.readInt8u();
            this.reserved11 = this.readInt8u();
            this.reserved12 = this.readInt8u();
            this.reserved13 = this.readInt8u();
            this.reserved14 = this.readInt8u();
        } catch (IOException e) {
            return false;
        }
        return true;
    }

    /**
     * Use this object to draw in the specified device context.
     *
     * @param devCtx The device context to draw in.
     * @param recordIndex The index of this record within the metafile.
     * @return true to continue.
     */
    @Override
    public boolean render( DeviceContext devCtx, int recordIndex )
    {
        // Only the fixed-layout fields are passed; the full name, style name and reserved values
        // are not.
        devCtx.setFontState( 
                    this.height, this.faceName, this.escapement,
                    this.width, this.weight, this.italic, this.underline,
                    this.strikeOut, this.orientation, this.charSetFlags,
                    this.pitch, this.family, this.charSet
                );
	    return true;
    }

    /**
     * Return a string description of this object.
     *
     * @return A string describing this object.
     */
    @Override
    public String describe()
    {
        StringBuffer sb = new StringBuffer();
        sb.append( this.height ).append( ", " );
        sb.append( "\"" ).append( this.faceName ).append( "\"" ).append( ", " );
        sb.append( this.escapement ).append( ", " );
        sb.append( this.width ).append( ", " );
        sb.append( this.weight ).append( ", " );
        sb.append( this.italic ).append( ", " );
        sb.append( this.underline ).append( ", " );
        sb.append( this.strikeOut ).append( ", " );
        sb.append( this.orientation ).append( ", " );
        sb.append( this.charSetFlags ).append( ", " );
        sb.append( this.pitch ).append( ", " );
        sb.append( this.family ).append( ", " );
        sb.append( this.charSet );
        return sb.toString();
    }
}
