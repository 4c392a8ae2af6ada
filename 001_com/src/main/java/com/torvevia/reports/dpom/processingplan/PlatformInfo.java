package com.torvevia.reports.dpom.processingplan;

import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.common.SaveLoadException;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Holds the platform information.
 */
public class PlatformInfo
{
    /**
     * Platforms overrides neither equals nor hashCode. Comparisons rely on fromCode() returning
     * the shared constant for each known code.
     */
    public static final class Platforms
    {

        public static final int UNKNOWN_CODE = 0;
        public static final int WINDOWS16_CODE = 1;
        public static final int WINDOWS32_INTEL_CODE = 2;
        public static final int WINDOWS32_ALPHA_CODE = 3;
        public static final int WINDOWS32_MIPS_CODE = 4;
        public static final int WINDOWS32_PPC_CODE = 5;
        public static final int MACINTOSH_68K_CODE = 6;
        public static final int MACINTOSH_PPC_CODE = 7;
        public static final int UNIX_CODE = 8;
        public static final int JAVA_CODE = 9;

        public static final Platforms UNKNOWN = new Platforms(UNKNOWN_CODE, "Unknown");
        public static final Platforms WINDOWS16 = new Platforms(WINDOWS16_CODE, "Windows16");
        public static final Platforms WINDOWS32_INTEL = new Platforms(WINDOWS32_INTEL_CODE, "Windows32_INTEL");
        public static final Platforms WINDOWS32_ALPHA = new Platforms(WINDOWS32_ALPHA_CODE, "Windows32_ALPHA");
        public static final Platforms WINDOWS32_MIPS = new Platforms(WINDOWS32_MIPS_CODE, "Windows32_MIPS");
        public static final Platforms WINDOWS32_PPC = new Platforms(WINDOWS32_PPC_CODE, "Windows32_PPC");
        public static final Platforms MACINTOSH_68K = new Platforms(MACINTOSH_68K_CODE, "Macintosh_68K");
        public static final Platforms MACINTOSH_PPC = new Platforms(MACINTOSH_PPC_CODE, "Macintosh_PPC");
        public static final Platforms UNIX = new Platforms(UNIX_CODE, "UNIX");
        public static final Platforms JAVA = new Platforms(JAVA_CODE, "Java");

        private final String label;
        private final int code;

        private Platforms(int code, String label) { this.code = code; this.label = label; }

        public static Platforms fromCode(int code)
        {
            switch (code)
            {
                case UNKNOWN_CODE: return UNKNOWN;
                case WINDOWS16_CODE: return WINDOWS16;
                case WINDOWS32_INTEL_CODE: return WINDOWS32_INTEL;
                case WINDOWS32_ALPHA_CODE: return WINDOWS32_ALPHA;
                case WINDOWS32_MIPS_CODE: return WINDOWS32_MIPS;
                case WINDOWS32_PPC_CODE: return WINDOWS32_PPC;
                case MACINTOSH_68K_CODE: return MACINTOSH_68K;
                case MACINTOSH_PPC_CODE: return MACINTOSH_PPC;
                case UNIX_CODE: return UNIX;
                case JAVA_CODE: return JAVA;
                default:
                    CrystalAssert.ASSERT(false);
                    // An unknown code yields a new instance that never matches any constant by
                    // identity, so isDefaultPlatform() is false for it.
                    return new Platforms(code, "Unknown Platform");
            }
        }
        
        public int getCode() { return code; }
        @Override
        public String toString() { return label; }
    }
    
    /**
     * Stores the value of current platform.
     */
    private Platforms platform = Platforms.JAVA;

    /**
     * Returns a hash code for this object.
     * @return A hash code.
     */
    @Override
    public int hashCode()
    {
        final int PRIME = 31;
        // The seed differs from the 1 used in the other classes. It only has to stay consistent
        // with equals(), which compares platform alone.
        int result = 37;
        result = PRIME * result + EqualsUtil.getHashCode(platform);
        return result;
    }
    /**
     * Determines whether this object is same is the given object.
     * @param other Same other object.
     * @return True/false based on the object comparison.
     */
    @Override
    public boolean equals(final Object other)
    {
        if (this == other)
            return true;
        
        if (other == null || other.getClass() != this.getClass())
            return false;

        final PlatformInfo otherObj = (PlatformInfo)other;
        return EqualsUtil.areEqual(this.platform, otherObj.platform);
    }
    
    /**
     * Resets the platform to the Java platform.
     */
    public void resetPlatform()
    {
        // Assigns the shared JAVA instance so that the reference test in isDefaultPlatform()
        // holds.
        this.platform = getDefaultPlatform();
    }
    
    /**
     * Checks if the platform if Java platform.
     * @return True if it represents Java platform; false otherwise.
     */
    public boolean isDefaultPlatform()
    {
        // Reference comparison works because load() goes through fromCode(), which returns the
        // JAVA constant for JAVA_CODE.
        return platform == getDefaultPlatform();
    }
    
    /**
     * Saves an object of this class. 
     * @param archive Archive to save to.
     * @throws SaveLoadException When a save exception occurs.
     */
    public void save(ITslvOutputRecordArchive archive)
    throws SaveLoadException
    {
        // Only the platform code is written; load() reads it back from the same record.
        archive.startRecord(45, 3072, 4);
        archive.storeEnum(this.platform.getCode());
        archive.endRecord();                
    }
    
    /**
     * Loads an object of this class.
     * @param archive Archive to load from.
     * @throws SaveLoadException When a load exception occurs.
     */
    public void load(ITslvInputRecordArchive archive)
    throws SaveLoadException
    {
        archive.loadNextRecord(45, 3072, 6);
        // An unknown stored code trips the assert in fromCode() but still loads.
        this.platform = Platforms.fromCode(archive.loadEnum());
        archive.skipRestOfRecord();                        
    }

    /**
     * Returns the default platform.
     * @return The default platform i.e. Java.
     */
    public Platforms getDefaultPlatform()
    {
        return Platforms.JAVA;
    }
    
}
