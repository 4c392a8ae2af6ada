/*
 * Replaces the image embedded in an OleObject with new image bytes, as an undoable command. create
 * clones the bytes into the command and validates the target. setup saves the current image as
 * oldImage and fails if there is none, so undo always has an image to restore. perform releases
 * the object's storage, builds a new embedding entry from the new bytes at the object's embedding
 * index, loads the image from it and attaches both before rescaling. undo runs the same steps with
 * bytes serialised from oldImage. cleanup drops the byte array.
 */
package com.dranetor.reports.reportdefinition;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.dranetor.reports.common.Command;
import com.dranetor.reports.common.GeneralException;
import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.OleObjectStorage;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ChangePictureSourceCommand extends ChangeObjectCommand
{
   private static String commandName = "ChangePictureSourceCommand";
   private static Logger logger = LogManager.getLogger("com.dranetor.reports.reportdefinition.ReportCommand." + commandName);
   private byte[] newImageBytes      = null;
   private ICrystalImage    oldImage     = null;

   public static Command create(ReportDocument rdoc, OleObject oleObject, byte[] imageBytes)
   {
       if (logger.isEnabled(logLevel))
       {
           Object[] logContent = { "oleObject=" + oleObject, "newImageBytes=TODO" };
           CommandLogHelper.logCommand(logger, logLevel, commandName, null, true, rdoc, logContent);
       }
       assert rdoc != null && oleObject != null && imageBytes != null;
       ChangePictureSourceCommand command = new ChangePictureSourceCommand(rdoc, oleObject, imageBytes);
       command.validateTargetExists();

       if (logger.isEnabled(logLevel))
       {
           CommandLogHelper.logCommand(logger, logLevel, commandName, command, false, rdoc, null);
       }
       return command;
   }

   private ChangePictureSourceCommand(ReportDocument reportDocument, OleObject oleObject, byte[] imageBytes)
   {
       super(reportDocument, commandName, oleObject);

       // Cloned so that later changes by the caller to its array do not alter what perform embeds.
       newImageBytes = imageBytes.clone();
   }

   @Override
   public boolean isUndoable() { return true; }

   @Override
   protected void cleanup()
   {
       // perform reads this array, so cleanup must come after the command's last perform.
       newImageBytes = null;
       super.cleanup();
   }

   @Override
   protected void setup()
   {
       if (logger.isEnabled(logLevel))
       {
           CommandLogHelper.logSetup(logger, logLevel, commandName, this, true, getDocument());
       }
       // undo depends on this saved image; a missing image stops the command here with a
       // GeneralException before anything is changed.
       oldImage = ((OleObject)getTargetObject()).getImage();
       if (oldImage == null)
       {
           throw new GeneralException("JRC00000971", "", ReportDefinitionResources.getFactory(), "ErrorChangingPictureSource");
       }
       if (logger.isEnabled(logLevel))
       {
           CommandLogHelper.logSetup(logger, logLevel, commandName, this, false, getDocument());
       }
   }

   @Override
   protected void perform()
   {
       if (logger.isEnabled(logLevel))
       {
           CommandLogHelper.logPerform(logger, logLevel, commandName, this, true, getDocument());
       }
       OleObject oleObject = (OleObject)getTargetObject();
       // The current storage is released first, and a false result aborts before any new entry is
       // built.
       if (!oleObject.releaseStorage())
       {
           throw new GeneralException("JRC00000972", "", ReportDefinitionResources.getFactory(), "ErrorChangingPictureSource");
       }
       DirectoryEntry dirEntry  = null;
       try
       {
           // The new entry is created at the embedding index the object already has; an
           // IOException becomes a GeneralException.
           dirEntry = OleObject.createEmbeddingEntry(getDocument(), newImageBytes, oleObject.getEmbeddingIndex());
       }
       catch (IOException ioe)
       {
           throw new GeneralException("JRC00000973", "", ReportDefinitionResources.getFactory(), "ErrorChangingPictureSource");
       }
       // A null entry is rejected with its own code, apart from the I/O failure above.
       if (dirEntry == null) {
           throw new GeneralException("JRC00000974", "", ReportDefinitionResources.getFactory(), "ErrorChangingPictureSource");
       }
       // The image is loaded back from the new entry, so the object holds what the storage yields,
       // not one built directly from the bytes.
       ICrystalImage iimage = new OleObjectStorage(dirEntry).loadImage(1);
       oleObject.setStorage(dirEntry);
       oleObject.setImage(iimage);
       // Rescaled to the object's current rect after the image is swapped.
       oleObject.scaleToRect(oleObject.getRect());
       if (logger.isEnabled(logLevel))
       {
           CommandLogHelper.logPerform(logger, logLevel, commandName, this, false, getDocument());
       }
   }

   @Override
   protected void undo()
   {
       if (logger.isEnabled(logLevel))
       {
           CommandLogHelper.logUndo(logger, logLevel, commandName, this, true, getDocument());
       }
       OleObject oleObject = (OleObject)getTargetObject();
       if (!oleObject.releaseStorage()) {
           throw new GeneralException("JRC00000975", "", ReportDefinitionResources.getFactory(), "ErrorChangingPictureSource");
       }
       DirectoryEntry dirEntry  = null;
       try
       {
           // oldImage is serialised back to bytes so that an entry can be rebuilt; an IOException
           // here or in createEmbeddingEntry ends in the same catch.
           byte[] bytes = OleObjectStorage.toBytes(oldImage);
           dirEntry = OleObject.createEmbeddingEntry(getDocument(), bytes, oleObject.getEmbeddingIndex());
       }
       catch (IOException ioe)
       {
           throw new GeneralException("JRC00000976", "", ReportDefinitionResources.getFactory(), "ErrorChangingPictureSource");
       }
       if (dirEntry == null) {
           throw new GeneralException("JRC00000977", "", ReportDefinitionResources.getFactory(), "ErrorChangingPictureSource");
       }
       oleObject.setStorage(dirEntry);
       // The saved oldImage instance is set back directly, whereas perform reloads its image from
       // the new entry.
       oleObject.setImage(oldImage);
       oleObject.scaleToRect(oleObject.getRect());
       if (logger.isEnabled(logLevel))
       {
           CommandLogHelper.logUndo(logger, logLevel, commandName, this, false, getDocument());
       }
   }
}
