/*
 * Reads an export format description from an XML stream, validates it against a bundled XSD, and
 * builds a CrystalExportFormatInfoImpl from it. The static getExportFormatInfo is the only entry
 * point: it wraps the stream in a loader, calls parse, and returns what parse stored in the
 * exportFormatInfo field. parse builds a DOM, validates it, and hands it to
 * extractExportFormatInfo. That method reads the header, labels and processing attributes, then
 * walks the exportProperties subtree recursively, attaching each property, enum and relation
 * either to the format info at top level or to its enclosing relation. After initializeProperties,
 * association values from the properties reachable through each top-level entity are copied into
 * the format info's default properties, and type names are matched case-insensitively through two
 * static lookup maps built once at class load.
 */
package com.dranetor.reports.exportinterface2.util;

import com.dranetor.reports.exportinterface2.IExportProperty;
import com.dranetor.reports.exportinterface2.IExportProperty.ExportPropertyValueType;
import com.dranetor.reports.exportinterface2.IExportPropertyEntity;
import com.dranetor.reports.exportinterface2.IExportPropertyEntity.EntityType;
import com.dranetor.reports.exportinterface2.IExportPropertyRelation;
import com.dranetor.reports.exportinterface2.IExportPropertyRelation.RelationType;
import com.dranetor.reports.exportinterface2.exceptions.ExportException;
import com.dranetor.reports.exportinterface2.exceptions.IllegalExportPropertyValueException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

final class XMLExportFormatInfoLoader
{
    /**
     * Resolved through getClass().getResource, so the name is looked up relative to this class's
     * package rather than the working directory.
     */
    private static final String schemaURL = "export_format.xsd";

    /**
     * Read by parse; a loader is built for a single parse of this one stream.
     */
    private final InputStream xmlInputStream;

    /**
     * Wraps XML parsing, validation and parser-setup failures from parse; both constructors pass
     * the fixed string held in the constant below as the second ExportException argument, next to
     * the message.
     */
    static class ExportXMLException extends ExportException
    {
        private static final String ExportXMLException = "ExportXMLException";

        /**
         * Construct an exception with an error message.
         *
         * @param msg - the error message.
         */
        public ExportXMLException(final String msg)
        {
            super(msg, ExportXMLException);
        }

        /**
         * Construct an exception with an error message and a root cause.
         *
         * @param msg - the error message.
         * @param cause - the root cause.
         */
        public ExportXMLException(final String msg, final Throwable cause)
        {
            super(msg, ExportXMLException, cause);
        }

    }

    /**
     * The loader must be constructed, then parsed, then read, in that order; reading before parse
     * returns null. Exceptions from parse propagate unchanged, and a null stream already fails in
     * the constructor.
     */
    public static CrystalExportFormatInfoImpl getExportFormatInfo(InputStream xmlInputStream) throws ExportException, IOException
    {
        XMLExportFormatInfoLoader xmlLoader = new XMLExportFormatInfoLoader(xmlInputStream);
        // Fills the loader's exportFormatInfo field as a side effect; nothing is returned from
        // parse itself.
        xmlLoader.parse();

        return xmlLoader.getExportFormatInfo();
    }


    /**
     * Stays null until extractExportFormatInfo assigns it; every collect and process method below
     * writes into this instance, so they may only run after createExportFormatInfo has set it.
     */
    private CrystalExportFormatInfoImpl exportFormatInfo = null;

    private XMLExportFormatInfoLoader(final InputStream xmlInputStream) throws IOException
    {
        // The result is discarded; the call makes a null stream fail here with
        // NullPointerException, and lets an IOException thrown by the stream surface at
        // construction instead of during parsing.
        xmlInputStream.available();

        this.xmlInputStream = xmlInputStream;
    }

    /**
     * Get the <code>ICrystalExportFormatInfo</code> obtained after invocation of {@link #parse()}.
     *
     * @return the parsed export format info, or null if {@link #parse()} has not completed.
     */
    public CrystalExportFormatInfoImpl getExportFormatInfo()
    {
        return this.exportFormatInfo;
    }

