package com.dranetor.sdk.occa.report.application;

import com.dranetor.client.helper.SDKResourceManager;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.IChartObject;
import com.dranetor.sdk.occa.report.definition.visualization.GraphicDescription;
import com.dranetor.sdk.occa.report.definition.visualization.GraphicInstance;
import com.dranetor.sdk.occa.report.definition.visualization.LocalizedEngine;
import com.dranetor.sdk.occa.report.definition.visualization.VisualizationEngine;
import com.dranetor.sdk.occa.report.definition.visualization.VisualizationProperty;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.IRegion;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.Region;
import com.dranetor.sdk.occa.report.definition.visualization.graphic.RegionDef;
import com.dranetor.sdk.occa.report.lib.DoWithoutController;
import com.dranetor.sdk.occa.report.lib.IChartObjectController;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.PropertyBag;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.torvevia.visualization.graphic.SettingsManager;

import java.util.List;

/**
 * The <code>ChartObjectController</code> class allows
 * for the modifying of visualizations in a <code>ChartObject</code>.
 * Use the <code>GraphicDescription</code> class and 
 * the <code>GraphicInstance</code> class to modify
 * chart objects.
 */
public class ChartObjectController implements IChartObjectController
{
    /**
     * Owning controller; it supplies the locale, the edit permission check, object lookup and the
     * undoable action pipeline.
     */
    final ReportDefController reportDefController;
    
    /**
     * Gets a list of available visualizations.
     * @return the <code>List</code> of available graphic descriptions.
     */
    public List<GraphicDescription> getAvailableVisualizationTypes()
    {
        // The list is taken from a localized engine each call, so descriptions follow the report
        // locale in force at that moment.
        LocalizedEngine visualizationEngine = VisualizationEngine.getInstance().getLocalizedEngine(reportDefController.getLocale());
        return visualizationEngine.getGraphics();
    } 
    
    /**
     * Constructs a new <code>ChartObjectController</code> class.
     * 
     * @param controller
     *            The report def controller to which this object belongs
     */
    ChartObjectController(ReportDefController controller)
    {
        this.reportDefController = controller;
    }
    
    /**
     * Changes the visualization for the chart object passed.
     * @param chartObject the chart object which we want to change the visualization.
     * @param visualizationDescription the new visualization description to set.
     * @throws ReportSDKException if no available visualization passed
     */
    public void changeVisualizationType(IChartObject chartObject, GraphicDescription visualizationDescription) throws ReportSDKException
    {
        // Checked here because the id is read from the description before the overload can check
        // anything.
        if (visualizationDescription == null)
        {
            throw new IllegalArgumentException();
        }
        
        changeVisualizationType(chartObject, visualizationDescription.getId());
    }

    /**
     * Accepts the id only if it matches a description in the locale's available list; comparison
     * is exact and case-sensitive.
     */
    private void validateVisualizationType(String visualizationType) throws ReportSDKException
    {
        List<GraphicDescription> supportedVisualizations = getAvailableVisualizationTypes();
        for (GraphicDescription graphicDescription : supportedVisualizations)
        {
            if (graphicDescription.getId().equals(visualizationType))
            {
                return;
            }
        }
        
        String ErrorMessage = SDKResourceManager.getStringWithParams(
                "Error_InvalidVisualizationType", //$NON-NLS-1$
                reportDefController.getLocale(), new Object[]{visualizationType});
        // Same error code as the region errors below; only the resource message differs.
        throw new ReportSDKException(-2147467259, ErrorMessage);
    }

