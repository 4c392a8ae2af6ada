/*
 * Links to a field definition by kind and index; it starts as the database kind with index -1.
 */
package com.jalrolor.reports.reportdefinition;

public class FieldDefinitionReference {
   FieldDefinition definition = null;
   FieldDefinitionType type;
   int index = -1;

   public FieldDefinitionReference() {
      this.type = FieldDefinitionType.DATABASE_TYPE;
   }
}
