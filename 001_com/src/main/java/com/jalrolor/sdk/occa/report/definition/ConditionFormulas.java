package com.jalrolor.sdk.occa.report.definition;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.sdk.occa.report.data.ConditionFormulaType;
import com.jalrolor.sdk.occa.report.lib.IClone;
import com.jalrolor.sdk.occa.report.lib.PropertyBag;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * Base class for condition formulas (abstract class). 
 */
abstract class ConditionFormulas implements IClone, IXMLSerializable {
  
  /**
   * Maps a condition formula type key to its IConditionFormula. copyTo with deep set to false
   * makes two instances share this one bag.
   */
  private PropertyBag formulas = new PropertyBag();
  /**
   * Holds parsing state for the Formula element currently being read. It is set by a subclass's
   * readElement from the ID text and reset when that element ends.
   */
  ConditionFormulaType formulaType = null;
  /**
   * Holds the formula taken from the Value member of the Formula element being read. It is reset
   * when the element ends.
   */
  private IConditionFormula formula = null;
  
  private final static String FORMULA_TAG = "Formula";

  public ConditionFormulas( )  {
  }

  /**
   * Clears any formulas that have already been set.
   * <br><br><i><font class="Purpose">Purpose: </font>Clears all formulas that have already been set.</i>
   * @see com.jalrolor.sdk.occa.report.definition.IConditionFormula
   */  
  public void clearFormulas() {
    formulas.clear();
  }

  /**
   * @see com.jalrolor.sdk.occa.report.lib.IClone#clone
   */
  public Object clone( boolean deep ) {
    Object c = null;
    try {
      // Needs a public no-argument constructor in the runtime subclass. If instantiation fails,
      // the exception is swallowed and clone returns null.
      c = this.getClass().newInstance();
      this.copyTo( c, deep );
    }
    catch( InstantiationException ex ) {
    }
    catch( IllegalAccessException ex ) {
    }
    return c;
  }

  /**
   * @see com.jalrolor.sdk.occa.report.lib.IClone#copyTo
   */
  public void copyTo(Object to, boolean deep )  {
    if( to == null ) {
      throw new NullPointerException();
    }
    if( to instanceof ConditionFormulas ) {
      ConditionFormulas rhs = (ConditionFormulas) to;
      if( deep ) {
        // A deep copy gives the target its own bag. A shallow copy makes both objects share one
        // bag, so a put or remove on either is seen by both.
        rhs.formulas = ( PropertyBag )(this.formulas.clone( deep ));
      }
      else {
        rhs.formulas = this.formulas;
      }
    }
    else {
      // The target must be a ConditionFormulas. A deep copy still carries over only the formula
      // map, not the parse-state fields.
      throw new ClassCastException();
    }
  }


  /**
   * Gets the number of condition formulas.
   * <br><br><i><font class="Purpose">Purpose: </font>Gets the number of condition formulas. </i>
   */  
  public int getFormulaCount() {
    if( formulas != null ) {
      return formulas.size();
    }
    else{
      return 0;
    }
  }
    
  /**
   * @see com.jalrolor.xml.serialization.IXMLSerializable#createMember
   */
  
  public Object createMember( String tag, Attributes attributes,
                                        XMLSerializationContext context, 
                                        Map parameters, boolean [] cancel )
  {
    Object member = ClassFactory.createObject( attributes, context, cancel );
    if ( tag.equals( "Value" ) ) {
      // Only a member created under the Value tag is kept as the pending formula. Members under
      // other tags are returned without being recorded.
      formula = ( IConditionFormula )member;
    }
    return member;
  }

  /**
   * @see com.jalrolor.xml.serialization.IXMLSerializable#endElement
   */  
  public void endElement( String tag, Map parameters )  {
    if( tag.equals( FORMULA_TAG ) ) {
      // A Formula element that lacks either an ID or a Value adds nothing, but the pending state
      // below is still cleared.
      if( formulaType != null && formula!=null ) {
        if (formulas == null ) {
          formulas = new PropertyBag();
        }
        formulas.put( formulaType, formula );
      }
      // Clearing the state here keeps a half-read entry from leaking into the next Formula
      // element.
      formulaType = null;
      formula = null;
    }
  }
    
  
  /**
   * Gets the condition formula for a given condition formula type object.
   * 
   * <br><br><i><font class="Purpose">Purpose: </font>Acquires the condition formula for 
   * a given condition formula type object. </i>
   * @param key - The condition formula type object.
   * @see com.jalrolor.sdk.occa.report.definition.IConditionFormula
   */
  public IConditionFormula lookupFormula( Object key ) {
    Object o = formulas.get( key );
    if ( o instanceof IConditionFormula ) {
      return (IConditionFormula) o; 
    }
    else {
      return null;
    }
  }
  
