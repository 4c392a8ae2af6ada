package com.dranetor.sdk.occa.report.definition.visualization.graphic;

import com.torvevia.visualization.graphic.VisuBool;
import com.torvevia.visualization.graphic.VisuObject;
import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.definition.ChartObject;
import com.dranetor.sdk.occa.report.definition.visualization.CVOMUtils;
import com.dranetor.sdk.occa.report.lib.AbstractControllerInterface;
import com.dranetor.sdk.occa.report.lib.ControllableHelper;
import com.dranetor.sdk.occa.report.lib.IClone;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IControllerInterface;
import com.dranetor.sdk.occa.report.lib.IEROMControllerInterface;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.sdk.occa.report.lib.ReportSDKRuntimeException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Wraps a visualization region and keeps a per-property cache of controllable values, so repeated
 * reads of one property return the same object.
 */
public class Region implements com.dranetor.sdk.occa.report.definition.visualization.graphic.IRegion {
  private final com.torvevia.visualization.graphic.Region visuRegion;

  private final GraphicNodeTable nodeTable;

  /**
   * Controller put on each cached property value; edits made through it are routed back into the
   * region with setPropertyValueInPlace.
   */
  public class PropertyValueController extends AbstractControllerInterface {

    private final String propertyName;

    private PropertyValueController(String propertyName) {
      this.propertyName = propertyName;
    }

    @Override
    public Locale getLocale() {
      // Falls back to the default locale when there is no chart object or it has no controller.
      ChartObject chartObject = nodeTable.getChartObject();
      if (chartObject == null) {
        return Locale.getDefault();
      }
      IControllerInterface iControllerInterface = chartObject.getControllableMixin().getControllerInterface();
      if (iControllerInterface == null) {
        return Locale.getDefault();
      }
      return iControllerInterface.getLocale();
    }

    public void onControllableChanged(IControllable source, IControllable clone) throws ReportSDKException {
      setPropertyValueInPlace(propertyName, clone);
    }
  }

  /**
   * Property id to IControllable value table.
   * 
   * For a given IControllable property, the same object must always be returned from get. So even when getting, all
   * encountered controllable property values are stored in the map.
   */
  private final Map<String, IControllable> controllables = new HashMap<String, IControllable>();

  Region(com.torvevia.visualization.graphic.Region r, GraphicNodeTable t) {
    visuRegion = r;
    nodeTable = t;
  }

  @Override
  public int getIndex() {
    return visuRegion.getIndex();
  }

  @Override
  public IRegionDef getRegionDef() {
    return nodeTable.wrapDefNode(visuRegion.getRegionDef(), IRegionDef.class);
  }

  @Override
  public boolean getValue() {
    return visuRegion.getValue().booleanValue();
  }

  @Override
  public boolean setValue(boolean flag) {
    ChartObject co = nodeTable.getChartObject();
    if (ControllableHelper.hasEnabledController(co)) {
      try {
        IEROMControllerInterface iControllerInterface = (IEROMControllerInterface) co.getControllableMixin()
          .getControllerInterface();
        iControllerInterface.getChartObjectController().setVisualizationRegionValue(co, getId(), flag);
        return getValue();
      } catch (ReportSDKException e) {
        throw new ReportSDKRuntimeException(e);
      }
    } else {
      return visuRegion.setValue(VisuBool.getVisuBool(flag));
    }

  }

