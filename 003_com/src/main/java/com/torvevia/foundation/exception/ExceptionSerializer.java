package com.torvevia.foundation.exception;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * The exception serializer creates a serialized XML form of an IException
 * and rebuilds exceptions from that form.
 */
public class ExceptionSerializer {
	
    private static final ILogger LOG = LoggerManager.getLogger(ExceptionSerializer.class.getName());


    /* Error XML Tags and Attributes */
    public static String TAG_KIND = "Kind";
    public static String TAG_CODE = "Code";
    public static String TAG_MESSAGES = "Messages";
    public static String TAG_ARGUMENTS = "Arguments";
    public static String TAG_ARGUMENT = "Argument";
    public static String TAG_CAUSE = "Cause";
    public static String TAG_EXCEPTION = "Exception";
    public static String UNCHECKED_EXCEPTION = "UNCHECKED";
    public static String CHECKED_EXCEPTION = "CHECKED";
    public static String TAG_MSG = "Message";
    public static String ARG_TAG_STACK_TRACE = "StackTrace";
    
    public static String ARG_TAG_NAME = "name";
    public static String ARG_TAG_LANG = "Language";
    public static String ARG_TAG_COUNTRY = "Country";
    public static String ARG_TAG_INDEX = "index";
    public static String ARG_TAG_VARIANT = "Variant";
    public static String ARG_TAG_TYPE = "type";

    public static String TYPE_STRING = "xs:string";
    public static String TYPE_DATETIME = "xs:dateTime";
	public static String TYPE_INTEGER = "xs:integer";
	public static String TYPE_SHORT = "xs:short";
	public static String TYPE_LONG = "xs:long";
	public static String TYPE_DECIMAL = "xs:decimal";
	private Document m_doc;
    private ExceptionWorker m_exceptionWorker;
    private HashMap m_errorMessages = new HashMap();
    private Object[] m_args;
    private String m_stackTrace;

    /**
     * Creates a serializer for an IException.
     * 
     * @param ew the IException worker for the IException
     */
    public ExceptionSerializer(ExceptionWorker ew, HashMap errorMessages, Object[] args, String stackTrace) {
        // The worker, message map and argument array are kept as given, so changes made to them
        // before serialize() show up in the output.
        m_exceptionWorker = ew;
        m_errorMessages = errorMessages;
        m_args = args;
        m_stackTrace = stackTrace;
    }

