/*
 * Builds the CIDSystemInfo dictionary of a CID font from a registry, an ordering and a supplement
 * number. The constructor only stores these values. writeContent copies them into the /Registry,
 * /Ordering and /Supplement entries and then lets PdfDictionary write the dictionary. The public
 * constants give callers registry and ordering names, supplement numbers and CMap names to pass
 * in.
 */
package com.dranetor.reports.exporters.format.page.pdf.pdflib;

import com.dranetor.reports.exporters.format.page.pdf.exceptions.PdfException;

class PdfCidSystemInfo extends PdfDictionary
{
   private PdfString registry;
   private PdfString ordering;
   private int       supplement;

   //
   // String Constants
   //--------------------------------------------------------------------------
   public static final String ADOBE = "Adobe";

   public static final String GB1   = "GB1";

   public static final String CNS1  = "CNS1";

   public static final String JAPAN1 = "Japan1";

   public static final String KOREA1 = "Korea1";

   //
   // Integer Constants
   //--------------------------------------------------------------------------
   public static final int INT_4_A = 4;
   public static final int INT_3   = 3;

   public static final int INT_4_B = 4;
   public static final int INT_1_A = 1;

   public static final int INT_1_B = 1;
   public static final int INT_0   = 0;

   public static final int INT_4_C = 4;
   public static final int INT_1_C = 1;

   //
   // String Constants
   //--------------------------------------------------------------------------

   public static final String UNI_GB_UCS2_H =        "UniGB-UCS2-H";

   public static final String UNI_CNS_UCS2_H =       "UniCNS-UCS2-H";

   public static final String UNI_JIS_UCS2_H =       "UniJIS-UCS2-H";

   public static final String UNI_KS_UCS2_H  =       "UniKS-UCS2-H";

   /**
    * The -V names are the vertical writing-mode counterparts of the -H names above, for the same
    * four character collections.
    */
   public static final String UNI_GB_UCS2_V =        "UniGB-UCS2-V";

   public static final String UNI_CNS_UCS2_V =       "UniCNS-UCS2-V";

   public static final String UNI_JIS_UCS2_V =       "UniJIS-UCS2-V";

   public static final String UNI_KS_UCS2_V  =       "UniKS-UCS2-V";

   
    //
    // Constructors
    //-------------------------------------------------------------------------
   
   public PdfCidSystemInfo(String registry, String ordering, int supplement)
   {
      // Registry and ordering are kept as PdfString values, the string type these entries take in
      // a CIDSystemInfo dictionary.
      this.registry = new PdfString(registry);
      this.ordering = new PdfString(ordering);
      this.supplement = supplement;
   }


    //
    // Overrides of PdfDictionary functions
    //-------------------------------------------------------------------------
    /**
     * Write the body of the object.
     */
    @Override
    protected void writeContent(PdfPrintStream stream, PdfObject context)
         throws PdfException
    {
       // These entries must be in the dictionary before super.writeContent runs, because that call
       // writes the dictionary's contents. They are added again on every write rather than once in
       // the constructor.
       putChecked("/Registry", registry);
       putChecked("/Ordering", ordering);
       put("/Supplement", new Integer(supplement));
       super.writeContent(stream, context);
    }

}
