/*
 * Stores named custom values separately for each object type, so the same key can hold a different
 * value for each type. setValue rejects partial objects and stores what cloneAs returns for the
 * CUSTOM value type. init reloads entries through setValue from their XML records, and
 * getXMLDelegate writes every entry back with its type code.
 */
package com.torvevia.visualization.graphic;

import com.torvevia.visualization.common.exceptions.VisualizationRuntimeException;
import com.torvevia.visualization.common.internal.IXMLDelegator;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLCustomValue;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLCustomValues;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

class VisuCustomValues implements IXMLDelegator {

  // One map of custom values per object type
  private ArrayList valueMapList_ = new ArrayList(13);

  VisuCustomValues() {
    super();

    for (int i = 0; i < 13; i++) {
      valueMapList_.add(i, new HashMap());
    }

  }

  void setValue(final String key, VisuObject vo) {
    if (vo.isPartial()) {
      throw new VisualizationRuntimeException("VIZ_00048_ERR_CUSTOMVALUE_HAVE_TO_");
    }

    VisuObjectType vot = vo.getType();
    // The type is read before cloneAs, and the stored object replaces any earlier value under the
    // same key and type.
    vo = vo.cloneAs(VisuValueType.CUSTOM);
    ((HashMap) valueMapList_.get(vot.value()))
        .put(key, vo);
  }

  void removeValue(final String key, final VisuObjectType vot) {
    ((HashMap) valueMapList_.get(vot.value()))
        .remove(key);
  }

  VisuObject getValue(final String key, final VisuObjectType vot) {
    return (VisuObject) ((HashMap) valueMapList_
        .get(vot.value()))
        .get(key);
  }

  public Object getXMLDelegate() {
    final XMLCustomValues xcvs = new XMLCustomValues();
    for (int i = 0; i < valueMapList_.size(); i++) {
      final Iterator iter =
        ((HashMap) valueMapList_.get(i)).keySet().iterator();
      XMLCustomValue xcv;
      VisuObject vo;
      String key;
      while (iter.hasNext()) {
        key = (String) iter.next();
        vo = (VisuObject) ((HashMap) valueMapList_.get(i))
            .get(key);
        xcv = new XMLCustomValue();
        xcv.m_a_key = key;
        xcv.m_a_type = i;
        xcv.m_a_value = vo.getXmlValue();
        xcvs.m_list_CustomValue.add(xcv);
      }
    }
    return xcvs;
  }

  /**
   * Keys come in HashMap iteration order, which is unspecified; a type with no entries gives an
   * empty array.
   */
  public String[] getKeys(final VisuObjectType vot) {
    final HashMap map = (HashMap) valueMapList_
        .get(vot.value());
    final String[] list = new String[map.size()];
    final Iterator iter = map.keySet().iterator();
    int i = 0;
    while (iter.hasNext()) {
      list[i++] = (String) iter.next();
    }
    return list;
  }

  public void init(final XMLCustomValues xcvs) {
    if (xcvs != null && xcvs.m_list_CustomValue != null) {
      final Iterator iter = xcvs.m_list_CustomValue.iterator();
      while (iter.hasNext()) {
        final XMLCustomValue xcv = (XMLCustomValue) iter.next();
        final VisuObject vo = VisuObject.create(
          xcv.m_a_type,
          xcv.m_a_value);
        setValue(xcv.m_a_key, vo);
      }
    }
  }
}
