package com.torvevia.foundation.logging.log4j;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.log4j.Layout;
import org.apache.log4j.RollingFileAppender;
import org.apache.log4j.helpers.CountingQuietWriter;
import org.apache.log4j.helpers.LogLog;

/**
 * Appends log events to a file, with rollover, or rotation when the file
 * becomes larger than MaxFileSize. Backup file names carry a timestamp
 * formatted with the configured date pattern.
 */
public class RollingTimeStampedFileAppender extends RollingFileAppender
{
   /**
    * Default TimeZone in which timestamps are printed.
    */
   private static final TimeZone s_timeZone =
      TimeZone.getTimeZone("GMT");

   /**
    * The date pattern to be used in the time stamp appended to the file name.
    */
   private String m_datePattern;

   /**
    * The date formatter used to format the date in the file name.
    */
   private DateFormat m_sdf;

   /**
    * The m_pureName represent the name of the file without the extension and
    * m_suffix is just the extension file e.g. if we have MyLog.log then 
    * m_pureName = MyLog and m_suffix = .log
    */   
   private String m_pureName;
   /**
    * Suffix represents the file extension .log in the example MyLog.log  
    */
   private String m_suffix; 

   /** 
    * Current date 
    */
   private Date m_now;
   

   /**
    * Instantiate a <code>RollingTimeStampedFileAppender</code> and opens the file
    * designated by <code>filename</code>, using layout
    * <code>layout</code>. The opened filename will become the ouput
    * destination for this appender.
    * <p/>
    * <p/>
    * If the <code>append</code> parameter is true, the file will be
    * appended to. Otherwise, the file desginated by
    * <code>filename</code> will be truncated before being opened.
    * @param layout Layout to use
    * @param filename File name receiver for this appender 
    * @param append True if appending and false to overwrite the file
    * */
   public RollingTimeStampedFileAppender(Layout layout, String filename, boolean append) throws IOException
   {
      super(layout, filename, append);
      splitFileName();
   }

   /**
    * Instantiate a <code>RollingTimeStampedFileAppender</code> and opens the file
    * designated by <code>filename</code>, using layout
    * <code>layout</code>. The opened filename will become the ouput
    * destination for this appender. See the other constructor with 3 arguments
    * to choose the "append" file mode.
    * @param layout Layout to use
    * @param filename File name receiver for this appender 
    * */
   public RollingTimeStampedFileAppender(Layout layout, String filename) throws IOException
   {
      super(layout, filename);
      splitFileName();
   }

   /**
    * Split the file name into m_pureName and m_suffix. For example, "logs/MyLog.log" splits into
    * "logs/MyLog" and ".log"; here the suffix keeps its dot. A name without a dot gets an empty
    * suffix.
    */
   private void splitFileName()
   {
      int delim = fileName.lastIndexOf('.');
      if (delim != -1)
      {
         m_pureName = fileName.substring(0, delim);
         m_suffix = fileName.substring(delim);
      }
      else
      {
         m_pureName = fileName;
         m_suffix = "";
      }
   }

   /**
    * Create a time stamped file appender. Default constructor for this type of appender.
    */
   public RollingTimeStampedFileAppender()
   {
      super();
   }
   
   /**
    * Getter to the date pattern to use in the file name
    * @return the Date pattern used in the file name
    */
   public String getDatePattern() 
   {
      return m_datePattern;
   }

   /**
    * Setter to the date pattern to use in the file name e.g. "yyyyMMdd_HHmmss" 
    * @param datePattern The Date pattern used in the file name that follow the
    * java.text.SimpleDateFormat format
    */
   public void setDatePattern(String datePattern) 
   {
      this.m_datePattern = datePattern;
   }
   
