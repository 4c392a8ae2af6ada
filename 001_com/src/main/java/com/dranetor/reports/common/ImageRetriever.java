/*
 * Loads raw image bytes for a report, either over HTTP/HTTPS or from the file system, and wraps
 * them in an immutable BinaryValue. retrieve is the public entry point; retrieveBytes picks the
 * transport from the source's prefix, and retrieveFromFile resolves relative paths against the
 * report folder before readFile loads the whole file. IOException and URL encoding errors are
 * rethrown as ImageRetrieverException with distinct internal codes, so callers see one exception
 * type. The class keeps no state apart from its logger.
 */
package com.dranetor.reports.common;

import com.dranetor.reports.common.value.BinaryValue;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public abstract class ImageRetriever {
    private static final Logger logger = LogManager.getLogger("com.dranetor.reports.common");

    /**
     * Fails with JRC00000028 when makeSimpleImmutableBinaryValue returns null; errors from
     * fetching the bytes propagate unchanged.
     */
    public static BinaryValue retrieve(String imageSrc, String reportFolderPath) throws ImageRetrieverException {
            byte[] rawByteArray;
            // The debug check avoids building the message when debug logging is off.
            if (logger.isDebugEnabled()) {
                StringBuilder message = new StringBuilder("Attempting to retrieve image from '");
                message.append(imageSrc);
                message.append("'. If this path is relative, it will be relative to '");
                message.append(reportFolderPath);
                message.append("'.");
                logger.debug(message);
            }
            BinaryValue valueObj = BinaryValue.makeSimpleImmutableBinaryValue(rawByteArray = ImageRetriever.retrieveBytes(imageSrc, reportFolderPath));
            if (valueObj == null) {
                StringBuilder message = new StringBuilder("Failed to retrieve dynamic graphic at '");
                message.append(imageSrc);
                message.append("'.");
                logger.error(message);
                throw new ImageRetrieverException("JRC00000028", "", CommonResources.getFactory(), "FailedToCreateImage");
            }
            if (logger.isDebugEnabled()) {
                StringBuilder message = new StringBuilder("'");
                message.append(imageSrc);
                message.append("' was retrieved successfully.");
                logger.debug(message);
            }
            return valueObj;
    }

    private static byte[] retrieveBytes(String imageSrc, String reportFolderPath) throws ImageRetrieverException {
            try {
                if (imageSrc.startsWith("http://") || imageSrc.startsWith("https://")) {
                    return ImageRetriever.retrieveViaHttp(imageSrc);
                }
                return ImageRetriever.retrieveFromFile(imageSrc, reportFolderPath);
            } catch (IOException e) {
                logger.error(e);
                throw new ImageRetrieverException("JRC00000029", "", e);
            } catch (URLUtil.EncodeDecodeException e) {
                logger.error(e);
                throw new ImageRetrieverException("JRC00000030", "", e);
            }

    }

    /**
     * Splits at the first '?' and encodes the path and query separately; the query keeps '?', '&'
     * and '=' unescaped so parameter separators survive. A URL without '?' comes back as the
     * encoded path alone, with no trailing '?'.
     */
    private static String encodeUrl(String url) throws URLUtil.EncodeDecodeException {
        int nQueryIndex = url.indexOf(63);
        String urlPath = url;
        String urlQuery = "";
        if (nQueryIndex >= 0) {
            urlPath = url.substring(0, nQueryIndex);
            urlQuery = url.substring(nQueryIndex + 1);
        }
        String safeJAvaChars = "";
        String noChars = "";
        String encodedUrlPath = URLUtil.encode(urlPath, URLUtil.EncodingScheme.PERCENT, URLUtil.EncodingCharacterSet.UTF8, safeJAvaChars, noChars);
        String encodedUrlQuery = URLUtil.encode(urlQuery, URLUtil.EncodingScheme.PERCENT, URLUtil.EncodingCharacterSet.UTF8, "?&=", noChars);
        if (nQueryIndex < 0) {
            return encodedUrlPath;
        }
        return encodedUrlPath + "?" + encodedUrlQuery;
    }

    private static byte[] retrieveViaHttp(String phyFilePath) throws IOException, URLUtil.EncodeDecodeException {
            if (logger.isDebugEnabled()) {
                StringBuilder message = new StringBuilder("Attempting to retrieve image '");
                message.append(phyFilePath);
                message.append("' via the HTTP protocol.");
                logger.debug(message);
            }
            String encodedUrl = phyFilePath;
            if (phyFilePath.indexOf(32) >= 0) {
                encodedUrl = ImageRetriever.encodeUrl(phyFilePath);
            }
            if (logger.isDebugEnabled()) {
                StringBuilder message = new StringBuilder("URL was successfully encoded: '");
                message.append(encodedUrl);
                message.append("'.");
                logger.debug(message);
            }
            BufferedInputStream inputStream = null;
            ByteArrayOutputStream out = null;
            try {
                URL url = new URL(encodedUrl);
                inputStream = new BufferedInputStream(url.openStream());
                out = new ByteArrayOutputStream(65535);
                byte[] buf = new byte[65535];
                // read returns -1 at end of stream; each chunk of amt bytes is appended, so the
                // result holds the whole response body.
                do {
                    int amt;
                    if ((amt = inputStream.read(buf)) == -1) break;
                    out.write(buf, 0, amt);
                } while (true);
                return out.toByteArray();
            }
            finally {
                // Both streams are closed in finally so the connection is released even when
                // reading throws.
                if (out != null) {
                    out.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            }
    }

    /**
     * Java arrays are int-indexed, so files longer than Integer.MAX_VALUE bytes are rejected with
     * JRC00000032 before allocation. The file is read with a single read call; if it returns fewer
     * bytes than the file length, JRC00000033 is thrown instead of returning a partly filled
     * array. An empty file yields an empty array, since read of a zero-length buffer returns 0.
     */
    private static byte[] readFile(File phyFile) throws ImageRetrieverException, IOException {
        long fileLen = phyFile.length();
        if (fileLen > Integer.MAX_VALUE) {
            Object[] args = new Object[]{phyFile.getAbsolutePath()};
            throw new ImageRetrieverException("JRC00000032", "", CommonResources.getFactory(), "FileTooLarge", args);
        }
        byte[] readBytes = new byte[(int)fileLen];
        BufferedInputStream inputStream = null;
        int recordReadNum = 0;
        try {
            inputStream = new BufferedInputStream(new FileInputStream(phyFile));
            recordReadNum = inputStream.read(readBytes);
        }
        finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
        if (recordReadNum != fileLen) {
            Object[] args = new Object[]{phyFile.getAbsolutePath()};
            throw new ImageRetrieverException("JRC00000033", "", CommonResources.getFactory(), "FailedToReadEntireFile", args);
        }
        return readBytes;
    }

    /**
     * A relative source such as "logo.png" with folder "/reports" becomes "/reports/logo.png". If
     * the folder is null, or is itself relative so the joined path stays relative, or the target
     * is missing or not a regular file, JRC00000034 reports the absolute path.
     */
    private static byte[] retrieveFromFile(String imageSrc, String reportFolderPath) throws IOException, ImageRetrieverException {
            if (logger.isDebugEnabled()) {
                StringBuilder message = new StringBuilder("Attempting to retrieve image '");
                message.append(imageSrc);
                message.append("' via file I/O.");
                logger.debug(message);
            }
            File absFile = new File(imageSrc);
            if (!absFile.isAbsolute() && reportFolderPath != null) {
                StringBuilder sb = new StringBuilder(reportFolderPath);
                sb.append(File.separator).append(imageSrc);
                absFile = new File(sb.toString());
            }
            if (!absFile.isAbsolute() || !absFile.isFile()) {
                Object[] args = new Object[]{absFile.getAbsolutePath()};
                throw new ImageRetrieverException("JRC00000034", "", CommonResources.getFactory(), "InvalidFilePath", args);
            }
            return ImageRetriever.readFile(absFile);

    }
}
