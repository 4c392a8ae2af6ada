/*
 * Converts connection description XML to and from the driver's logon model. It parses the document
 * into logon parameter objects or into UI property trees for a logon dialog, rewrites the
 * authentication choices, extracts data source entries, and writes parameter lists back out as
 * XML. Every reading method goes through readDocument, which builds a DOM from the UTF-8 bytes of
 * the string. Each reader then walks only the root's children and, inside Section elements, their
 * children, so deeper nesting is never visited. Attribute reads go through two small helpers that
 * map a missing attribute to null or false, and no state is kept between calls.
 */
package com.dranetor.reports.queryengine.driverImpl.csbridge;

import com.dranetor.reports.common.CrystalIllegalArgumentException;
import com.dranetor.reports.common.CrystalRuntimeException;
import com.dranetor.reports.common.dblogoninfo.UIControlType;
import com.dranetor.reports.common.dblogoninfo.UIProperty;
import com.dranetor.reports.common.dblogoninfo.UIPropertyOptions;
import com.dranetor.reports.common.value.ArrayValue;
import com.dranetor.reports.common.value.BooleanValue;
import com.dranetor.reports.common.value.CrystalValue;
import com.dranetor.reports.common.value.StringValue;
import com.dranetor.reports.queryengine.driverImpl.DatabaseConnectorResources;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Static helpers only. Element and attribute names are matched case-sensitively through the
 * constants below, while attribute values such as IDs and types are mostly compared ignoring case.
 */
public class CSConnectionDescriptionHelper {
	private static final String ELEMENT_CONNECTION_DEFINITION = "ConnectionDefinition";

	private static final String ELEMENT_PARAMETER = "Parameter";

	private static final String ELEMENT_SECTION = "Section";

	private static final String ELEMENT_SELECT = "Select";

	private static final String ELEMENT_HELP = "Help";

	private static final String ELEMENT_ENTRY = "Entry";

	private static final String ELEMENT_LIST = "List";

	private static final String ELEMENT_GROUP = "Group";

	private static final String ELEMENT_CONNECTIONTEST = "ConnectionTest";

	private static final String DATASOURCE = "DATASOURCE";

	private static final String ATTRIBUTE_ID = "ID";

	private static final String ATTRIBUTE_LABEL = "Label";

	private static final String ATTRIBUTE_REQUIRED = "Required";

	private static final String ATTRIBUTE_EDITABLE = "Editable";

	private static final String ATTRIBUTE_TYPE = "Type";

	private static final String ATTRIBUTE_ACTIVATOR = "Activator";

	private static final String ATTRIBUTE_PRIVATE = "Private";

	private static final String ATTRIBUTE_SELECTED = "Selected";

	private static final String ATTRIBUTE_NAME = "Name";

	private static final String ATTRIBUTE_CATEGORY = "Category";

	private static final String VALUE_YES = "Yes";

	private static final String VALUE_STRING = "String";

	private static final String VALUE_ENUM = "Enum";

	/**
	 * Section ID that selects the advanced page layout in parseLogonUIProperties; compared
	 * ignoring case.
	 */
	public static final String VALUE_CUSTOM = "CUSTOM";

	// generate (serialize) a CS connection description document based on logon
	// parameter list
	public static String serializeCSLogonParameter(List<ICSLogonParameter> logonParameters) {
		String strXmlResult = "";
		// The document is built from scratch rather than parsed, and a parser configuration
		// failure is rethrown unchecked.
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = null;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		}
		Document document = documentBuilder.newDocument();
		Element rootElement = document.createElement(ELEMENT_CONNECTION_DEFINITION);
		document.appendChild(rootElement);

