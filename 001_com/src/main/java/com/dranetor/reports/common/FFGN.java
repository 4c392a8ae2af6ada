package com.dranetor.reports.common;

/**
 * Holds only constants and cannot be instantiated.
 */
public final class FFGN {

	private  FFGN() {
		
	}

    /**
     * The tags that open a guid-tagged name.
     */
    public static final String openTag = "<ffid><ffguid>774ddfcf-5c3e-4ae1-8aa1-963062477a2c</ffguid><ffgn>";
    
    /**
     * The bytes of {@link #openTag} in the platform's default charset.
     */
    public static final byte[] openTagBytes = openTag.getBytes();
    
    /**
     * The tags that close a guid-tagged name.
     */
    public static final String closeTag = "</ffgn></ffid>";
    
    /**
     * The bytes of {@link #closeTag} in the platform's default charset.
     */
    public static final byte[] closeTagBytes = closeTag.getBytes();

    /**
     * The value placed between the tags in {@link #idTag}.
     */
    public static final int ffgnId = 0x03;

    /**
     * The opening and closing tags around {@link #ffgnId}.
     */
    public static final String idTag = "<ffid><ffguid>774ddfcf-5c3e-4ae1-8aa1-963062477a2c</ffguid><ffgn>" + ffgnId + "</ffgn></ffid>";

    /**
     * The bytes of {@link #idTag} in the platform's default charset.
     */
    public static final byte[] idTagBytes = idTag.getBytes();
}
