package com.jalrolor.sdk.occa.report.lib.trace;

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
 * Rolling appender that names backups with a GMT date stamp between the base name and the index,
 * and creates the log folder if it is missing.
 */
public class ReportSDKRollingFileAppender extends RollingFileAppender
{
   private String datePattern;
   private DateFormat dateFormat;

   private String baseFileName;
   private String extension;
   private Date currentDate;
   private static final TimeZone gmtZone = TimeZone.getTimeZone("GMT");



   public ReportSDKRollingFileAppender()
   {
   }

   public ReportSDKRollingFileAppender( Layout layout, String fileName, boolean append )
      throws IOException
   {
      super( layout, fileName, append );
   }

   public ReportSDKRollingFileAppender( Layout layout, String fileName )
      throws IOException
   {
      super( layout, fileName );
   }


   public String getDatePattern()
   {
      return this.datePattern;
   }

   public void setDatePattern( String datePattern )
   {
      this.datePattern = datePattern;
   }


   public void activateOptions()
   {
      if ( this.fileName != null )
      {
         File parentDir = new File( this.fileName ).getParentFile();
         // A failed mkdirs is only warned about; the superclass then fails to open the file
         // itself.
         if( parentDir != null && !parentDir.exists() )
         {
            if ( !parentDir.mkdirs() )
            {
               LogLog.warn("Failed to create logs folder:" + parentDir.getPath());
            }
         }

         if ( this.datePattern != null )
         {
            this.currentDate = new Date( System.currentTimeMillis() );
            // Fixed English locale and GMT keep the stamped file names the same whatever the host
            // locale and zone.
            this.dateFormat = new SimpleDateFormat( this.datePattern, Locale.ENGLISH );
            this.dateFormat.setTimeZone( gmtZone );
         }

         // The extension is split at the last dot, so "app.log" gives base "app" and extension
         // ".log"; a dot in a folder name with none in the file name splits inside the path.
         int lastDot = this.fileName.lastIndexOf( '.' );
         if ( lastDot != -1 )
         {
            this.baseFileName = this.fileName.substring(0,lastDot);
            this.extension = this.fileName.substring(lastDot);
         }
         else
         {
            this.baseFileName = this.fileName;
            this.extension = "";
         }
      }
      else
      {
         LogLog.error("Filename option is not set for ["+this.name+"]");
      }

      super.activateOptions();
   }

   public void rollOver()
   {
      LogLog.debug( "maxBackupIndex=" + this.maxBackupIndex );

      int maxIdx = this.maxBackupIndex;
      boolean renameSucceeded = true;
      // With maxBackupIndex of zero or less, no backups are kept and the current file is just
      // truncated by setFile below.
      if ( maxIdx > 0 )
      {
         String dated = "";
         // The date is taken at roll time, so backups from different days fall into separate
         // series and older series are never shifted or deleted.
         if ( this.datePattern != null )
         {
            // if there is a date pattern pull in the date
            this.currentDate.setTime( System.currentTimeMillis() );
            dated = this.dateFormat.format( this.currentDate );
         }

         // delete the last index if it exists.
         File target = new File( buildFileName( maxIdx, dated ) );
         if ( target.exists() )
         {
            target.delete();
         }

         // shift each existing backup up by one index
         for ( int i = maxIdx - 1; i >= 1; i-- )
         {
            File file = new File( buildFileName( i, dated ) );

            if ( file.exists() )
            {
               target = new File( buildFileName( i + 1, dated ) );
               LogLog.debug( "Renaming file " + file + " to " + target );
               file.renameTo( target );
            }
         }

         // Rename the current file to index 1
         target = new File( buildFileName( 1, dated ) );
         // The file is closed before it is renamed, since an open file may not rename on some
         // platforms.
         this.closeFile();

         File file = new File( this.fileName );
         LogLog.debug( "Renaming file " + file + " to " + target );
         renameSucceeded = file.renameTo( target );
      }

      try
      {
         // Reopens the same name with append off, so logging continues in an empty file; if the
         // current file could not be renamed, it is reopened with append on so nothing is lost.
         this.setFile( this.fileName, !renameSucceeded, this.bufferedIO, this.bufferSize );
         // After a failed rename the next try waits for maxFileSize more bytes, as log4j's own
         // rollOver does; otherwise every event would roll again and shift the backups away.
         ( (CountingQuietWriter) this.qw ).setCount( 0 );
      }
      catch ( IOException e )
      {
         LogLog.error( "setFile(" + this.fileName + ", " + !renameSucceeded + ") call failed.", e );
      }
   }

   /**
    * For base "app", date "2009-01-02", index 3 and ".log", this gives "app2009-01-02.3.log"; with
    * no date pattern it gives "app.3.log".
    */
   private String buildFileName( int index, String dated )
   {
      StringBuffer sb = new StringBuffer();
      sb.append( this.baseFileName );
      sb.append( dated );
      sb.append( '.' );
      sb.append( index );
      sb.append( this.extension );

      return sb.toString();
   }
}
