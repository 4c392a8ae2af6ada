/*
 * A class loader that looks for resources and class bytes inside jar files in the current working
 * directory. Both lookups list the directory through the same name filter, open each accepted jar
 * in turn and take the first jar holding the wanted entry. Jars that fail to open or to read are
 * skipped, and a miss in every jar yields null rather than an exception. File.listFiles gives no
 * guaranteed order, so when several jars hold the same entry, which one wins is not fixed.
 */
package com.dranetor.reports.exportinterface.resources;

import com.dranetor.reports.common.StringUtil;

import java.io.Closeable;
import java.io.File;
import java.io.FilenameFilter;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class ExportResourceLoader extends ClassLoader
{

    public ExportResourceLoader()
    {
    }

    /**
     * Only delegates to the parent implementation. The standard delegation model then calls
     * findClass below when the parents cannot load the name.
     */
    public Class loadClass(String resourceName, boolean resolve) throws ClassNotFoundException
    {
        return super.loadClass(resourceName, resolve);
    }

    /**
     * The resource name is passed directly to JarFile.getEntry, so it must be a jar entry path
     * with "/" separators.
     */
    public InputStream getResourceAsStream(String resourceName)
    {
        // "." is the process working directory, so results depend on where the program was
        // started.
        File localJar = new File(".");
        if(!localJar.exists())
            return null;
        File localDirectory = localJar;
        // Only names accepted by FileFilter are listed. For example, "Reports-Export.JAR" passes,
        // but "exporter.zip" and "report.jar" do not.
        File listFiles[] = localDirectory.listFiles(new FileFilter());
        int count = 0;
        for(int index1 = 0; index1 < listFiles.length; index1++)
        {
            if(listFiles[index1].isDirectory())
                continue;
            JarFile jarFile = null;
            try
            {
                // Files that are not readable jars throw here and are skipped instead of ending
                // the search.
                jarFile = new JarFile(listFiles[index1]);
            }
            catch(Exception ex1)
            {
                continue;
            }
            JarEntry entry = (JarEntry) jarFile.getEntry(resourceName);
            if(entry == null)
            {
                // The jar is closed as soon as it is known not to hold the entry, so only the jar
                // that is returned stays open.
                closeQuietly(jarFile);
                continue;
            }
            try
            {
                final JarFile openJar = jarFile;
                // The jar must stay open while the caller reads the entry stream. This wrapper's
                // close() closes the stream and then, in the finally block, the jar, so the caller
                // must close the returned stream to release the jar.
                return new FilterInputStream(jarFile.getInputStream(entry))
                {
                    public void close() throws IOException
                    {
                        try
                        {
                            super.close();
                        }
                        finally
                        {
                            openJar.close();
                        }
                    }
                };
            }
            catch(Exception e)
            {
                closeQuietly(jarFile);
                continue;
            }
        }

        return null;
    }

    /**
     * Returns null instead of throwing ClassNotFoundException when no jar in the working directory
     * yields a loadable class.
     */
    public Class findClass(String moduleName)
    {
        InputStream in;
        File localJar = new File(".");
        if(!localJar.exists())
            return null;
        File localDirectory = localJar;
        File listFiles[] = localDirectory.listFiles(new FileFilter());
        int count = 0;
        // The class name's dots are passed to StringUtil.replace with "/" to form the entry path, for example
        // "a.b.C" is meant to become "a/b/C.class".
        String fileName = StringUtil.replace(moduleName, ".", "/");
        for(int index2 = 0; index2 < listFiles.length; index2++)
        {
            if(listFiles[index2].isDirectory())
                continue;
            JarFile jarFile = null;
            try
            {
                jarFile = new JarFile(listFiles[index2]);
            }
            catch(Exception ex2)
            {
                continue;
            }
            // For example, module "a.b.C" is looked up as entry "a/b/C.class".
            JarEntry entry = (JarEntry) jarFile.getEntry(fileName + ".class");
            in = null;
            try
            {
                // This continue still runs the finally block, so a jar without the class is closed
                // before the next one is tried.
                if(entry == null)
                    continue;
                in = jarFile.getInputStream(entry);
                // The buffer size comes from in.available(), and the loop advances pos by each
                // read's count until length bytes have been gathered.
                int length = in.available();
                int pos = 0;
                byte buf[] = new byte[length];
                for(int bytesread = 0; pos < length; pos += bytesread)
                    bytesread = in.read(buf, pos, length - pos);

                // A define failure, such as malformed bytes, is caught below and the search moves
                // on to the next jar.
                return defineClass(moduleName, buf, 0, buf.length);
            }
            catch(Exception ex)
            {
                continue;
            }
            finally
            {
                // The stream and jar are closed on every path, including a successful return,
                // because the class bytes are already copied into buf.
                closeQuietly(in);
                closeQuietly(jarFile);
            }
        }

        return null;
    }

    /**
     * Swallows close failures so that cleanup inside loops and finally blocks never replaces the
     * real outcome.
     */
    private static void closeQuietly(Closeable resource)
    {
        try
        {
            if(resource != null)
                resource.close();
        }
        catch(Exception e)
        {
        }
    }

    private class FileFilter implements FilenameFilter
    {
        FileFilter()
        {
        }

        public boolean accept(File dir, String name)
        {
            // Matching ignores case, and the name must both end in ".jar" and contain "export"
            // somewhere.
            return name.toLowerCase().endsWith(".jar") && name.toLowerCase().indexOf("export") >= 0;
        }
    }

}