    /**
     * Changes the visualization for the chart object passed.
     * @param chartObject the chart object which we want to change the visualization.
     * @param visualizationId the new visualization id to set.
     * @throws ReportSDKException if no available visualization passed
     */
    public void changeVisualizationType(IChartObject chartObject, String visualizationId) throws ReportSDKException
    {
        if (chartObject == null || visualizationId == null)
        {
            throw new IllegalArgumentException();
        }
        // Checks run in order: edit permission, then visualization id, then chart membership,
        // before any action is built.
        reportDefController.checkDesignRights();
        validateVisualizationType(visualizationId);
        
        reportDefController.getReportObjectController().validateReportObject(chartObject);
        
        // Goes through executeAction rather than touching the graphic directly, so the change
        // lands on the undo manager.
        ModifyGraphicInstance modifyAction = new ModifyGraphicInstance();
        
        PropertyBag forward = new PropertyBag();
        forward.put("ModifyGeneric_OldName", chartObject.getName());
        // Forward carries a graphic instance of the new type with the chart's settings (titles,
        // legend and the rest) carried over from the current one, as GraphicInstance.turnTo carries
        // them, so the change keeps them as a modify with ChartStyle.setType does.
        com.torvevia.visualization.GraphicInstance current = chartObject.getGraphicInstance().getInternalCVOMObject();
        GraphicInstance turned = chartObject.getGraphicInstance().clone();
        turned.turnTo(visualizationId);
        com.torvevia.visualization.GraphicInstance next = turned.getInternalCVOMObject();
        SettingsManager.keepSettingsRegion(current.getGraphic().getRegion("root"), next.getGraphic().getRegion("root"),
                current.getPublicGraphicDef(), next.getPublicGraphicDef());
        forward.put("ModifyGeneric_NewObject", turned);
        
        PropertyBag backward = new PropertyBag();
        backward.put("ModifyGeneric_OldName", chartObject.getName());
        // Backward holds a clone of the whole current instance, so undo restores every region and
        // property, not just the type.
        backward.put("ModifyGeneric_NewObject", chartObject.getGraphicInstance().clone());
        
        modifyAction.setController(reportDefController);
        modifyAction.setBags(forward, backward);
        reportDefController.executeAction(modifyAction);
    }

    /*
     * (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.lib.IChartObjectController#setVisualizationRegionValue(com.dranetor.sdk.occa.report.definition.IChartObject,
     *     java.lang.String, boolean)
     */
    public void setVisualizationRegionValue(IChartObject chartObject, String regionId, boolean value) throws ReportSDKException
    {
        setVisualizationValue(chartObject, regionId, null, value);
    }

    /*
     * (non-Javadoc)
     * @see com.dranetor.sdk.occa.report.lib.IChartObjectController#setVisualizationPropertyValue(com.dranetor.sdk.occa.report.definition.IChartObject,
     *     java.lang.String, java.lang.String, java.lang.Object)
     */
    public void setVisualizationPropertyValue(IChartObject chartObject, String regionId, String propertyId, Object value) throws ReportSDKException
    {
        setVisualizationValue(chartObject, regionId, propertyId, value);
    }