		// Top-level order of logonParameters is kept: each plain parameter becomes a Parameter
		// element directly under the root, and each list parameter becomes a List element holding
		// its members.
		for (ICSLogonParameter csParameter : logonParameters) {
			if (csParameter instanceof CSLogonParameterList) {
				CSLogonParameterList csParameterList = (CSLogonParameterList) csParameter;
				Element listElement = document.createElement(ELEMENT_LIST);
				listElement.setAttribute(ATTRIBUTE_ID, csParameterList.getID());

				// Inside a list, Name and ID are written only when non-empty, and a member whose
				// value is empty is built but not appended. A list whose members all have empty
				// values still appears as an empty List element carrying only its ID; for example,
				// members with values "x" and "" give one Parameter child containing x.
				for (ICSLogonParameter param : csParameterList.getParameters()) {
					Element parameterElement = document.createElement(ELEMENT_PARAMETER);

					parameterElement.setAttribute(ATTRIBUTE_CATEGORY, param.getCategory());

					if ((param.getName() != null) && (param.getName().length() != 0)) {
						parameterElement.setAttribute(ATTRIBUTE_NAME, param.getName());
					}

					if ((param.getID() != null) && (param.getID().length() != 0))
						parameterElement.setAttribute(ATTRIBUTE_ID, param.getID());

					parameterElement.setAttribute(ATTRIBUTE_TYPE, param.getType());
					parameterElement.setTextContent(param.getValue());

					if (!CSUtils.isEmpty(param.getValue())) {
						listElement.appendChild(parameterElement);
					}
				}
				rootElement.appendChild(listElement);
			} else {
				// Plain parameters get all four attributes and their value written
				// unconditionally, even when the value is empty.
				Element parameterElement = document.createElement(ELEMENT_PARAMETER);

				parameterElement.setAttribute(ATTRIBUTE_CATEGORY, csParameter.getCategory());
				parameterElement.setAttribute(ATTRIBUTE_NAME, csParameter.getName());
				parameterElement.setAttribute(ATTRIBUTE_ID, csParameter.getID());
				parameterElement.setAttribute(ATTRIBUTE_TYPE, csParameter.getType());

				parameterElement.setTextContent(csParameter.getValue());
				rootElement.appendChild(parameterElement);
			}
		}

		try {
			// Serializes with indentation, and any transformer failure is rethrown wrapped in
			// RuntimeException. Special characters in values are escaped by the serializer, not
			// here.
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);

