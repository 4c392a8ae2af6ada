package com.dranetor.reports.totaller.summaries;

import com.dranetor.reports.common.ReportException;
import com.dranetor.reports.common.data.DataException;
import com.dranetor.reports.common.io.ReportInput;
import com.dranetor.reports.common.io.ReportOutput;
import com.dranetor.reports.reportdefinition.CrossTabObject;
import com.jalrolor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition2;
import com.dranetor.reports.reportdefinition.ReportElementMarker;
import com.jalrolor.reports.reportdefinition.GridObject;
import com.dranetor.reports.totaller.GridCellWriter;

import java.io.IOException;

/**
 * Gives totallers access to the report definition and holds a default cell writer.
 */
public class TotallerContext {

    private IReportDefinition reportContext = null;
    private GridCellWriter totaller = null;
    /**
     * Fixed at construction; there is no setter.
     */
    private final boolean enabled;

    /**
     * Creates an instance in the specified context
     * @param context Source <code>FieldCollection</code>.
     * @param enabled Value returned by {@link #isEnabled()}.
     */
    public TotallerContext(IReportDefinition context, boolean enabled) {
        // The context is not checked here; every lookup method dereferences it, so a null context
        // fails on first use.
        this.reportContext = context;
        this.enabled = enabled;
    }
   
    /**
     * Sets the cell writer for the context.
     * @param writer A cell writer, or <code>null</code>.
     */
    public void setTotaller(GridCellWriter writer) {
        // Passing null clears the writer, and getTotaller then returns null.
        this.totaller = writer;
    }
    
    /**
     * The cell writer for the context, or <code>null</code> if one has not
     * been set.
     * @return the cell writer for the context, or <code>null</code> if one
     * has not been set.
     */
    public GridCellWriter getTotaller() {
        return this.totaller;
    }
    
    /**
     * Reads a field from the specified input.
     * @param input Source <code>ReportInput</code> object.
     * @return the field read.
     * @throws ReportException
     * @throws DataException
     */
    public FieldDefinition2 findField(ReportInput input) throws ReportException, DataException {
        // Reading goes through the definition root, which must match the root used by writeField
        // for the field to be found again.
        return this.reportContext.getFieldManager().readFieldFromInput(input);
    }


    /**
     * Retrieves the definition object associated with a reported ordinal.
     * @param code Object ordinal for the definition.
     * @return the definition object associated with a reported ordinal.
     */
    public GridObject lookupDefinition(short code) {
        return this.reportContext.getGridObject(code);
    }
    
    /**
     * Writes a field to the specified output.
     * @param field A field.
     * @param output Target <code>ReportOutput</code> object.
     * @throws IOException 
     */
    public void writeField(FieldDefinition2 field, ReportOutput output) throws IOException {
        this.reportContext.getFieldManager().writeFieldTo(field, output);
    }    


    public int indexOfGroup(CrossTabObject group) {
        // The element index is a short widened to int.
        return reportContext.getObjectIndex(group);
    }
    
    /**
     * Gets the index of the specified key field or binding object.
     * @param key The key to look up.
     * @return the index of the key.
     */
    public int indexOfKey(ReportElementMarker key) {
        // Keys come from the report root's key table; getKeyAt reads the same table, so its
        // indices match.
        return reportContext.getReportDocument().getKeyTable().indexOfKey(key);
    }
    

    /**
     * Gets the key field at the specified index.
     * @param i Index of the key field desired.
     * @return the key field at the specified index.
     */
    public ReportElementMarker getKeyAt(int i) {
        return reportContext.getReportDocument().getKeyTable().getKeyAt(i);
    }
    
    /**
     * Flag indicating whether this context is enabled.
     * 
     * @return <code>true</code> if the context is enabled.
     */
    public boolean isEnabled() {
        return this.enabled;
    }
}
