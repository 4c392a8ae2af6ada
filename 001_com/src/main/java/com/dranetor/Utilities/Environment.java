package com.dranetor.Utilities;

import java.applet.AppletContext;
import java.awt.FileDialog;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.HeadlessException;
import java.awt.PrintGraphics;
import java.awt.Toolkit;
import java.awt.print.PrinterGraphics;
import java.net.URL;

/**
 * Much of the code in this class checks what the security manager allows
 * when running in a sandbox.
 */
public class Environment {
    /**
     * Lower-cased once at class load, so every OS check below compares against lower-case
     * prefixes.
     */
    private static final String osName; // used for identifying the OS
    private static final boolean macOsFlag; // true iff running on Mac OS X
    private static final boolean windowsFlag; // true iff running on Windows

    /**
     * Cached result of canPrint; null means not yet checked, and any later call returns the cached
     * value without asking the security manager again.
     */
    public static Boolean bCanPrint = null;
    public static Boolean bCanShowFileDialog = null;
    public static Boolean bCanWriteFile = null;

    private static int pixelsPerInch = 0;


    static {
        // Throws NullPointerException during class initialisation if the "os.name" property is
        // absent.
        osName = System.getProperty("os.name").toLowerCase();
        macOsFlag = osName.startsWith("mac os x");
        windowsFlag = osName.startsWith("windows");
    }