  /**
   * Sets a property value held by this region without replacing the in-place controllable object. With an enabled
   * controller the change goes through the chart object controller; otherwise the value is written directly and
   * copied into the cached controllable, if any.
   * 
   * @param propertyId the id of the property
   * @param value the new value
   */
  public void setPropertyValueInPlace(String propertyId, Object value) {
    ChartObject co = nodeTable.getChartObject();

    if (ControllableHelper.hasEnabledController(co)) {
      try {
        IEROMControllerInterface iControllerInterface = (IEROMControllerInterface) co.getControllableMixin()
          .getControllerInterface();
        iControllerInterface.getChartObjectController().setVisualizationPropertyValue(co, this.getId(), propertyId,
          value);
      } catch (ReportSDKException e) {
        throw new ReportSDKRuntimeException(e);
      }
    } else {
      IPropertyDef property = getRegionDef().getProperty(propertyId);

      PropertyDef.PropertyValueType propType = property.getType();

      VisuObject visuValue = CVOMUtils.toVisuObject(propType, value);
      visuRegion.setPropertyValue(propertyId, visuValue);

      // Only values already handed out through getPropertyValue or setPropertyValue are cached;
      // the controller is disabled while copying so the copy does not feed back into
      // setPropertyValueInPlace.
      IControllable ctrlwrap = controllables.get(propertyId);
      if (ctrlwrap != null) {
        ctrlwrap.getControllableMixin().getControllerInterface().disable();
        ((IClone) value).copyTo(ctrlwrap, true);
        ctrlwrap.getControllableMixin().getControllerInterface().enable();
      }
    }
  }

  /**
   * Set a property value, replacing the current incarnation. For an IControllable object, the current value is first
   * copied onto the given object, and the controller of the old value is moved over to the given object, which then
   * becomes the cached value for this property.
   */
  @Override
  public void setPropertyValue(String propertyId, Object value) {
    if (value instanceof IControllable) {
      // Reading first makes sure the old value is cached and has a controller to move over.
      IControllable oldWrap = (IControllable) getPropertyValue(propertyId);
      IControllable newClone = (IControllable) value;
      // The stored value is a clone, so later edits to the caller's object reach the region only
      // through the moved controller.
      value = newClone.clone(true);
      // The caller's object gets the current content before it replaces the old one in the cache.
      oldWrap.copyTo(newClone, true);
      // Pull off controller from old one, and put onto new one.
      IControllerInterface iControllerInterface = oldWrap.getControllableMixin().getControllerInterface();
      // Detach the controller first so the old object no longer forwards changes.
      oldWrap.getControllableMixin().setControllerInterface(null);
      newClone.getControllableMixin().setControllerInterface(iControllerInterface);
      controllables.put(propertyId, newClone);
    }
    setPropertyValueInPlace(propertyId, value);
  }

  @Override
  public void setPropertyValue(IPropertyDef prop, Object value) {
    setPropertyValue(prop.getId(), value);
  }

  public void setPropertyValue(IPropertyDef prop, String value) {
    setPropertyValue(prop.getId(), value);
  }

  /**
   * Call this after the visualization changes underneath, so cached objects match it again without
   * firing their controllers.
   */
  void pushControllables() {
    // Refreshes each cached controllable from the current visualization value.
    for (Map.Entry<String, IControllable> e : controllables.entrySet()) {

      // Assumes every cached property still converts to an IClone value.
      IClone newValue = (IClone) CVOMUtils.fromVisuObject(visuRegion.getPropertyValue(e.getKey()));
      e.getValue().getControllableMixin().getControllerInterface().disable();
      newValue.copyTo(e.getValue(), true);
      e.getValue().getControllableMixin().getControllerInterface().enable();
    }
  }

  /**
   * Opposite direction to pushControllables: the cached objects are the source and the region is
   * overwritten.
   */
  void pushPropertyValues() {
    // Writes each cached controllable back into the visualization region.
    for (Map.Entry<String, IControllable> e : controllables.entrySet()) {
      String id = e.getKey();
      PropertyDef.PropertyValueType pvMyType = CVOMUtils.toPropertyValueType(visuRegion.getProperty(id)
        .getPropertyDef().getType());
      visuRegion.setPropertyValue(e.getKey(), CVOMUtils.toVisuObject(pvMyType, e.getValue()));
    }
  }

