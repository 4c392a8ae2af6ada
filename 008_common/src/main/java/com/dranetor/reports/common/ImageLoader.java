package com.dranetor.reports.common;

import com.dranetor.reports.common.value.ByteArrayValue;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import org.apache.log4j.Logger;

/**
 * A static class for use in creating image objects from a picture file.
 */
public abstract class ImageLoader
{
    private static final Logger logger;

    static
    {
        logger = Logger.getLogger("com.dranetor.reports.common");
    }

    /**
     * Retrieves a picture file from a file or URL.
     * @param location path to access the graphic that must be loaded
     * @param dirToSearch path to the directory in which the report resides (used when <code>location</code> is a relative file path)
     * @return a value holding the picture file data
     */
    public static ByteArrayValue loadGraphic(String location, String dirToSearch) throws ReportIOException
    {
        if(logger.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer("Attempting to retrieve image from '");
            msg.append(location);
            msg.append("'. If this path is relative, it will be relative to '");
            msg.append(dirToSearch);
            msg.append("'.");
            logger.debug(msg);
        }
        ByteArrayValue result = ByteArrayValue.ofCopiedBytes(fetchBytes(location, dirToSearch));
        if(result == null)
        {
            StringBuffer msg = new StringBuffer("Failed to retrieve dynamic graphic at '");
            msg.append(location);
            msg.append("'.");
            logger.error(msg);
            throw new ReportIOException(CommonResources.getFactory(), "FailedToCreateImage");
        }
        if(logger.isDebugEnabled() && result != null)
        {
            StringBuffer msg = new StringBuffer("'");
            msg.append(location);
            msg.append("' was retrieved successfully.");
            logger.debug(msg);
        }
        return result;
    }

    private static byte[] fetchBytes(String location, String dirToSearch)
    throws ReportIOException
    {
        String HTTP_PREF = "http://";
        byte imageBytes[] = null;
        try
        {
            if(location.startsWith(HTTP_PREF))
            {
                imageBytes = fetchOverHttp(location);
            } else
            {
                imageBytes = fetchFromFile(location, dirToSearch);
            }
        }
        /* IOExceptions can be thrown while opening a URL connection or attempting to read a file. */
        catch(IOException ioe)
        {
            logger.error(ioe);
            throw new ReportIOException(ioe);
        }
        catch(UrlCodec.UrlEncodingException ee)
        {
            logger.error(ee);
            throw new ReportIOException(ee);
        }
        return imageBytes;
    }

    private static String encodeUrl(String url)
    throws UrlCodec.UrlEncodingException
    {
        String newUrl = null;
        String pathToEscape = null;
        String queryToEscape = null;
        String unescapedPath = decodePercent(url);
        int q = unescapedPath.indexOf('?');
        pathToEscape = q == -1 ? unescapedPath : unescapedPath.substring(0, q);
        // The query keeps its leading '?', which the "?&=" pass characters below let through.
        queryToEscape = q == -1 ? "" : unescapedPath.substring(q);
        pathToEscape = UrlCodec.encode(pathToEscape, UrlCodec.EscapeMode.NONE, UrlCodec.UrlCharset.UTF_8, "", "");
        queryToEscape = UrlCodec.encode(queryToEscape, UrlCodec.EscapeMode.PLUS, UrlCodec.UrlCharset.UTF_8, "?&=", "");
        newUrl = (new StringBuffer()).append(pathToEscape).append(queryToEscape).toString();
        return newUrl;
    }

    /**
     * Returns true if the specified character is a hexadecimal digit
     * @param ch The character in question
     * @return true if the specified character is a hexadecimal digit ([0..9] or [a..f] or [A..F]).
     */
    private static boolean isHexDigit(char ch)
    {
        return ch >= '0' && ch <= '9' || ch >= 'a' && ch <= 'f' || ch >= 'A' && ch <= 'F';
    }

    private static String decodePercent(String sUrl)
    throws UrlCodec.UrlEncodingException
    {
        StringBuffer result = new StringBuffer();
        StringBuffer toDecode = new StringBuffer();
        boolean decodingQuery = false;
        for(int i = 0; i < sUrl.length(); i++)
        {
            int charsToSkip = 0;
            char nextChar = sUrl.charAt(i);
            if(nextChar == '%')
            {
                StringBuffer percentHex = new StringBuffer();
                percentHex.append(nextChar);
                if(i + 2 < sUrl.length())
                {
                    char hexDig = '\0';
                    for(int j = 1; j <= 2; j++)
                    {
                        hexDig = sUrl.charAt(i + j);
                        if(isHexDigit(hexDig))
                            percentHex.append(hexDig);
                        else
                            break;
                    }

                } else
                {
                    Object args[] = {
                        sUrl
                    };
                    throw new UrlCodec.UrlEncodingException(CommonResources.getFactory(), "BadURL", args);
                }
                if(percentHex.length() == 3)
                {
                    charsToSkip = 2;
                    toDecode.append(percentHex);
                } else
                {
                    if(toDecode.length() > 0)
                    {
                        result.append(UrlCodec.decode(toDecode.toString(), decodingQuery ? UrlCodec.EscapeMode.PLUS : UrlCodec.EscapeMode.NONE, UrlCodec.UrlCharset.UTF_8));
                        toDecode.delete(0, toDecode.length());
                    }
                    result.append(nextChar);
                }
            } else
            {
                if(toDecode.length() > 0)
                {
                    UrlCodec.EscapeMode mode = null;
                    if(decodingQuery)
                        mode = UrlCodec.EscapeMode.PLUS;
                    else
                        mode = UrlCodec.EscapeMode.NONE;
                    result.append(UrlCodec.decode(toDecode.toString(), mode, UrlCodec.UrlCharset.UTF_8));
                    toDecode.delete(0, toDecode.length());
                }
                if(decodingQuery && nextChar == '+')
                    result.append(" ");
                else
                    result.append(nextChar);
                if(nextChar == '?')
                    decodingQuery = true;
            }
            i += charsToSkip;
        }

        if(toDecode.length() > 0)
        {
            UrlCodec.EscapeMode mode = null;
            if(decodingQuery)
                mode = UrlCodec.EscapeMode.PLUS;
            else
                mode = UrlCodec.EscapeMode.NONE;
            result.append(UrlCodec.decode(toDecode.toString(), mode, UrlCodec.UrlCharset.UTF_8));
            toDecode.delete(0, toDecode.length());
        }
        return result.toString();
    }

