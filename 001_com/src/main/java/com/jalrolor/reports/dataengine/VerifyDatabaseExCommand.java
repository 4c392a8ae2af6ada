/*
 * Verifies a report's database against optional per-report field mappings and records the outcome.
 * When subreports are included and present, a check-only pass runs over the main report and every
 * subreport first. A pass that may change the report follows only if every check passed. Otherwise
 * only the main report is verified, with changes allowed. Callers read the outcome afterwards
 * through isAllVerified, isModified and getVerifiers.
 */
package com.jalrolor.reports.dataengine;

import com.jalrolor.reports.common.Command;
import com.jalrolor.reports.common.CrystalException;
import com.jalrolor.reports.common.InvalidArgumentException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.jalrolor.reports.reportdefinition.CommandLogHelper;
import com.jalrolor.reports.reportdefinition.ReportDocument;
import com.jalrolor.reports.reportdefinition.datainterface.DatabaseVerifier;
import com.jalrolor.reports.reportdefinition.datainterface.fieldmapping.FieldMapping;

import java.util.HashMap;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class VerifyDatabaseExCommand extends DataEngineCommand
{
    private static final String commandName = "VerifyDatabaseExCommand";

    private static Logger logger = LogManager.getLogger( className + "." + commandName );

    /**
     * Maps a report key to its FieldMapping. The key is "" for the root report and the subreport's
     * report name otherwise; a null map means no mapping for any report.
     */
    private Map mapping;
    private boolean includeSubreports;
    /**
     * Filled by the check-only pass, or by the main-report-only path. Results of the second pass
     * are not stored here.
     */
    private Map verifiers;
    private boolean allVerified;
    private boolean reportModified;

    private VerifyDatabaseExCommand( ReportDocument document, Map mapping, boolean includeSubreports )
    {
        super( document, commandName );
        this.mapping = mapping;
        this.includeSubreports = includeSubreports;
    }

    public static Command create( ReportDocument document, Map mapping, boolean includeSubreports ) throws InvalidArgumentException
    {
        if ( logger.isEnabled( logLevel ) )
        {
            Object[] params = { "mapping=" + mapping, "includeSubreports=" + includeSubreports };
            CommandLogHelper.logCreateCommand( logger, logLevel, commandName, null, true, document, params );
        }

        if ( document == null )
        {
            throw new InvalidArgumentException( );
        }

        VerifyDatabaseExCommand command = new VerifyDatabaseExCommand( document, mapping, includeSubreports);

        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logCreateCommand( logger, logLevel, commandName, command, false, document, null );
        }
        return command;
    }

    @Override
    protected void execute( ) throws CrystalException
    {
        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logPerform( logger, logLevel, commandName, this, true, document );
        }

        verifiers = new HashMap();

        DatabaseVerifier verifier;
        // Both passes are taken only when subreports are requested and at least one exists. A
        // report with no subreports falls to the single main-report path even with
        // includeSubreports set.
        if (includeSubreports && document.getNSubreportDocuments() > 0) {
            // first pass: verify the main report and every subreport with verifyOnly set
            allVerified = true;
            verifier = getVerifier(document, true);
            // The &= keeps allVerified true only while every verifier so far reports verified.
            // Each verifier is built before the combine, so all reports are checked even after one
            // fails.
            allVerified &= verifier.isVerified();
            verifiers.put("", verifier);
            int subs = document.getNSubreportDocuments();
            for (int i=0; i<subs; i++) {
                ReportDocument subreport = document.getNthSubreportDocument(i);
                verifier = getVerifier(subreport, true);
                allVerified &= verifier.isVerified();
                verifiers.put(subreport.getReportName(), verifier);
            }
            
            // Example: the main report verifies but one of two subreports does not. allVerified
            // ends the first pass false, the second pass is skipped, and reportModified keeps its
            // default of false. The verifiers map still holds three entries.
            if (allVerified) {

                // second pass: verify the main report and the subreports
                verifier = getVerifier(document, false);
                // Starts again from the main report's second-pass result instead of keeping the
                // first-pass value.
                allVerified = verifier.isVerified();
                reportModified = verifier.isChanged();
                subs = document.getNSubreportDocuments();
                for (int i = 0; i< subs; i++) {
                    verifier = getVerifier(document.getNthSubreportDocument(i), false);
                    allVerified &= verifier.isVerified();
                    // The |= marks the report as modified when any one of the reports changed.
                    reportModified |= verifier.isChanged();
                }
            
            }
            
        } else {

            // verify only the main report
            verifier = getVerifier(document, false);
            verifiers.put("", verifier);
            allVerified = verifier.isVerified();
            reportModified = verifier.isChanged();
        }
        
        // Requires that a report changed only when verification succeeded for all reports checked.
        CrystalAssert.assertWithMessage(allVerified || ! reportModified, "report modified in unsuccessful verification");
        
        if ( logger.isEnabled( logLevel ) )
        {
            CommandLogHelper.logUndo( logger, logLevel, commandName, this, false, document );
        }
    }

    private DatabaseVerifier getVerifier(ReportDocument document, boolean verifyOnly) throws DataEngineException {
        // With no mapping map, the verifier gets a null FieldMapping. Otherwise the root report
        // looks up "" and a subreport looks up its report name, and a missing key also gives null.
        final FieldMapping fieldMapping = mapping == null ? null : (FieldMapping) mapping.get(document.isRoot() ? "" : document.getReportName());
        DataSourceManagerImpl dsm = (DataSourceManagerImpl)document.getDataSourceManager();
        return dsm.verifyDatabaseWithMapping(fieldMapping, verifyOnly);
    }

    @Override
    public boolean canExecute( )
    {
        return false;
    }

    /**
     * Stays false until execute has reached a pass that may change the report.
     */
    public boolean isModified()
    {
        return reportModified;
    }

    public Map getVerifiers( )
    {
        return verifiers;
    }

    public boolean isAllVerified( )
    {
        return allVerified;
    }

}
