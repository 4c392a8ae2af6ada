/*
 * Converts a report-definition Flash object into the SDK Flash object. It reads the OLE image and
 * its picture type, the description's data bindings, the picture cropping, an optional embedded
 * cross-tab and the size, then passes them all to one constructor. Every binding goes through
 * buildDataBinding, whether it comes from the description's list or from the primary, secondary
 * and tertiary play bindings. buildDataBinding hands formula fields to the formula field builder.
 * setReportInfoContext forwards the context to the cross-tab builder, which fills any embedded
 * cross-tab, and common report-object properties are copied onto the result last.
 */
package com.torvevia.reports.sdk.builder;

import com.dranetor.reports.common.ICrystalImage;
import com.dranetor.reports.common.OleObjectStorage;
import com.dranetor.reports.common.TwipRect;
import com.dranetor.reports.common.Margins;
import com.dranetor.reports.reportdefinition.CrossTabDefinition;
import com.dranetor.reports.reportdefinition.FieldDefinition;
import com.dranetor.reports.reportdefinition.FlashObject;
import com.dranetor.reports.reportdefinition.FlashParamInfo;
import com.dranetor.reports.reportdefinition.FlashXCDataBinding;
import com.dranetor.reports.reportdefinition.FormulaFieldDefinition;
import com.dranetor.reports.reportdefinition.ReportDocument;
import com.jalrolor.sdk.occa.report.data.FieldValueType;
import com.dranetor.sdk.occa.report.data.IFormulaField;
import com.dranetor.sdk.occa.report.definition.CrossTabObject;
import com.dranetor.sdk.occa.report.definition.FlashDataBinding;
import com.dranetor.sdk.occa.report.definition.IFlashObject;
import com.dranetor.sdk.occa.report.definition.IPictureFormat;
import com.dranetor.sdk.occa.report.definition.PictureFormat;
import com.dranetor.sdk.occa.report.definition.PictureType;
import com.dranetor.sdk.occa.report.lib.ByteArray;

import java.util.ArrayList;
import java.util.List;

public class EROMFlashObjectBuilder extends EROMBuilderBase
{
    /**
     * Builds the formula fields found in data bindings; created in the constructor for the same
     * report document.
     */
    private EROMFormulaFieldBuilder formulaFieldBuilder;
    /**
     * Fills the definition of an embedded cross-tab and is the only helper here that receives the
     * report-info context.
     */
    private EROMCrosstabObjectBuilder crosstabObjectBuilder;

    /**
     * The constructor is private, so this is the only way to get an instance; both helper builders
     * are created for the same document.
     */
    public static EROMFlashObjectBuilder create(final ReportDocument reportDocument) {
        return new EROMFlashObjectBuilder(reportDocument);
    }

    private EROMFlashObjectBuilder(final ReportDocument reportDocument) {
        super(reportDocument);
        this.formulaFieldBuilder = EROMFormulaFieldBuilder.create(reportDocument);
        this.crosstabObjectBuilder = EROMCrosstabObjectBuilder.create(reportDocument);
    }

    @Override
    public void setReportInfoContext(final FetchReportInfoContext reportInfoContext) {
        // A null context is ignored, so the cross-tab builder keeps whatever context it already
        // had; the context is passed on to the cross-tab builder only.
        if (reportInfoContext != null) {
            this.crosstabObjectBuilder.setReportInfoContext(reportInfoContext);
        }
    }
    
