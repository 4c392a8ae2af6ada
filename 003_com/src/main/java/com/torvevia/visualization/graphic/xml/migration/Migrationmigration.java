/*
 * Supplies one shared callback object that each generated migration reader class calls while it
 * parses. Each class calls manageAttribute once per attribute, before it stores that attribute,
 * and manageNode once per event inside its element loop. Every overload has an empty body, so the
 * parsed results come only from the generated classes. Code added here runs inside every
 * unmarshall pass.
 */
package com.torvevia.visualization.graphic.xml.migration;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.migration.generated.IMigrationmigration;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigProperty;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigRegion;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigration;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigrationRegion;
import com.torvevia.visualization.graphic.xml.migration.generated.XMLMigrations;

/**
 * Hooks called for each node and attribute read from migration XML; all are no-ops.
 */
public final class Migrationmigration implements IMigrationmigration {
   /**
    * Created eagerly when the class is loaded, so instance() never returns null and every caller
    * shares this one object.
    */
   private static Migrationmigration mig = new Migrationmigration();

   private Migrationmigration() {
   }

   public static Migrationmigration instance() {
      return mig;
   }

   /**
    * The static type of the caller's this picks the overload, so each generated class reaches only
    * its own pair.
    */
   public void manageNode(XMLMigrationRegion xg, XmlReaderVersion xmlReaderVersion, String node) {

   }

   public void manageAttribute(XMLMigrationRegion xg, XmlReaderVersion xmlReaderVersion, String attribute,
      String value) {

   }

   public void manageNode(XMLMigrations xg, XmlReaderVersion xmlReaderVersion, String node) {

   }

   public void manageAttribute(XMLMigrations xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {

   }

   public void manageNode(XMLMigration xg, XmlReaderVersion xmlReaderVersion, String node) {

   }

   public void manageAttribute(XMLMigration xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {

   }

   public void manageNode(XMLMigRegion xg, XmlReaderVersion xmlReaderVersion, String node) {

   }

   public void manageAttribute(XMLMigRegion xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {

   }

   public void manageNode(XMLMigProperty xg, XmlReaderVersion xmlReaderVersion, String node) {

   }

   public void manageAttribute(XMLMigProperty xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {

   }
}