    /**
     * Retrieves an image over HTTP.
     * 
     * @param url An http url pointing to an image
     * @return A byte array containing the image.
     * @throws IOException if the image cannot be read.
     */
    private static byte[] fetchOverHttp(String url)
    throws IOException, UrlCodec.UrlEncodingException
    {
        if(logger.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer("Attempting to retrieve image '");
            msg.append(url);
            msg.append("' via the HTTP protocol.");
            logger.debug(msg);
        }
        byte imageBytes[] = null;
        InputStream ins = null;
        ByteArrayOutputStream os = null;
        String encodedLocn = null;
        URL imageUrl = null;
        int chunkSize = 65535;
        encodedLocn = encodeUrl(url);
        if(logger.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer("URL was successfully encoded: '");
            msg.append(encodedLocn);
            msg.append("'.");
            logger.debug(msg);
        }
        try
        {
            imageUrl = new URL(encodedLocn);
            ins = new BufferedInputStream(imageUrl.openStream());
            os = new ByteArrayOutputStream(chunkSize);
            byte buf[] = new byte[chunkSize];
            int byteCount = 0;
            while((byteCount = ins.read(buf)) != -1) 
                os.write(buf, 0, byteCount);
            imageBytes = os.toByteArray();
        }
        finally
        {
            if(os != null)
                os.close();
            if(ins != null)
                ins.close();
        }
        return imageBytes;
    }

    private static byte[] readFile(File file)
    throws ReportIOException, IOException
    {
        long byteCount = file.length();
        if(byteCount > 0x7fffffffL)
        {
            Object args[] = {
                file.getAbsolutePath()
            };
            throw new ReportIOException(CommonResources.getFactory(), "FileTooLarge", args);
        }
        byte imageBytes[] = new byte[(int)byteCount];
        InputStream ins = null;
        byteCount = 0L;
        try
        {
            ins = new BufferedInputStream(new FileInputStream(file));
            byteCount = ins.read(imageBytes);
        }
        finally
        {
            if(ins != null)
                ins.close();
        }
        if(byteCount != (long)imageBytes.length)
        {
            Object args[] = {
                file.getAbsolutePath()
            };
            throw new ReportIOException(CommonResources.getFactory(), "FailedToReadEntireFile", args);
        }
        return imageBytes;
    }

    /**
     * Retrieves an image as an array of bytes from a file path.
     * The specified path may be either absolute or relative.  When a relative path is specified,
     * <code>basePath</code> is used as the base.  When an absolute path is specified, the value
     * of <code>basePath</code> is not factored into the operation.
     * 
     * @param relativeOrAbsPath Relative or absolute path of the image file
     * @param basePath Base path against which relative paths are resolved.
     * @throws IOException on I/O errors.
     * @throws ReportIOException if the path is not a file, the file is larger than
     * Integer.MAX_VALUE bytes or it cannot be read entirely.
     * @return A byte array containing the image.
     */
    private static byte[] fetchFromFile(String relativeOrAbsPath, String basePath)
    throws IOException, ReportIOException
    {
        if(logger.isDebugEnabled())
        {
            StringBuffer msg = new StringBuffer("Attempting to retrieve image '");
            msg.append(relativeOrAbsPath);
            msg.append("' via file I/O.");
            logger.debug(msg);
        }
        File graphicFile = new File(relativeOrAbsPath);
        if(!graphicFile.isAbsolute())
        {
            StringBuffer path = new StringBuffer(basePath);
            path.append(File.separator);
            path.append(relativeOrAbsPath);
            graphicFile = new File(path.toString());
        }
        if(graphicFile.isAbsolute() && graphicFile.isFile())
        {
            return readFile(graphicFile);
        } else
        {
            Object args[] = {
                graphicFile.getAbsolutePath()
            };
            throw new ReportIOException(CommonResources.getFactory(), "InvalidFilePath", args);
        }
    }
}
