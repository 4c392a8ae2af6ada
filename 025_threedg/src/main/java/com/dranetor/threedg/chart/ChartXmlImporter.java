/*
 * Reads a chart description from an XML file and replays it as reflective method calls on a
 * ChartCanvas. importXml parses the file, checks the root tag, and passes the first data group and
 * then the first look group to applyGroups. applyGroups walks each group's setattr, setdatalabels
 * and setdatavalues elements in document order. applyElement sends setattr elements to one call
 * with all their arg values, and label and value elements to one call per arg, with the arg's
 * position (and for values, a pass number) put first. parseValue converts each arg value from
 * text, using resolveClass when the arg names a class.
 */
package com.dranetor.threedg.chart;

import java.awt.Rectangle;
import java.io.File;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Import a chart from an XML file / DOM by invoking the named methods on the chart.
 */
public class ChartXmlImporter {

    /**
     * Only static methods are offered, so no instance can be made.
     */
    private ChartXmlImporter() {}

    // Useful tag names
    public static final String TAG_CHART = "chart";
    public static final String TAG_DATA = "data";
    public static final String TAG_LOOK = "look";
    public static final String TAG_SET_DATA_VALUES = "setdatavalues";
    public static final String TAG_SET_DATA_LABELS = "setdatalabels";
    public static final String TAG_SET_ATTR = "setattr";
    public static final String TAG_ARG = "arg";
    public static final String TAG_METHOD = "method";
    public static final String TAG_CLASS = "class";
    public static final String TAG_VALUE = "value";

    /**
     * Applies the data group when data is true and the look group when look is true, data first. A
     * missing or unreadable file surfaces as the IOException thrown by parse. Parse errors and a
     * wrong root tag are printed instead of thrown, and then nothing is applied.
     */
    public static void importXml(ChartCanvas model,
            DocumentBuilder db, String pathName,
            boolean data, boolean look)
        throws NullPointerException, java.io.IOException {
        // The resolver and error handler are installed on the caller's builder and stay set after
        // this call. Every external entity resolves to an empty input, so the parse never reads an
        // entity's own content.
        db.setEntityResolver(new EntityResolver() {
            public InputSource resolveEntity(String publicId, String systemId) {
                return new InputSource(new StringReader(""));
            }
        });
        db.setErrorHandler(new ErrorHandler() {
            public void fatalError(SAXParseException ex) throws SAXException{
                // print nothing, error will be reported later.
            }

            // Rethrowing a recoverable error ends the parse, and it reaches the SAXParseException
            // handler below.
            public void error(SAXParseException ex) throws SAXParseException{
                throw ex;
            }

            public void warning(SAXParseException ex) throws SAXParseException{
                System.out.println("** Warning, line "
                                   + ex.getLineNumber()
                                   + ", uri "
                                   + ex.getSystemId());
                System.out.println("   " + ex.getMessage());
            }

        });

        try {
            File f = new File(pathName);
            Document document = db.parse(f);
            Element root = document.getDocumentElement();
            String tag = root.getTagName();
            if (tag.equals(TAG_CHART)) {
                if (data) {
                    applyGroups(model,root,TAG_DATA,true);
                }
                if (look) {
                    applyGroups(model,root,TAG_LOOK,true);
                }
            } else {
                System.out.println("Bad root tag: expected "
                                   + TAG_CHART
                                   + ", found "
                                   + tag
                                   + " in file "
                                   + pathName
                                   );
            }
        } catch (SAXParseException err) {
            System.out.println("\n** Parsing error, line " + err.getLineNumber() + ", uri " + err.getSystemId());
            System.out.println("   " + err.getMessage());
            Exception e = (err.getException() == null)
                    ? err
                    : err.getException();
                e.printStackTrace();
        } catch (SAXException e) {
            Exception x = (e.getException() == null) ? e : e.getException();
            x.printStackTrace();
        }
    }

    //
    // Group methods
    //