			strXmlResult = result.getWriter().toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
		return strXmlResult;
	}
	
	// removes the "DatabaseMapping" entry from every Select in every Section and
	// relabels the "CallerImpersonation" entry with the localized Windows authentication text
	public static String hackAuthenticationModelList(String cod) {
		String strXmlResult = "";
		Document document = readDocument(cod);

		// Only Select elements that sit directly in a top-level Section are touched; Selects
		// anywhere else pass through unchanged.
		NodeList rootChildren = document.getDocumentElement().getChildNodes();
		for (int i = 0; i < rootChildren.getLength(); i++) {

			Node node = rootChildren.item(i);

			// find the section nodes
			if ((node.getNodeType() == Node.ELEMENT_NODE) && (node.getNodeName().equals(ELEMENT_SECTION))) {
				
				NodeList sectionNodes = node.getChildNodes();
				for (int j = 0; j < sectionNodes.getLength(); j++) {

					Node selectNodes = sectionNodes.item(j);
					if ((selectNodes.getNodeType() == Node.ELEMENT_NODE) && (selectNodes.getNodeName().equals(ELEMENT_SELECT))) {
						
						//identify "DatabaseMapping" and "CallerImpersonation" nodes
						Node databaseMappingNode = null;
						NodeList entryNodes = selectNodes.getChildNodes();
						for (int k = 0; k < entryNodes.getLength(); k++) {

							Node entryNode = entryNodes.item(k);
							if ((entryNode.getNodeType() == Node.ELEMENT_NODE)) {
								
								String id = getAttributeStringValueFromNode(entryNode, "ID");
								if(id!=null && id.equalsIgnoreCase("DatabaseMapping")) {									
									databaseMappingNode = entryNode;
								}else if(id!=null && id.equalsIgnoreCase("CallerImpersonation")) {	
									// The Label attribute is overwritten in place using the JVM
									// default locale, so the output text depends on the locale of
									// the running process.
									Node labelNode = entryNode.getAttributes().getNamedItem("Label");	
									labelNode.setNodeValue(DatabaseConnectorResources.getFactory().getLocalizedMessage(java.util.Locale.getDefault(), "UseWindowsAuthentication", null));

								}								
							}
						}
						
						// remove DatabaseMapping node
						if(databaseMappingNode !=null) {						
							selectNodes.removeChild(databaseMappingNode);
						}						
					}
				}				
			}
		}

		// The modified document is written back with indentation; everything not named above
		// passes through as parsed.
		try {
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			StreamResult result = new StreamResult(new StringWriter());
			DOMSource source = new DOMSource(document);
			transformer.transform(source, result);

			strXmlResult = result.getWriter().toString();
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}

		return strXmlResult;
	}

	// parse the CS connection description document into a sequence of
	// ICSLogonParameter
	public static List<ICSLogonParameter> parseLogonParameter(String cod) {
		List<ICSLogonParameter> logonParameters = new ArrayList<ICSLogonParameter>();

		Document document = readDocument(cod);
		Element rootElement = document.getDocumentElement();
		NodeList rootChildren = rootElement.getChildNodes();
		// Parameters are taken from the root directly and from each Section, while Lists and
		// Selects are recognised only inside a Section and other element names are skipped. The
		// result follows document order with one item per element, so a List counts as one item
		// however many members it has.
		for (int i = 0; i < rootChildren.getLength(); i++) {
			Node node = rootChildren.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equals(ELEMENT_PARAMETER)) {
					logonParameters.add(createParameter(node));
				} else if (node.getNodeName().equals(ELEMENT_SECTION)) {
					NodeList pageNodeChildren = node.getChildNodes();
					for (int j = 0; j < pageNodeChildren.getLength(); j++) {
						Node childNode = pageNodeChildren.item(j);
						if (childNode.getNodeType() == Node.ELEMENT_NODE) {
							if (childNode.getNodeName().equals(ELEMENT_PARAMETER)) {
								logonParameters.add(createParameter(childNode));
							} else if (childNode.getNodeName().equals(ELEMENT_LIST)) {
								logonParameters.add(createParameterList(childNode));
							} else if (childNode.getNodeName().equals(ELEMENT_SELECT)) {
								logonParameters.add(createParameterSelect(childNode));
							}
						}
					}
				}
			}
		}
		return logonParameters;
	}

	/**
	 * Copies the shared attributes onto any parameter kind: missing string attributes become null
	 * and missing Yes/No flags become false.
	 */
	private static void initialParameter(ICSLogonParameter csParameter, Node node) {
		csParameter.setID(getAttributeStringValueFromNode(node, ATTRIBUTE_ID));
		csParameter.setName(getAttributeStringValueFromNode(node, ATTRIBUTE_NAME));
		csParameter.setCategory(getAttributeStringValueFromNode(node, ATTRIBUTE_CATEGORY));
		csParameter.setType(getAttributeStringValueFromNode(node, ATTRIBUTE_TYPE));

		csParameter.setLabel(getAttributeStringValueFromNode(node, ATTRIBUTE_LABEL));
		csParameter.setEditable(getAttributeBooleanValueFromNode(node, ATTRIBUTE_EDITABLE));
		csParameter.setRequired(getAttributeBooleanValueFromNode(node, ATTRIBUTE_REQUIRED));
		csParameter.setPrivate(getAttributeBooleanValueFromNode(node, ATTRIBUTE_PRIVATE));

		// Activator holds space-separated names, e.g. "HOST PORT" becomes [HOST, PORT]; two
		// adjacent spaces would produce an empty name between them.
		String strValue = getAttributeStringValueFromNode(node, ATTRIBUTE_ACTIVATOR);
		if (strValue != null) {
			csParameter.setActivators(Arrays.asList(strValue.split(" ")));
		}

		// getTextContent includes the text of all descendants. Only the NETWORKLAYER, DBMS and
		// CONNECTIVITY_TYPE IDs, compared ignoring case, keep it as their value, and every other
		// parameter is left without a value from the document.
		String value = node.getTextContent();
		if (!CSUtils.isEmpty(value)
				&& ((csParameter.getID().equalsIgnoreCase("NETWORKLAYER") || csParameter.getID().equalsIgnoreCase("DBMS")) || csParameter.getID()
						.equalsIgnoreCase("CONNECTIVITY_TYPE"))) {
			csParameter.setValue(value);
		}
	}

	private static CSLogonParameter createParameter(final Node node) {
		CSLogonParameter csParameter = new CSLogonParameter();
		initialParameter(csParameter, node);
		return csParameter;
	}

	/**
	 * The List element's own attributes fill the list object, then each direct Parameter child
	 * becomes a member in order; nested Lists or Selects are not descended into.
	 */
	private static CSLogonParameterList createParameterList(final Node node) {
		CSLogonParameterList paramList = new CSLogonParameterList();
		initialParameter(paramList, node);

		NodeList listNodeChildren = node.getChildNodes();
		for (int i = 0; i < listNodeChildren.getLength(); i++) {
			final Node childNode = listNodeChildren.item(i);

			if ((childNode.getNodeType() == Node.ELEMENT_NODE) && childNode.getNodeName().equals(ELEMENT_PARAMETER))
				paramList.getParameters().add(createParameter(childNode));
		}
		return paramList;
	}

	private static CSLogonParameterSelect createParameterSelect(final Node node) {
		CSLogonParameterSelect paramSelect = new CSLogonParameterSelect();
		initialParameter(paramSelect, node);

		// The entry map is filled only for Enum-typed selects, keyed by each entry's Label with
		// its ID as value, so a String-typed select comes back with no entries.
		final String valueType = getAttributeStringValueFromNode(node, ATTRIBUTE_TYPE);

		NodeList listNodeChildren = node.getChildNodes();
		for (int i = 0; i < listNodeChildren.getLength(); i++) {
			final Node childNode = listNodeChildren.item(i);
			if ((childNode.getNodeType() == Node.ELEMENT_NODE) && childNode.getNodeName().equals(ELEMENT_ENTRY)
					&& (valueType != null && valueType.equalsIgnoreCase(VALUE_ENUM))) {
				final String entry = getAttributeStringValueFromNode(childNode, ATTRIBUTE_LABEL);
				final String entryID = getAttributeStringValueFromNode(childNode, ATTRIBUTE_ID);
				paramSelect.putToEntryMap(entry, entryID);
			}
		}

		return paramSelect;
	}

	public static List<UIProperty> parseLogonUIProperties(String cod) {
		List<UIProperty> pages = new ArrayList<UIProperty>();
		// Null or empty input returns an empty list without parsing.
		if (cod == null || cod.length() <= 0)
			return pages;

		Document document = readDocument(cod);
		Element rootElement = document.getDocumentElement();
		NodeList rootChildren = rootElement.getChildNodes();
		for (int i = 0; i < rootChildren.getLength(); i++) {
			Node node = rootChildren.item(i);
			// Sections without an ID attribute are dropped; a CUSTOM ID yields the advanced layout
			// and every other ID the normal one.
			if ((node.getNodeType() == Node.ELEMENT_NODE) && node.getNodeName().equals(ELEMENT_SECTION)) {
				String pageID = getAttributeStringValueFromNode(node, ATTRIBUTE_ID);
				if (pageID != null) {
					if (pageID.equalsIgnoreCase(VALUE_CUSTOM)) {
						pages.add(createAdvancePage(node));
					} else {
						pages.add(createNormalPage(node));
					}
				}
			}
		}
		return pages;
	}

	private static Document readDocument(final String xml) {
		DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
		DocumentBuilder documentBuilder = null;
		Document document = null;
		try {
			documentBuilder = documentBuilderFactory.newDocumentBuilder();
			// external entities resolve to an empty document
			documentBuilder.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) throws SAXException, IOException {
					return new InputSource(new ByteArrayInputStream("<?xml version='1.0' encoding='UTF-8'?>".getBytes()));
				}
			});
		} catch (ParserConfigurationException e) {
			// Setup and parse failures both surface as the same CrystalRuntimeException keyed
			// FailedToParseConnectionDescription, so a caller cannot tell a malformed document
			// from a parser configuration problem.
			throw new CrystalRuntimeException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "",
					DatabaseConnectorResources.getFactory(), "FailedToParseConnectionDescription");
		}

		try {
			byte[] bytes = xml.getBytes("UTF-8");
			InputStream inputStream = new ByteArrayInputStream(bytes);
			document = documentBuilder.parse(inputStream);
			inputStream.close();
		} catch (Exception e) {
			throw new CrystalRuntimeException("CrystalCommonRCI.RCI_REPLACEMENT_STRING", "",
					DatabaseConnectorResources.getFactory(), "FailedToParseConnectionDescription");
		}

		return document;
	}

	private static boolean getAttributeBooleanValueFromNode(final Node node, final String attributeName) {
		String strVal = getAttributeStringValueFromNode(node, attributeName);
		if (!CSUtils.isEmpty(strVal))
			return strVal.equalsIgnoreCase(VALUE_YES) ? true : false;
		return false;
	}

	/**
	 * Returns null when the attribute is absent and an empty string when it is present but empty.
	 * The node must be an element, since other node kinds have no attribute map.
	 */
	private static String getAttributeStringValueFromNode(final Node node, final String attributeName) {
		final Node attributeNode = node.getAttributes().getNamedItem(attributeName);
		String value = null;
		if (attributeNode != null) {
			value = attributeNode.getNodeValue();
		}
		return value;
	}

	private static UIProperty createNormalPage(Node pageNode) {
		// Builds a page with the section's ID and label, a PropInfo_Tab marker set to true, and a
		// PropInfo_TabProperties child holding one control per Parameter or Select in document
		// order.
		UIProperty page = UIProperty.newProperty(getAttributeStringValueFromNode(pageNode, ATTRIBUTE_ID)).setLabel(
				getAttributeStringValueFromNode(pageNode, ATTRIBUTE_LABEL));
		UIProperty pageIdentifierProperty = UIProperty.newProperty("PropInfo_Tab").setValue(BooleanValue.fromBoolean(true));
		page.addChildProperty(pageIdentifierProperty);

		UIProperty pageElementsProperty = UIProperty.newProperty("PropInfo_TabProperties");
		NodeList pageNodeChildren = pageNode.getChildNodes();
		for (int i = 0; i < pageNodeChildren.getLength(); i++) {
			Node node = pageNodeChildren.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE) {
				if (node.getNodeName().equals(ELEMENT_PARAMETER)) {
					pageElementsProperty.addChildProperty(createEditBox(node));
				} else if (node.getNodeName().equals(ELEMENT_GROUP)) {
					// A Group or List in a normal section throws UnsupportedOperationException,
					// which aborts parseLogonUIProperties for the whole document, not just this
					// page.
					throw new UnsupportedOperationException();
				} else if (node.getNodeName().equals(ELEMENT_LIST)) {
					throw new UnsupportedOperationException();
				} else if (node.getNodeName().equals(ELEMENT_SELECT)) {
					pageElementsProperty.addChildProperty(createDropdown(node));
				} else if (node.getNodeName().equals(ELEMENT_CONNECTIONTEST) || node.getNodeName().equals(ELEMENT_HELP)) {
					// ignored
				}
			}
		}
		page.addChildProperty(pageElementsProperty);

		return page;
	}

	private static UIProperty createAdvancePage(final Node pageNode) {
		// Same shape as a normal page but marked PropInfo_AdvanceTab, and only List children
		// contribute. Each list is flattened, so its parameters become direct siblings under
		// PropInfo_TabProperties, while Parameters or Selects placed directly in the section are
		// not shown.
		UIProperty page = UIProperty.newProperty(getAttributeStringValueFromNode(pageNode, ATTRIBUTE_ID)).setLabel(
				getAttributeStringValueFromNode(pageNode, ATTRIBUTE_LABEL));
		UIProperty pageIdentifierProperty = UIProperty.newProperty("PropInfo_AdvanceTab").setValue(BooleanValue.fromBoolean(true));
		page.addChildProperty(pageIdentifierProperty);

		UIProperty pageElementsProperty = UIProperty.newProperty("PropInfo_TabProperties");
		page.addChildProperty(pageElementsProperty);

		NodeList pageNodeChildren = pageNode.getChildNodes();
		for (int i = 0; i < pageNodeChildren.getLength(); i++) {
			Node node = pageNodeChildren.item(i);
			if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(ELEMENT_LIST)) {
				pageElementsProperty.addChildProperties(createList(node));
			}
		}
		return page;
	}

	// option bits: 1 = not editable, 8 = private, 0x20 = required
	private static void setUIPropertyOptions(final UIProperty element, final Node node) {
		// Example: a node with Required="Yes" and no Editable or Private attribute gives 1 | 0x20
		// = 0x21, because a missing Editable counts as not editable.
		int option = 0;
		if (!getAttributeBooleanValueFromNode(node, ATTRIBUTE_EDITABLE))
			option |= 1;
		if (getAttributeBooleanValueFromNode(node, ATTRIBUTE_PRIVATE))
			option |= 8;
		if (getAttributeBooleanValueFromNode(node, ATTRIBUTE_REQUIRED))
			option |= 0x20;
		element.setOptions(new UIPropertyOptions(option));
	}

	private static UIProperty createDropdown(final Node node) {
		UIProperty element = UIProperty.newProperty(getAttributeStringValueFromNode(node, ATTRIBUTE_ID)).setLabel(
				getAttributeStringValueFromNode(node, ATTRIBUTE_LABEL));
		// Selected names the entry to preselect. For String type it is matched against the entry
		// text and for Enum against the entry ID, both ignoring case; if several entries match the
		// last one wins, and with no match no value is set.
		final String initialEntryID = getAttributeStringValueFromNode(node, ATTRIBUTE_SELECTED);
		final String valueType = getAttributeStringValueFromNode(node, ATTRIBUTE_TYPE);
		List<CrystalValue> listValues = new ArrayList<CrystalValue>();

		NodeList listNodeChildren = node.getChildNodes();
		for (int i = 0; i < listNodeChildren.getLength(); i++) {
			final Node childNode = listNodeChildren.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(ELEMENT_ENTRY)) {
				String entry = null;
				String entryID = null;
				if (valueType != null && valueType.equalsIgnoreCase(VALUE_STRING)) {
					entry = childNode.getTextContent();
					if (entry != null && entry.equalsIgnoreCase(initialEntryID)) {
						element.setValue(StringValue.fromString(entry));
					}
				} else if (valueType != null && valueType.equalsIgnoreCase(VALUE_ENUM)) { // valueType
																							// ==
																							// VALUE_ENUM
					entry = getAttributeStringValueFromNode(childNode, ATTRIBUTE_LABEL);
					entryID = getAttributeStringValueFromNode(childNode, ATTRIBUTE_ID);
					if (entryID != null && (entry != null && entryID.equalsIgnoreCase(initialEntryID))) {
						element.setValue(StringValue.fromString(entryID));
					}
				} else {
					// A Type other than String or Enum, including a missing one, throws
					// CrystalIllegalArgumentException, but only once an Entry is reached, so a
					// Select with no entries passes.
					throw new CrystalIllegalArgumentException("Illegal logon parameter value type.");
				}
				// List values are "label:id" for Enum entries and plain text for String entries;
				// e.g. Label="Oracle" ID="ORA" becomes Oracle:ORA. Entries with an empty label or
				// text are left out of the list, though an Enum entry with an empty label can
				// still become the selected value.
				if (entry != null && entry.length() > 0) {
					if (entryID != null) {
						listValues.add(StringValue.fromString(entry + ":" + entryID));
					} else {
						listValues.add(StringValue.fromString(entry));
					}
				}
			}
		}
		UIProperty listValuesElement = UIProperty.newProperty("PropInfo_ListValues").setValue(ArrayValue.fromList(listValues));
		element.addChildProperty(listValuesElement);

		UIProperty uiElement = null;
		// An editable select becomes a combo; otherwise it is a fixed list and a request handler
		// child is added. The option bits go on the control-type child, not on the element itself,
		// unlike createEditBox.
		if (getAttributeBooleanValueFromNode(node, ATTRIBUTE_EDITABLE)) {
			uiElement = UIProperty.newUIControlType(UIControlType.dropdownCombo);
		} else {
			uiElement = UIProperty.newUIControlType(UIControlType.dropdownList);
			UIProperty uiRequestHandler = UIProperty.newUIRequestHandler(100);
			element.addChildProperty(uiRequestHandler);
		}
		setUIPropertyOptions(uiElement, node);
		element.addChildProperty(uiElement);

		return element;
	}

	private static UIProperty createEditBox(final Node node) {
		UIProperty element = UIProperty.newProperty(getAttributeStringValueFromNode(node, ATTRIBUTE_ID)).setLabel(
				getAttributeStringValueFromNode(node, ATTRIBUTE_LABEL));

		// Options sit on the element itself here, and the value is the node's full text content,
		// which is an empty string when the Parameter has no text.
		setUIPropertyOptions(element, node);
		element.setValue(StringValue.fromString(node.getTextContent()));
		UIProperty editBox = UIProperty.newUIControlType(UIControlType.editBox);

		element.addChildProperty(editBox);

		return element;
	}

	private static List<UIProperty> createList(final Node node) {
		List<UIProperty> items = new ArrayList<UIProperty>();
		NodeList listNodeChildren = node.getChildNodes();
		for (int i = 0; i < listNodeChildren.getLength(); i++) {
			final Node childNode = listNodeChildren.item(i);
			if (childNode.getNodeType() == Node.ELEMENT_NODE && childNode.getNodeName().equals(ELEMENT_PARAMETER)) {
				// Each Parameter becomes one item whose label is its ID, since the Label attribute
				// is not read here, and whose value is its text.
				UIProperty item = UIProperty.newProperty(getAttributeStringValueFromNode(childNode, ATTRIBUTE_ID))
						.setLabel(getAttributeStringValueFromNode(childNode, ATTRIBUTE_ID))
						.setValue(StringValue.fromString(childNode.getTextContent()));
				setUIPropertyOptions(item, node);
				items.add(item);
			}
		}
		return items;
	}

	/**
	 * Appends the text of each Entry in every Section-level Select whose ID is DATASOURCE,
	 * ignoring case, to the caller's list without clearing it first. It returns that Select's
	 * whole text content, which concatenates all its entry texts and the whitespace between them.
	 * With several such Selects the list gathers all their entries, while the returned text is
	 * that of the last one. Null or empty input returns an empty string and leaves the list
	 * untouched.
	 */
	public static String getDataSourceList(String cod, List<String> dataSourceList) {
		String dsnValues = "";
		if (cod == null || cod.length() <= 0)
			return dsnValues;

		Document document = readDocument(cod);
		Element rootElement = document.getDocumentElement();
		NodeList rootChildren = rootElement.getChildNodes();
		for (int i = 0; i < rootChildren.getLength(); i++) {
			Node node = rootChildren.item(i);
			if ((node.getNodeType() == Node.ELEMENT_NODE) && node.getNodeName().equals(ELEMENT_SECTION)) {
				NodeList pageNodeChildren = node.getChildNodes();
				for (int j = 0; j < pageNodeChildren.getLength(); j++) {
					Node childNode = pageNodeChildren.item(j);
					if (childNode.getNodeName().equals(ELEMENT_SELECT)) {
						if (getAttributeStringValueFromNode(childNode, ATTRIBUTE_ID).equalsIgnoreCase(DATASOURCE)) {
							dsnValues = childNode.getTextContent();
							NodeList listNodeChildren = childNode.getChildNodes();
							int k = 0;
							for (; k < listNodeChildren.getLength(); k++) {
								Node valueChildNode = listNodeChildren.item(k);
								if (valueChildNode.getNodeType() == Node.ELEMENT_NODE 
										&& valueChildNode.getNodeName().equals(ELEMENT_ENTRY)) {
									dataSourceList.add(valueChildNode.getTextContent());
								}
							}
						}
					}
				}
			}
		}
		return dsnValues;
	}
}