    /**
     * Parse the export format XML and validate it against the schema.
     *
     * @throws IOException
     * @throws ExportException
     */
    public void parse() throws IOException, ExportException
    {
        // A fresh factory is made per parse; namespace awareness is needed for the DOM to be
        // validated against an XSD, and ignoring comments keeps comment nodes out of the sibling
        // walks below.
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        dbf.setIgnoringComments(true);

        try
        {
            // Do not resolve external entities.
            dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // setFeature throws ParserConfigurationException when the underlying parser does not
            // support a feature; that is caught below and reported with its own message code.
            dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

            // Parse the document.
            DocumentBuilder db = dbf.newDocumentBuilder();
            db.setErrorHandler(null);

            // IOException from reading the stream is not caught here and leaves parse unchanged.
            Document doc = db.parse(xmlInputStream);

            SchemaFactory schemaFactory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
            // newSchema reports an unreadable or invalid schema as SAXException, so it ends up in
            // the same catch block as a bad document.
            Schema schema = schemaFactory.newSchema(getClass().getResource(schemaURL));

            Validator validator = schema.newValidator();
            // A schema violation throws SAXException here, so extractExportFormatInfo is reached
            // only for documents that passed validation.
            validator.validate(new DOMSource(doc));

            extractExportFormatInfo(doc);
        }
        catch (SAXException e)
        {
            // Covers malformed XML as well as schema loading and validation failures; the cause is
            // kept so the parser's detailed message is not lost.
            throw new ExportXMLException("JRC00003942", e);
        }
        catch (ParserConfigurationException e)
        {
            throw new ExportXMLException("JRC00003943", e);
        }
    }

    /**
     * Builds the result in a fixed order: create the format info from the header, add its labels,
     * processing attributes and entity tree, call initializeProperties, and only then copy
     * association defaults. Every later step writes into the object created first, so
     * createExportFormatInfo must stay the first call.
     */
    private void extractExportFormatInfo(Document doc) throws IllegalExportPropertyValueException
    {
        // For now, only the document element is of any interest.
        final Node docElem = doc.getElementsByTagName("crystalExportFormatInfo").item(0);

        // Only the first crystalExportFormatInfo element in document order is used.
        exportFormatInfo = createExportFormatInfo(docElem);
        scanForLabelsAndDescriptions(docElem, exportFormatInfo);
        collectProcessingAttributes(findChildNodeByName(docElem, "processingAttributes"));
        // Passing null as the relation makes each top-level entity register itself with
        // exportFormatInfo instead of with a parent relation.
        collectExportProperties(findChildNodeByName(docElem, "exportProperties"), null);

        exportFormatInfo.initializeProperties();

        // Iterates only the top-level entities; nested ones are reached through the recursion
        // inside collectAssociationProperties.
        for (IExportPropertyEntity propEntity : exportFormatInfo.getPropertyEntities())
        {
            collectAssociationProperties(propEntity);
        }
    }

    /**
     * A missing processingAttributes element is allowed and yields no attributes. The value type
     * decides the conversion: "Boolean" gives true only for the text true in any case, so
     * value="yes" stores false, and "Integer" throws NumberFormatException for non-numeric text,
     * which escapes parse unchecked. Any other type name trips the assertion when assertions are
     * enabled and is otherwise skipped.
     */
    private void collectProcessingAttributes(Node docElem)
    {
        if (docElem == null)
        {
            return;
        }

        // Find all export processing attributes and add them to our export format info.
        for (Node currentNode = docElem.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling())
        {
            // Whitespace text and any element not named attribute are passed over.
            if (currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().equals("attribute"))
            {
                final String name = currentNode.getAttributes().getNamedItem("name").getNodeValue();
                final String valueType = currentNode.getAttributes().getNamedItem("valueType").getNodeValue();
                final String value = currentNode.getAttributes().getNamedItem("value").getNodeValue();

                if (valueType.equals("Boolean"))
                {
                    Boolean boolValue = Boolean.valueOf(value);
                    exportFormatInfo.putAttribute(name,  boolValue);
                }
                else if (valueType.equals("Integer"))
                {
                    Integer intValue = Integer.valueOf(value);
                    exportFormatInfo.putAttribute(name, intValue);
                }
                else
                {
                    // If more data types are needed, simply add them here
                    assert false : "Please implement other processing attribute type if neccessary";
                }
            }
        }
    }