    public static void applyGroups(ChartCanvas model,Element parent,String groupTag,boolean justOne) {
        NodeList nodes = parent.getElementsByTagName(groupTag);
        int n = nodes.getLength();
        // With justOne, only the first matching group in document order is used, even when groups
        // are nested or repeated.
        if (n > 1 && justOne) {
            n = 1;
            System.out.println("Found more than one " + groupTag + ", using the first one.");
        }
        for (int i = 0; i < n; i++) {
            Node nGrp = nodes.item(i);
            if (nGrp instanceof Element) {
                Element grp = (Element)nGrp;
                // The star name lists every descendant element in document order, so arg children
                // show up here too and are skipped by the final else.
                NodeList elementNodes = grp.getElementsByTagName("*");
                int n2 = elementNodes.getLength();
                // pass counts setdatavalues elements, so the first one gets 0, the second 1 and so
                // on. phase tells invokeWithIndexes how many leading int arguments to build: 1 for
                // setdatalabels, 2 for setdatavalues, while setattr (0) goes to invokeWithArgs.
                int pass = -1;
                int phase = 0;
                for (int j = 0; j < n2; j++) {
                    Node node = elementNodes.item(j);
                    String tag2 = node.getNodeName();
                    if(tag2.equals(TAG_SET_DATA_VALUES)){
                        pass++;
                        phase = 2;
                    }else if(tag2.equals(TAG_SET_DATA_LABELS)){
                        phase = 1;
                    } else if(tag2.equals(TAG_SET_ATTR)){
                        phase = 0;
                    }else{
                        continue;
                    }
                    NamedNodeMap attrs = node.getAttributes();
                    // A failure on one element is printed and the loop goes on to the next
                    // element.
                    try {
                        Element elt=(Element)node;
                        applyElement(model,attrs,elt,phase,pass,elt.getElementsByTagName(TAG_ARG));
                    } catch (java.lang.reflect.InvocationTargetException ite) {
                        System.out.println(ite.getTargetException());
                    } catch (Exception ex) {
                        System.out.println(ex);
                    }
                }
            } else {
                System.out.println("Group tag " + groupTag +" not an Element, skipped.");
            }
        }
    }

    public static void applyElement(ChartCanvas model,NamedNodeMap attrs, Element parent, int phase,int pass, NodeList args) throws NullPointerException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, java.lang.reflect.InvocationTargetException {
        String tag = parent.getTagName();
        Class domain = String.class;

        // The method attribute is required: without it methodItem is null, and the
        // NullPointerException is printed by applyGroups.
        Node methodItem = attrs.getNamedItem(TAG_METHOD);
        String method = methodItem.getNodeValue();
        // Value elements default their args to double and all others to String, unless an arg
        // names its own class.
        if (tag.equals(TAG_SET_DATA_VALUES)) {
            domain = double.class;
        }
        if(tag.equals(TAG_SET_DATA_VALUES)||tag.equals(TAG_SET_DATA_LABELS)){
            invokeWithIndexes(model,method,domain,phase,pass,args);
        }else{
            invokeWithArgs(model,method,domain,args);
        }
    }

    /**
     * Calls methodName once per arg, reusing the same argument arrays. With phase 1 the call is
     * (index, value); with phase 2 it is (pass, index, value). For example, the third arg of the
     * second setdatavalues element with value 4.5 gives methodName(1, 2, 4.5), looked up with
     * types (int, int, double). A failed call is printed and the remaining args are still tried.
     */
    public static void invokeWithIndexes(ChartCanvas model,String methodName,Class domain,int phase,int pass,NodeList argNodes) throws NullPointerException {
        int n = (argNodes == null) ? 0 : argNodes.getLength();
        Object[] argv = new Object[1+phase];
        Class[] argc = new Class[argv.length];
        if(phase==1){
            argc[0]=Integer.TYPE;
        }else if(phase==2){
            argc[0]=Integer.TYPE;
            argv[0]=new Integer(pass);
            argc[1]=Integer.TYPE;
        }

        for (int i = 0; i < n; i++) {
            Node argNode = argNodes.item(i);
            NamedNodeMap attrs = argNode.getAttributes();
            String argClassName = null;
            Node classItem = attrs.getNamedItem(TAG_CLASS);
            Node valueItem = attrs.getNamedItem(TAG_VALUE);
            String argString = valueItem.getNodeValue();
            Class argClass = domain;
            if(phase==2){
                argv[1]=new Integer(i);
            }else if(phase==1) {
                argv[0]=new Integer(i);
            }
            try {
                if(classItem!=null){
                    argClassName = classItem.getNodeValue();
                    argClass = resolveClass(argClassName);
                }

                Object value = parseValue(argString,argClass);
                argv[phase] = value;
                argc[phase] = argClass;
                // getMethod finds only public methods whose parameter types match exactly, so an
                // int arg cannot reach a long or Integer parameter.
                model.getClass().getMethod(methodName,argc).invoke(model,argv);
            } catch (java.lang.reflect.InvocationTargetException ite) {
                System.out.println(ite.getTargetException());
            } catch (Exception ex) {
                System.out.println(ex);
            }
        }
    }

