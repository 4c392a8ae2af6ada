package com.torvevia.priterio.platformext.jrc;

import com.torvevia.priterio.platformext.jrc.locale.LocaleInfo;
import com.torvevia.priterio.platformext.jrc.printer.PrinterDeviceBridge;
import com.dranetor.reports.common.CommonResources;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.PrinterDeviceRegistry;
import com.dranetor.reports.common.engine.Engine;
import com.dranetor.reports.common.filemanagement.DataPump;
import com.dranetor.reports.common.locale.CrystalDateFormatSymbols;
import com.dranetor.reports.common.locale.CrystalDecimalFormatSymbols;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.UserPrincipal;
import java.util.Calendar;
import java.util.Locale;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class is meant to be a point for platform initialization.
 */
public class Startup {
    /**
     * Static, so it is shared by all callers. Once set true, nothing here resets it.
     */
    private static boolean jniLoaded = false;

    private static final Logger log = LogManager.getLogger("com.torvevia.priterio.platformext.jrc");

    /**
     * Optional system property naming a file path from which the library is read
     * instead of the bundled resource.
     */
    public static final String jrcJniLibPathProperty = "cr.jrcjni.path";
    public static final String libName = "JRCJNI";

    private Startup() {
    }

    /**
     * The holder class is initialised on first getInstance, which gives lazy, thread-safe
     * creation.
     */
    private static class InstanceHolder {
        private static final Startup INSTANCE = new Startup();
    }

    public static Startup getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public static void staticStartup() throws GeneralException {
        getInstance().startup();
    }

    public void startup() throws GeneralException {
        loadNativeLibrary();
    }

    /**
     * Extracts the native library to a temporary file, loads it and, on
     * success, registers the extensions.
     */
    private void loadNativeLibrary() throws GeneralException {
        // final variables that will be used in the error logs
        final String loadingFailedEC = "JRC00003702";
        final String extractFailedEC = "JRC99999999";
        // 5 * 60 * 1000 = 300,000 ms.
        final long deleteFilesExpirationMillis = 5 * 60 * 1000; // delete if modified over 5 minutes ago

        final String fileName = System.mapLibraryName(libName);
        final String tmpDir = System.getProperty("java.io.tmpdir");
        // This avoids a doubled separator whether or not the temp directory ends with one.
        final String separator = tmpDir.endsWith(File.separator) ? "" : File.separator;
        final String dirName = tmpDir + separator + libName + "_" + System.getProperty("user.name");

        // Runs before this process's copy is created. Copies younger than five minutes, possibly
        // in use by other processes, are kept.
        deleteStaleFiles(dirName, deleteFilesExpirationMillis);

        // create a temporary file for the library
        final File tmpFile = createTempLibraryFile(dirName, fileName);
        // try to get the canonical path to give to System.load
        String fullPath = fileName;
        // fullPath stays the bare file name when tmpFile is null or the canonical path fails. A
        // null tmpFile also makes extractLibrary return false, so loading is skipped.
        if (tmpFile != null) {
            try {
                fullPath = tmpFile.getCanonicalPath();
            }
            catch (IOException e) {
                // if we can't get the full path, just try the library name
                if (log.isDebugEnabled()) {
                    log.debug("Could not get canonical path for " + fullPath + " [" + extractFailedEC + "]");
                }
            }
        }

        if (extractLibrary(fileName, tmpFile)) {
            // load the JNI library
            try {
                // System.load requires an absolute path. A bare name throws UnsatisfiedLinkError,
                // which is caught below.
                System.load(fullPath);
                jniLoaded = true;
            }
            catch (UnsatisfiedLinkError e) {
                if (log.isDebugEnabled()) {
                    log.debug("Could not load " + fullPath + " [" + loadingFailedEC + "]");
                }
            }
        }

        // Extensions are registered only after a successful load in this call.
        if (jniLoaded) {
            if (log.isInfoEnabled()) {
                log.info("JRCJNI library loaded successfully from " + fullPath);
            }
            // register the rest of the extensions
            registerExtensions();
        }
    }