    public IFlashObject buildFlashObject(final FlashObject flashObject) {
        // The bytes come from the same OLE image whose picture type is worked out below.
        final ByteArray blob = new ByteArray(GraphicObjectBuilder.toImageBytes(flashObject.getOleObject().getImage()));
        
        // Without an image the picture type stays unknown.
        final ICrystalImage pictureImage = flashObject.getOleObject().getImage();
        PictureType pictureType = PictureType.unknown;
        if(pictureImage != null) {
            pictureType = JRCToEROMTypeUtility.convertToPictureType(pictureImage);
        }
        // Bindings from the description keep their list order; a missing description or binding
        // list leaves this list empty and the three play variables null.
        final List<FlashDataBinding> dataBindings = new ArrayList<FlashDataBinding>();
        FlashDataBinding playVariable = null;
        FlashDataBinding currentFrameVariable = null;
        FlashDataBinding totalFramesVariable = null;
        com.dranetor.reports.reportdefinition.FlashDataBinding dataBinding = null;
        if(flashObject.getDescription() != null) { 
            if(flashObject.getDescription().getBindings() != null) {
                for(final com.dranetor.reports.reportdefinition.FlashDataBinding dataSourceBinding : flashObject.getDescription().getBindings()) {
                    dataBindings.add(buildDataBinding(dataSourceBinding));
                }
            }
            final FlashXCDataBinding playBindings = flashObject.getDescription().getXcBinding();
            if(playBindings != null) {
                // Each of the three play bindings is built only when present, so any of them can
                // stay null on its own.
                if(playBindings.hasPrimaryBinding()) {
                    dataBinding = playBindings.getPrimaryBinding();
                    playVariable = buildDataBinding(dataBinding);
                }
                if(playBindings.hasSecondaryBinding()) {
                    dataBinding = playBindings.getSecondaryBinding();
                    currentFrameVariable = buildDataBinding(dataBinding);
                }
                if(playBindings.hasTertiaryBinding()) {
                    dataBinding = playBindings.getTertiaryBinding();
                    totalFramesVariable = buildDataBinding(dataBinding);
                }
            }
        }
        final int backGroundColor = flashObject.getOleObject().getEmbeddingIndex();
        final String eventScript = flashObject.getFileUrl();
        final String initScript = flashObject.getFilePath();
        final ByteArray savedState = new ByteArray(flashObject.getDataBytes());
        final int alwaysDrawn = flashObject.getDataLength();
        final int visible = flashObject.getStreamId();
        final boolean grabDoubleClicks = flashObject.isEmbedded();
        final String movie = flashObject.getLabel();
        
        // Cropping is copied side by side into a new picture format; the Flash object's picture
        // format and its cropping are read without a null check, so both must be present.
        final Margins crop = flashObject.getPictureFormat().getCropping();
        final IPictureFormat pictureFormat = new PictureFormat();
        pictureFormat.setBottomCropping(crop.getBottom());
        pictureFormat.setLeftCropping(crop.getLeft());
        pictureFormat.setRightCropping(crop.getRight());
        pictureFormat.setTopCropping(crop.getTop());
        
        CrossTabObject crosstabObject = null;
        final com.dranetor.reports.reportdefinition.CrossTabObject crosstabrpt = flashObject.getCrossTab();
        // A cross-tab object is built only when the Flash object embeds one; otherwise null goes
        // to the constructor.
        if(null != crosstabrpt) {
            crosstabObject = new CrossTabObject();
            final CrossTabDefinition crosstabDefinition = crosstabrpt.getGridDefinition();
            this.crosstabObjectBuilder.setDefinition(crosstabObject, crosstabDefinition);
            crosstabObject.setName(crosstabrpt.getName());
            // The format is filled from the same report cross-tab, using the locale held by the
            // base builder.
            EROMCrosstabObjectBuilder.populateFormat(crosstabObject.getCrossTabFormat(), flashObject.getCrossTab(), super.locale);
        }
        int adjustedHeight = 0;
        int adjustedWidth = 0;
        // Without a size both dimensions stay 0; with one, width and height are passed through
        // unchanged.
        if(null != flashObject.getSize()) {
            adjustedWidth = flashObject.getSize().getWidth();
            adjustedHeight = flashObject.getSize().getHeight();
        }
        final boolean usePathRelativeToReportPath = flashObject.isFlag();
        // Arguments are positional, so their order must match the constructor's parameter list
        // exactly.
        final com.dranetor.sdk.occa.report.definition.FlashObject flashObjectToReturn = new com.dranetor.sdk.occa.report.definition.FlashObject(pictureType,
                blob, 
                dataBindings,
                playVariable, 
                currentFrameVariable,
                totalFramesVariable,
                backGroundColor,
                eventScript,
                initScript, 
                savedState,
                alwaysDrawn,
                visible,
                grabDoubleClicks,
                movie,
                pictureFormat,
                crosstabObject,
                adjustedHeight,
                adjustedWidth,
                usePathRelativeToReportPath
                );
        // Runs after construction so the shared report-object properties land on the finished
        // object.
        ReportObjectBuilder.copyCommonProperties(flashObject, flashObjectToReturn);
        return flashObjectToReturn;
    }

    /**
     * Converts one report-definition binding into an SDK binding. Missing parameter info gives a
     * null name with type and index 0, and a missing formula field or field leaves the matching
     * values null. For a field, summaries take their text from formulaText and other fields from
     * their formula form. The value type comes from the field's format-option value type.
     */
    private FlashDataBinding buildDataBinding(com.dranetor.reports.reportdefinition.FlashDataBinding dataBinding) {
        final FlashParamInfo paramInfo = dataBinding.getParamInfo();
        String flashParameterName = null;
        int flashParameterType = 0;
        int flashParameterIndex = 0;
        if(paramInfo != null) {
            flashParameterName = paramInfo.getName();
            flashParameterType = paramInfo.getPrimary();
            flashParameterIndex = paramInfo.getSecondary();
        }
        final FormulaFieldDefinition formulaFieldDefinition = dataBinding.getFormulaField();
        IFormulaField formulaField = null;
        if(formulaFieldDefinition != null) {
            formulaField = this.formulaFieldBuilder.buildFormulaField(formulaFieldDefinition);
        }
        final FieldDefinition fieldDefinition = dataBinding.getField();
        FieldValueType fieldValueType = null;
        String fieldText = null;
        if(fieldDefinition != null) {
            fieldValueType = JRCToEROMTypeUtility.convertToFieldValueType(fieldDefinition.getValueTypeForFormatOption());
            if(fieldDefinition.isSummary()) {
                fieldText = JRCToEROMTypeUtility.formulaText(fieldDefinition);
            }
            else {
                fieldText = fieldDefinition.getFormulaForm();
            }
        }
        return FlashDataBinding.makeDataBinding(flashParameterName,
                flashParameterType, 
                flashParameterIndex, 
                formulaField,
                fieldValueType,
                fieldText,
                dataBinding.getName(),
                dataBinding.isActive(),
                dataBinding.getObjectName());
    }
}
