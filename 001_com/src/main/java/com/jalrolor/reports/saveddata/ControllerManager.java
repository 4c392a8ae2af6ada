/*
 * Builds, saves and loads saved-data controllers by switching on a ControllerVersion code;
 * VERSION_90, handled by V90Controller, is the only code with a branch. Creation and loading read
 * the report options' two null-to-default flags and pass them on. Saving passes the controller
 * straight through. ControllerVersion is a small closed set of codes with one shared instance,
 * V90. Every dispatch switches on getCode rather than on instance identity, so any unknown code
 * ends in IndexOutOfBoundsException.
 */
package com.jalrolor.reports.saveddata;

import org.apache.poi.poifs.filesystem.DirectoryEntry;
import com.jalrolor.reports.common.SaveLoadException;
import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.common.encryption.EncryptionInfo;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.ReportOptions;

import java.util.List;

public final class ControllerManager
{
    /**
     * Every member is static, and the public constructor holds no state.
     */
    public ControllerManager()
    {
    }

    /**
     * Fixes the version at V90 so callers need not pick one; the other arguments go unchanged to
     * createController.
     */
    public static final ISavedDataController createDefaultController(IReportDefinition ird, IReportState rs, List alFieldList, boolean forceNewState, DirectoryEntry dirent)
            throws SavedDataException
    {
        return createController(ControllerVersion.V90, ird, rs, alFieldList, forceNewState, dirent);
    }

    public static final ISavedDataController createController(ControllerVersion iversion, IReportDefinition ird, IReportState rs, List alFields, boolean forceNewState, DirectoryEntry dirent)
            throws SavedDataException
    {
        ReportOptions options = ird.getReportOptions();
        switch (iversion.getCode())
        {
        case ControllerVersion.VERSION_90:
            // The two null-to-default flags come from the report options, so the controller sees
            // the options as they stand at creation; they end as RecordFieldValues' defaultOnNull
            // (database fields) and formulaDefaultOnNull.
            return V90Controller.createController(ird, rs, alFields, forceNewState, options.isConvertDatabaseNullToDefault(), options.isConvertOtherNullsToDefault(), dirent);
        }
        // Reached for any code other than VERSION_90, for example a version obtained from
        // fromCode(5).
        throw new IndexOutOfBoundsException();
    }

    public static final void saveController(ControllerVersion iversion, ISavedDataController controller, ITslvOutputRecordArchive archive, ReportDocument rd)
            throws SaveLoadException
    {
        switch (iversion.getCode())
        {
        case ControllerVersion.VERSION_90:
            V90Controller.saveController(controller, archive, rd);
            return;
        }
        throw new IndexOutOfBoundsException();
    }

    public static final ISavedDataController loadController(ControllerVersion iversion, ReportDocument rd, ITslvInputRecordArchive archive, EncryptionInfo encryptionInfo, IReportState rs, DirectoryEntry dirent)
            throws SavedDataException, ArchiveException
    {
        IReportDefinition ird = rd.getReportDefinition();
        ReportOptions options = ird.getReportOptions();
        switch (iversion.getCode())
        {
        case ControllerVersion.VERSION_90:
            // Reads the same two option flags as createController, taken from the definition of
            // the document being loaded.
            return V90Controller.loadController(rd, archive, encryptionInfo, rs, options.isConvertDatabaseNullToDefault(), options.isConvertOtherNullsToDefault(), dirent);
        }
        throw new IndexOutOfBoundsException();
    }

    public static final class ControllerVersion
    {

        public int getCode()
        {
            return code;
        }

        /**
         * Code 0 returns the shared V90 instance. Any other code fails the assertion and, once
         * that call returns, still yields a fresh instance carrying that code, which the create,
         * save and load switches reject.
         */
        public static com.jalrolor.reports.saveddata.ControllerManager.ControllerVersion fromCode(int code)
        {
            switch (code)
            {
            case ControllerVersion.VERSION_90:
                return com.jalrolor.reports.saveddata.ControllerManager.ControllerVersion.V90;
            }
            CrystalAssert.assertTrue(false);
            return new ControllerVersion(code);
        }

        /**
         * Has the same case set as fromCode, so a caller can test a code first and avoid the
         * assertion.
         */
        public static boolean isValidCode(int code)
        {
            switch (code)
            {
            case ControllerVersion.VERSION_90:
                return true;
            }
            return false;
        }

        private ControllerVersion(int code)
        {
            this.code = code;
        }

        @Override
        public String toString()
        {
            switch (code)
            {
            case ControllerVersion.VERSION_90:
                return "Version 90 Controller";
            }
            // An unknown code fails the assertion with this message and then yields an empty
            // string.
            CrystalAssert.assertTrueWithMessage(false, "Invalid Controller Manager");
            return "";
        }

        private final int code;
        public static final int VERSION_90 = 0;
        /**
         * Built with 0, which equals VERSION_90, so getCode on it selects the V90 branch of every
         * switch.
         */
        public static final ControllerVersion V90 = new ControllerVersion(0);

    }

}