    private void deleteStaleFiles(String dirName, long deleteFilesExpirationMillis) {
        // For example, now minus 300,000 ms: files last modified before that point are deleted.
        long expiration = Calendar.getInstance().getTimeInMillis() - deleteFilesExpirationMillis;

        // go through the directory and delete any files last modified before the expiration
        File tmpDir = new File(dirName);
        if (tmpDir.exists()) {
            File[] deleteFiles = tmpDir.listFiles();
            for (int i = 0; i < deleteFiles.length; ++i) {
                try {
                	// A SecurityException skips only that file; the loop continues.
                	if (deleteFiles[i].lastModified() < expiration) {
                        deleteFiles[i].delete();
                    }
                }
                catch (SecurityException e) {
                    // doesn't seem like we should log here, because other
                    // running instances may be deleting the file
                }
            }
        }
    }

    /**
     * Returns null when the directory cannot be made or is not owned by the current user, and
     * throws GeneralException when the file
     * cannot be created.
     */
    private File createTempLibraryFile(String dirName, String fileName) throws GeneralException {
        // separate the fileName into its name and extension
        int extensionLocation = fileName.lastIndexOf(".");
        // For example, "libJRCJNI.so" splits into "libJRCJNI" and ".so"; a name with no dot gets
        // an empty extension.
        String name = -1 == extensionLocation ? fileName : fileName.substring(0, extensionLocation);
        String extension = -1 == extensionLocation ? "" : fileName.substring(extensionLocation);

        // the extract failed error code
        final String extractFailedEC = "JRC99999999";

        // now create the file
        File tmpFile;
        try {
            // make sure the subdirectory is created, just in case
            File tmpDir = new File(dirName);
            if (!tmpDir.mkdir() && !tmpDir.isDirectory()) {
                // the directory could not be created; return null to indicate failure
                return null;
            }
            // createTempFile adds a unique part after "name_", so concurrent processes write
            // separate copies.
            tmpFile = File.createTempFile(name + "_", extension, tmpDir);
            // The new file is ours, so a folder with another owner belongs to someone else.
            if (!isOwnedBySameUser(tmpDir, tmpFile)) {
                tmpFile.delete();
                return null;
            }
        }
        catch (IOException e) {
            // could not extract the file
            if (log.isDebugEnabled()) {
                log.debug("Could not create a temporary file for " + fileName + " [" + extractFailedEC + "]");
            }

            throw new GeneralException(extractFailedEC, null, CommonResources.getFactory(),
                    "CouldNotLoadLibrary", fileName);
        }

        return tmpFile;
    }

    private static boolean isOwnedBySameUser(File dir, File ownFile) {
        try {
            UserPrincipal owner = Files.getOwner(dir.toPath(), LinkOption.NOFOLLOW_LINKS);
            UserPrincipal current = Files.getOwner(ownFile.toPath(), LinkOption.NOFOLLOW_LINKS);
            return owner.equals(current);
        }
        catch (IOException e) {
            return false;
        }
    }

    private InputStream openLibraryStream(String fileName) {
        // The property path takes precedence. If that file is missing, the bundled resource at the
        // classpath root is used instead.
        String location = System.getProperty(jrcJniLibPathProperty);
        InputStream is = null;
        if (location != null) {
            try {
                is = new FileInputStream(location);
            } catch (FileNotFoundException e) {
                log.warn("No " + libName + " file found at location: " + location);
            }
        }

        if (is == null) {
            is = Startup.class.getResourceAsStream("/" + fileName);
        }

        return is;
    }