    /**
     * Collect all association properties. That is, we allow an export property value to be associated with the set of property set by that property value.
     *
     * @param propEntity - the property or relation to collect the associations from.
     */
    private void collectAssociationProperties(IExportPropertyEntity propEntity)
    {
        // A property contributes its own associations, while a relation only forwards to its
        // children, so the recursion ends at properties. The casts depend on the concrete
        // implementation classes that this loader itself creates.
        if (propEntity.getEntityType() == EntityType.PROPERTY)
        {
            IExportProperty property = (IExportProperty) propEntity;
            Map<String, String> associatedProperties = ((ExportPropertyImpl) property).getAssociatedProperties();
            for (Iterator<Map.Entry<String, String>> iterator = associatedProperties.entrySet().iterator(); iterator.hasNext();)
            {
                Entry<String, String> entry = iterator.next();
                // Each association becomes a default property of the whole format, keyed by the
                // associated property ID; a property with associations P=x and Q=y makes two
                // putDefaultProperty calls.
                exportFormatInfo.putDefaultProperty(entry.getKey(), entry.getValue());
            }
        }
        else
        {
            assert propEntity.getEntityType() == EntityType.RELATION;

            IExportPropertyRelation rel = (IExportPropertyRelation) propEntity;
            // For a mutually exclusive relation, only the child at the initialChoice index is
            // walked: with children A, B and C and initialChoice 1, only B contributes defaults.
            // Every other relation type walks all of its children.
            if (rel.getRelationType() == RelationType.mutuallyExclusive)
            {
                IExportPropertyEntity relChild = rel.getChildren().get(((ExportPropertyRelationImpl) rel).getInitialChoice());
                collectAssociationProperties(relChild);
            }
            else
            {
                for (IExportPropertyEntity relChildProp : rel.getChildren())
                {
                    collectAssociationProperties(relChildProp);
                }
            }
        }

    }


    // Methods used to reconstruct the export format info instance.

    private CrystalExportFormatInfoImpl createExportFormatInfo(Node docElem)
    {
        // parseBoolean yields false for anything other than true in any case, including an empty
        // attribute.
        final String sPageBased = docElem.getAttributes().getNamedItem("isPageBased").getNodeValue();
        final String sFormatId = docElem.getAttributes().getNamedItem("exportFormatID").getNodeValue();
        final String sMimeType = findChildNodeByName(docElem, "mimeType").getTextContent();
        final String sDefaultExtension = findChildNodeByName(docElem, "defaultExtension").getTextContent();

        // The two empty strings fill constructor arguments not read from the XML at this point;
        // labels and descriptions are added afterwards by scanForLabelsAndDescriptions.
        return new CrystalExportFormatInfoImpl(Boolean.parseBoolean(sPageBased), sFormatId, "", "", sDefaultExtension, sMimeType);
    }

    /**
     * Dispatches each element child of parentNode by name: relation, property and enum build
     * entities, and any other element, such as a label or processingInstructions, is ignored here.
     * It is called once for exportProperties with a null relation and again by processRelationNode
     * for each relation's own children, so nesting depth follows the XML.
     */
    private void collectExportProperties(Node parentNode, ExportPropertyRelationImpl rel) throws IllegalExportPropertyValueException
    {
        for (Node currentNode = parentNode.getFirstChild(); null != currentNode; currentNode = currentNode.getNextSibling())
        {
            if (Node.ELEMENT_NODE != currentNode.getNodeType())
            {
                continue;
            }

            final String nodeName = currentNode.getNodeName();
            ExportPropertyEntityBase entity = null;

            if ("relation".equals(nodeName))
            {
                entity = processRelationNode(currentNode, rel);
            }
            else if ("property".equals(nodeName))
            {
                entity = processPropertyNode(currentNode, rel);
            }
            else if ("enum".equals(nodeName))
            {
                entity = processEnumNode(currentNode, rel);
            }

            if (entity != null)
            {
                final Node node = findChildNodeByName(currentNode, "processingInstructions");
                // Set after the process method has already attached the entity to its parent or to
                // the format info; a missing processingInstructions element becomes the empty
                // string rather than null.
                entity.setProcessingInstructions((null != node) ? node.getTextContent() : "");
            }
        }
    }

