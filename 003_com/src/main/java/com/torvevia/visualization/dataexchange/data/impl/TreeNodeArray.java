package com.torvevia.visualization.dataexchange.data.impl;

import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.internal.Base64Coder;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.dataexchange.common.DataStructure;
import com.torvevia.visualization.dataexchange.common.DataType;
import com.torvevia.visualization.dataexchange.data.Data;
import com.torvevia.visualization.dataexchange.data.InvalidDataTypeException;
import com.torvevia.visualization.dataexchange.data.generated.XMLData;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONStringer;
import org.json.JSONTokener;

public class TreeNodeArray implements Data
{
	private TreeNode[] treeNodes_;
	private DataType defaultDataType_;
	static final String SER_KEY = "id";
	static final String PARENT_KEY = "pId";
	static final String VALUE_KEY = "v";
	static final String INDEX_KEY = "i";
	static final String PROP_PREFIX_KEY = "p_";
	static final int PROP_STARTING_INDEX = 4; // JSON values before this index
											  // should be reserved to prevent
											  // naming conflict with properties
	static final String NODE_COUNT_KEY = "nodecount";
	static final String ARRAY_COUNT_KEY = "arraycount";
	private static final HashSet SERIALIZED_CLASS_NAMES = new HashSet(
			Arrays.asList(new String[] { TreeNode.class.getName(),
					TreeNode[].class.getName(), ArrayList.class.getName(),
					Properties.class.getName(),
					java.util.Hashtable.class.getName(),
					String.class.getName() }));

	/**
	 * Instance of Data linked to a list of TreeNode objects. This array could
	 * be either a table of TreeNode objects or a single reference to a Root
	 * TreeNode element.
	 * 
	 * @param dataType
	 *            : The default data type for the TreeNode array is String.
	 * @param treeNodeList
	 *            : The table of TreeNode objects either corresponding to the
	 *            root elements, or the leaves of the hierarchical structure.
	 */
	public TreeNodeArray(DataType defaultDataType, TreeNode[] treeNodeList)
	{
		treeNodes_ = treeNodeList;
		defaultDataType_ = defaultDataType;
	}

	/**
	 * Instance of Data linked to a list of TreeNode objects. This array could
	 * be either a table of TreeNode objects or a single reference to a Root
	 * TreeNode element.
	 * 
	 * @param dataType
	 *            : The default data type for the TreeNode array is String.
	 * @param treeNodeList
	 *            : The collection of TreeNode objects either corresponding to
	 *            the root elements, or the leaves of the hierarchical
	 *            structure.
	 */
	public TreeNodeArray(DataType defaultDataType, Collection treeNodeCollection)
	{
		this(defaultDataType, (TreeNode[]) treeNodeCollection
				.toArray(new TreeNode[0]));
	}

	/**
	 * Instance of Data linked to a list of TreeNode objects. This array could
	 * be either a table of TreeNode objects or a single reference to a Root
	 * TreeNode element.
	 * 
	 * @param XMLData
	 *            : Contains all informations related to the current object.
	 *            XMLData contains either a JSON or a Base64 encoded version of
	 *            the object.
	 * @param SerializationHelper
	 *            : Unused object at the moment.
	 */
	public TreeNodeArray(XMLData values, SerializationHelper sh)
	{
		// Automatically deserializes the given object
		try
		{
			if (values.m_encodedvalues.charAt(0) != '[')
			{
				treeNodes_ = readTreeNodes(Base64Coder
						.decode(values.m_encodedvalues));
			}
			else
			{
				JSONDeserializer jd = new JSONDeserializer(
						values.m_encodedvalues);
				treeNodes_ = jd.getResult();
			}
			defaultDataType_ = Helper.fromXML(values.m_dataType);
		}
		catch (JSONException e)
		{
			throw new SerializationException(
					"VIZ_00002_ERR_DESERIALIZATION_ERROR", e);
		}
		catch (IOException e)
		{
			throw new SerializationException(
					"VIZ_00002_ERR_DESERIALIZATION_ERROR", e);
		}
	}