    /**
     * Creates the serialized form of the IException
     * 
     * This method returns the serialized form of the IException. If an error
     * condition occurs while attempting to serialize the IException an empty
     * string is returned.
     * 
     * @return String the serialized form of the IException
     */
    protected String serialize() {
        // Any failure while building or writing the document is logged and turns into an empty
        // string, never an exception.
        try {

            Document doc = createErrorDoc();

            StringWriter sw = new StringWriter();
            TransformerFactory tFactory = TransformerFactory.newInstance();
            Transformer transformer = tFactory.newTransformer();
            // Indenting adds whitespace text between elements; the readers skip non-element
            // children for that reason.
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty(OutputKeys.METHOD, "xml");
            transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "no");
            DOMSource source = new DOMSource(doc);
            StreamResult result = new StreamResult(sw);
            transformer.transform(source, result);

            return sw.toString();
        } catch (TransformerException e) {
            LOG.error("Failed to serialize exception", e);
            return "";
        } catch (SerializationException se) {
            LOG.error("Failed to serialize exception", se);
            return "";
        } catch (Exception e) {
            LOG.error("Failed to serialize exception", e);
            return "";
        }
    }

    /**
     * Creates the root node for the serialized content and adds nodes
     * representing the exception.
     * 
     * @return the root node containing the serialized content.
     * @throws SerializationException
     */
    private Node getRootNode() throws SerializationException {

        // create the root element
        Node root = m_doc.createElement(TAG_EXCEPTION);
        
        /*
         * Store the Exception object kind (whether it is a CHECKED or a
         * UNCHECKED exception. This information is helpful when deserializing
         * the exception if there is a need to reconstruct the exception into
         * either a checked or an unchecked exception.
         */
        String kind;
        // Kind is always written first, so a reader can tell which exception class to rebuild.
        if (m_exceptionWorker.isCheckedException()) {
        	kind = CHECKED_EXCEPTION;
        }
        else {
        	kind = UNCHECKED_EXCEPTION;
        }
        Element errorKind = m_doc.createElement(TAG_KIND);
        Node kindNode = m_doc.createTextNode(kind);
        root.appendChild(errorKind);
        errorKind.appendChild(kindNode);
        
        /* Store the IException error code value. */
        Element errorCode = m_doc.createElement(TAG_CODE);
        String code = m_exceptionWorker.getErrorCode();
        // The Code element is attached only for a non-null code.
        if (code != null) {
	        Node codeNode = m_doc.createTextNode(code);
	        root.appendChild(errorCode);
	        errorCode.appendChild(codeNode);
        }
        
        /* Store all error messages */
        Element errorMessages = getMessagesNode();
        // Messages and Arguments are left out when they have no children, so the reader keeps its
        // defaults of no messages and no arguments.
        if (errorMessages.getChildNodes().getLength() > 0) {
        	root.appendChild(errorMessages);
        }
        
        /* Store the IException arguments */
        Element arguments = getArgumentNode();
        if (arguments.getChildNodes().getLength() > 0) {
        	root.appendChild(arguments);
        } 
        
        /* Store the stack trace */
        Element stack;
        String stackStr;
        /*
         * If no stack trace was given, m_stackTrace is null. In this case
         * retrieve the stack trace from the cause exception.
         */
        if (m_stackTrace != null) {
        	stack = getStackTraceNode(m_stackTrace);
        	// Clearing the given trace means a second call to serialize() on this object takes the
        	// stack trace from the worker's cause instead.
        	m_stackTrace = null;
        }
        else {
        	stackStr = getStackTrace(m_exceptionWorker.getCause());
        	stack = getStackTraceNode(stackStr);
        }
    	// A StackTrace element is always written, either from the given text or from the cause's
    	// printed trace.
    	root.appendChild(stack);
    
        /* Store the IException cause */
        Throwable cause = m_exceptionWorker.getCause();
    	if (cause != null) {
    		Node causeNode = getCauseNode(cause);       	
    		root.appendChild(causeNode);
    	}
    	
        return root;
    }
    
    /**
     * Extract information from a Throwable cause exception.
     * 
     * @param cause an exception
     */
    private Node getCauseNode(Throwable cause) {
    	Node causeElement = m_doc.createElement(TAG_CAUSE);
    	Node causeNode = null;
    	String causeStr = "";
    	if (cause != null) {
    		if (cause instanceof IException) {
    			// An IException cause serializes itself, and its root element is taken from that
    			// text, so nested IException causes keep their own kind, code, messages and
    			// arguments.
    			causeStr = ((IException)cause).serialize();
    			Document causeDoc = null;
    			try {
    				causeDoc = serializeStringToDocument(causeStr);
    				// Nodes from another Document cannot be appended here directly; importNode
    				// makes a deep copy owned by m_doc.
    				causeNode = m_doc.importNode(causeDoc.getDocumentElement(),true);
    			}
    			catch (SerializationException e) {
    				// If the cause's text cannot be parsed, causeNode stays null and the Cause
    				// element is written empty, which deserializeCause reads back as no cause.
    				LOG.error( new StringBuffer( "Failed to parse exception cause ").append( e.getDetailMessage() ).toString() );
    			}  	
    		}
    		else {
    			// A plain Throwable is written in the same Exception layout, without Kind, Code or
    			// Arguments, so on reading it becomes an unchecked DeserializedRuntimeException.
    			causeNode = m_doc.createElement(TAG_EXCEPTION);
    			Node msgsNode = m_doc.createElement(TAG_MESSAGES);
    			Element msgNode = m_doc.createElement(TAG_MSG);
                Attr langAttr = m_doc.createAttribute(ARG_TAG_LANG);
                msgNode.setAttributeNode(langAttr);
                
                /*
                 * A plain Throwable doesn't store localized error messages so
                 * we use the default locale.
                 */
                Locale loc = Locale.getDefault();
                langAttr.setValue(loc.getLanguage());
                
                /* Retrieve the cause exception's localized message */
    			String msgStr = cause.getLocalizedMessage();
				Node msg;
				/*
				 * If the message is set, retrieve it otherwise,
				 * display the word 'null'.
				 */
                if (msgStr != null) {
                    msg = m_doc.createTextNode(cause.getLocalizedMessage());
                } else {
                    msg = m_doc.createTextNode("null");
                }

                /* Retrieve the stack trace from the cause exception */ 
                String stackStr = getStackTrace(cause);
                Element stackTraceNode = getStackTraceNode(stackStr);
                
                msgNode.appendChild(msg);             
                msgsNode.appendChild(msgNode);
                causeNode.appendChild(msgsNode);
                causeNode.appendChild(stackTraceNode);
                
                Throwable nestedCause = cause.getCause();
				// Stops at a Throwable that names itself as its own cause, which would otherwise
				// recurse forever.
				if (nestedCause != null && nestedCause != cause) {
					Node nestedCauseNode = getCauseNode(nestedCause);
	    			causeNode.appendChild(nestedCauseNode); 
				}
    		}
			if (causeNode != null) {
				causeElement.appendChild(causeNode);
			}
    	}
        return causeElement;
    }

    /**
     * Extract the string representation of the stack trace.
     * 
     * @param stackStr stack trace of an exception
     * @return the XML element corresponding  to the stack trace
     */
    private Element getStackTraceNode(String stackStr) {
        Element stackTraceNode = m_doc.createElement(ARG_TAG_STACK_TRACE);

        /* Replace carriage returns with spaces. */
        stackStr = (stackStr.replaceAll("\r", " "));
        Node stack = m_doc.createTextNode(stackStr);
        
    	stackTraceNode.appendChild(stack);
        return stackTraceNode;
    }
    
    /**
     * Extract all messages from the HashMap to the XML document.
     * 
     * @return the XML element for messages
     */
    private Element getMessagesNode() {
        Element errorMessages = m_doc.createElement(TAG_MESSAGES);
        // Keys of the message map must be Locale objects; any other key type fails the cast and
        // serialize() then returns "".
        Object[] langs = m_errorMessages.keySet().toArray();
        for (int i = 0; i < langs.length; i++) {
	        Element msgNode = m_doc.createElement(TAG_MSG);
	        Locale loc = (Locale)langs[i];
	        Attr langAttr = m_doc.createAttribute(ARG_TAG_LANG);
	        msgNode.setAttributeNode(langAttr);
	        langAttr.setValue(loc.getLanguage());
	        String country = loc.getCountry();
	            
	        /* Store the country */
	        if (!country.equals("") ) {
	            Attr countryAttr = m_doc.createAttribute(ARG_TAG_COUNTRY);
	            msgNode.setAttributeNode(countryAttr);
	            countryAttr.setValue(country);
	        }
	        
	        /* Store the variant */
	        String variant = loc.getVariant();
	        if (!variant.equals("") ) {
	            Attr variantAttr = m_doc.createAttribute(ARG_TAG_VARIANT);
	            msgNode.setAttributeNode(variantAttr);
	            variantAttr.setValue(variant);
	        } 
	        
	        /* Store the message */
			String msgStr = (String)m_errorMessages.get(loc);
			// A null message leaves the Message element without text.
			if (msgStr != null) {
	            Node msg = m_doc.createTextNode(msgStr);
	            msgNode.appendChild(msg);
	        }
			
	        errorMessages.appendChild(msgNode);      
        }
        return errorMessages;
    }
    
    /**
     * Extract all arguments from an object array to the XML document.
     * 
     * @return the XML element for arguments
     * @throws SerializationException
     */
    private Element getArgumentNode() throws SerializationException {

        /* Create the Arguments element */
        Element argumentsNode = m_doc.createElement(TAG_ARGUMENTS);

        if ( m_args != null )
        {
            /* For each argument create an Argument node in the document */
            for (int i = 0; i < m_args.length; i++) {

                /* Create the Argument element */
                Element argumentNode = m_doc.createElement(TAG_ARGUMENT);

                /* Create the index attribute */
                Attr indexAttr = m_doc.createAttribute(ARG_TAG_INDEX);
                argumentNode.setAttributeNode(indexAttr);
                // The index is written for each argument, but reading relies on element order.
                indexAttr.setValue(String.valueOf(i));

                /* Create the type attribute */
                Attr typeAttr = m_doc.createAttribute(ARG_TAG_TYPE);
                argumentNode.setAttributeNode(typeAttr);

                /* Create the value for the argument node */
                Object value = m_args[i];
                String valueStr = "";
                // The type attribute records which class to rebuild on reading; each supported
                // type maps to one xs: name.
                if (value instanceof String) {
                    valueStr = (String) value;
                    typeAttr.setValue(TYPE_STRING);
                } else if (value instanceof java.util.Date) {
                    valueStr = dateToString((Date) value);
                    typeAttr.setValue(TYPE_DATETIME);
                } else if (value instanceof Integer) {
                    valueStr = String.valueOf(value);
                    typeAttr.setValue(TYPE_INTEGER);
                } else if (value instanceof Long) {
                    valueStr = String.valueOf(value);
                    typeAttr.setValue(TYPE_LONG);
                } else if (value instanceof Short) {
                    valueStr = String.valueOf(value);
                    typeAttr.setValue(TYPE_SHORT);
                } else if (value instanceof Double) {
                    // A Double is written as xs:decimal and is read back as a Double.
                    valueStr = String.valueOf(value);
                    typeAttr.setValue(TYPE_DECIMAL);
                } else {                	
                	LOG.error( new StringBuffer("The type ")
					.append(value == null ? "null" : value.getClass().getName())
					.append(" for exception message arguments is not supported.")
					.toString());
    		
                	// Unsupported types are written as their string form with type xs:string, so
                	// they come back as String values.
                	valueStr = String.valueOf(value);
                	typeAttr.setValue(TYPE_STRING);
                }

    	        Node msg = m_doc.createTextNode(valueStr);
    	        argumentNode.appendChild(msg);
    	        argumentsNode.appendChild(argumentNode);

            }
        }
        return argumentsNode;
    }

    /**
     * Creates the XML document representing the exception to be serialized.
     * 
     * @return document the XML document represented by the serialized content.
     * @throws SerializationException
     */
    private Document createErrorDoc() throws SerializationException {
        try {
            // create the XML document builder
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            // set parser properties
            builderFactory.setIgnoringElementContentWhitespace(true);
            builderFactory.setIgnoringComments(true);
            builderFactory.setValidating(false);
            builderFactory.setNamespaceAware(false);

            DocumentBuilder builder = builderFactory.newDocumentBuilder();

            // build the document
            m_doc = builder.newDocument();

            // add the root element
            Node root = getRootNode();
            m_doc.appendChild(root);

            return m_doc;
        } catch (ParserConfigurationException e) {
            LOG.error( "Failed to serialize exception",  e );
            // Parser setup failures are rethrown as a SerializationException, which serialize()
            // reports as an empty result.
            throw new SerializationException.ParseDocumentException(e);
        }

    }

    public static Throwable deserialize(String exceptionStr) throws SerializationException {
        Document doc = null;
        try {
            doc = serializeStringToDocument(exceptionStr);

		} catch (SerializationException e) {
            LOG.error( new StringBuffer( "Error occured while parsing the serialized ")
            	.append( "exception. " ).append( e.getDetailMessage() ).toString() );
			// Any parse failure is rethrown wrapped as a ParseDocumentException.
			throw new SerializationException.ParseDocumentException(e);
		}

        // verify that the document contains the correct serialized content for
        // deserialization
        NodeList nl = doc.getElementsByTagName(TAG_EXCEPTION);
        // The format error is returned as the result rather than thrown, so callers get a
        // Throwable in both cases.
        if (nl.getLength() == 0) {
            LOG.error( "The format of the string to be deserialized is "
            		+ "invalid. Must start with an Exception XML element." );

            return new SerializationException.WrongFormatException();
        }

        // getElementsByTagName lists elements in document order, so item 0 is the outermost
        // Exception and nested cause elements are handled through it.
        Element exceptionNode = (Element) nl.item(0);
        return deserializeException(exceptionNode);
    }

    private static Throwable deserializeException(Element exceptionNode) {
        NodeList children = exceptionNode.getChildNodes();
        
        /* Make the Exception object an unchecked exception type by default. */
        String kind = ExceptionSerializer.UNCHECKED_EXCEPTION;
        String errorCode = null;
        HashMap messages = new HashMap();
        Object[] args = new Object[0];
        Throwable cause = null;
        String stackTrace = null;
        
        try {
	        for (int i = 0; i < children.getLength(); i++) {
	            Node el = children.item(i);
	            if (el instanceof Element) {
	        		/* Create the exception type */
	                if (el.getNodeName().equalsIgnoreCase(TAG_KIND)) {
	                    kind = deserializeErrorKind((Element)el);
	        		// Retrieve the error code
	            	} else if (el.getNodeName().equalsIgnoreCase(TAG_CODE)) {
	            		errorCode = deserializeErrorCode((Element)el);
				    } else if (el.getNodeName().equalsIgnoreCase(TAG_MESSAGES)) {
	                	messages = deserializeMessages((Element)el);
	                } else if (el.getNodeName().equalsIgnoreCase(TAG_ARGUMENTS)) {
	                    args = deserializeArguments((Element)el);
	                } else if (el.getNodeName().equalsIgnoreCase(TAG_CAUSE)) {
	                    cause = deserializeCause((Element)el);
	                } else if (el.getNodeName().equalsIgnoreCase(ARG_TAG_STACK_TRACE)) {
	                	stackTrace = deserializeStackTrace((Element)el);
	                }
	            }
	        }
        }
        catch (SerializationException e) {
        	// A malformed child makes the SerializationException itself the deserialized result,
        	// and the elements read so far are discarded.
        	return e;
        }
        /*
         * Create the exception from the collected elements. All DeserializedException objects are checked exceptions.
         * All DeserializedRuntimeException objects are unchecked exceptions.
         */
    	DeserializedException exception;
    	DeserializedRuntimeException exceptionUnchecked;
       	// Only a Kind of CHECKED, in any case, yields a checked DeserializedException; every other
       	// value, or no Kind, yields a DeserializedRuntimeException.
       	if (kind.equalsIgnoreCase(ExceptionSerializer.CHECKED_EXCEPTION)) {
        	if (cause != null) {
        		/* Create the DeserializedException with a cause */
        		exception = new DeserializedException(args, cause, errorCode, messages);
        	} else {
        		/* Create the DeserializedException without a cause */
        		exception = new DeserializedException(args, errorCode, messages);
        	}
        	/* Set the stack trace if not null */
        	if (stackTrace != null) {
        		exception.setStackTrace(stackTrace);
        	}
           	return exception;
       	}
       	else {
       		/*
       		 * Create the DeserializedRuntimeException with a default value of the
       		 * exception type if the kind value is invalid.
       		 */
       		if (kind != null && !kind.equalsIgnoreCase(ExceptionSerializer.CHECKED_EXCEPTION)) { 
           		LOG.warn( new StringBuffer("Invalid exception type: ").append( kind )
           				.append(". An unchecked exception was created.").toString());
  
       		}
        	if (cause != null) {
        		/* Create the DeserializedRuntimeException with a cause */
        		exceptionUnchecked = new DeserializedRuntimeException(args, cause, errorCode, messages);
        	} else {
        		/* Create the DeserializedRuntimeException without a cause */
        		exceptionUnchecked = new DeserializedRuntimeException(args, errorCode, messages);
        	}
        	/* Set the stack trace if not null */
        	if (stackTrace != null) {
        		exceptionUnchecked.setStackTrace(stackTrace);
        	}
       	}
       	return exceptionUnchecked;
    }
    
    private static String deserializeErrorKind(Element codeNode) throws SerializationException {
    	NodeList nl = codeNode.getChildNodes();
    	// Kind must hold exactly one text child; an empty or element-only Kind is an error.
    	if (nl.getLength() == 0) {
            LOG.error("Failed to deserialize the error kind. The node Kind has to contain a value.");
            throw new SerializationException.MissingNodeValueException(TAG_KIND);
       	}
    	else if (nl.getLength() > 1) {
    		LOG.error("Failed to deserialize the error kind. The node Kind contains more than one value.");
    		throw new SerializationException.TooManyNodesException(TAG_KIND);
    	}
    	Node node = nl.item(0);
        if (node.getNodeType() == Node.TEXT_NODE) {
            return node.getNodeValue();
        }
    	LOG.error("Failed to deserialize the error kind. The node Kind has to contain a value.");
        throw new SerializationException.MissingNodeValueException(TAG_KIND);
    }
    
    private static String deserializeErrorCode(Element codeNode) throws SerializationException {
    	NodeList nl = codeNode.getChildNodes();
    	// Same rule as Kind: exactly one text child. The Code element is only written when the
    	// code is not null, so a missing Code leaves errorCode null.
    	if (nl.getLength() == 0) {
            LOG.error("The format of the string to be deserialized is "
            		+ "invalid. Must contain a Code xml element.");
            throw new SerializationException.MissingNodeValueException(TAG_CODE);
       	}
    	else if (nl.getLength() > 1) {
    		LOG.error("Failed to deserialize the error code. The node Code contains more than one value.");
    		throw new SerializationException.TooManyNodesException(TAG_CODE);
    	}
    	Node node = nl.item(0);
        if (node.getNodeType() == Node.TEXT_NODE) {
            return node.getNodeValue();
        }
    	LOG.error("Failed to deserialize the error code. The node Code has to contain a value.");
        throw new SerializationException.MissingNodeValueException(TAG_CODE);
    }
    
    private static HashMap deserializeMessages(Element messagesNode) throws SerializationException {
    	NodeList nl = messagesNode.getChildNodes();
    	if (nl.getLength() == 0) {
            LOG.error("The format of the string to be deserialized is "
            		+ "invalid. Must contain a Message xml element.");
            throw new SerializationException.MissingNodeValueException(TAG_MSG);
       	}
    	    	    	    	                       
        HashMap errorMessages = new HashMap();
        
    	for (int i = 0; i < nl.getLength(); i++) {
            Node msg = nl.item(i);
            // Skips the whitespace text between child elements, which the indented output of
            // serialize() produces and this parser keeps.
            if (msg.getNodeType() != Node.TEXT_NODE) {
            	
                /* Retrieve the language attribute */
                NamedNodeMap attrs = msg.getAttributes();
                Locale loc = deserializeLangAttrs(attrs);
                NodeList msgTextList = msg.getChildNodes();
                String msgText = "";
                // A Message without text holds an empty or null message and is read as an empty
                // string; otherwise it must hold exactly one text child.
                if (msgTextList.getLength() > 1) {
            		LOG.error("Failed to deserialize the error message. The node Message contains more than one value.");
            		throw new SerializationException.TooManyNodesException(TAG_MSG);
            	}
                Node node = msgTextList.item(0);
                if (node == null) {
                	msgText = "";
                } else if (node.getNodeType() == Node.TEXT_NODE) {
                	msgText = node.getNodeValue();
                }
                else {
                	LOG.error("Failed to deserialize the error message. The node Message has to contain a value.");
                    throw new SerializationException.MissingNodeValueException(TAG_MSG);
                }                    
            	// The Locale is the key; two Message elements with the same language, country and
            	// variant keep only the last one.
            	errorMessages.put(loc, msgText);
            }
        }
        return errorMessages;
    }
    
    private static Locale deserializeLangAttrs(NamedNodeMap attrs) throws SerializationException.MissingLocale {
    	// Language is required; Country and Variant default to "" when absent, matching how
    	// getMessagesNode omits empty ones.
    	Attr lang = (Attr)attrs.getNamedItem(ARG_TAG_LANG);
        if (lang == null) {
            throw new SerializationException.MissingLocale();
        }
        String langStr = lang.getValue();
        String countryStr = "";
    	Attr country = (Attr)attrs.getNamedItem(ARG_TAG_COUNTRY);
        if (country != null) {
        	countryStr = country.getValue();
        }
        String variantStr = "";
        Attr variant = (Attr)attrs.getNamedItem(ARG_TAG_VARIANT);
        if (variant != null) {
        	variantStr = variant.getValue();
        }
        return new Locale(langStr,countryStr,variantStr);   
    }

    private static Object[] deserializeArguments(Element argsNode) throws SerializationException {
        List args = new ArrayList();
        NodeList nl = argsNode.getChildNodes();
        if (nl.getLength() == 0) {
            return new Object[]{};
        }
        
        for (int i = 0; i < nl.getLength(); i++) {
            Node arg = nl.item(i);
            // As with messages, the whitespace text between Argument elements is skipped; only
            // element children are read.
            if (arg.getNodeType() != Node.TEXT_NODE) {
                NodeList argValueList = arg.getChildNodes();
                String argValueAsStr = "";
                if (argValueList.getLength() > 1) {
            		LOG.error("Failed to deserialize the error arguments. The node Arguments contains more than one value.");
            		throw new SerializationException.TooManyNodesException(TAG_ARGUMENTS);
            	}
                Node node = argValueList.item(0);
                if (node == null) {
                	argValueAsStr = "";
                } else if (node.getNodeType() == Node.TEXT_NODE) {
                	argValueAsStr = node.getNodeValue();
                }
                else {
                	LOG.error("Failed to deserialize the error arguments. The node Argument has to contain a value.");
                    throw new SerializationException.MissingNodeValueException(TAG_ARGUMENT);
                }
                
                /* Retrieve the type attribute */
                NamedNodeMap attrs = arg.getAttributes();
                Attr typeNode = (Attr)attrs.getNamedItem(ARG_TAG_TYPE);
                if (typeNode == null) {
                    throw new SerializationException.MissingNodeAttribute(ARG_TAG_TYPE, ExceptionSerializer.TAG_ARGUMENT);
                }
                String type = typeNode.getValue();
                // The argument's position in the result comes from element order; the index
                // attribute is not read.
                if (type.equalsIgnoreCase(ExceptionSerializer.TYPE_STRING)) {
                    args.add(argValueAsStr);
                } else if (type.equalsIgnoreCase(ExceptionSerializer.TYPE_DATETIME)) {
                    args.add(getDateFromString( argValueAsStr ));
                } else if (type.equalsIgnoreCase(ExceptionSerializer.TYPE_INTEGER)) {
                    // A value that does not parse as the declared number type throws
                    // NumberFormatException, which is not a SerializationException and leaves this
                    // method unhandled.
                    args.add(Integer.valueOf(argValueAsStr));                  
                } else if (type.equalsIgnoreCase(ExceptionSerializer.TYPE_LONG)) {
                	args.add(Long.valueOf(argValueAsStr));                  
                } else if (type.equalsIgnoreCase(ExceptionSerializer.TYPE_SHORT)) {
                	args.add(Short.valueOf(argValueAsStr));                  
                } else if (type.equalsIgnoreCase(ExceptionSerializer.TYPE_DECIMAL)) {
                   	args.add(Double.valueOf(argValueAsStr));                  
                } else {
                    // Only the six types written by getArgumentNode are accepted on reading.
                    throw new SerializationException.ArgumentTypeNotSupported(type);
                }
            }
        }
        
        return args.toArray();
    }

    private static Throwable deserializeCause(Element causeNode) {
        NodeList nl = causeNode.getChildNodes();
        if (nl.getLength() == 0) {
            return null;
        }
        
        for (int i = 0; i < nl.getLength(); i++) {
            Node cause = nl.item(i);
            // Only the first element child of Cause is used as the cause.
            if (cause.getNodeType() != Node.TEXT_NODE) {
                return deserializeException((Element)cause);
            }
        }
        
        return null;
    }
    
    private static String deserializeStackTrace(Element stackNode) throws SerializationException {
    	String stackStrace = "";
    	NodeList nl = stackNode.getChildNodes();
        // An empty StackTrace element yields "" rather than null, so setStackTrace is still called
        // with an empty string.
        if (nl.getLength() == 0) {
            return stackStrace;
        }
    	else if (nl.getLength() > 1) {
    		LOG.error("Failed to deserialize the stack trace. The node StackTrace contains more than one value.");
    		throw new SerializationException.TooManyNodesException(ARG_TAG_STACK_TRACE);
    	}
    	Node node = nl.item(0);
        if (node.getNodeType() == Node.TEXT_NODE) {
        	 stackStrace = node.getNodeValue();
        }            
        return stackStrace;
    }

    /**
     * Creates a date from a string.
     * 
     * @param dateStr
     *            the string representation of the date, in the form
     *            yyyy-MM-ddThh:mm:ss followed by Z or +-hh:mm.
     * @return Date a date corresponding to the date string.
     */
    public static Date getDateFromString(String dateStr) {
    	
    	/* Remove the white spaces from the input string */
    	dateStr = dateStr.replaceAll(" ","");

    	/* Extract the date components from the string */
    	String yearStr = dateStr.substring(0,4);
    	int year = Integer.valueOf(yearStr).intValue();
    	String monthStr = dateStr.substring(5,7);
    	int month = Integer.valueOf(monthStr).intValue();
    	String dayStr = dateStr.substring(8,10);
    	int day = Integer.valueOf(dayStr).intValue();
    	String hourStr = dateStr.substring(11,13);
    	int hour = Integer.valueOf(hourStr).intValue();
    	String minuteStr = dateStr.substring(14,16);
    	int minute = Integer.valueOf(minuteStr).intValue();
    	String secondStr = dateStr.substring(17,19);   	   	
    	int second = Integer.valueOf(secondStr).intValue();
    	
    	/* Extract timezone information from the string */
   	    String timeZoneStr = dateStr.substring(19,dateStr.length());
   	    TimeZone timeZone = null;
   	    String[] ids;
   	    
   	    if (timeZoneStr.equalsIgnoreCase("Z")) { // Zulu
   	    	// "Z" is mapped to the first zone ID with a raw offset of 0.
   	    	ids = TimeZone.getAvailableIDs(0);
	   	    if (ids.length > 0) {
	   	    	timeZone = java.util.TimeZone.getTimeZone(ids[0]);	
	   	    } else { // grab any 0 GMT TimeZone available
	   	    	ids = TimeZone.getAvailableIDs(0);
	   	    	timeZone = java.util.TimeZone.getTimeZone(ids[0]);
	   	    }
   	    }
   	    else {
		    String sign = timeZoneStr.substring(0,1);
		    String tzHourStr = timeZoneStr.substring(1,3);
		    int tzHour = Integer.valueOf(tzHourStr).intValue();
		    String tzMinStr = timeZoneStr.substring(4,6);
		    int tzMin = Integer.valueOf(tzMinStr).intValue();
	
		    /*
			 * Get the  timezone string given the number of milliseconds
			 * representing the timezone.
			 */
		    int ms = (tzHour * 3600 * 1000) + (tzMin * 60 * 1000);
		    if (sign.equals("-")) {
		    	ms = -1 * ms;
		    }
		    // The written offset is the one in effect at that date, so a fixed-offset zone reads it
		    // back; a named zone with daylight saving rules would shift summer dates.
		    timeZone = new java.util.SimpleTimeZone(ms, "GMT" + timeZoneStr);
   	    }
	    
    	/* Create the calendar and convert to Date */
    	Calendar cal = Calendar.getInstance();
    	// The month is passed through as written, which matches dateToString writing
    	// Calendar.MONTH unchanged.
    	cal.set(year,month,day,hour,minute,second);
    	cal.setTimeZone(timeZone);
    	
    	/* Return date */
    	return cal.getTime();
    	
    }    
    
    /**
     * Get the printed stack trace of a Throwable.
     * 
     * @param aThrowable an exception
     * @return String the printed stack trace
     */
    protected static String getStackTrace(Throwable aThrowable) {
        Writer result = new StringWriter();
        PrintWriter printWriter = new PrintWriter(result);
        // Prints the full trace of aThrowable, including its "Caused by" sections, into a string.
        aThrowable.printStackTrace(printWriter);
        return result.toString();
    }
    
    private static Document serializeStringToDocument(String serializedDoc) throws SerializationException {
        Document doc = null;
        StringBuffer stringBuffer = new StringBuffer(serializedDoc);

        // put the buffer into a known format before converting it to an input stream
        ByteArrayInputStream inStream;
        try {
            // Encoding to UTF-8 bytes keeps non-ASCII message text intact; the platform default is
            // used only if UTF-8 is reported unsupported.
            inStream = new ByteArrayInputStream(stringBuffer.toString().getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            inStream = new ByteArrayInputStream(stringBuffer.toString().getBytes());
        }
            
        try {
            
            // create the XML document builder
            DocumentBuilderFactory builderFactory = DocumentBuilderFactory.newInstance();

            // keep external entities out of the parsed document
            builderFactory.setExpandEntityReferences(false);
            try {
                // Rejecting any DOCTYPE keeps external entities out of parsed input; parsers
                // without this feature only log a warning and parse as before.
                builderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
                LOG.warn("The XML parser does not support disallowing document type declarations.");
            }
            DocumentBuilder builder = builderFactory.newDocumentBuilder();
            
            // create the XML document
            InputSource inSource = new InputSource(inStream);

            doc = builder.parse(inSource);
            
            return doc;
        } catch (ParserConfigurationException pce) {
            LOG.error( new StringBuffer("Failed to serialize exception. Encountered ")
            	.append("ParserConfigurationException. ").append( pce.getMessage()).toString() );
            throw new SerializationException.ExceptionWrapper(pce);
        } catch (SAXException se) {
            LOG.error( new StringBuffer( "Failed to serialize exception. Encountered " )
				.append( "SAXException. " ).append( se.getMessage() ).toString() );
            throw new SerializationException.ExceptionWrapper(se);            
        } catch (IOException ioe) {
            LOG.error( new StringBuffer("Failed to serialize exception. Encountered ")
			.append("IOException. ").append( ioe.getMessage() ).toString());
		throw new SerializationException.ExceptionWrapper(ioe);
        }

    }    
    
    /**
     * @param date the date to convert
     * @return the string representation of the date.
     */
    private String dateToString(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);

        String year = String.valueOf(calendar.get(Calendar.YEAR));
        String month = convertIntToString(calendar.get(Calendar.MONTH));
        String day = convertIntToString(calendar.get(Calendar.DAY_OF_MONTH));
        String hour = convertIntToString(calendar.get(Calendar.HOUR_OF_DAY));
        String minute = convertIntToString(calendar.get(Calendar.MINUTE));
        String second = convertIntToString(calendar.get(Calendar.SECOND));

        // ZONE_OFFSET plus DST_OFFSET is the offset in effect at this date, matching the written
        // hour fields.
        String timeZone = getTimeZoneFromMS(calendar.get(Calendar.ZONE_OFFSET) + calendar.get(Calendar.DST_OFFSET));
        return new StringBuffer( year )
        	.append( "-" )
        	.append( month )
        	.append( "-" )
        	.append( day )
        	.append( "T" )
        	.append( hour )
        	.append( ":" )
        	.append( minute )
        	.append( ":" )
        	.append( second )
        	.append( timeZone ).toString();

    }

    /**
     * @param i
     * @return the number as a string with a zero preceeding it if it is a
     *          single digit.
     */
    private String convertIntToString(int i) {
        String str;
        // Pads to two digits so the fixed offsets in getDateFromString line up, e.g. 7 becomes
        // "07".
        if (i < 10) {
            str = new StringBuffer( "0" ).append( String.valueOf(i) ) .toString();
        } else {
            str = String.valueOf(i);
        }
        return str;
    }
    
    /**
     * @param milliSeconds
     * @return the time zone given the timezone in milliseconds.
     */
    private String getTimeZoneFromMS(int milliSeconds) {
        
        // get the number of hours and minutes from the timezone
        int absMs = Math.abs(milliSeconds);

        String hour = convertIntToString(absMs / (3600 * 1000));
        String min = convertIntToString((absMs / (60 * 1000)) % 60);
        
        // construct the time zone string
        if (milliSeconds < 0) {
            // for negative time zones append a negative sign
            hour = new StringBuffer( "-" ).append( hour ).append( ":" ).append( min ).toString();
        } else {
            hour = new StringBuffer( "+" ).append( hour ).append( ":" ).append( min ).toString();
        }

        return hour;

    }

}
