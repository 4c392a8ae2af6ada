package com.torvevia.visualization.internal.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Helpers to read and write file contents.
 */
public final class FileHelper
{
    /**
     * Private default constructor.
     */
    private FileHelper ()
    {
        super ();
    }

    /**
     * Gets a file's contents.
     * This method assumes that the default encoding is ISO-8859-1.
     *
     * @param aFile The input file
     * @return The file's contents.
     * @exception java.io.FileNotFoundException Input file is not found
     * @exception java.io.IOException Input file is not readable
     */
    public static String getContents (File aFile)
    throws FileNotFoundException, IOException
    {
        // ISO-8859-1 is passed explicitly, whatever the platform default.
        return getContents (aFile, "ISO-8859-1");
    }

    /**
     * Gets a file's contents.
     *
     * @param aFile The input file
     * @param anEncoding the encoding used to create the string
     * @return The file's contents.
     * @exception java.io.FileNotFoundException Input file is not found
     * @exception java.io.IOException Input file is not readable
     */
    public static String getContents (File aFile, String anEncoding)
    throws FileNotFoundException, IOException
    {
        StringBuffer contents = new StringBuffer ();

        FileInputStream objFileInputStream = null;
        InputStreamReader objInputStreamReader = null;
        BufferedReader input = null;

        try
        {
            objFileInputStream = new FileInputStream (aFile);
            objInputStreamReader = new InputStreamReader (objFileInputStream, anEncoding);
            input = new BufferedReader (objInputStreamReader);

            String line = null;

            // readLine drops the original line ends; each line gets the platform separator
            // instead, so "\r\n" input can come back as "\n" and a final newline is always added.
            while ((line = input.readLine ()) != null)
            {
                contents.append (line);
                contents.append (System.getProperty ("line.separator"));
            }
        }
        finally
        {
            if (input != null)
            {
                // Closing the BufferedReader also closes the wrapped reader and stream, so the
                // later closes act on closed objects; if a close throws, the ones after it are
                // skipped.
                input.close ();
            }

            if (objFileInputStream != null)
            {
                objFileInputStream.close ();
            }

            if (objInputStreamReader != null)
            {
                objInputStreamReader.close ();
            }
        }

        return contents.toString ();
    }

    /**
     * Puts contents into a file.
     *
     * @param aFile The input file
     * @param aContents The contents to put into the input file
     * @exception java.io.FileNotFoundException Input file is not found
     * @exception java.io.IOException Input file is not readable
     */
    public static void setContents (File aFile, String aContents)
    throws FileNotFoundException, IOException
    {
        // Writes with ISO-8859-1, whatever the platform default.
        setContents (aFile, aContents, "ISO-8859-1");
    }

    /**
     * Puts contents into a file.
     *
     * @param aFile The input file
     * @param aContents The contents to put into the input file
     * @param anEncoding The encoding used
     * @exception java.io.FileNotFoundException Input file is not found
     * @exception java.io.IOException Input file is not readable
     */
    public static void setContents (File aFile, String aContents, String anEncoding)
    throws FileNotFoundException, IOException
    {
        if (aFile == null)
        {
            throw new IllegalArgumentException ("File should not be null.");
        }

        FileOutputStream objFileOutputStream = null;
        OutputStreamWriter objOutputStreamWriter = null;
        Writer output = null;

        try
        {
            // FileOutputStream truncates an existing file or creates a new one.
            objFileOutputStream = new FileOutputStream (aFile);
            objOutputStreamWriter = new OutputStreamWriter (objFileOutputStream, anEncoding);
            output = new BufferedWriter (objOutputStreamWriter);

            output.write (aContents);
        }
        finally
        {
            if (output != null)
            {
                // The BufferedWriter must close first, since that flushes buffered text; closing
                // the stream first could lose it.
                output.close ();
            }

            if (objFileOutputStream != null)
            {
                objFileOutputStream.close ();
            }

            if (objOutputStreamWriter != null)
            {
                objOutputStreamWriter.close ();
            }
        }
    }
    
    // Returns the contents of the file in a byte array.
    public static byte[] getBytesFromFile (File file) throws IOException 
    {
        InputStream is = new FileInputStream (file);
        try
        {
        
            // Get the size of the file
            long length = file.length ();
        
            // The array is sized from file.length() taken before reading; a file over
            // Integer.MAX_VALUE bytes makes the int cast wrong.
            byte[] bytes = new byte[(int)length];
        
            // Read in the bytes
            int offset = 0;
            int numRead = 0;
        
            // A read may return fewer bytes than asked, so it loops until full or until end of
            // stream (-1).
            while (offset < bytes.length && (numRead = is.read (bytes, offset, bytes.length-offset)) >= 0) 
            {
                offset += numRead;
            }
        
            // Ensure all the bytes have been read in
            if (offset < bytes.length) 
            {
                // Thrown when the file shrank while reading; the finally block below still closes
                // the stream, as it does on any IOException from read.
                throw new IOException ("Could not completely read file " + file.getName ());
            }
        
            // Bytes added after length() was read are not included.
            return bytes;
        }
        finally
        {
            // Close the input stream
            is.close ();
        }
    }
    
    // Deletes the plain files directly contained in the given directory
    public static void emptydir (String dirPath)
    {
    	// Create file object
    	File dirToEmpty = new File (dirPath);
    	
    	// Test whether object is a directory
    	if (dirToEmpty.isDirectory ())
    	{
        	// List all files in repository
        	File[] tabFiles = dirToEmpty.listFiles ();
        	
        	// Remove files one by one
        	for (int i = 0; i < tabFiles.length; i++)
        	{
        		// Test whether the file is a true file
        		if (tabFiles [i].isFile ())
        			tabFiles [i].delete ();
        	}
    	}
    }
}
