/*
 * Collects the rows of an ADO XML data section as a list of ADOXMLRow objects. Each "row" start
 * element creates a new row through ADOXMLSerializationHelper, using the helper given to
 * setHelper. The row is appended and becomes currentRow, which then receives the start and end
 * events of nested elements until the next row begins. Writing is not supported, and each save
 * method throws InternalError.
 */
package com.dranetor.sdk.occa.report.data;

import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;

class ADOXMLData extends ArrayList implements IADOXMLSerializable {
    
    private ADOXMLRow currentRow=null;
    private IADOXMLSerializable helper=null;
    
    public ADOXMLData() {        
    }
    
    @Override
    public Object createMember(String sName, Attributes attrs,
            XMLSerializationContext cxt, Map map, boolean[] rgfOutWasArray) {
        Object oChild = null;
        
        if (isRowElement(sName)) {            
            oChild = ADOXMLSerializationHelper.createADOXMLObject(
                    sName, helper);            
            if (oChild != null) {
                if( sName.equals("row") ) {
                    // The row is added before it reads its attributes, so it stays in the list
                    // even if its readElement throws.
                    add(oChild);
                    currentRow = (ADOXMLRow) oChild;
                    currentRow.readElement(null, null, attrs, null);
                }
            }            
        }       
        return oChild;
    }

    @Override
    public void endElement(String sName, Map map) {
        
        // The end of a row element and empty names are not forwarded, and nothing is forwarded
        // before the first row exists.
        if (!isRowElement(sName) && sName!=null && sName.length()>0 && currentRow !=null) {
            currentRow.endElement(sName, map);
        }
    }
    
    static boolean isRowElement(String name) {
        if (name.equals("row"))
            return true;
        return false;
    }
    
    @Override
    public void readElement(String uri, String name, Attributes attrs,
            Map map) {       
    }

    @Override
    public void save(XMLWriter xmlOut, XMLSerializationContext cxt)
            throws IOException {
      throw new InternalError();
      
    }

    @Override
    public void save(XMLWriter xmlOut, String strName,
            XMLSerializationContext cxt) throws IOException {
      throw new InternalError();
      
    }

    @Override
    public void saveContents(XMLWriter xmlOut, XMLSerializationContext cxt)
            throws IOException {
     throw new InternalError();
     
    }

    @Override
    public void setHelper(IADOXMLSerializable helper) {
        this.helper = helper;        
    }

    @Override
    public void startElement(String sName, Map map, Attributes attrs) {

        if (isRowElement(sName)) {
            // The row element's own attributes are read inside createMember; every other element
            // goes to the current row if there is one.
            createMember(sName, attrs, null, map, null);
        } else if (currentRow !=null) {
            currentRow.startElement(sName, map, attrs);
        }
    }
}