    private ExportPropertyEntityBase processRelationNode(Node currentNode, ExportPropertyEntityBase rel) throws IllegalExportPropertyValueException
    {
        Node tempNode = currentNode.getAttributes().getNamedItem("relationType");
        final String relationTypeName = (null != tempNode) ? tempNode.getNodeValue() : "";
        // A missing relationType attribute becomes the empty string, which matches no map key, so
        // it fails in the check below just like an unknown name.
        final RelationType type = stringToRelationType(relationTypeName);

        if (null == type)
        {
            throw new IllegalExportPropertyValueException("JRC00003650", exportFormatInfo.getFormatId(), "relationType", relationTypeName);
        }

        // The enclosing relation, or null at top level, is given to the constructor and, below,
        // also receives the new relation through addChild.
        final ExportPropertyRelationImpl property = new ExportPropertyRelationImpl(type, rel);

        if (type == RelationType.mutuallyExclusive)
        {
            tempNode = currentNode.getAttributes().getNamedItem("initialChoice");
            if (null != tempNode)
            {
                // Read only for mutually exclusive relations; the text must parse as an int or
                // NumberFormatException escapes. Without the attribute, the relation keeps
                // whatever initial choice its constructor set.
                property.setInitialChoice(Integer.parseInt( tempNode.getNodeValue() ));
            }
        }

        scanForLabelsAndDescriptions(currentNode, property);

        // Children are collected before this relation is attached, so by the time addChild or
        // addPropertyEntity runs, the relation's subtree is already complete.
        collectExportProperties(currentNode, property);
        if (null != rel)
        {
            rel.addChild(property);
        }
        else
        {
            exportFormatInfo.addPropertyEntity(property);
        }

        return property;
    }

    private ExportPropertyEntityBase processPropertyNode(Node currentNode, ExportPropertyEntityBase rel) throws IllegalExportPropertyValueException
    {
        Node tempNode = currentNode.getAttributes().getNamedItem("propertyID");
        // A missing propertyID becomes the empty string, while missing minVal and maxVal below
        // stay null and are passed to the setters as null.
        final String prop = (null != tempNode) ? tempNode.getTextContent() : "";

        tempNode = currentNode.getAttributes().getNamedItem("valueType");
        final String valueType = (null != tempNode) ? tempNode.getTextContent() : "";

        tempNode = currentNode.getAttributes().getNamedItem("minVal");
        final String minVal = (null != tempNode) ? tempNode.getTextContent() : null;

        tempNode = currentNode.getAttributes().getNamedItem("maxVal");
        final String maxVal = (null != tempNode) ? tempNode.getTextContent() : null;

        tempNode = currentNode.getAttributes().getNamedItem("isPersistable");
        // Defaults to true when the attribute is absent; a page-range property overrides it below.
        boolean isPersistable = (null != tempNode) ? Boolean.parseBoolean(tempNode.getTextContent()) : true;

        String value = null;

        // An absent or unknown valueType yields null and is rejected with the format ID, the
        // property ID and the offending type text.
        final ExportPropertyValueType type = stringToValueType(valueType);

        if (null == type)
        {
            throw new IllegalExportPropertyValueException("JRC00003651", exportFormatInfo.getFormatId(), prop, valueType);
        }
        else
        {
            // Special check for page range.
            if (type == ExportPropertyValueType.PAGERANGE)
            {
                // The page-range type is accepted only on this one property ID; any other ID with
                // that type is rejected.
                if (!prop.equals("com.torvevia.priterio.exporter.pageRange"))
                {
                    throw new IllegalExportPropertyValueException("JRC00003652", exportFormatInfo.getFormatId(), prop, valueType);
                }

                // override the persistable flag from xsd, because page range is session persisted.
                isPersistable = false;
            }

        }

        final ExportPropertyImpl property = new ExportPropertyImpl(prop, type, isPersistable, rel);

        Node node = findChildNodeByName(currentNode, "defaultValue");
        // A missing defaultValue element gives an empty-string default, not null.
        value = (null != node) ? node.getTextContent() : "";
        property.setDefaultValue(value);
        property.setMinimumValue(minVal);
        property.setMaximumValue(maxVal);

        scanForLabelsAndDescriptions(currentNode, property);
        // Associations are scanned only on property elements; enums and relations never collect
        // them.
        scanForAssociatedProperties(currentNode, property);
        if (null != rel)
        {
            rel.addChild(property);
        }
        else
        {
            exportFormatInfo.addPropertyEntity(property);
        }

        return property;
    }