    private boolean extractLibrary(String fileName, File tmpFile) {
        // Without a target file nothing is extracted, and the caller skips System.load.
        if (null == fileName || fileName.length() == 0 || null == tmpFile) {
            return false;
        }

        InputStream inputStream = openLibraryStream(fileName);
        if (inputStream == null) {
            log.warn("No " + libName + " library found. Failed to load extensions.");
            return false;
        }

        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(tmpFile);
            DataPump.pump(inputStream, outputStream);

            String osName = System.getProperty("os.name");
            // Permission changes are skipped on Windows. A chmod failure is only logged, and
            // extraction still counts as success.
            if (osName != null && !osName.toLowerCase().startsWith("windows")) {
                // change the permissions on the file to be usable
                try {
                    Runtime.getRuntime().exec(new String[] {"chmod", "755", tmpFile.getCanonicalPath()}).waitFor();
                }
                catch (Exception e) {
                    log.warn("Failed to change permissions on " + tmpFile, e);
                }
            }

            // Removed on normal JVM exit. Copies left by abnormal exits are cleared by
            // deleteStaleFiles on a later startup.
            tmpFile.deleteOnExit();

            return true;
        }
        catch (IOException e) {
            log.error("Failed to extract " + libName + " library", e);
            return false;
        }
        finally {
            // Both streams are closed even when the pump fails. A close failure is logged, not
            // thrown.
            if (null != outputStream) {
                try {
                    outputStream.close();
                }
                catch (IOException e) {
                    log.error("Failed to cleanup output stream for " + libName + ".", e);
                }
            }
            if (null != inputStream) {
                try {
                    inputStream.close();
                }
                catch (IOException e) {
                    log.error("Failed to cleanup input stream for " + libName + ".", e);
                }
            }
        }
    }

    private void registerExtensions() {
        // Locale support and the printer device are installed only after the native library has
        // loaded.
        Engine.getDefault().getConfigurationManager().setProperty("Locale", new LocaleInfo());
        PrinterDeviceRegistry.setPrinterDevice(new PrinterDeviceBridge());

        if (log.isInfoEnabled()) {
            log.info("JRCJNI extensions loaded successfully.");
        }
    }

    public boolean isJNILoaded() {
        return jniLoaded;
    }

    /**
     * Gets the decimal format symbols for the given locale.
     *
     * @param locale The locale.
     * @return The decimal format symbols.
     */
    CrystalDecimalFormatSymbols getDecimalFormatSymbols2(Locale locale) {
        return new LocaleInfo().getDecimalFormatSymbols(locale);
    }

    /**
     * Gets the date format symbols for the given locale.
     *
     * @param locale The locale.
     * @return The date format symbols.
     */
    CrystalDateFormatSymbols getDateFormatSymbols2(Locale locale) {
        return new LocaleInfo().getDateFormatSymbols(locale);
    }

    /**
     * Gets the short date pattern for the given locale.
     *
     * @param locale The locale.
     * @return The short date pattern.
     */
    String getShortDatePattern2(Locale locale) {
        return new LocaleInfo().getShortDatePattern(locale);
    }

    /**
     * Gets the long date pattern for the given locale.
     *
     * @param locale The locale.
     * @return The long date pattern.
     */
    String getLongDatePattern2(Locale locale) {
        return new LocaleInfo().getLongDatePattern(locale);
    }

    /**
     * Gets the time pattern for the given locale.
     *
     * @param locale The locale.
     * @return The time pattern.
     */
    String getTimePattern2(Locale locale) {
        return new LocaleInfo().getTimePattern(locale);
    }

    /**
     * Gets the number pattern for the given locale.
     *
     * @param locale The locale.
     * @return The number pattern.
     */
    String getNumberPattern2(Locale locale) {
        return new LocaleInfo().getNumberPattern(locale);
    }

    /**
     * Gets the currency pattern for the given locale.
     *
     * @param locale The locale.
     * @return The currency pattern.
     */
    String getCurrencyPattern2(Locale locale) {
        return new LocaleInfo().getCurrencyPattern(locale);
    }
}
