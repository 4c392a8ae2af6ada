/*
 * Keeps one default value per object type and uses it to complete partial values. Defaults set
 * explicitly are stored as returned by cloneAs for the DEFAULT value type. A type with no default
 * gets one from VisuObject.create on its first lookup, which is cached and later also written out
 * by getXMLDelegate.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLDefaultValue;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLDefaultValues;

import java.util.HashMap;
import java.util.Iterator;

class VisuDefaultValues implements IXMLDelegator {

  private HashMap defaultValue_ = new  HashMap();

  public void setValue(VisuObject vo) {
    if (vo == null) {
      throw new VisualizationRuntimeException("VIZ_00049_ERR_VISUOBJECT_IS_NULL");
    }
    else if (vo.isPartial()) {
      throw new VisualizationRuntimeException("VIZ_00050_ERR_DEFAULTVALUE_HAVE_TO");
    }
    else {
      VisuObjectType vot = vo.getType();
      vo = vo.cloneAs(VisuValueType.DEFAULT);
      defaultValue_.put(vot, vo);
    }
  }

  /**
   * The first lookup of an unset type creates and caches a value, so later calls return that same
   * object.
   */
  public VisuObject getValue(final VisuObjectType vot) {
    VisuObject vo = (VisuObject) defaultValue_.get(vot);
    if (vo == null) {
      vo = VisuObject.create(vot.value());
      defaultValue_.put(vot, vo);
    }
    return vo;
  }

  /**
   * Only partial objects are accepted; the result comes from cloneAsPartial with the type's
   * default, which is created here if none was set.
   */
  public VisuObject getValueFromPartial(final VisuObject vo) {
    VisuObject result = null;
    if (vo == null) {
      throw new VisualizationRuntimeException("VIZ_00049_ERR_VISUOBJECT_IS_NULL");
    }
    else if (!vo.isPartial()) {
      throw new VisualizationRuntimeException("VIZ_00051_ERR_VISUOBJECT_HAVE_TO_B");
    }
    else {
      VisuObject voDefault = getValue(vo.getType());
      result = vo.cloneAsPartial(voDefault);
    }
    return result;
  }

  public Object getXMLDelegate() {
    XMLDefaultValues xdvs = new XMLDefaultValues();
    XMLDefaultValue xdv;
    VisuObject vo;
    for (Iterator iter = defaultValue_.values().iterator(); iter.hasNext(); ) {
      vo = (VisuObject) iter.next();
      if (vo != null) {
        xdv = new XMLDefaultValue();
        xdv.m_a_type = vo.getType().value();
        xdv.m_a_value = vo.getXmlValue();
        xdvs.m_list_DefaultValue.add(xdv);
      }
    }
    return xdvs;
  }

  /**
   * Each record goes through setValue, so a later record of the same type replaces an earlier one
   * and partial values are rejected.
   */
  void init(XMLDefaultValues defaultValues) {
    if (defaultValues != null && defaultValues.m_list_DefaultValue != null) {
      for (int i = 0; i < defaultValues.m_list_DefaultValue.size(); i++) {
        final XMLDefaultValue xdv =
          (XMLDefaultValue) defaultValues.m_list_DefaultValue.get(i);
        final VisuObject vo = VisuObject.create(xdv.m_a_type, xdv.m_a_value);
        setValue(vo);
      }
    }
  }

}