	/**
	 * Reads a serialized TreeNode array, resolving only the classes that make
	 * up a TreeNode structure.
	 */
	private static TreeNode[] readTreeNodes(byte[] bytes) throws IOException
	{
		ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
				bytes))
		{
			protected Class resolveClass(ObjectStreamClass desc)
					throws IOException, ClassNotFoundException
			{
				if (!SERIALIZED_CLASS_NAMES.contains(desc.getName()))
					throw new InvalidClassException(desc.getName(),
							"Unexpected serialized class");
				return super.resolveClass(desc);
			}
		};
		try
		{
			return (TreeNode[]) in.readObject();
		}
		catch (ClassNotFoundException e)
		{
			IOException ioe = new IOException(e.getMessage());
			ioe.initCause(e);
			throw ioe;
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * Retrieves the TreeNodeArray corresponding to this TreeNodeArray object.
	 * 
	 * @param None
	 *            .
	 * @param None
	 *            .
	 * @return Object : It is a TreeNode[] corresponding to the given Tree.
	 */
	public Object getValues()
	{
		return treeNodes_;
	}

	/**
	 * Sets the values to the TreeNodeArray of the current TreeNodeArray object.
	 * 
	 * @param Object
	 *            , DataType & Int : Object to be set, its type and its
	 *            cardinality.
	 */
	public void setValues(Object values, DataType aType, int iCardinality)
			throws InvalidDataTypeException
	{
		treeNodes_ = (TreeNode[]) values;
		defaultDataType_ = aType;
	}

	/**
	 * Retrieves the TreeNodeArray count
	 * 
	 * @param None
	 * @return @iCardinality should be ignored as there is no notion of
	 *         cardinality is case of TreeNode. The node cardinality is either 0
	 *         for node leaves, or equal to the count of child nodes. It returns
	 *         the TreeNodeArry length.
	 */
	public int getValuesCount(int iCardinality)
	{
		return treeNodes_.length;
	}

	/**
	 * Retrieves the Data Type from TreeNodeArray object
	 * 
	 * @param None
	 *            .
	 * @param None
	 *            .
	 * @return DataType : It returns the dataType of the Object.
	 */
	public DataType getType()
	{
		return defaultDataType_;
	}

	/**
	 * Retrieves the DataStructure from TreeNodeArray object. This always
	 * returns tree.
	 * 
	 * @param None
	 * @return Returns a representation of the TreeNodeArray class, which is
	 *         TREE structure.
	 */
	public DataStructure getStructure()
	{
		return DataStructure.TREE;
	}

	/**
	 * Retrieves the cardinality of the TreeNodeArray object, which is always
	 * 1.
	 * 
	 * @param None
	 * @return Returns the cardinality of the TreeNodeArray.
	 */
	public int getCardinality()
	{
		return 1;
	}

	/**
	 * Retrieves an XMLData that corresponds to the current TreeNodeArray. Type
	 * returned is Object and should be de-serialized through an XMLData
	 * definition.
	 * 
	 * @param None
	 * @return Return the XMLData representation of the TreeNode object.
	 */
	public Object getXMLDelegate()
	{
		XMLData data = new XMLData();
		data.m_dataType = Helper.toXML(getType());
		data.m_a_cardinality = getCardinality();
		data.m_dataStructure = Helper.toXML(DataStructure.TREE);
		try
		{
			data.m_encodedvalues = toJSONString();
		}
		catch (JSONException e)
		{
			throw new VisualizationInternalException(e);
		}
		return data;
	}

	/**
	 * Tells if the TreeNodeArray Object supports Properties to act for example
	 * as MapData.
	 * 
	 * @param None
	 * @return "true" as an answer.
	 */
	public boolean supportProperties()
	{
		return true;
	}

	/**
	 * Properties of a the TreeNodeArray should preferably attached to the
	 * TreeContainer construction as a TreeNodeArray is usually bound to the end
	 * of "leaf" or "node" definition, or could be used with a "static" value,
	 * or even passed through the Metadata
	 * 
	 * @param None
	 * @return Nothing, Exception instead
	 */

	public void setProperties(Object properties)
	{
		throw new InvalidDataTypeException(
				"VIZ_00027_ERR_PROPERTIES_ARE_BOUND");
	}

	/**
	 * Retrieves the list of properties for a Tree Node array. Properties can be
	 * null in case none is present for Metadata or for the value itself
	 * 
	 * @param set
	 *            of indexes
	 * @return Returns an Object containing all Properties for a TreeNodeArray.
	 */
	public Object getProperties()
	{
		Properties[] props = new Properties[treeNodes_.length];
		for (int i = 0; i < treeNodes_.length; i++)
		{
			props[i] = treeNodes_[i].getProperties();
		}
		return props;
	}

	/**
	 * JSON serialization of TreeNode objects, hierarchical structure saved
	 * through node ids and parent ids.
	 * 
	 * @param noparam
	 * @return returned_ String method for TreeNode object representation.
	 */
	public String toJSONString() throws JSONException
	{
		// build the current Object by using inner class approach.
		JSONSerializer js = new JSONSerializer(treeNodes_);
		return js.toJSONString();
	}

	static class JSONSerializer
	{
		int lastId_;
		HashMap nodesMap_;
		ArrayList rootNodes_;
		TreeNode[] indexedList_;
		HashSet indexedHash_;

		JSONSerializer(TreeNode[] indexedList)
		{
			this.nodesMap_ = new HashMap();
			this.rootNodes_ = new ArrayList();
			this.indexedHash_ = new HashSet(indexedList.length);
			this.indexedList_ = indexedList;

			for (int i = 0; i < indexedList.length; i++)
			{
				this.indexedHash_.add(indexedList[i]);
			}

			// recurse through nodes
			for (int i = 0; i < indexedList_.length; i++)
			{
				this.recurseNodes(indexedList_[i]);
			}
			// fetch back to the leaves
			Iterator iter = rootNodes_.iterator();
			while (iter.hasNext())
			{
				this.fetchToLeaves((TreeNode) iter.next());
			}
		}

		int findIndex(TreeNode node)
		{
			for (int i = 0; i < indexedList_.length; i++)
			{
				if (node == indexedList_[i])
					return i;
			}
			return -1;
		}

		String toJSONString() throws JSONException
		{
			JSONStringer js = new JSONStringer();
			js.array();
			js.object().key(NODE_COUNT_KEY).value(lastId_).key(ARRAY_COUNT_KEY)
					.value(indexedList_.length).endObject();
			for (int i = 0; i < indexedList_.length; i++)
			{
				TreeNode node = indexedList_[i];
				int id = ((Integer) nodesMap_.get(node)).intValue();
				int parentId = (node.isRoot()) ? -1 : ((Integer) nodesMap_
						.get(node.getParent())).intValue();
				js.object();
				js.key(SER_KEY).value(id);
				js.key(PARENT_KEY).value(parentId);
				js.key(VALUE_KEY).value(node.getValue());
				js.key(INDEX_KEY).value(i);
				Properties props = node.getProperties();
				if (props != null)
				{
					Enumeration propEnum = props.keys();
					while (propEnum.hasMoreElements())
					{
						final String key = (String) propEnum.nextElement();
						js.key(PROP_PREFIX_KEY + key).value(
								props.getProperty(key));
					}
				}
				js.endObject();
			}
			// write also the nodes that are not part of the indexed list
			Iterator iter = nodesMap_.entrySet().iterator();
			while (iter.hasNext())
			{
				Map.Entry entry = (Map.Entry) iter.next();
				TreeNode node = (TreeNode) entry.getKey();
				if (indexedHash_.contains(node))
					continue;

				int id = ((Integer) entry.getValue()).intValue();
				int parentId = (node.isRoot()) ? -1 : ((Integer) nodesMap_
						.get(node.getParent())).intValue();
				js.object();
				js.key(SER_KEY).value(id);
				js.key(PARENT_KEY).value(parentId);
				js.key(VALUE_KEY).value(node.getValue());
				js.key(INDEX_KEY).value(-1L);
				Properties props = node.getProperties();
				if (props != null)
				{
					Enumeration propEnum = props.keys();
					while (propEnum.hasMoreElements())
					{
						final String key = (String) propEnum.nextElement();
						js.key(PROP_PREFIX_KEY + key).value(
								props.getProperty(key));
					}
				}
				js.endObject();
			}
			js.endArray();
			return js.toString();
		}

		int markNode(TreeNode node)
		{
			int returnId = lastId_;
			nodesMap_.put(node, new Integer(lastId_));
			lastId_++;
			return returnId;
		}

		void fetchToLeaves(TreeNode node)
		{
			TreeNode[] childs = node.getChildren();
			if (childs != null)
			{
				for (int i = 0; i < childs.length; i++)
				{
					if (!nodesMap_.containsKey(childs[i]))
						markNode(childs[i]);
					fetchToLeaves(childs[i]);
				}
			}
		}

		int recurseNodes(TreeNode node)
		{
			if (!nodesMap_.containsKey(node))
			{
				if (!node.isRoot())
					recurseNodes(node.getParent());
				else
					rootNodes_.add(node);
				return markNode(node);
			}
			else
				return ((Integer) nodesMap_.get(node)).intValue();
		}
	}

	static class JSONDeserializer
	{
		int lastId_;
		TreeNode[] nodesList_;
		int[] parentIdList_;
		TreeNode[] indexList_;
		String serializedJSONString_;

		JSONDeserializer(String ser) throws JSONException
		{
			JSONTokener jt = new JSONTokener(ser);
			JSONArray array = (JSONArray) jt.nextValue();
			JSONObject header = array.getJSONObject(0);

			int nodeCount = header.getInt(NODE_COUNT_KEY);
			int arrayCount = header.getInt(ARRAY_COUNT_KEY);
			nodesList_ = new TreeNode[nodeCount];
			parentIdList_ = new int[nodeCount];
			indexList_ = new TreeNode[arrayCount];
			for (int k = 1; k < array.length();)
			{
				JSONObject jo = array.getJSONObject(k++);
				String[] keyNames = JSONObject.getNames(jo);
				// debug output of the node being read
				System.out.println(jo.toString());
				System.out.println(keyNames.length);
				int id = jo.getInt(SER_KEY);
				int parentId = jo.getInt(PARENT_KEY);
				int index = jo.getInt(INDEX_KEY);
				Object value = jo.get(VALUE_KEY);
				TreeNode node = null;
				if (value == JSONObject.NULL)
				{
					// the node is the Missing Node instance
					node = TreeNode.newMissingNodeInstance();
				}
				else
				{
					node = new TreeNode((String) value);
				}
				nodesList_[id] = node;
				parentIdList_[id] = parentId;
				if (index != -1)
					indexList_[index] = node;
				// set the properties
				if (keyNames.length > PROP_STARTING_INDEX)
				{
					Properties props = new Properties();
					for (int i = 0; i < keyNames.length; i++)
					{
						// take only properties named with the property prefix
						// key
						int prefixSize = PROP_PREFIX_KEY.length();
						if (keyNames[i].length() > prefixSize
								&& keyNames[i].substring(0, prefixSize).equals(
										PROP_PREFIX_KEY))
						{
							// strip the prefix to get the property key
							props.put(keyNames[i].substring(prefixSize), jo
									.getString(keyNames[i]));
						}
					}
					node.setProperties(props);
				}
			}
			for (int i = 0; i < nodesList_.length; i++)
			{
				final int parentId = parentIdList_[i];
				if (parentId != -1)
				{
					nodesList_[parentId].addChild(nodesList_[i]);
				}
			}

		}

		TreeNode[] getResult()
		{
			return indexList_;
		}
	}
}