    /**
     * Returns true only on JVMs older than 1.2.
     */
    public static boolean canReliablyPostData() {
        // This is a lexical string comparison, not a numeric one, so "1.10" would sort before
        // "1.2". Any version string at or after "1.2" in that order returns false.
        if (java.lang.System.getProperty("java.version")
                .compareTo("1.2") >= 0) {
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns true on 1.2 JVMs unless the graphics belong to a printer.
     */
    public static boolean java2DShouldAntiAliasEverything(Graphics g) {
        // This is a prefix test, so "1.20" would also match. Printer graphics are excluded even on
        // 1.2.
        return System.getProperty("java.version").startsWith("1.2") && !isPrinterGraphics(g);
    }

    public static boolean java2DCanAntiAliasText() {
        // False only for versions whose string starts with "1.2" or "1.3"; every other version,
        // including unknown formats, returns true.
        return !System.getProperty("java.version").startsWith("1.2") && !System.getProperty("java.version").startsWith("1.3");
    }

    public static boolean isMacOSX() {
        return macOsFlag;
    }

    public static boolean isWindows() {
        return windowsFlag;
    }


    /**
     * Returns true iff printing is definitely allowed by the current context
     *
     * @return true if printing does not trigger a security exception.
     */
    public static boolean canPrint() {
        // The first answer is cached in a public static field, so a security manager installed
        // later is not consulted.
        if (bCanPrint != null) {
            return bCanPrint.booleanValue();
        }

        SecurityManager sctyMgr = System.getSecurityManager();

        if (sctyMgr == null) {
            // If there is no security manager there can be no security restrictions
            bCanPrint = new Boolean(true);
            return true;
        }

        try {
            sctyMgr.checkPrintJobAccess();
            bCanPrint = new Boolean(true);
            return true;
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable throwable) {
            bCanPrint = new Boolean(false);
            System.err.println("Printing not allowed by security manager.");
            return false;
        }
    }

    /**
     * Returns true iff the JVM version is 1.4 or later, so that the
     * print services can be used.
     *
     * @return true if the print services are available.
     */
    public static boolean hasPrintServices() {
        // Same lexical comparison as canReliablyPostData, so "1.10" compares below "1.4".
        return (java.lang.System.getProperty("java.version").compareTo("1.4") >= 0);
    }

    /**
     * Returns true iff the file save dialog is allowed by security policy
     *
     * @param frame A frame to use, if needed, for passing to the FileDialog
     */
    public static boolean canShowFileDialog(Frame frame) {
        if (bCanShowFileDialog != null) {
            return bCanShowFileDialog.booleanValue();
        }

        try {
            // Building the dialog is the test itself: if the sandbox forbids it, the constructor
            // throws. The dialog is never shown.
            new FileDialog(frame, null);
            bCanShowFileDialog = new Boolean(true);
            return true;
        }
        catch (ThreadDeath e) {
            throw e; // the docs insist we rethrow this one
        }
        catch (Throwable throwable) {
            bCanShowFileDialog = new Boolean(false);
            return false;
        }
    }


    /**
     * Returns true iff we can write to files
     *
     * @return true if writing files does not trigger a security exception.
     */
    public static boolean canWriteFile() {
        if (bCanWriteFile != null) {
            return bCanWriteFile.booleanValue();
        }

        SecurityManager sctyMgr = System.getSecurityManager();

        if (sctyMgr == null) {
            // If there is no security manager there can be no security restrictions
            bCanWriteFile = new Boolean(true);
            return true;
        }

        try {
            // Both read and write permission are required; throwing on either file name caches
            // false. Only these two relative names are checked, not any real target path.
            sctyMgr.checkRead("CheckRead.tmp");
            sctyMgr.checkWrite("CheckWrite.tmp");

            bCanWriteFile = new Boolean(true);
            return true;
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable throwable) {
            bCanWriteFile = new Boolean(false);
            return false;
        }
    }


    public static URL getAppletCodeBase(java.applet.Applet applet) {
        if (applet == null) {
            return null;
        }

        // Any throwable except ThreadDeath yields null, so callers cannot tell an unavailable base
        // from a missing applet.
        try {
            return applet.getCodeBase();
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable throwable) {
            return null;
        }
    }

    public static URL getAppletDocumentBase(java.applet.Applet applet) {
        if (applet == null) {
            return null;
        }

        try {
            return applet.getDocumentBase();
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable throwable) {
            return null;
        }
    }

    public static AppletContext getAppletContext(java.applet.Applet applet) {
        if (applet == null) {
            return null;
        }

        try {
            return applet.getAppletContext();
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable throwable) {
            return null;
        }
    }

    public static boolean isGraphics2D(Graphics g) {
        return (g instanceof Graphics2D);
    }

    public static boolean isPrinterGraphics(Graphics g) {
        // PrintGraphics is the older AWT print interface and PrinterGraphics the java.awt.print
        // one; either one counts as a printer.
        if (g instanceof PrintGraphics) {
            return true;
        } else if (g instanceof PrinterGraphics) {
            return true;
        } else {
            // Some printers don't give us printer-type graphics objects,
            // so check the device type as well
            boolean bIsPrintGC = false;
            if (g instanceof Graphics2D) {
                GraphicsConfiguration
                        gc = ((Graphics2D) g).getDeviceConfiguration();
                if (gc != null) {
                    GraphicsDevice
                            gd = gc.getDevice();
                    if (gd != null) {
                        if (gd.getType() == GraphicsDevice.TYPE_PRINTER
                                /* == 1 */ )
                            bIsPrintGC = true;
                    }
                }
            }
            return bIsPrintGC;
        }
    }


    /**
     * Printers always report 300, and that value is never cached. Screen resolution is computed
     * once and cached in pixelsPerInch; a zero value means not yet computed.
     */
    public static int getNPixelsPerInch(Graphics g) {
        if (isPrinterGraphics(g)) {
            return 300;
        }

        if (pixelsPerInch == 0) {
            String osName = java.lang.System.getProperty("os.name");
            osName = osName.toLowerCase();
            if (osName.startsWith("mac os x")) {
                // This branch is taken before the toolkit is asked, so the real screen resolution
                // is never used on Mac OS X.
                pixelsPerInch = 96; // fixed value assumed on Mac OS X
            } else {
                try {
                    pixelsPerInch = Toolkit.getDefaultToolkit()
                            .getScreenResolution();
                }
                catch (HeadlessException he) {
                    // Headless environments fall back to the same 96 used on Mac OS X.
                    pixelsPerInch = 96;
                }
            }
        }

        return pixelsPerInch;
    }

}