  /**
   * @see com.jalrolor.sdk.occa.report.lib.IClone#hasContent
   */  
  public boolean hasContent( Object lhs )  {
    if( lhs == null ) {
      return false;
    }
    if( !( lhs instanceof ConditionFormulas ) ) {
      return false;
    }
    
    ConditionFormulas rhs = ( ConditionFormulas )lhs;   
    if (!CloneUtil.hasContent( this.formulas, rhs.formulas ) ){
      return false;
    }
    return true;
  }

  /**
   * Sets the condition formula associated with a condition formula type object.
   * 
   * <br><br><i><font class="Purpose">Purpose: </font>Sets the condition formula
   * associated with a condition formula type object. </i>
   * @param key - The condition formula type object.
   * @param formula - The condition formula.
   * @see com.jalrolor.sdk.occa.report.definition.IConditionFormula
   */
  public void putFormula( Object key, IConditionFormula formula ) {
    // A null key makes this call do nothing, and a null formula removes the key's entry. Keys of
    // type ConditionFormulaType are also written into the formula, so it knows which slot it
    // occupies.
    if( key != null ) {
      if( formula == null ) {
        formulas.remove(key);
      }
      else {
        if( key instanceof ConditionFormulaType) {
          formula.setConditionFormulaType((ConditionFormulaType)key);
        }
        formulas.put( key, formula );
      }
    }
  }

  /**
   * @see com.jalrolor.xml.serialization.IXMLSerializable#readElement
   */  
  public void readElement( String tag, String body, Attributes attributes, Map parameters )  {
  }
  
  /**
   * Removes the formula associated with a condition type object.
   * <br><br><i><font class="Purpose">Purpose: </font>Removes the formula
   * associated with a condition type object.</i>
   * @param key - The condition type object.
   * @see com.jalrolor.sdk.occa.report.definition.IConditionFormula
   */  
  void removeFormula( Object key ){    
    if( formulas != null ){
      formulas.remove( key );
    }
  }

  /**
   * @see com.jalrolor.xml.serialization.IXMLSerializable#save
   */  
  public void save( XMLWriter writer, XMLSerializationContext context )
                                                    throws IOException {
    writer.writeStartElement( "PriteRio.ConditionFormulas", 
       XMLSerializationHelper.getHeaderAttributes(
       XMLConverter.getXMLFromClassName( this.getClass().getName() ) ) );
                              
    saveContents( writer, context );                          
    
    writer.writeEndElement( "PriteRio.ConditionFormulas" );
  }

  /**
   * @see com.jalrolor.xml.serialization.IXMLSerializable#save
   */  
  public void save( XMLWriter writer, String tag, XMLSerializationContext context )
                                                    throws IOException {
    writer.writeStartObjectElement( tag, 
       "1", this, context );
    saveContents( writer, context );                          
    writer.writeEndElement( tag );
  }

  public void saveContents( XMLWriter writer, XMLSerializationContext context )
                                                    throws IOException {
    // Each entry is written as a Formula element holding an ID text element (the key's toString)
    // and a Value object element. Parsing relies on this same layout. Entries whose value is not
    // an IConditionFormula are skipped.
    Iterator it = formulas.keySet().iterator();
    while(it.hasNext()) {
      Object obj = it.next();
      
      Object value = formulas.get( obj );
      if( ! ( value instanceof IConditionFormula ) ) {
        continue;
      }
      IConditionFormula formula = ( IConditionFormula )value;

      writer.writeStartElement( ConditionFormulas.FORMULA_TAG, null );    
      writer.writeTextElement( "ID", obj.toString(), null );
      ((IXMLSerializable)formula).save( writer, "Value", context );
      writer.writeEndElement( ConditionFormulas.FORMULA_TAG );
      
    }
  }

  /**
   * @see com.jalrolor.xml.serialization.IXMLSerializable#startElement
   */  
  public void startElement( String tag, Map parameters, Attributes attributes )  {
  }

}
