/*
 * Holds int constants for Escher blip filters, blip compression, line styles, line dashing and
 * blip signatures. It also holds MSOBLIPTYPE, a class-based enum whose shared instances are
 * compared with ==. Both EscherEnums and MSOBLIPTYPE have private constructors. The only
 * MSOBLIPTYPE objects are therefore the predefined ones and the ones fromCode makes for codes it
 * does not list.
 */
package com.dranetor.reports.exporters.excel.libs.escher;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/****************************************************************************
 * <p>
 * <b>Description</b><br>
 *    This class is a container for the escher enums.
 * </p>
 ************************************************************************** 
 */
public class EscherEnums
{
    /**
     * Private so the holder class is never instantiated.
     */
    private EscherEnums(){}
    
    

    /**
     * MSOBLIPFILTER enum
     */
    public static final class MSOBLIPFILTER
    {

        public static final int NONE = 0;
        /**
         * Here ANY is 254 and UNKNOWN is 255, whereas MSOBLIPCOMPRESSION uses 254 for ALTERNATE
         * and 255 for ANY. Equal names do not mean equal values across the two classes.
         */
        public static final int ANY = 254;
        public static final int UNKNOWN = 255;
    }
    
    /**
     * MSOBLIPCOMPRESSION enum
     */
    public static final  class MSOBLIPCOMPRESSION
    {
        public static final int NONE = 0;
        public static final int ALTERNATE = 254;
        public static final int ANY = 255;
    }
    
    
    /**
     * MSOLINESTYLE enum
     */
    public static final class MSOLINESTYLE
    {
        public static final int SINGLE = 0;
        public static final int THIN_THIN = 1;
        public static final int THIN_THICK = 2;
        public static final int THICK_THIN = 3;
        public static final int THICK_THICK = 4;
    }
    /**
     * Dash styles numbered 0 to 10 with no gaps.
     */
    public static final class MSOLINEDASHING
    {
        public static final int SOLID = 0;
        public static final int DASH = 1;
        public static final int DOT = 2;
        public static final int DASH_DOT = 3;
        public static final int DASH_DOT_DOT = 4;
        public static final int LONG_DASH = 5;
        public static final int LONG_DASH_DOT = 6;
        public static final int LONG_DASH_DOT_DOT = 7;
        public static final int SYSTEM_DASH = 8;
        public static final int SYSTEM_DOT = 9;
        public static final int SYSTEM_DASH_DOT = 10;
    }

    /**
     * MSOBLIP_SIGNATURE enum
     */
    public static final class MSOBLIP_SIGNATURE
    {
        
        public static final int NONE = 0;
        public static final int SIG_534 = 534;
        public static final int SIG_980 = 980;
        public static final int SIG_1130 = 1130;
        /**
         * Has the same value as SIG_1130, so a stored int cannot tell the two apart.
         */
        public static final int SIG_1130_ALT = 1130;
        public static final int SIG_1346 = 1346;
        public static final int SIG_1760 = 1760;
        public static final int SIG_1960 = 1960;
        public static final int SIG_2048 = 2048;
    }

    
    /**
     * MSOBLIPTYPE enum
     */
    public static final class MSOBLIPTYPE
    {
        /**
         * The only state; getCode and getValue both return it.
         */
        private final int code;

        public int getCode()
        {
            return code;
        }

        public int getValue()
        {
            return code;
        }

        /**
         * Private, so outside code gets instances only through the constants and fromCode.
         */
        private MSOBLIPTYPE(int code)
        {
            this.code = code;
        }

        /**
         * Kept as plain ints so the switch statements below can use them as case labels, alongside
         * the typed instances.
         */
        public static final int ERROR = 0x00;
        public static final int UNKNOWN = 0x01;
        public static final int EMF = 0x02;
        public static final int WMF = 0x03;
        public static final int PICT = 0x04;
        public static final int JPEG = 0x05;
        public static final int PNG = 0x06;
        public static final int DIB = 0x07;
        public static final int FIRST_CLIENT = 0x20;
        public static final int LAST_CLIENT = 0xFF;

        // type-safe enum. 
        public static final MSOBLIPTYPE ERROR_TYPE
            = new MSOBLIPTYPE(ERROR);
        public static final MSOBLIPTYPE UNKNOWN_TYPE
            = new MSOBLIPTYPE(UNKNOWN);
        public static final MSOBLIPTYPE EMF_TYPE
            = new MSOBLIPTYPE(EMF);
        public static final MSOBLIPTYPE WMF_TYPE
            = new MSOBLIPTYPE(WMF);
        public static final MSOBLIPTYPE PICT_TYPE
            = new MSOBLIPTYPE(PICT);
        public static final MSOBLIPTYPE JPEG_TYPE
            = new MSOBLIPTYPE(JPEG);
        public static final MSOBLIPTYPE PNG_TYPE
            = new MSOBLIPTYPE(PNG);
        public static final MSOBLIPTYPE DIB_TYPE
            = new MSOBLIPTYPE(DIB);
        public static final MSOBLIPTYPE FIRST_CLIENT_TYPE
            = new MSOBLIPTYPE(FIRST_CLIENT);
        public static final MSOBLIPTYPE LAST_CLIENT_TYPE
            = new MSOBLIPTYPE(LAST_CLIENT);

        /**
         * Known codes map to the shared constants, which lets callers compare results with ==, as
         * the drawing sheet does for WMF and EMF.
         */
        public static final MSOBLIPTYPE fromCode(int code)
        {
            switch (code)
            {
                case ERROR:
                    return ERROR_TYPE;
                case UNKNOWN:
                    return UNKNOWN_TYPE;
                case EMF:
                    return EMF_TYPE;
                case WMF:
                    return WMF_TYPE;
                case PICT:
                    return PICT_TYPE;
                case JPEG:
                    return JPEG_TYPE;
                case PNG:
                    return PNG_TYPE;
                case DIB:
                    return DIB_TYPE;
                case FIRST_CLIENT:
                    return FIRST_CLIENT_TYPE;
                case LAST_CLIENT:
                    return LAST_CLIENT_TYPE;
            }
            // Any other code reaches CrystalAssert.ASSERT(false) and is then wrapped in a new
            // instance. This includes codes between FIRST_CLIENT and LAST_CLIENT, such as 0x21.
            // Such an instance is never == to a constant, and its toString is "unknown".
            switch (code)
            {
                default:
                    {
                        CrystalAssert.ASSERT(false);
                        return new MSOBLIPTYPE(code);
                    }
            }
        }

        @Override
        public final String toString()
        {
            // Only the ten named codes get a name. Instances from fromCode's fallback print as
            // "unknown".
            switch (code)
            {
                case ERROR:
                    return "msoblipERROR";
                case UNKNOWN:
                    return "msoblipUNKNOWN";
                case EMF:
                    return "msoblipEMF";
                case WMF:
                    return "msoblipWMF";
                case PICT:
                    return "msoblipPICT";
                case JPEG:
                    return "msoblipJPEG";
                case PNG:
                    return "msoblipPNG";
                case DIB:
                    return "msoblipDIB";
                case FIRST_CLIENT:
                    return "msoblipFirstClient";
                case LAST_CLIENT:
                    return "msoblipLastClient";
                default:
                    return "unknown";
            }
        }
    }
}
