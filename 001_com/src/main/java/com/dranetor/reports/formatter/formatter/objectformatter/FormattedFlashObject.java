/*
 * Formatted form of a flash object. The constructor copies the source URL or path, the data bytes
 * and the embedded flag, and wraps any OLE object as a FormattedOleObject of the same size.
 * prepare registers this object and the OLE object with the EncapsulationInfo. encapsulate, run
 * afterwards, looks up their indices and writes the flash records around the OLE object's own
 * records. Painting only draws the OLE object.
 */
package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationException;
import com.dranetor.reports.formatter.formatter.encapsulation.EncapsulationInfo;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.IReportDefinition;
import com.dranetor.reports.reportdefinition.OleObject;
import com.dranetor.reports.reportdefinition.ReportObject;

import java.awt.Graphics2D;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * <pre>
 *               FormattedFlashObject encapsulates the FlashObject.
 * </pre>
 * 
 */
public class FormattedFlashObject extends FormattedReportObject {
    public FormattedFlashObject(FormattedObjectState parentState,
            FormattedObjectState objectState, FlashObject flashobject,
            FormattingContext cotext) {
        super(objectState, objectState, flashobject, cotext);
        m_Url = flashobject.getFileUrl();
        imgPath = flashobject.getFilePath();
        imgData = flashobject.getDataBytes();
        m_textLayouted = flashobject.isEmbedded();
        OleObject oleObject = flashobject.getOleObject();
        if (oleObject != null) {
            // The OLE wrapper exists only when the flash object has one, and it takes the flash
            // object's size, not its own.
            m_pOleObject = new FormattedOleObject(parentState, objectState, oleObject, cotext);
            m_pOleObject.setSize(flashobject.getSize());
        }
    }

    void putParameter(String name, String value) {
        // A null name or value is dropped without notice, and a second value for the same name
        // replaces the first.
        if ((name != null) && (value != null))
            parameters.put(name, value);
    }

    /**
     * The URL wins over the file path; the result is null when both are null.
     */
    public String getSourceName() {
        if (m_Url == null) {
            return imgPath;
        } else {
            return m_Url;
        }
    }

    public Map<String, String> getParameters() {
        return parameters;
    }

    public IReportDefinition getReportDefinition() {
        ReportObject reportObject = (ReportObject) getReportObject();
        return reportObject.getDefinition();
    }

    @Override
    public void prepare(EncapsulationInfo info)
            throws EncapsulationException {
        super.prepare(info);
        // Registers this object, which encapsulate later looks up with getFlashObjectIndex. The
        // OLE object is prepared too, so its image index can be found.
        info.addFlashObject(this);
        if (m_pOleObject != null)
            m_pOleObject.prepare(info);
    }

    @Override
    public void encapsulate(EncapsulationInfo info,
            ITslvOutputRecordArchive archive) throws EncapsulationException,
            ArchiveException {
        // The same split factor is passed to every record started here.
        final int splitFactor = 1360;

        // The flash records are only written when the source object asks for them
        m_hasFlashRecord = ((FlashObject) getReportObject()).canSave(archive);
        if (m_hasFlashRecord) {
            // This empty record opens the sequence. The matching empty record is written at the
            // end, after the OLE object's records, so those records sit between the main record
            // and the closing one.
            archive.startRecord(116, splitFactor, 1);
            archive.endRecord();

            archive.startRecord(112, splitFactor, 2);

            super.encapsulate(info, archive);

            // 32767 is written when there is no OLE object or its image index was not found.
            int index = 32767;
            if (m_pOleObject != null) {
                index = info.getImageObjectIndex(m_pOleObject);
                if (index < 0) {
                    assert false;
                    index = 32767;
                }
            }

            archive.storeInt16Compressed(index);
            storeText(archive);
            String displayName = getHyperlink();
            archive.storeString(displayName);

            // The same 32767 fallback is used when this object was not registered by prepare.
            index = info.getFlashObjectIndex(this);
            if (index < 0) {
                index = 32767;
            }
            archive.storeInt16Compressed(index);

            FlashObject flashObject = (FlashObject) getReportObject();
            assert flashObject != null;

            String sourcePath = flashObject.getFilePath();
            // The path string is only written when the path is not null.
            if (sourcePath != null) {
                archive.storeString(sourcePath);
            }

            // The count is written first, then each name and value pair; HashMap gives no fixed
            // order for the pairs.
            archive.storeInt16Compressed(parameters.size());
            Set<String> names = parameters.keySet();
            Iterator<String> it = names.iterator();
            while (it.hasNext()) {
                String name = it.next();
                archive.storeString(name);

                String value = parameters.get(name);
                // % is escaped before &, so the %26 produced for & is not escaped again. Example:
                // "a&b%" becomes "a&b%25" and then "a%26b%25". In the other order it would turn
                // into "a%2526b%25".
                value = value.replace("%", "%25");
                value = value.replace("&", "%26");
                archive.storeString(value);
            }

            encapsulateFormatProperties(info, archive);

            archive.endRecord();
        }

        if (m_pOleObject != null) {
            m_pOleObject.encapsulate(info, archive);
        }

        if (m_hasFlashRecord) {
            archive.startRecord(117, splitFactor, 1);
            archive.endRecord();
        }
    }

    public FormattedOleObject getOleObject() {
        return m_pOleObject;
    }

    public String getFileName() {
        return imgPath;
    }

    public byte[] getFlashData() {
        return imgData;
    }

    public boolean isTextLayouted() {
        return m_textLayouted;
    }

    @Override
    protected void renderForeground(Graphics2D g) {
        // Without an OLE object nothing is drawn; the flash object itself paints nothing.
        if (m_pOleObject == null) {
            return;
        }

        m_pOleObject.renderForeground(g);
    }

    /**
     * Parameters set through putParameter. Neither names nor values are ever null, which the
     * escaping in encapsulate depends on.
     */
    private Map<String, String> parameters = new HashMap<>();
    private String m_Url;
    private FormattedOleObject m_pOleObject = null;
    private boolean m_hasFlashRecord = false;
    private String imgPath;
    private byte[] imgData;
    private boolean m_textLayouted;

}
