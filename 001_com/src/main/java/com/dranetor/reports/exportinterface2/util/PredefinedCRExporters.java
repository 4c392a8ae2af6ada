/*
 * Holds string constants only. The outer class has the identifiers of the predefined exporters,
 * the nested ImplementationClasses has the fully qualified names of implementation classes, and
 * XMLExporterKeys has an option key for the XML exporter.
 */
package com.dranetor.reports.exportinterface2.util;

/**
 * A helper class that provides fixed values for the pre-defined Crystal Reports Exporters Ids.
 */
public final class PredefinedCRExporters
{
   /**
    * Private, so the class is never instantiated; it only carries static constants.
    */
   private PredefinedCRExporters()
   {
   }

   /**
    * Each identifier is a compile-time constant, so other classes embed its value when they are
    * compiled. Changing one takes effect there only after those classes are recompiled.
    */
   public static final String RTF_EXPORTER_ID =
      "com.torvevia.priterio.exporter.RTF";

   public static final String RTF_EDITABLE_EXPORTER_ID =
      "com.torvevia.priterio.exporter.RTFEditable";

   public static final String WORD_EXPORTER_ID =
      "com.torvevia.priterio.exporter.WORD";

   public static final String PDF_EXPORTER_ID =
      "com.torvevia.priterio.exporter.PDF";


   public static final String EXCEL97_EXPORTER_ID =
      "com.torvevia.priterio.exporter.excel97";

   /**
    * The text and TTX identifiers carry an extra paged segment that the other identifiers lack.
    */
   public static final String TEXT_EXPORTER_ID =
      "com.torvevia.priterio.exporter.paged.text";

   public static final String HTML_EXPORTER_ID =
      "com.torvevia.priterio.exporter.html";

   public static final String SEPV_EXPORTER_ID =
      "com.torvevia.priterio.exporter.sepv";

   /**
    * Its counterpart in ImplementationClasses is EXCEL_DATA_ONLY_EXPORTER_CLASS, whose constant
    * name drops the 97.
    */
   public static final String EXCEL97_DATA_ONLY_EXPORTER_ID =
      "com.torvevia.priterio.exporter.excel97DataOnly";

   public static final String TTX_EXPORTER_ID =
      "com.torvevia.priterio.exporter.paged.ttx";

   public static final String RECORD_STYLE_EXPORTER_ID =
      "com.torvevia.priterio.exporter.recordStyle";

   public static final String CRYSTAL_REPORTS_EXPORTER_ID =
      "com.torvevia.priterio.exporter.priteRio";

   public static final String REPORT_DEFINITION_EXPORTER_ID =
      "com.torvevia.priterio.exporter.reportdefinition";

   /**
    * Declared like the others but left out of ALL_EXPORTER_IDS, which holds the other thirteen
    * identifiers.
    */
   public static final String XML_EXPORTER_ID =
      "com.torvevia.priterio.exporter.xml";

   /**
    * A convenience array containing the predefined identifiers for the
    * Crystal Reports Exporters.
    */
   public static final String[] ALL_EXPORTER_IDS =
      {
         RTF_EXPORTER_ID,
         RTF_EDITABLE_EXPORTER_ID,
         WORD_EXPORTER_ID,
         PDF_EXPORTER_ID,
         EXCEL97_EXPORTER_ID,
         TEXT_EXPORTER_ID,
         HTML_EXPORTER_ID,
         SEPV_EXPORTER_ID,
         EXCEL97_DATA_ONLY_EXPORTER_ID,
         TTX_EXPORTER_ID,
         RECORD_STYLE_EXPORTER_ID,
         CRYSTAL_REPORTS_EXPORTER_ID,
         REPORT_DEFINITION_EXPORTER_ID
      };

   public static final class ImplementationClasses
   {
      /**
       * Private constructor; this nested class also holds constants only.
       */
      private ImplementationClasses()
      {
      }

      /**
       * Values are plain strings; nothing here loads or checks the classes they name.
       */
      public static final String RTF_EXACT_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.page.rtf.RTFExactExporter";

      public static final String RTF_EDITABLE_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.page.rtf.RTFEditableExporter";

      public static final String RTF_WORD_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.page.rtf.RTFWordExporter";

      public static final String PDF_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.page.pdf.AdobePDFExporter";

      public static final String EXCEL97_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.excel.Excel97Exporter";

      public static final String TEXT_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.page.txt.TextExporter";

      public static final String HTML_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.page.html.HTMLExporter";

      public static final String SEPV_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.record.sepv.SeparatedValuesExporter";

      public static final String EXCEL_DATA_ONLY_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.excel.ExcelDataOnlyExporter";

      public static final String TTX_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.page.txt.TTXExporter";

      public static final String RECORD_STYLE_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.record.rec.RecordStyleExporter";

      /**
       * The only class name here outside com.dranetor.reports.exporters.
       */
      public static final String CR_EXPORTER_CLASS =
         "com.dranetor.reports.formatter.export2.CRExporter";

      public static final String REPORT_DEFINITION_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.record.reportdefinition.ReportDefinitionExporter";

      public static final String XML_EXPORTER_CLASS =
         "com.dranetor.reports.exporters.xml.XmlExporter";

      /**
       * Holds ten of the fourteen class constants, in an order unlike the declarations.
       * RTF_WORD_EXPORTER_CLASS, HTML_EXPORTER_CLASS, RECORD_STYLE_EXPORTER_CLASS and
       * REPORT_DEFINITION_EXPORTER_CLASS are not in it. Its entries do not line up by index with
       * ALL_EXPORTER_IDS.
       */
      public static final String[] ALL_EXPORTER_CLASSES =
         {
            RTF_EXACT_EXPORTER_CLASS,
            RTF_EDITABLE_EXPORTER_CLASS,
            PDF_EXPORTER_CLASS,
            EXCEL_DATA_ONLY_EXPORTER_CLASS,
            SEPV_EXPORTER_CLASS,
            CR_EXPORTER_CLASS,
            EXCEL97_EXPORTER_CLASS,
            XML_EXPORTER_CLASS,
            TEXT_EXPORTER_CLASS,
            TTX_EXPORTER_CLASS
         };
   }

   //Export Options Property keys.

   public static final class XMLExporterKeys
   {
      /**
       * Its value is XML_EXPORTER_ID extended with .exportSelection.
       */
      public static final String EXPORT_SELECTION_KEY =
         "com.torvevia.priterio.exporter.xml.exportSelection";
   }
}