    private ExportPropertyEntityBase processEnumNode(Node currentNode, ExportPropertyEntityBase rel)
    {
        Node tempNode = currentNode.getAttributes().getNamedItem("propertyID");
        // Enum elements carry no valueType attribute, since their type is always ENUMERATION, and
        // unlike plain properties they get no default, minimum or maximum value here.
        final String name = (null != tempNode) ? tempNode.getTextContent() : "";

        tempNode = currentNode.getAttributes().getNamedItem("isPersistable");
        final boolean isPersistable = (null != tempNode) ? Boolean.parseBoolean(tempNode.getTextContent()) : true;

        final ExportPropertyImpl property = new ExportPropertyImpl(name, ExportPropertyValueType.ENUMERATION, isPersistable, rel);
        scanForLabelsAndDescriptions(currentNode, property);

        Node enumNode = findChildNodeByName(currentNode, "enumValues");
        // Each enumItem element under enumValues becomes one EnumImpl, added in document order
        // with its own labels and descriptions; other children are skipped.
        for (Node currentEnumItem = enumNode.getFirstChild(); currentEnumItem != null; currentEnumItem = currentEnumItem.getNextSibling())
        {
            if (currentEnumItem.getNodeType() == Node.ELEMENT_NODE && currentEnumItem.getNodeName().compareTo("enumItem") == 0)
            {
                Node enumValueNode = currentEnumItem.getAttributes().getNamedItem("value");
                final EnumImpl enumValue = new EnumImpl(enumValueNode.getNodeValue(), null, null);
                scanForLabelsAndDescriptions(currentEnumItem, enumValue);
                property.addEnumValue(enumValue);
            }
        }

        if (null != rel)
        {
            rel.addChild(property);
        }
        else
        {
            exportFormatInfo.addPropertyEntity(property);
        }

        return property;
    }

    // Some helper methods

    /**
     * Find the first child node which has the given node name. This method ignores the text node, if there is any.<br>
     * This method will only search for direct children of the node passed in
     *
     * @param node - the parent node whose children will be searched.
     * @param nodeName - the node name to match.
     * @return the first child node that match the node name given.
     */
    private static Node findChildNodeByName(Node node, String nodeName)
    {
        // Matches on node name whatever the node type; text nodes are named #text and comments are
        // dropped at parse, so a real tag name finds only elements. Returns null when nothing
        // matches.
        for (Node currentNode = node.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling())
        {
            if (currentNode.getNodeName().equals(nodeName))
            {
                return currentNode;
            }
        }
        return null;
    }

    /**
     * Scan through the direct children of a given node to collect all labels and descriptions.
     *
     * @param node - the node whose children are scanned.
     * @param labelContainer - the <code>AbstractLabelContainer</code> instance to receive the labels and descriptions.
     */
    private static void scanForLabelsAndDescriptions(final Node node, final AbstractLabelContainer labelContainer)
    {
        // Only direct element children are read, so labels inside nested properties or enum items
        // do not leak into their parent's container.
        for (Node currentNode = node.getFirstChild(); currentNode != null; currentNode = currentNode.getNextSibling())
        {
            if (currentNode.getNodeType() == Node.ELEMENT_NODE)
            {
                final String nodeName = currentNode.getNodeName();
                if (nodeName.equals("defaultLabel"))
                {
                    labelContainer.setDefaultLabel(currentNode.getTextContent());
                }
                else if (nodeName.equals("defaultDescription"))
                {
                    labelContainer.setDefaultDescription(currentNode.getTextContent());
                }
                else if (nodeName.equals("label"))
                {
                    final String langstr = currentNode.getAttributes().getNamedItem("lang").getNodeValue();
                    final String label = currentNode.getTextContent();

                    // The whole lang value is used as the locale's language, and no country or
                    // variant is split off from it.
                    labelContainer.setLocalizedLabel(new Locale(langstr), label);
                }
                else if (nodeName.equals("description"))
                {
                    final String langstr = currentNode.getAttributes().getNamedItem("lang").getNodeValue();
                    final String label = currentNode.getTextContent();

                    labelContainer.setLocalizedDescription(new Locale(langstr), label);
                }
            }
        }
    }