    /**
     * Sets the region or property value within the chart object passed.
     * @param chartObject the chart object which we want to change the visualization.
     * @param regionId the id of the region to act upon
     * @param propertyId the id of the property to act upon within the region
     * @param value the new value to set
     */
    public void setVisualizationValue(IChartObject chartObject, String regionId, String propertyId, Object value) throws ReportSDKException
    {
        // propertyId may be null; null selects the region on/off path, which takes a Boolean
        // value.
        if (chartObject == null || regionId == null || value == null)
        {
            throw new IllegalArgumentException();
        }
        reportDefController.checkDesignRights();

        reportDefController.getReportObjectController().validateReportObject(chartObject);
        
        // Region lookup is against the chart's current graphic; an id from another visualization
        // type is not found.
        IRegion iRegion = chartObject.getGraphicInstance().getGraphic().getRegion(regionId);        
        if (iRegion == null)
        {
            String ErrorMessage = SDKResourceManager.getStringWithParams(
                    "Error_RegionNotFound", //$NON-NLS-1$
                    reportDefController.getLocale(), new Object[]{regionId});
            
            throw new ReportSDKException(-2147467259, ErrorMessage);
        }
        
        // Final copy so the anonymous class below can capture it.
        final IRegion region = iRegion;
        
        final Object oldValue;
        final Object newValue;
        if (propertyId != null)
        {
            oldValue = region.getPropertyValue(propertyId);
            newValue = value;
            final String propertyId2 = propertyId;
            // Try the new value on the region, then put the old value back
            new DoWithoutController(chartObject) {
                @Override
                protected void main() throws ReportSDKException
                {
                    // IClone values are set as deep clones here, so the trial never sets the
                    // caller's object on the region.
                    if (newValue instanceof IClone)
                    {
                        region.setPropertyValue(propertyId2, ((IClone)newValue).clone(true));
                    }
                    else
                    {
                        region.setPropertyValue(propertyId2, newValue);
                    }
                    // Restores the original value; the real change is applied later through the
                    // action.
                    region.setPropertyValue(propertyId2, oldValue);
                }}.run();
        }
        else
        {
            oldValue = region.getValue();
            // Region values are on/off only; any other type is rejected before the visibility
            // check.
            if (value instanceof Boolean)
            {
                newValue = value;
            }
            else
            {
                throw new ClassCastException();
            }
            // Mandatory regions cannot be toggled, so their visibility is reported read-only.
            if (region.getRegionDef().getVisibility() == RegionDef.RegionDefVisibility.MANDITORY)
            {
                String ErrorMessage = SDKResourceManager.getStringWithParams(
                        "Error_VisibilityIsReadOnly", //$NON-NLS-1$
                        reportDefController.getLocale(), new Object[]{regionId});
                throw new ReportSDKException(-2147467259, ErrorMessage);
            }
        }
        
        ModifyGraphicInstance modifyAction = new ModifyGraphicInstance();
        
        PropertyBag forward = new PropertyBag();
        forward.put("ModifyGeneric_OldName", chartObject.getName());
        // Forward and backward carry the same region and property ids; only the value differs, so
        // undo and redo are symmetric.
        forward.put("ModifyGeneric_NewObject", new VisualizationProperty(regionId, propertyId, newValue));
        
        PropertyBag backward = new PropertyBag();
        backward.put("ModifyGeneric_OldName", chartObject.getName());
        backward.put("ModifyGeneric_NewObject", new VisualizationProperty(regionId, propertyId, oldValue));
        
        modifyAction.setController(reportDefController);
        modifyAction.setBags(forward, backward);
        reportDefController.executeAction(modifyAction);

    }
    /**
     * Applies a visualization change to the named chart object.
     * @param objName the name of the chart object
     * @param toSet a graphic instance, a graphic id or a visualization property to apply
     */
    void applyVisualizationChange(String objName, Object toSet)
    {
        // Assumes the name resolves to a ChartObject; a missing or differently typed object fails
        // here.
        ChartObject chartObj = (ChartObject)reportDefController.findObjectByName(objName);
        if (toSet instanceof GraphicInstance)
        {
            ((GraphicInstance)toSet).copyTo((chartObj).getGraphicInstance());
        }
        else if (toSet instanceof String)
        {
            // A graphic id: the instance is turned to that graphic.
            String newGraphicId = (String)toSet;
            (chartObj).getGraphicInstance().turnTo(newGraphicId);            
        }
        else if (toSet instanceof VisualizationProperty)
        {
            VisualizationProperty visualizationProperty = (VisualizationProperty)toSet;
            String regionId = visualizationProperty.getRegionId();
            String propertyId = visualizationProperty.getPropertyId();
            Object value = visualizationProperty.getValue();
            // Cast to Region because the in-place setter is not on IRegion.
            Region region = (Region)(chartObj).getGraphicInstance().getGraphic().getRegion(regionId);
            if (propertyId == null)
            {
                // A null propertyId marks the region on/off value, matching how
                // setVisualizationValue builds the property.
                region.setValue((Boolean)value);
            }
            else
            {
                // The in-place setter is used here, rather than the cloning trial used when the
                // value was checked.
                region.setPropertyValueInPlace(propertyId, value);
            }
        }
        else
        {
            assert(false);
        }
        // Runs after every branch, so the chart style stays in step with the graphic for do and
        // undo alike.
        chartObj.resyncChartStyleFromGraphic();
    }
}
