/*
 * Records the platform a saved state was written on and compares it with the platform this code
 * runs on, which getCurrentPlatform always reports as JAVA. readPlatform fills the stored value
 * from one archive record, and capturePlatform sets it to the current platform. matchesPlatform
 * compares the two by identity, which works because Platform's constructor is private and the
 * class creates only its ten shared constants. The Windows checks look only at the current
 * platform, so with getCurrentPlatform as shown they return false.
 */
package com.dranetor.reports.saveddata.analysis;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.io.ReadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

class PlatformHolder {

    /**
     * Null until capturePlatform or readPlatform runs, so matchesPlatform returns false before
     * then because the current platform is never null.
     */
    private Platform platform;

    void capturePlatform() {
	this.platform = getCurrentPlatform();
    }

    boolean matchesPlatform() {
	return this.platform == getCurrentPlatform();
    }

    boolean isWindows16() {
	return getCurrentPlatform() == Platform.WINDOWS16;
    }

    boolean isWindows32() {
	return (getCurrentPlatform() == Platform.WINDOWS32_INTEL ||
		getCurrentPlatform() == Platform.WINDOWS32_ALPHA||
		getCurrentPlatform() == Platform.WINDOWS32_MIPS  ||
		getCurrentPlatform() == Platform.WINDOWS32_PPC);
    }

    void readPlatform(ITslvInputRecordArchive inputStream)
	throws ReportException, ReadException {

	// The record must be loaded before loadEnum reads from it, and skipRestOfRecord then moves
	// past any remaining bytes so the next read starts at the following record.
	inputStream.loadRecord(9, 2304, 2);

	int platformCode = inputStream.loadEnum();
	// A code outside 0 to 9 makes fromCode throw IndexOutOfBoundsException and leaves platform
	// unchanged; a code of 9 yields JAVA, so matchesPlatform then returns true.
	this.platform = Platform.fromCode(platformCode);

	inputStream.skipRestOfRecord();
    }

    Platform getCurrentPlatform() {
	return Platform.JAVA;
    }

    public static final class Platform {

	public static final int UNKNOWN_CODE         = 0;
	public static final int WINDOWS16_CODE       = 1;
	public static final int WINDOWS32_INTEL_CODE = 2;
	public static final int WINDOWS32_ALPHA_CODE = 3;
	public static final int WINDOWS32_MIPS_CODE  = 4;
	public static final int WINDOWS32_PPC_CODE   = 5;
	public static final int MACINTOSH_68K_CODE   = 6;
	public static final int MACINTOSH_PPC_CODE   = 7;
	public static final int UNIX_CODE            = 8;
	public static final int JAVA_CODE            = 9;

	public static final Platform UNKNOWN         = new Platform(UNKNOWN_CODE);
	public static final Platform WINDOWS16       = new Platform(WINDOWS16_CODE);
	public static final Platform WINDOWS32_INTEL = new Platform(WINDOWS32_INTEL_CODE);
	public static final Platform WINDOWS32_ALPHA = new Platform(WINDOWS32_ALPHA_CODE);
	public static final Platform WINDOWS32_MIPS  = new Platform(WINDOWS32_MIPS_CODE);
	public static final Platform WINDOWS32_PPC   = new Platform(WINDOWS32_PPC_CODE);
	public static final Platform MACINTOSH_68K   = new Platform(MACINTOSH_68K_CODE);
	public static final Platform MACINTOSH_PPC   = new Platform(MACINTOSH_PPC_CODE);
	public static final Platform UNIX            = new Platform(UNIX_CODE);
	public static final Platform JAVA            = new Platform(JAVA_CODE);

	/**
	 * One of the *_CODE constants; fromCode maps it back to the shared instance, which keeps
	 * identity comparison valid.
	 */
	private final int code;

	// Construction

	private Platform(int code) {
	    this.code = code;
	}

	// Methods ...

	public static Platform fromCode(int code) throws IndexOutOfBoundsException {
	    switch (code) {
		case UNKNOWN_CODE:
		    return UNKNOWN;
		case WINDOWS16_CODE:
		    return WINDOWS16;
		case WINDOWS32_INTEL_CODE:
		    return WINDOWS32_INTEL;
		case WINDOWS32_ALPHA_CODE:
		    return WINDOWS32_ALPHA;
		case WINDOWS32_MIPS_CODE:
		    return WINDOWS32_MIPS;
		case WINDOWS32_PPC_CODE:
		    return WINDOWS32_PPC;
		case MACINTOSH_68K_CODE:
		    return MACINTOSH_68K;
		case MACINTOSH_PPC_CODE:
		    return MACINTOSH_PPC;
		case UNIX_CODE:
		    return UNIX;
		case JAVA_CODE:
		    return JAVA;
		default:
		    throw new IndexOutOfBoundsException();
	    }
	}

	/**
	 * Accepts exactly the codes that fromCode maps, so checking here first avoids its exception.
	 */
	public static boolean isValidCode(int code) {
	    switch (code) {
		case UNKNOWN_CODE:
		case WINDOWS16_CODE:
		case WINDOWS32_INTEL_CODE:
		case WINDOWS32_ALPHA_CODE:
		case WINDOWS32_MIPS_CODE:
		case WINDOWS32_PPC_CODE:
		case MACINTOSH_68K_CODE:
		case MACINTOSH_PPC_CODE:
		case UNIX_CODE:
		case JAVA_CODE:
		    return true;
		default:
		    return false;
	    }
	}

	public int getCode() {
	    return this.code;
	}

	public String toString() {
	    switch (code) {
		case UNKNOWN_CODE:
		    return "Unknown";
		case WINDOWS16_CODE:
		    return "Windows16";
		case WINDOWS32_INTEL_CODE:
		    return "Windows32_INTEL";
		case WINDOWS32_ALPHA_CODE:
		    return "Windows32_ALPHA";
		case WINDOWS32_MIPS_CODE:
		    return "Windows32_MIPS";
		case WINDOWS32_PPC_CODE:
		    return "Windows32_PPC";
		case MACINTOSH_68K_CODE:
		    return "Macintosh_68K";
		case MACINTOSH_PPC_CODE:
		    return "Macintosh_PPC";
		case UNIX_CODE:
		    return "UNIX";
		case JAVA_CODE:
		    return "Java";
		default:
		    // Every constant uses one of the codes handled above, so they never reach this branch;
		    // otherwise it asserts and then falls through to return the empty string.
		    CrystalAssert.check(false,"Invalid platform string returned.");
	    }
	    return "";
	}

    } // end of Platform

} // PlatformHolder
