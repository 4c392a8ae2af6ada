package com.dranetor.reports.reportdefinition;

import com.dranetor.reports.common.ReportException;
import com.jalrolor.reports.common.asserts.CrystalAssert;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;
import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.formulas.FormulaCompileException;
import com.dranetor.reports.formulas.FormulaContext;
import com.dranetor.reports.formulas.FormulaService;
import com.dranetor.reports.formulas.PublishableFunction;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  A CustomFunction class manages Custom Functions
 */
public class CustomFunction extends Format2 implements PublishableFunction
{
   /**
    * The list of user defined parameters.
    * The elements in the list are instances of FunctionParameter.
    */
   private List parameters = new ArrayList();
   private String name;
   private String description;
   private String category;
   private String libraryName;
   private boolean isReadOnly;
   private boolean isEnabled = true;
   private boolean isVisible;
   private int returnType;
   private String helpText;

   /**
    * Constructor.
    */
   public CustomFunction(FieldManagerBase pParentFieldManager, String formulaSyntax)
   {
      super( pParentFieldManager, formulaSyntax, Format2.FormatType.CUSTOM);
   }

   /**
    * Get the Expression which represents this Custom Function
    * @return Expression
    */
   public Expression getFormulaField()
   {
      // The function is exposed as a constant string of its formula text, not as a compiled
      // expression.
      return ConstantString.of(this.formulaText);
   }

   /**
    * Get the name which represent this Custom Function
    * @return name of Custom Function
    */
   public String getFormulaForm()
   {
      return getFieldName();
   }

   /**
    * Compiles the function and publishes it again.
    */
   public void compile(FormulaContext context) throws FormulaCompileException
   {
      // It is unpublished before compiling and published again after, so the formula service never
      // holds a stale entry. If compile throws, the function stays unpublished.
      FormulaService formulaService = this.fieldManager.getReportDefinition().getFormulaEngine().getFormulaService();

      formulaService.unpublish( this);
      super.compile( context);

      formulaService.publish( this, getPublishCategories());
    }

    private String[] getPublishCategories()
    {
        return new String[] {"Custom Functions"};
    }

   /**
    * @return <code>true</code>.
    */
   public boolean isCustomFunction()
   {
      return true;
   }

   /**
    * Write the CustomFunction to the given stream
    * @param binaryWriter an instance of ITslvOutputRecordArchive
    * @throws ReportException
    * @throws ArchiveException
    */
   void writeContent( ITslvOutputRecordArchive binaryWriter)
      throws ReportException, ArchiveException
   {
      // The write order below must match readContent field for field; any change to one side needs
      // the same change to the other.
      binaryWriter.startRecord( 335, 1792, 4);

      super.writeContent( binaryWriter);
      binaryWriter.storeString( getName());
      binaryWriter.storeInt32( getReturnType());
      binaryWriter.storeBoolean( isReadOnly());
      binaryWriter.storeBoolean( isVisible());
      binaryWriter.storeString( getCategory());
      binaryWriter.storeString( getDescription());
      // Writes an empty string in the slot that readContent reads and discards.
      binaryWriter.storeString( "");
      binaryWriter.storeString( getHelpText());
      binaryWriter.storeString( getLibraryName());
      List parameters = getParameters();
      // Parameter names are all written first, then the enabled flag, then one value list per
      // parameter, in the same parameter order.
      int parameterCount = parameters.size();
      binaryWriter.storeInt32( parameterCount);
      for ( int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++)
      {
         binaryWriter.storeString( (( CustomFunction.FunctionParameter) ( parameters.get( parameterIndex))).getName());
      }
      binaryWriter.storeBoolean( isEnabled());
      for ( int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++)
      {
         List values = ( ( FunctionParameter) ( parameters.get( parameterIndex)) ).getValues();
         int valueCount = values.size();
         binaryWriter.storeInt32( valueCount);
         for ( int valueIndex = 0; valueIndex < valueCount; valueIndex++)
         {
            binaryWriter.storeString( (String) values.get( valueIndex) );
         }
      }
      binaryWriter.endRecord();
   }

