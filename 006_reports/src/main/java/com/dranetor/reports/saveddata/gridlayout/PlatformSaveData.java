/*
 * Stores the platform a saved layout belongs to as one 16-bit code in record 9, defaulting to JAVA
 * both on construction and on reset. Platform is a fixed set of shared instances, so platforms are
 * compared with ==, as isDefault does. fromCode maps a stored code back to the matching shared
 * instance.
 */
package com.dranetor.reports.saveddata.gridlayout;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

/**
 * Save data holding a platform code.
 */
class PlatformSaveData
{
	private Platform platform;

	PlatformSaveData()
	{
		platform = Platform.JAVA;
	}

	void reset()
	{
		platform = getDefaultPlatform();
	}

	/**
	 * Identity comparison works because fromCode returns the shared constants for known codes; a
	 * fresh instance made for an unknown code never equals the default.
	 */
	boolean isDefault()
	{
		return platform == getDefaultPlatform();
	}

	protected void writeTo(ITslvOutputRecordArchive p) throws ReportException
	{
		p.startRecord(9, 1793, 1);
		// The code is written as a signed 16-bit value; codes 0 to 9 fit.
		p.storeInt16s(platform.getCode());
		p.endRecord();
	}

	protected void readFrom(ITslvInputRecordArchive p) throws ReportException
	{
		p.loadRecord(9, 1793, 2);
		platform = Platform.fromCode(p.loadInt16s());
		// Skipping the rest lets a record 9 with extra trailing fields still load.
		p.skipRestOfRecord();
	}

	Platform getDefaultPlatform()
	{
		return Platform.JAVA;
	}

	/**
	 * Type-safe enumeration: the constructor is private and each code has one shared constant.
	 */
	public static final class Platform
	{
		public final static int UNKNOWN_CODE = 0;
		public final static int WINDOWS16_CODE = 1;
		public final static int WINDOWS32_INTEL_CODE = 2;
		public final static int WINDOWS32_ALPHA_CODE = 3;
		public final static int WINDOWS32_MIPS_CODE = 4;
		public final static int WINDOWS32_PPC_CODE = 5;
		public final static int MACINTOSH_68K_CODE = 6;
		public final static int MACINTOSH_PPC_CODE = 7;
		public final static int UNIX_CODE = 8;
		public final static int JAVA_CODE = 9;

		public final static Platform UNKNOWN = new Platform(UNKNOWN_CODE);
		public final static Platform WINDOWS16 = new Platform(WINDOWS16_CODE);
		public final static Platform WINDOWS32_INTEL = new Platform(WINDOWS32_INTEL_CODE);
		public final static Platform WINDOWS32_ALPHA = new Platform(WINDOWS32_ALPHA_CODE);
		public final static Platform WINDOWS32_MIPS = new Platform(WINDOWS32_MIPS_CODE);
		public final static Platform WINDOWS32_PPC = new Platform(WINDOWS32_PPC_CODE);
		public final static Platform MACINTOSH_68K = new Platform(MACINTOSH_68K_CODE);
		public final static Platform MACINTOSH_PPC = new Platform(MACINTOSH_PPC_CODE);
		public final static Platform UNIX = new Platform(UNIX_CODE);
		public final static Platform JAVA = new Platform(JAVA_CODE);

		private final int code;

		private Platform(int code)
		{
			this.code = code;
		}

		/**
		 * An unknown code triggers the assert and, if that returns, gets a new instance carrying
		 * the code. The code then survives a later writeTo, but the instance compares unequal by
		 * == to every constant.
		 */
		public static Platform fromCode(int code)
		{
			switch (code)
			{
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
					{
						CrystalAssert.check(false);
						return new Platform(code);
					}
			}
		}

		public int getCode()
		{
			return code;
		}

		/**
		 * Gives a display name for each code; an unknown code yields an empty string after the
		 * assert.
		 */
		public String toString()
		{
			switch (code)
			{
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
					CrystalAssert.check(false, "Invalid platform string returned.");
					return "";
			}
		}
	}
}