    /**
     * Scan through the given <code>Node</code> for any associated property values that should be set when a export property take on the value defined
     * for that associated property. The format of specifying an association is
     *
     * <pre>
     *
     * &lt;property ...&gt;
     *   &lt;association propertyID=&quot;&quot; value=&quot;&quot;/&gt;
     *   ...
     *   &lt;association propertyID=&quot;&quot; value=&quot;&quot;/&gt;
     * &lt;/property&gt;
     *
     * </pre>
     *
     * @param node - the property node to scan.
     * @param prop - the property receiving the associations.
     */
    private static void scanForAssociatedProperties(final Node node, final ExportPropertyImpl prop)
    {
        // Starts at the first child named association; after each one, the inner loop skips ahead
        // to the next element sibling with that name, passing over text and other elements, and
        // the walk ends after the last association.
        Node currentNode = findChildNodeByName(node, "association");
        while (null != currentNode)
        {
            Node tempNode = currentNode.getAttributes().getNamedItem("propertyID");
            final String assocPropName = (null != tempNode) ? tempNode.getTextContent().trim() : "";

            tempNode = currentNode.getAttributes().getNamedItem("value");
            final String assocPropValue = (null != tempNode) ? tempNode.getTextContent().trim() : "";

            // Both parts are trimmed first, so an association whose ID or value is missing or
            // blank is dropped silently; for example, value="  " adds nothing.
            if (assocPropName.length() > 0 && assocPropValue.length() > 0)
            {
                prop.addAssociatedProperty(assocPropName, assocPropValue);
            }

            // Advance to the next association element
            currentNode = currentNode.getNextSibling();
            while(null != currentNode)
            {
                if ((currentNode.getNodeType() == Node.ELEMENT_NODE && currentNode.getNodeName().compareTo("association") == 0))
                {
                    break;
                }
                currentNode = currentNode.getNextSibling();
            }
        }
    }

    /*
     * Helper methods to convert from string to template types.
     */

    private static final Map<String, ExportPropertyValueType> mapNameToPropertyType = new HashMap<String, ExportPropertyValueType>();

    private static final Map<String, RelationType> mapNameToRelationType = new HashMap<String, RelationType>();

    static
    {
        ExportPropertyValueType[] propertyValueTypes = new ExportPropertyValueType[]
            {
                ExportPropertyValueType.BOOLEAN,
                ExportPropertyValueType.DECIMAL,
                ExportPropertyValueType.ENUMERATION,
                ExportPropertyValueType.INTEGER,
                ExportPropertyValueType.TEXT,
                ExportPropertyValueType.PAGERANGE,
                ExportPropertyValueType.REPORTAREAS
            };

        for (ExportPropertyValueType valueType : propertyValueTypes)
        {
            mapNameToPropertyType.put(valueType.toString().toLowerCase(Locale.ENGLISH), valueType);
        }

        IExportPropertyRelation.RelationType[] relationTypes = new IExportPropertyRelation.RelationType[]
            {
                RelationType.mutuallyExclusive,
                RelationType.visualGroup
            };

        for (RelationType relationType : relationTypes)
        {
            mapNameToRelationType.put(relationType.toString().toLowerCase(Locale.ENGLISH), relationType);
        }
    }


    /**
     * Convert a <code>String</code> to a <code>ExportPropertyValueType</code>.
     *
     * @param typeString - the name of the <code>ExportPropertyValueType</code>
     * @return the corresponding <code>ExportPropertyValueType</code> or null if <code>typeString
     * </code> does not match any <code>ExportPropertyValueType</code>.
     */
    private ExportPropertyValueType stringToValueType(String typeString)
    {
        // The input is lowercased with the same locale, so matching is case-insensitive:
        // "Integer", "INTEGER" and "integer" find the same entry. typeString must not be null,
        // which is why callers pass the empty string for a missing attribute.
        return mapNameToPropertyType.get(typeString.toLowerCase(Locale.ENGLISH));
    }

    /**
     * Convert a <code>String</code> to <code>RelationType</code>
     *
     * @param typeString - the name of the <code>RelationType</code>
     * @return the corresponding <code>RelationType</code> or null if <code>typeString
     * </code> does not match any <code>RelationType</code>.
     */
    private RelationType stringToRelationType(String typeString)
    {
        // Does the same case-insensitive lookup for relation names; an empty or unknown name
        // returns null, which processRelationNode turns into an
        // IllegalExportPropertyValueException.
        return mapNameToRelationType.get(typeString.toLowerCase(Locale.ENGLISH));
    }

}