    /**
     * Converts all args first and then makes a single call, so the count and classes of the args
     * pick the overload. For example, a method named m with one arg of value Sales calls
     * m(String). Any failure, including a conversion error, is thrown to the caller.
     */
    public static void invokeWithArgs(ChartCanvas model,String methodName,Class domain,NodeList argNodes) throws NullPointerException, ClassNotFoundException, IllegalAccessException, NoSuchMethodException, java.lang.reflect.InvocationTargetException {
        int n = (argNodes == null) ? 0 : argNodes.getLength();
        Object[] argv = new Object[n];
        Class[] argc = new Class[n];
        for (int i = 0; i < n; i++) {
            Node argNode = argNodes.item(i);
            NamedNodeMap attrs = argNode.getAttributes();
            String argClassName = null;
            Node classItem = attrs.getNamedItem(TAG_CLASS);
            Node valueItem = attrs.getNamedItem(TAG_VALUE);
            String argString = valueItem.getNodeValue();
            Class argClass = domain;
            if(classItem!=null){
                argClassName = classItem.getNodeValue();
                argClass = resolveClass(argClassName);
            }
            Object value = parseValue(argString,argClass);
            argv[i] = value;
            argc[i] = argClass;
        }
        model.getClass()
          .getMethod(methodName,argc)
          .invoke(model,argv);
    }

    /**
     * Trims the text and converts it to the chosen class. Wrapper and primitive classes parse the
     * same way, and invoke unwraps the boxed result for a primitive parameter. Booleans give false
     * for any text other than true. Malformed numbers throw NumberFormatException, and other
     * classes throw ClassNotFoundException.
     */
    public static Object parseValue(String valueString,Class domain) throws NumberFormatException, ClassNotFoundException {
        Object result = null;
        String text = valueString.trim();
        if (domain == String.class) {
            result = text;
        } else if (domain == Integer.class
                || domain == Integer.TYPE
            ) {
            result =Integer.valueOf(text);
        } else if (domain == Boolean.class
                || domain == Boolean.TYPE
            ) {
            result = Boolean.valueOf(text);
        } else if (domain == Double.class
                || domain == Double.TYPE
            ) {
            result = Double.valueOf(text);
        } else if (domain == Rectangle.class) {
            result = parseRectangle(text);
        } else {
            throw new ClassNotFoundException("ImportXML.parseValueString: can't interpret String as " + domain.getName());
        }
        return(result);
    }

    /**
     * The three primitive keywords map to primitive classes; any other name must be a fully
     * qualified name for Class.forName, such as java.awt.Rectangle.
     */
    public static Class resolveClass(String argClassName) throws ClassNotFoundException {
        Class result = null;
        if(argClassName.equals("boolean")){
            result=boolean.class;
        }else if(argClassName.equals("int")){
            result=int.class;
        }else if(argClassName.equals("double")){
            result=double.class;
        }else{
            result= Class.forName(argClassName);
        }
        return result;
    }

    /**
     * Splits the text at its first three commas and passes the four trimmed integers in order to
     * the Rectangle constructor, so 1, 2, 30, 40 gives Rectangle(1, 2, 30, 40). Returns null for
     * fewer than three commas or a leading comma, as with 10,20,30. An empty or non-numeric field
     * throws NumberFormatException.
     */
    public static Rectangle parseRectangle(String valueString) throws NumberFormatException{
        Rectangle result = null;
        String delimiter = ",";
        Rectangle rect = null;
        int leftIndex = valueString.indexOf(delimiter);
        int topIndex = valueString.indexOf(delimiter,leftIndex+1);
        int rightIndex = valueString.indexOf(delimiter,topIndex+1);
        int endIndex = valueString.length();
        if (leftIndex > 0
                && topIndex > leftIndex
                && rightIndex > topIndex
                && endIndex > rightIndex
            ) {
            String left =   valueString.substring(   0,leftIndex);
            String top =    valueString.substring(  leftIndex+1,topIndex);
            String right =  valueString.substring(   topIndex+1,rightIndex);
            String bottom = valueString.substring(rightIndex+1,endIndex);
            left =  left.trim();
            top =   top.trim();
            right = right.trim();
            bottom =bottom.trim();
            int le = Integer.parseInt(left);
            int toy = Integer.parseInt(top);
            int ri = Integer.parseInt(right);
            int dow = Integer.parseInt(bottom);
            rect = new Rectangle(le,toy,ri,dow);
        }
        result = rect;
        return result;
    }

}
