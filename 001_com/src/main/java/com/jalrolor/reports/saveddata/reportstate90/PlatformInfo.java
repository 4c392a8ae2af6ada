/*
 * Stores the platform a report state was saved on, and writes or reads it as a one-value archive
 * record. A new object starts with the Java platform, which is also what getDefaultPlatform
 * returns. isCurrentPlatform therefore stays true until load reads a different id, and
 * resetPlatform restores the default. Platforms is a fixed set of shared instances keyed by
 * integer id. fromId maps each known id back to its shared instance, which lets platforms be
 * compared with ==.
 */
package com.jalrolor.reports.saveddata.reportstate90;

import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
 * Saves and restores the platform identifier.
 */
class PlatformInfo {
    private Platforms platform = Platforms.JAVA;

    void resetPlatform() {
        platform = getDefaultPlatform();
    }

    /**
     * Compares by identity. This works for known ids because fromId returns the shared constants.
     * An instance created for an unknown id never equals the default.
     */
    boolean isCurrentPlatform() {
        return platform == getDefaultPlatform();
    }

    /**
     * Serialize the object into the archive
     */
    protected void save(ITslvOutputRecordArchive archive) throws SaveLoadException {
        final int kBytesPerArrayElement = 1;
        archive.writeRecordInfo(9, 1793, kBytesPerArrayElement);
        // Only the numeric id is written; load maps it back through fromId.
        archive.writeLength(platform.getId());
        archive.endRecord();
    }

    /**
     * Deserialize the object from the archive
     */
    protected void load(ITslvInputRecordArchive archive) throws SaveLoadException {
        archive.readRecordInfoAt(9, 1793, 2);
        platform = Platforms.fromId(archive.readCount());
        archive.endRecord();
    }

    /**
     * Both resetPlatform and isCurrentPlatform go through this method, so they always agree on
     * which platform counts as current.
     */
    Platforms getDefaultPlatform() {
        return Platforms.JAVA;
    }

    /**
     * A class with a private constructor and one public constant per id. Code elsewhere can
     * compare instances with == only because fromId hands back these constants.
     */
    public static final class Platforms {
        public static final int UNKNOWN_ID = 0;
        public static final int WINDOWS16_ID = 1;
        public static final int WINDOWS32_INTEL_ID = 2;
        public static final int WINDOWS32_ALPHA_ID = 3;
        public static final int WINDOWS32_MIPS_ID = 4;
        public static final int WINDOWS32_PPC_ID = 5;
        public static final int MACINTOSH_68K_ID = 6;
        public static final int MACINTOSH_PPC_ID = 7;
        public static final int UNIX_ID = 8;
        public static final int JAVA_ID = 9;

        public static final Platforms UNKNOWN = new Platforms(UNKNOWN_ID);
        public static final Platforms WINDOWS16 = new Platforms(WINDOWS16_ID);
        public static final Platforms WINDOWS32_INTEL = new Platforms(WINDOWS32_INTEL_ID);
        public static final Platforms WINDOWS32_ALPHA = new Platforms(WINDOWS32_ALPHA_ID);
        public static final Platforms WINDOWS32_MIPS = new Platforms(WINDOWS32_MIPS_ID);
        public static final Platforms WINDOWS32_PPC = new Platforms(WINDOWS32_PPC_ID);
        public static final Platforms MACINTOSH_68K = new Platforms(MACINTOSH_68K_ID);
        public static final Platforms MACINTOSH_PPC = new Platforms(MACINTOSH_PPC_ID);
        public static final Platforms UNIX = new Platforms(UNIX_ID);
        public static final Platforms JAVA = new Platforms(JAVA_ID);

        private final int id;

        // Prevent external construction
        private Platforms(int id) {
            this.id = id;
        }

        /**
         * Ids 0 to 9 return the matching shared constant, for example 9 gives JAVA. Any other id
         * fails the assertion; if execution continues, a new instance carrying that id is
         * returned, so the id is written unchanged on the next save.
         */
        public static Platforms fromId(int id) {
            Platforms platforms;
            switch (id) {
                case UNKNOWN_ID :
                    platforms = UNKNOWN;
                    break;
                case WINDOWS16_ID :
                    platforms = WINDOWS16;
                    break;
                case WINDOWS32_INTEL_ID :
                    platforms = WINDOWS32_INTEL;
                    break;
                case WINDOWS32_ALPHA_ID :
                    platforms = WINDOWS32_ALPHA;
                    break;
                case WINDOWS32_MIPS_ID :
                    platforms = WINDOWS32_MIPS;
                    break;
                case WINDOWS32_PPC_ID :
                    platforms = WINDOWS32_PPC;
                    break;
                case MACINTOSH_68K_ID :
                    platforms = MACINTOSH_68K;
                    break;
                case MACINTOSH_PPC_ID :
                    platforms = MACINTOSH_PPC;
                    break;
                case UNIX_ID :
                    platforms = UNIX;
                    break;
                case JAVA_ID :
                    platforms = JAVA;
                    break;
                default :
                    CrystalAssert.assertTrue(false);
                    // This instance is not one of the constants, so == against any of them is
                    // false.
                    platforms = new Platforms(id);
                    break;
            }
            return platforms;
        }

        public int getId() {
            return id;
        }

        @Override
        public String toString() {
            String platformString;
            switch (id) {
                case UNKNOWN_ID :
                    platformString = "Unknown";
                    break;
                case WINDOWS16_ID :
                    platformString = "Windows16";
                    break;
                case WINDOWS32_INTEL_ID :
                    platformString = "Windows32_INTEL";
                    break;
                case WINDOWS32_ALPHA_ID :
                    platformString = "Windows32_ALPHA";
                    break;
                case WINDOWS32_MIPS_ID :
                    platformString = "Windows32_MIPS";
                    break;
                case WINDOWS32_PPC_ID :
                    platformString = "Windows32_PPC";
                    break;
                case MACINTOSH_68K_ID :
                    platformString = "Macintosh_68K";
                    break;
                case MACINTOSH_PPC_ID :
                    platformString = "Macintosh_PPC";
                    break;
                case UNIX_ID :
                    platformString = "UNIX";
                    break;
                case JAVA_ID :
                    platformString = "Java";
                    break;
                default :
                    CrystalAssert.assertWithMessage(false, "Invalid platform string returned.");
                    platformString = "";
                    break;
            }
            return platformString;
        }
    }
}
