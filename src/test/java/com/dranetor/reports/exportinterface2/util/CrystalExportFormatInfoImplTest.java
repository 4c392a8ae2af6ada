/*
 * Tests the export format description and its property helpers. The first test registers a visual
 * group of three typed properties and one top-level decimal property, overrides one default, and
 * calls `initializeProperties`. It then reads the resulting default properties, entity lookup,
 * group size, name and MIME type. The second test evaluates an enumeration value with and without
 * case matching, and checks that integer evaluation rejects an enumeration property.
 */
package com.dranetor.reports.exportinterface2.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.dranetor.reports.exportinterface2.IExportProperty.ExportPropertyValueType;
import com.dranetor.reports.exportinterface2.IExportPropertyRelation.RelationType;

import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.Test;

class CrystalExportFormatInfoImplTest
{
   @Test
   void registersNestedPropertiesWithTypeDefaults()
   {
      CrystalExportFormatInfoImpl info = new CrystalExportFormatInfoImpl(true, "PDF", "", "", "pdf", "application/pdf");
      info.setDefaultLabel("Portable");
      ExportPropertyRelationImpl group = new ExportPropertyRelationImpl(RelationType.visualGroup);
      // Three children share the group; `preset` is registered at top level with no parent
      // relation.
      ExportPropertyImpl flag = new ExportPropertyImpl("flag", ExportPropertyValueType.BOOLEAN, true, group);
      ExportPropertyImpl count = new ExportPropertyImpl("count", ExportPropertyValueType.INTEGER, true, group);
      ExportPropertyImpl text = new ExportPropertyImpl("text", ExportPropertyValueType.TEXT, true, group);
      ExportPropertyImpl preset = new ExportPropertyImpl("preset", ExportPropertyValueType.DECIMAL, true, null);
      preset.setDefaultValue("2.5");
      group.addChild(flag);
      group.addChild(count);
      group.addChild(text);
      info.addPropertyEntity(group);
      info.addPropertyEntity(preset);
      // The override is put before `initializeProperties`, which builds the defaults that are read
      // below.
      info.putDefaultProperty("count", "7");
      info.initializeProperties();

      Properties defaults = info.getDefaultProperties();
      // BOOLEAN takes "true" and INTEGER takes the "7" override, TEXT gets no entry at all, and
      // DECIMAL keeps its explicit "2.5".
      assertEquals("true", defaults.getProperty("flag"));
      assertEquals("7", defaults.getProperty("count"));
      assertNull(defaults.getProperty("text"));
      assertEquals("2.5", defaults.getProperty("preset"));
      // Lookup finds a property nested inside the group and returns the same instance.
      assertSame(count, info.getEntity("count"));
      assertEquals(3, group.getCardinality());
      // With no German label set, `getName` returns the default label.
      assertEquals("Portable", info.getName(Locale.GERMAN));
      assertEquals("application/pdf", info.getMimeType());
   }

   @Test
   void evaluatesEnumerationByCase()
   {
      ExportPropertyImpl mode = new ExportPropertyImpl("mode", ExportPropertyValueType.ENUMERATION, true, null);
      EnumImpl fast = new EnumImpl("Fast", null, null);
      mode.addEnumValue(fast);
      // With the flag true, "fast" fails to match "Fast" and null is returned; with false the same
      // value matches.
      assertNull(ExportPropertyEvaluationHelper.evaluateEnumeration(mode, "fast", true));
      assertSame(fast, ExportPropertyEvaluationHelper.evaluateEnumeration(mode, "fast", false));
      // `evaluateInteger` throws on a property of type ENUMERATION instead of parsing "1".
      assertThrows(IllegalArgumentException.class,
         () -> ExportPropertyEvaluationHelper.evaluateInteger(mode, "1"));
   }
}
