package com.torvevia.foundation.logging.log4j;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;

/**
 * Appends log events to files named after a certain file name suffixed with a timestamp and, if set, the process ID.
 * Rotation takes place when the file becomes larger than MaxFileSize.
 */
public class RollingProcessFileAppender extends RollingFileAppender 
{
   /**
    * Name of the key of the process.
    */
    private static String PROCESS = "businessobjects.logging.process";

    /**
     * extension
     */
    private String m_ext = null;

    /**
     * log file name
     */
    private String m_pureName = null;

    /**
     * process id;
     */
    private String m_processID = null;

    /**
     * Time stamp;
     */
    private String m_timeStamp = null;

   /**
    * Initializes a new instance of this class. The process ID is read from
    * the businessobjects.logging.process system property and is added to
    * the file name so that processes sharing the same appender configuration
    * write distinct files. If this property is not set then no process ID
    * is added.
    * This also behaves like a rolling file appender so that once the file reaches
    * a maximum size (see setMaxFileSize) the log file is moved to a numbered backup
    * file, up to the maximum number of backup files set with setMaxBackupIndex.
    */
    public RollingProcessFileAppender()
    {
        m_processID = null;
        // The process ID is read once, so later changes to the property do not affect this
        // appender.
        m_processID = System.getProperty(PROCESS);
    }
    
    /*** 
     * delay calling super.activateOptions() to get the correct file name 
     * @see org.apache.log4j.RollingFileAppender#fileName
     */   
    public void activateOptions()
    {

    if (fileName != null)
    {
        // For example, "logs/app.log" splits into m_pureName "logs/app" and m_ext "log" without
        // the dot, while "logs/app." gives an empty m_ext.
        int pos = fileName.lastIndexOf('.');
        if(pos != -1)
        {                
            m_pureName = fileName.substring(0, pos);
            if(fileName.length() > pos  + 1)
                m_ext = fileName.substring(pos + 1);
            else m_ext = "";
        }
        else 
        {
            m_pureName = fileName;
            m_ext = null;
        }
        
        Date date = new Date(System.currentTimeMillis());
        // Locale.ENGLISH keeps the digits independent of the default locale. The stamp uses the
        // default time zone.
        DateFormat fmt = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.ENGLISH);

        // m_timeStamp is fixed at activation. Every backup made by rollOver reuses it, so backups
        // share the live file's stamp.
        m_timeStamp = fmt.format(date);

        // For example, "logs/app.log" with process ID 1234 becomes
        // "logs/app_<yyyyMMdd_HHmmss>_1234.log".
        if(m_processID != null)
            fileName = m_pureName + "_" + m_timeStamp + "_" + m_processID + (m_ext != null ? "." + m_ext : "");
        else fileName = m_pureName + "_" + m_timeStamp + (m_ext != null ? "." + m_ext : "");

    }
    else
    {
        LogLog.error("RollingPorcessFileAppender: Input filename name is null");        
    }

        // This must run after fileName is rewritten, because super.activateOptions opens whatever
        // fileName holds.
        super.activateOptions();
    }
 
   /**
    * Instatiates a <code>RollingProcessFileAppender</code> and opens the file
    * designated by <code>filename</code>, using layout
    * <code>layout</code>. The opened filename will become the ouput
    * destination for this appender.
    * <p/>
    * <p/>
    * If the <code>append</code> parameter is true, the file will be
    * appended to. Otherwise, the file desginated by
    * <code>filename</code> will be truncated before being opened.
    */
   public RollingProcessFileAppender(Layout layout, String filename, boolean append) throws IOException 
   {
	  // This path opens filename as given. activateOptions is not called, so no stamp or process
	  // ID is added.
	  super(layout,filename, append);      
   } 
   
   /** 
    * @throws IOException 
    * @see org.apache.log4j.RollingFileAppender#setFile
    */    
   public synchronized void setFile(String fileName, boolean append, boolean bufferedIO, int bufferSize) 
        throws IOException 
   {
        super.setFile(fileName, append, bufferedIO, bufferSize);
   }
    
/**
 * Rollover the log file so that when we reach the maximum file size the
 * log file is moved to the first backup file, and existing backup files are
 * shifted up by one index, up to the number of backup files. See MaxBackupIndex.
 * 
 * @see org.apache.log4j.RollingFileAppender#rollOver()
 * @see #getIndexedFileName
 */

public void rollOver() 
{
      // if maxBackups <= 0, then there is no file renaming to be done.
      LogLog.debug("maxBackupIndex=" + maxBackupIndex);
      boolean renameSucceeded = true;

      // When maxBackupIndex is 0 or less nothing is renamed, and the live file is simply truncated
      // by the setFile call below.
      if(maxBackupIndex > 0) 
      {
          // Delete the oldest file, to keep Windows happy.

          int i = maxBackupIndex;

          File target;
          // For index 2 the backup is "logs/app_<stamp>_1234.bak2.log". The highest index is
          // deleted first so the shift below always has a free target.
          File file = new File(getIndexedFileName(i, m_timeStamp));
          if(file.exists()) 
          {
                  file.delete();
          }

        // Map {(maxBackupIndex - 1), ..., 2, 1} to {maxBackupIndex, ..., 3, 2}

          for(i = i - 1; i >= 1; i--) 
          {
              file = new File(getIndexedFileName(i, m_timeStamp));
              if(file.exists()) 
              {
                  target = new File(getIndexedFileName(i + 1, m_timeStamp));
                  LogLog.debug("Renaming file " + file + " to " + target);
                  file.renameTo(target);
              }
         }

         // Rename fileName to the first backup file.
         target = new File(getIndexedFileName(1, m_timeStamp));
         this.closeFile(); // keep windows happy.
         file = new File(fileName);
         LogLog.debug("Renaming file " + file + " to " + target);
         renameSucceeded = file.renameTo(target);
      }
      // Reopening with append false starts the new live file empty under the same name (after a
      // failed rename, with append on). If this fails the error is only logged, and the appender
      // stays closed.
      try 
      { 
        
        // This will also close the file. This is OK since multiple
        // close operations are safe.
        // A failed rename reopens for append, so nothing is lost, and waits maxFileSize more bytes.
        this.setFile(fileName, !renameSucceeded, bufferedIO, bufferSize);
        ((CountingQuietWriter) this.qw).setCount(0);

      }
      catch(IOException e) 
      {
          LogLog.error("setFile(" + fileName + ", " + !renameSucceeded + ") call failed.", e);
      }

    }
        
    /**
     * Return the name of the file to be used as backup.
     * If we have a log file defined as MyFile.txt then
     * the backup log file is MyFile_timeStamp[_processID].bakindex.txt where index is in the range 
     * defined by setMaxBackupIndex.
     * @param index - The index of this backup (should be within  0 < index <= maxBackupIndex)
     * @param timeStamp - The timestamp of the backup format in the form "yyyyMMdd_HHmmss"
     * */
    private String getIndexedFileName(int index, String timeStamp) 
    {
        // Backup names follow the live file's name with ".bak<index>" inserted before the
        // extension.
        if(m_processID != null)
          return  m_pureName + "_" + timeStamp + "_" + m_processID + ".bak" + index + (m_ext != null ? "." + m_ext : "");

        return m_pureName + "_" + timeStamp + ".bak" + index + (m_ext != null ? "." + m_ext : "");
    }

    
}
