/*
 * Base for undoable commands on text objects that snapshot the owner's paragraph list into an
 * in-memory stream. saveState serializes the paragraphs with an XML record writer, and
 * restoreState rebuilds a new list from that stream and swaps it into the text object. clear drops
 * the snapshot. Any I/O failure, or a restore without a snapshot, is reported as a
 * ReportModificationException naming the command and the object.
 */
package com.dranetor.reports.reportdefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;

import com.dranetor.reports.common.ObjectKey;
import com.dranetor.reports.common.CrystalException;
import com.dranetor.reports.common.serialization.InputStreamDataReader;
import com.dranetor.reports.common.io2.RecordReader;
import com.dranetor.reports.common.io2.RecordWriter;
import com.dranetor.reports.common.serialization.XmlStreamWriter;
import com.dranetor.reports.common.streams.ByteArrayOutput;
import com.dranetor.reports.reportdefinition.notifications.ColourTextCommandHelper;

import java.io.IOException;
import java.io.InputStream;

public abstract class ReportCommand2 extends BaseCommand {
   /**
    * Null until saveState succeeds and again after clear; restoreState refuses to run while it is
    * null.
    */
   private InputStream savedState;
   /**
    * Paragraph count recorded at the moment of the snapshot.
    */
   private int paragraphCount;

   public ReportCommand2(ReportDocument document, String name, TextObject2 textObject) {
      super(document, name, textObject);
   }

   /**
    * The stream is taken from the buffer before the writer and buffer are closed in the finally
    * block. Closing runs on both success and failure.
    */
   public void saveState() throws CrystalException {
      TextObject2 textObject = (TextObject2)this.getOwner2();
      ParagraphList paragraphs = textObject.getSections();
      ByteArrayOutput output = new ByteArrayOutput();
      RecordWriter writer = new XmlStreamWriter(output, 1792);

      try {
         try {
            this.paragraphCount = paragraphs.getParagraphCount();
            paragraphs.writeTo(writer);
            this.savedState = output.getInputStream();
         } catch (IOException e) {
            String[] args = new String[]{this.getCommandName(), textObject.getObjectName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
         }
      } finally {
         if (writer != null) {
            writer.close();
         }

         try {
            if (output != null) {
               output.close();
            }
         } catch (IOException closeError) {
            String[] args = new String[]{this.getCommandName(), textObject.getObjectName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
         }
      }

   }

   public void clear() {
      this.savedState = null;
   }

   /**
    * The owner is cast to TextObject2, the type passed to the constructor.
    */
   public void restoreState() throws CrystalException {
      TextObject2 textObject = (TextObject2)this.getOwner2();
      if (this.savedState == null) {
         String[] args = new String[]{this.getCommandName(), textObject.getObjectName()};
         throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
      } else {
         ParagraphList paragraphs = new ParagraphList();

         try {
            // Rewinds the snapshot so that reading starts from its first byte.
            this.savedState.reset();
         } catch (IOException e) {
            String[] args = new String[]{this.getCommandName(), textObject.getObjectName()};
            throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
         }

         RecordReader reader = new InputStreamDataReader(this.savedState, 1792);

         try {
            // Paragraphs are read against the text object's own section, and the reader and
            // snapshot are closed whether or not reading succeeds.
            paragraphs.readFrom(reader, textObject.getSection());
         } finally {
            if (reader != null) {
               reader.close();
            }

            try {
               if (this.savedState != null) {
                  this.savedState.close();
               }
            } catch (IOException closeError) {
               String[] args = new String[]{this.getCommandName(), textObject.getObjectName()};
               throw new ReportModificationException(ReportDefinitionResources.getFactory(), "ReportModificationError2", args);
            }
         }

         // The swap happens only after reading finished, so a read failure leaves the current
         // paragraphs in place. The PARAGRAPHS notification then tells listeners the text changed.
         textObject.setSections(paragraphs);
         this.getReportDocument().onStateChange(ObjectKey.PARAGRAPHS, new ColourTextCommandHelper(textObject));
      }
   }
}