   /**
    * Reads the CustomFunction from the given stream
    * @param binaryReader an instance of ITslvInputRecordArchive
    * @throws ReportException
    * @throws ArchiveException
    */
   public static CustomFunction read( ITslvInputRecordArchive binaryReader
                                    , FieldManagerBase parentFieldManager
                                    , List formattingErrors) throws ReportException, ArchiveException
   {
      CrystalAssert.check( parentFieldManager != null);
      // The formula syntax starts empty; readContent fills the function from the stream.
      CustomFunction function = new CustomFunction(parentFieldManager, "");
      function.readContent( binaryReader, formattingErrors);
      return function;
   }

   /**
    * Reads the CustomFunction from the given stream
    * @param binaryReader an instance of ITslvInputRecordArchive
    * @throws ReportException
    * @throws ArchiveException
    */
   void readContent( ITslvInputRecordArchive binaryReader, List formattingErrors) throws ReportException, ArchiveException
   {
      // The last argument here differs from the one used by writeContent; the two calls are not
      // symmetric.
      binaryReader.loadRecord( 335, 1792, 101);

      super.readContent( binaryReader, formattingErrors);
      // Older records may end after the base content, in which case name, category and the other
      // fields stay null or zero.
      if ( binaryReader.getNBytesLeftInRecord() > 0)
      {
          this.name = binaryReader.loadString();

          this.returnType = binaryReader.loadInt32();

          this.isReadOnly = binaryReader.loadBoolean();

          this.isVisible = binaryReader.loadBoolean();

          this.category = binaryReader.loadString();

          this.description = binaryReader.loadString();

          // skipped string
          binaryReader.loadString();

          this.helpText = binaryReader.loadString();

          this.libraryName = binaryReader.loadString();

          // Parameters are appended to the existing list, so reading into a function that already
          // has parameters keeps the old ones ahead of the new.
          int parameterCount = binaryReader.loadInt32();
         for ( int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++)
         {
            String parameterName = binaryReader.loadString();
            parameters.add( new FunctionParameter( parameterName));
         }
         // The enabled flag and the value lists are optional trailing data. When they are absent,
         // isEnabled keeps its default of true and parameters have no values.
         if ( binaryReader.getNBytesLeftInRecord() > 0)
         {
            this.isEnabled = binaryReader.loadBoolean();
         }
         if ( binaryReader.getNBytesLeftInRecord() > 0)
         {
            // Value lists are matched to parameters by index, so they must come in the same order
            // as the names read above.
            for ( int parameterIndex = 0; parameterIndex < parameterCount; parameterIndex++)
            {
               int valueCount = binaryReader.loadInt32();
               for ( int valueIndex = 0; valueIndex < valueCount; valueIndex++)
               {
                  String value = binaryReader.loadString();
                  (( FunctionParameter ) this.parameters.get( parameterIndex) ).addValue( value);
               }
            }
         }
      }

      binaryReader.skipRestOfRecord();
   }

   /**
    * Not supported.
    */
   void readXml( ITslvOutputRecordArchive xml) throws ReportException, ArchiveException
   {
      throw new UnsupportedOperationException();
   }

   /**
    * Get the parameter of the Custom Function
    * @return List of FunctionParameters
    */
   public List getParameters()
   {
      return parameters;
   }

   /**
    * get the description of the Custom Function
    * @return Custom Function Description
    */
   public String getDescription()
   {
      return description;
   }

   /**
    * get the category of the Custom Function
    * @return Custom Function Category
    */
   public String getCategory()
   {
      return category;
   }

   /**
    * get the library name of the Custom Function
    * @return Custom Function library Name
    */
   public String getLibraryName()
   {
      return libraryName;
   }