  @Override
  public Object getPropertyValue(String propertyId) {
    // A cached entry wins over the region value, which keeps object identity stable across calls.
    if (controllables.containsKey(propertyId)) {
      return controllables.get(propertyId);
    }

    Object toReturn = CVOMUtils.fromVisuObject(visuRegion.getPropertyValue(propertyId));
    if (toReturn instanceof IControllable) {
      IControllable toReturnControllable = (IControllable) toReturn;
      // Only controllable values are cached; plain values are converted fresh on every call.
      toReturnControllable.getControllableMixin().setControllerInterface(new PropertyValueController(propertyId));
      controllables.put(propertyId, toReturnControllable);
    }
    return toReturn;
  }

  @Override
  public Object getPropertyValue(IPropertyDef prop) {
    return getPropertyValue(prop.getId());
  }

  @Override
  public String getId() {
    return visuRegion.getId();
  }

  @Override
  public String getUid() {
    return visuRegion.getUid();
  }

  @Override
  public String getName() {
    return visuRegion.getName();
  }

  @Override
  public List<IGraphicNode> getChildren() {
    // Regions have no child nodes; a new empty list is returned each time.
    return new ArrayList<IGraphicNode>();
  }

  @Override
  public com.dranetor.sdk.occa.report.definition.visualization.graphic.IGraphicNode getParent() {
    return nodeTable.wrapNode(visuRegion.getParent(), IGraphicNode.class);
  }

  /**
   * Checks whether the other region supports this property and holds the same value for it and, recursively, for all
   * of its child properties.
   */
  private boolean contentMatches(IRegion other, IPropertyDef propertyDef) {
    // Does their region support *my* property?
    IPropertyDef propDef = other.getRegionDef().getProperty(propertyDef.getId());

    if (propDef == null) {
      return false;
    }

    Object mine = getPropertyValue(propertyDef.getId());
    Object theirs = other.getPropertyValue(propertyDef.getId());

    // Cloneable values are compared by content, other values by equality.
    if (mine instanceof IClone) {
      if (!CloneUtil.hasContent(mine, theirs)) {
        // This property value has content mismatch somewhere.
        return false;
      }
    } else {
      if (!CloneUtil.equalObjects(mine, theirs)) {
        return false;
      }
    }

    // Recursively hit to my children, and check I have those too.
    List<IPropertyDef> children = propertyDef.getProperties();
    for (IPropertyDef e : children) {
      if (!contentMatches(other, e)) {
        return false;
      }
    }

    return true;
  }

  @Override
  public boolean hasContent(Object _other) {
    if (!(_other instanceof IRegion)) {
      return false;
    }

    IRegion other = (IRegion) _other;

    if (!CloneUtil.equalStrings(this.getId(), other.getId())) {
      return false;
    }

    for (IPropertyDef e : getRegionDef().getProperties()) {
      if (!contentMatches(other, e)) {
        return false;
      }
    }

    // No mismatches, therefore has content!
    return true;
  }

  /**
   * Cloneable values are copied into the other region's existing object so its identity and
   * controller stay in place; other values are set directly.
   */
  private void copyProperty(IRegion other, IPropertyDef propertyDef) {
    Object mine = getPropertyValue(propertyDef);
    if (mine instanceof IClone) {
      ((IClone) mine).copyTo(other.getPropertyValue(propertyDef), true);
    } else {
      other.setPropertyValue(propertyDef, mine);
    }

    List<IPropertyDef> children = propertyDef.getProperties();
    for (IPropertyDef e : children) {
      copyProperty(other, e);
    }

  }

  /**
   * Copies the value and all property values of this region to another region with the same id.
   */
  @Override
  public void copyTo(Object other) {
    IRegion _other = (IRegion) other;

    // Only checked when assertions are enabled; otherwise a region with a different id is copied
    // without complaint.
    assert (CloneUtil.equalStrings(this.getId(), _other.getId()));

    // The value goes first, then the properties, children after their parent.
    _other.setValue(this.getValue());

    for (IPropertyDef e : getRegionDef().getProperties()) {
      copyProperty(_other, e);
    }
  }
}