   /**
    * Ensure that folder exists and split the file name into name and extension.
    */
   public void activateOptions()
   {
      if (fileName != null) 
      {
         File file = new File(fileName);
         File folder = file.getParentFile();
         // Parent folders are created before super.activateOptions opens the file. A failure is
         // only logged, and the open is still attempted.
         if(folder != null && !folder.exists())
         {
            boolean succ = folder.mkdirs();
            if(!succ)
            {
               LogLog.warn("Failed to create logs folder:" + folder.getPath());
            }
         }
  
        // Without a date pattern, m_sdf and m_now stay null, and rollOver uses an empty timestamp.
        if (m_datePattern != null) 
        {
            m_now = new Date(System.currentTimeMillis());
            m_sdf = new SimpleDateFormat(m_datePattern, Locale.ENGLISH);
            // Stamps are written in GMT, so backup names do not depend on the host's time zone or
            // daylight saving changes.
            m_sdf.setTimeZone(s_timeZone);
        }

        splitFileName();
 
      } 
      else 
      {
         LogLog.error("Filename option is not set for [" + name + "]");
      }
        
     // Only backups carry a stamp; the live file keeps its configured name.
     super.activateOptions();
  }    

   /**
    * Rollover the log file so that when we reach the maximum file size the
    * log file is moved to the first backup file, whose name carries the
    * current timestamp, and existing backup files with the same timestamp
    * are shifted up by one index, up to MaxBackupIndex.
    */   
   public void rollOver() 
   {
 
      LogLog.debug("maxBackupIndex=" + maxBackupIndex);

      boolean renameSucceeded = true;
      if(maxBackupIndex > 0) 
      {
              // Delete the oldest file, to keep Windows happy.
              int i = maxBackupIndex;
              File file, target;

              String timeStamp = "";
              if(m_datePattern != null)
              {
                // The stamp is taken afresh at each rollover. Shifting and the maxBackupIndex
                // limit only apply to backups whose stamp matches the current one; backups with an
                // earlier stamp are neither shifted nor deleted. With pattern "_yyyyMMdd", for
                // example, each day keeps its own set of up to maxBackupIndex backups.
                m_now.setTime(System.currentTimeMillis());
                timeStamp =  m_sdf.format(m_now); 
              }

            // The highest index is deleted first so that the rename into it in the loop below has
            // a free target.
            file = new File(getIndexedFileName(i, timeStamp));
            if(file.exists()) 
            {
                    file.delete();
            }

           // Map {(maxBackupIndex - 1), ..., 2, 1} to {maxBackupIndex, ..., 3, 2}

            for(i = i - 1; i >= 1; i--) 
            {
                  file = new File(getIndexedFileName(i, timeStamp));
                  if(file.exists()) 
                  {
                      target = new File(getIndexedFileName(i + 1, timeStamp));
                      LogLog.debug("Renaming file " + file + " to " + target);
                      file.renameTo(target);
                  }
            }

            // The live file always becomes index 1 for the current stamp, after the older backups
            // have moved up.
            target = new File(getIndexedFileName(1, timeStamp));
             
            this.closeFile(); // keep windows happy.

            file = new File(fileName);
            LogLog.debug("Renaming file " + file + " to " + target);
            renameSucceeded = file.renameTo(target);
      }
  
      try 
      { 
         // Reopening with append false starts the live file empty under its configured name; if
         // the rename failed the file is reopened for append instead. If this fails the error is
         // only logged.
         this.setFile(fileName, !renameSucceeded, bufferedIO, bufferSize);
         // After a failed rename the next try waits for maxFileSize more bytes, as log4j's own
         // rollOver does; otherwise every event would roll again and shift the backups away.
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
     * the backup log file is MyFiletimeStamp.index.txt where index is in the range 
     * defined by setMaxBackupIndex.
     * @param index - The index of this backup (should be within  0 < index <= maxBackupIndex)
     * @param timeStamp - The timestamp formatted with the date pattern, or empty if none is set
     * @return String indexed file name
     * */
    private String getIndexedFileName(int index, String timeStamp) 
    {
        
        // For example, "logs/MyLog" + "_<stamp>" + ".3" + ".log" gives "logs/MyLog_<stamp>.3.log".
        // No separator is added before the stamp, so the date pattern must supply its own. With no
        // pattern the name is "logs/MyLog.3.log".
        return m_pureName + timeStamp + '.' + index + m_suffix;
    }

}