   /**
    * is the Custom Function is Read-Only
    * @return true if the function is Read-Only
    */
   public boolean isReadOnly()
   {
      return isReadOnly;
   }

   /**
    * is the Custom Function is Enabled
    * @return true if the function is enabled
    */
   public boolean isEnabled()
   {
      return isEnabled;
   }

   /**
    * is the Custom Function is visible
    * @return true if the function is Visible
    */
   public boolean isVisible()
   {
      return isVisible;
   }

   /**
    * get the name  of the Custom Function
    * @return Custom Function Name
    */
   public String getName()
   {
      return name;
   }

   /**
    * get the type  of the Custom Function return value
    * @return Custom Function Return Value Type
    */
   public int getReturnType()
   {
      return returnType;
   }

   /**
    * get the help text of the custom function
    * @return help text for custom function
    */
   public String getHelpText()
   {
      return helpText;
   }

   /**
    * Set the Parameters for the Custom Function
    * @param parameters parameters for Custom Function
    */
   public void setParameters( List parameters)
   {
      this.parameters = parameters;
   }

   /**
    * Set the description for the Custom Function
    * @param description description for Custom Function
    */
   public void setDescription( String description)
   {
      this.description = description;
   }

   /**
    * Set the Category for the Custom Function
    * @param category category for Custom Function
    */
   public void setCategory( String category)
   {
      this.category = category;
   }

   /**
    * Set the Library name for the Custom Function
    * @param libraryName Library name for Custom Function
    */
   public void setLibraryName( String libraryName)
   {
      this.libraryName = libraryName;
   }

   /**
    * Set the flag if the Custom Function is Read-Only
    * @param isReadOnly
    */
   public void setReadOnly( boolean isReadOnly)
   {
      this.isReadOnly = isReadOnly;
   }

   /**
    * Set the flag if the Custom Function is Enabled
    * @param isEnabled Flag to set if the Custom Function is enabled or not
    */
   public void setEnabled( boolean isEnabled)
   {
      this.isEnabled = isEnabled;
   }

   /**
    * Set the flag if the Custom Function is Visible
    * @param isVisible Flag to set if the Custom Function is Visible or not
    */
   public void setVisible( boolean isVisible)
   {
      this.isVisible = isVisible;
   }

   /**
    * Set the name of the custom function
    * @param name Name of the custom function
    */
   public void setName( String name)
   {
      this.name = name;
   }

   /**
    * set the help text for this custom function
    * @param helpText
    */
   public void setHelpText( String helpText)
   {
      this.helpText = helpText;
   }

   /**
    * Set the return type of the custom function
    * @param returnType Return type of the custom function
    */
   public void setReturnType( int returnType)
   {
      this.returnType = returnType;
   }

   /**
    * Copy the CustomFunction from the specified Custom Function
    *
    * @param source Source CustomFunction from which the CustomFunction is copied.
    */
   public void copyFrom( CustomFunction source)
   {
      setName( source.getName());
      setReturnType( source.getReturnType());
      setReadOnly( source.isReadOnly());
      setVisible( source.isVisible());
      setCategory( source.getCategory());
      setDescription( source.getDescription());
      setHelpText( source.getHelpText());
      setLibraryName( source.getLibraryName());
      // This is a new list, but the FunctionParameter objects are shared with the source, not
      // copied.
      setParameters( new ArrayList( source.getParameters()));
      setEnabled( source.isEnabled());
   }

   static final class FunctionParameter
   {
      private String name;
      private List values = new ArrayList();

      FunctionParameter( String name)
      {
         this.name = name;
      }

      public String getName()
      {
         return name;
      }

      public void setName( String name)
      {
         this.name = name;
      }

      public List getValues()
      {
         // The returned view cannot be changed; new values go through addValue.
         return Collections.unmodifiableList( values);
      }

      public void addValue( String value)
      {
         values.add( value);
      }
   }
}
