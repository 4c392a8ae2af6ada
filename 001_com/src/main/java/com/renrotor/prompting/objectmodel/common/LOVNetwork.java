/*
 * Keeps prompts keyed by UUID together with an LOV data source, a name, an enterprise URI, a
 * description and a version. It checks how prompts depend on one another through their required
 * prompt CUIDs. isValid runs a depth-first search for cycles and unknown references over a scratch
 * map that buildCycleNodes fills. isHierarchical builds on it to accept only a single chain, and
 * getHierarchicalPrompts walks that chain from its root. The class also loads and saves itself as
 * XML, clones with or without its ID, and compares content field by field.
 */
package com.renrotor.prompting.objectmodel.common;

import com.renrotor.lov.ILOVDataSource;
import com.renrotor.prompting.exceptions.PromptingException;
import com.renrotor.prompting.exceptions.PromptingResourcesFactory;
import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.xml.serialization.ClassFactory;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVNetwork
  implements ILOVNetwork
{
  private static final String NAME_TAG = "Name";
  private static final String LOVDS_TAG = "LOVDS";
  private static final String PROMPT_TAG = "Prompt";
  private static final String CUID_TAG = "CUID";
  private static final String ENTERPRISE_URI_TAG = "EnterpriseURI";
  private static final String VERSION_TAG = "Version";
  private String name;
  private ILOVDataSource lovDataSource;
  /**
   * Keyed by each prompt's getUUID at the moment it is stored; a prompt whose UUID is already
   * present replaces the earlier one.
   */
  private Map<UUID, IPrompt> prompts;
  /**
   * Random in both constructors; readElement, setID and copyTo replace it. saveContents calls
   * toString on it.
   */
  private UUID id;
  private String enterpriseURI;
  private int version;
  private String description;
  
  /**
   * A null prompts collection gives an empty network; version starts at 0.
   */
  public LOVNetwork(String name, ILOVDataSource lovDS, Collection<IPrompt> prompts, String location)
  {
    this.id = UUID.randomUUID();
    this.name = name;
    this.lovDataSource = lovDS;
    this.enterpriseURI = location;
    this.version = 0;
    this.prompts = new HashMap();
    if (prompts != null) {
      for (Iterator i = prompts.iterator(); i.hasNext();)
      {
        IPrompt prompt = (IPrompt)i.next();
        
        this.prompts.put(prompt.getUUID(), prompt);
      }
    }
  }
  
  public LOVNetwork()
  {
    this.id = UUID.randomUUID();
    this.prompts = new HashMap();
  }
  
  @Override
  public PromptObjectType getObjectType()
  {
    return PromptObjectType.LOV_NETWORK;
  }
  
  @Override
  public String getName()
  {
    return this.name;
  }
  
  @Override
  public void setName(String name)
  {
    this.name = name;
  }
  
  @Override
  public ILOVDataSource getLOVDataSource()
  {
    return this.lovDataSource;
  }
  
  @Override
  public void setLOVDataSource(ILOVDataSource lovDS)
  {
    this.lovDataSource = lovDS;
  }
  
  @Override
  public String getEnterpriseURI()
  {
    return this.enterpriseURI;
  }
  
  @Override
  public void setEnterpriseURI(String location)
  {
    this.enterpriseURI = location;
  }
  
  @Override
  public void addPrompt(IPrompt prompt)
  {
    // A null prompt throws NullPointerException from getUUID.
    this.prompts.put(prompt.getUUID(), prompt);
  }
  
  @Override
  public IPrompt removePrompt(UUID promptCUID)
  {
    return this.prompts.remove(promptCUID);
  }
  
  @Override
  public IPrompt getPrompt(UUID promptCUID)
  {
    return this.prompts.get(promptCUID);
  }
  
  @Override
  public int getNumPrompts()
  {
    return this.prompts.size();
  }
  
  @Override
  public Collection<IPrompt> getAllPrompts()
  {
    // A read-only view backed by the map, so later addPrompt and removePrompt calls show through
    // it.
    return Collections.unmodifiableCollection(this.prompts.values());
  }
  
  @Override
  public UUID getID()
  {
    return this.id;
  }
  
  public void setID(UUID id)
  {
    this.id = id;
  }
  
  public String getLinkedURI()
  {
    // Shares the enterpriseURI field with getEnterpriseURI and setEnterpriseURI.
    return this.enterpriseURI;
  }
  
  public void setLinkedURI(String uri)
  {
    this.enterpriseURI = uri;
  }
  
  public int getVersion()
  {
    return this.version;
  }
  
  public void setVersion(int version)
  {
    this.version = version;
  }
  
  @Override
  public Object createMember(String tagName, Attributes attributes, XMLSerializationContext context, Map stringTable, boolean[] cancel)
  {
    // ClassFactory builds the child from its attributes for any tag. Only Prompt and LOVDS
    // children are stored, and the object is returned so the serializer can fill it. A Prompt
    // child that is not an IPrompt throws ClassCastException.
    Object obj = ClassFactory.createObject(attributes, context, cancel);
    if (tagName.equals("Prompt"))
    {
      IPrompt prompt = (IPrompt)obj;
      this.prompts.put(prompt.getUUID(), prompt);
    }
    else if (tagName.equals("LOVDS"))
    {
      this.lovDataSource = ((ILOVDataSource)obj);
    }
    return obj;
  }
  
  @Override
  public void endElement(String tagName, Map stringTable)
  {
    // createMember keys each prompt right after ClassFactory creates it, so a UUID set later while
    // that prompt is read would leave a stale key. This pass re-keys every prompt by its current
    // UUID; if two prompts end with the same UUID, only one remains.
    if ((tagName == null) || (tagName.length() == 0))
    {
      List tmp = new ArrayList(this.prompts.values());
      this.prompts.clear();
      for (Iterator i = tmp.iterator(); i.hasNext();)
      {
        IPrompt prompt = (IPrompt)i.next();
        
        this.prompts.put(prompt.getUUID(), prompt);
      }
    }
  }
  
  @Override
  public void readElement(String tagName, String text, Attributes attributes, Map stringTable)
  {
    if (tagName.equals("Name"))
    {
      this.name = text;
    }
    else if (tagName.equals("EnterpriseURI"))
    {
      this.enterpriseURI = text;
    }
    else if (tagName.equals("CUID"))
    {
      // UUID.fromString throws IllegalArgumentException for text that is not a UUID.
      this.id = UUID.fromString(text);
    }
    else if (tagName.equals("Version"))
    {
      this.version = XMLConverter.getInt(text);
    }
  }
  
  @Override
  public void save(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    String elementName = XMLConverter.getXMLFromClassName(getClass().getName());
    
    writer.writeStartElement(elementName, 
      SerializationHelper.createTypeProperties(elementName));
    
    saveContents(writer, ctx);
    
    writer.writeEndElement(elementName);
  }
  
  @Override
  public void save(XMLWriter writer, String tag, XMLSerializationContext ctx)
    throws IOException
  {
    writer.writeStartObjectElement(tag, "2", this, ctx);
    
    saveContents(writer, ctx);
    
    writer.writeEndElement(tag);
  }
  
  @Override
  public void saveContents(XMLWriter writer, XMLSerializationContext ctx)
    throws IOException
  {
    // The description is not among the elements written, and readElement has no tag for it.
    writer.writeTextElement("Name", this.name, null);
    
    writer.writeTextElement("CUID", this.id.toString(), null);
    
    writer.writeTextElement("EnterpriseURI", this.enterpriseURI, null);
    // Prompts are written in HashMap iteration order, so the order of Prompt elements is not
    // fixed; loading keys them by UUID, so it does not rely on that order.
    for (Iterator i = this.prompts.values().iterator(); i.hasNext();)
    {
      IPrompt prompt = (IPrompt)i.next();
      writer.writeObjectElement(prompt, "Prompt", ctx);
    }
    writer.writeObjectElement(this.lovDataSource, "LOVDS", ctx);

    writer.writeIntElement("Version", this.version, null);
  }
  
  @Override
  public void startElement(String tagName, Map stringTable, Attributes attributes) {}
  
  @Override
  public boolean isHierarchical()
  {
    // Any cycle, or a reference to a prompt outside this network, makes isValid false and so makes
    // this false too.
    if (!isValid()) {
      return false;
    }
    // Collects each prompt's single required CUID. A prompt requiring two or more fails, and so
    // does a CUID required by two prompts, because add then returns false. Example: A requires
    // nothing, B requires A, C requires B gives {A, B}, size 2 = 3 - 1, so true; if C required A
    // instead, the second add of A fails.
    Set requiredPrompts = new HashSet();
    for (Iterator i = this.prompts.values().iterator(); i.hasNext();)
    {
      IPrompt prompt = (IPrompt)i.next();

      List parentPrompts = prompt.getRequiredPromptCUIDs();
      if (parentPrompts != null) {
        if (parentPrompts.size() > 1)
        {
          return false;
        }
        if (parentPrompts.size() == 1) {
          for (Iterator j = parentPrompts.iterator(); j.hasNext();)
          {
            UUID parentCUID = (UUID)j.next();
            if (!requiredPrompts.add(parentCUID)) {
              return false;
            }
          }
        }
      }
    }
    // Leaves exactly one prompt with no requirement. An empty network gives 0 against -1 and is
    // false, while a single prompt gives 0 against 0 and is true.
    if (requiredPrompts.size() != this.prompts.size() - 1) {
      return false;
    }
    return true;
  }
  
  @Override
  public List<IPrompt> getHierarchicalPrompts()
    throws PromptingException
  {
    // Throws PromptingException when the prompts do not form a single chain.
    if (!isHierarchical()) {
      throw new PromptingException("RCIPROMPT99999999", "", 
        PromptingResourcesFactory.getDefault(), "NonHierarchicalLOVNetwork");
    }
    List hierarchicalPrompts = new LinkedList();

    // The root prompt is the one that requires no other prompt
    IPrompt prompt = null;
    for (Iterator i = this.prompts.values().iterator(); i.hasNext();)
    {
      IPrompt candidate = (IPrompt)i.next();

      List parentPrompts = candidate.getRequiredPromptCUIDs();
      // Breaks at the first match; once isHierarchical has passed, only one prompt has no
      // requirement.
      if ((parentPrompts == null) || (parentPrompts.size() <= 0)) {
        prompt = candidate;
        break; 
      }
    }
    if (prompt == null) {
      throw new PromptingException("RCIPROMPT99999999", "", 
        PromptingResourcesFactory.getDefault(), "InconsistentLOVNetwork");
    }
    // Each step appends the current prompt and moves to the one that requires it, so the list runs
    // root first; for A <- B <- C it yields [A, B, C]. The loop stops when no prompt requires the
    // last one added.
    while (prompt != null)
    {
      hierarchicalPrompts.add(prompt);
      UUID parentCUID = prompt.getUUID();
      prompt = findDependentPrompt(parentCUID);
    }
    if (hierarchicalPrompts.size() != this.prompts.size()) {
      return null;
    }
    return hierarchicalPrompts;
  }
  
  /**
   * Linear scan returning the first prompt whose required list contains the CUID, or null. It runs
   * once per chain step, so building the whole chain is quadratic in the number of prompts.
   */
  private IPrompt findDependentPrompt(UUID promptCUID)
  {
    for (Iterator i = this.prompts.values().iterator(); i.hasNext();)
    {
      IPrompt prompt = (IPrompt)i.next();
      List parentPrompts = prompt.getRequiredPromptCUIDs();
      if ((parentPrompts != null) && (parentPrompts.contains(promptCUID))) {
        return prompt;
      }
    }
    return null;
  }
  
  /**
   * Scratch lookup from prompt UUID to its search node, filled by buildCycleNodes and read by
   * visit; isValid sets it back to null when it returns true or finds a cycle.
   */
  private Map<UUID, CycleNode> cycleNodes = null;
  
  @Override
  public boolean isValid()
  {
    if (this.prompts == null) {
      return true;
    }
    // Starts a search from every node not yet reached, so separate groups of prompts are all
    // checked. Example: A requires B and B requires A; visiting A marks it in progress, visiting B
    // then finds A still in progress, so a cycle is reported. A reference to a UUID not in the map
    // makes visit throw, and that counts as invalid.
    List<CycleNode> nodes = buildCycleNodes();
    for (Iterator i = nodes.iterator(); i.hasNext();)
    {
      CycleNode node = (CycleNode)i.next();
      if (node.state == CycleNode.VisitState.unvisited) {
        try
        {
          if (visit(node))
          {
            this.cycleNodes = null;
            return false;
          }
        }
        catch (PromptingException e)
        {
          return false;
        }
      }
    }
    this.cycleNodes = null;
    return true;
  }
  
  // Depth-first search over required prompts; returns true when a cycle is found
  private boolean visit(CycleNode node)
    throws PromptingException
  {
    // Marking the node in progress before following its requirements is what lets a return to it
    // be seen as a cycle.
    node.state = CycleNode.VisitState.inProgress;
    
    List parentPrompts = node.prompt.getRequiredPromptCUIDs();
    if (parentPrompts == null) {
      node.state = CycleNode.VisitState.finished;
      return false;
    }
    for (Iterator i = parentPrompts.iterator(); i.hasNext();)
    {
      UUID parentCUID = (UUID)i.next();
      CycleNode childNode = this.cycleNodes.get(parentCUID);
      if (childNode == null) {
        throw new PromptingException("RCIPrompt00000041", "", 
          PromptingResourcesFactory.getDefault(), "InconsistentLOVNetwork");
      }
      // A node still in progress is on the current search path, so reaching it again closes a
      // loop.
      if (childNode.state == CycleNode.VisitState.inProgress) {
        return true;
      }
      // Finished nodes are already known to be cycle-free and are skipped. An unvisited one is
      // searched, and a cycle found there is passed up.
      if ((childNode.state == CycleNode.VisitState.finished) || 
        (!visit(childNode))) {
        continue;
      }
      return true;
    }
    node.state = CycleNode.VisitState.finished;
    return false;
  }
  
  /**
   * Pairs a prompt with its search state; each node starts unvisited.
   */
  private static class CycleNode
  {
    LOVNetwork.CycleNode.VisitState state;
    IPrompt prompt;
 
	CycleNode(IPrompt prompt)
    {
      this.state = VisitState.unvisited;
      this.prompt = prompt;
    }
    enum VisitState
    {
      unvisited, 
      inProgress, 
      finished;
      
      public static VisitState[] copyValues()
      {
        return values().clone();
      }
    }
  }
  
  private List<CycleNode> buildCycleNodes()
  {
    // Creates a fresh node per prompt on each call, so earlier searches leave no state behind;
    // visit needs this map to be built first.
    this.cycleNodes = new HashMap();
    List nodes = new ArrayList();
    for (Iterator i = this.prompts.values().iterator(); i.hasNext();)
    {
      IPrompt prompt = (IPrompt)i.next();
      CycleNode node = new CycleNode(prompt);
      nodes.add(node);
      this.cycleNodes.put(prompt.getUUID(), node);
    }
    return nodes;
  }
  
  @Override
  public Object clone(boolean deep)
  {
    // The new network's random ID is overwritten by copyTo, so the clone keeps this ID;
    // cloneWithoutID keeps the fresh random one instead.
    LOVNetwork newObject = new LOVNetwork();
    copyTo(newObject, deep);
    return newObject;
  }
  
  public ILOVNetwork cloneWithoutID(boolean deep)
  {
    LOVNetwork network = new LOVNetwork();
    copyToWithoutID(network, deep);
    return network;
  }
  
  @Override
  public void copyTo(Object dest, boolean deep)
  {
    // The cast throws ClassCastException for a non-LOVNetwork destination; the ID is copied after
    // the other fields.
    LOVNetwork network = (LOVNetwork)dest;
    copyToWithoutID(network, deep);
    network.id = this.id;
  }
  
  public void copyToWithoutID(Object dest, boolean deep)
  {
    LOVNetwork network = (LOVNetwork)dest;
    network.name = this.name;
    // With deep set, the data source is copied into the destination's existing one when
    // CloneUtil.canCopyTo allows it, and cloned otherwise. In every other case the reference is
    // shared, and a null source leaves the destination's data source null.
    if ((this.lovDataSource != null) && (deep)) {
      if (CloneUtil.canCopyTo(this.lovDataSource, network.lovDataSource)) {
        this.lovDataSource.copyTo(network.lovDataSource, deep);
      } else {
        network.lovDataSource = ((ILOVDataSource)this.lovDataSource.clone(deep));
      }
    } else {
      network.lovDataSource = this.lovDataSource;
    }
    // A deep copy adds clones into the destination's own map, so entries it already holds under
    // other UUIDs stay. A shallow copy makes both networks share one map, so adding or removing a
    // prompt on either changes the other.
    if (deep) {
      for (Iterator i = this.prompts.values().iterator(); i.hasNext();)
      {
        IPrompt prompt = (IPrompt)i.next();
        network.prompts.put(prompt.getUUID(), (IPrompt)prompt.clone(deep));
      }
    } else {
      network.prompts = this.prompts;
    }
    network.description = this.description;
    network.enterpriseURI = this.enterpriseURI;
    network.version = this.version;
  }
  
  @Override
  public boolean hasContent(Object var)
  {
    // A null or non-LOVNetwork argument gives false. The description is not compared.
    if (!(var instanceof LOVNetwork)) {
      return false;
    }
    LOVNetwork network = (LOVNetwork)var;
    if (!CloneUtil.equalStrings(this.name, network.name)) {
      return false;
    }
    if (!CloneUtil.hasContent(this.lovDataSource, network.lovDataSource)) {
      return false;
    }
    if (!CloneUtil.equalObjects(this.id, network.id)) {
      return false;
    }
    if (!CloneUtil.equalStrings(this.enterpriseURI, network.enterpriseURI)) {
      return false;
    }
    // Equal counts plus a match for every key of this map mean both maps hold the same UUIDs; each
    // pair of prompts is then compared with CloneUtil.hasContent.
    if (this.prompts.size() != network.prompts.size()) {
      return false;
    }
    for (Iterator i = this.prompts.keySet().iterator(); i.hasNext();)
    {
      UUID pCUID = (UUID)i.next();
      IPrompt dataObj = this.prompts.get(pCUID);
      IPrompt docObj = network.prompts.get(pCUID);
      if (docObj == null) {
        return false;
      }
      if (!CloneUtil.hasContent(dataObj, docObj)) {
        return false;
      }
    }
    if (this.version != network.version){
      return false;
     }
    
    return true;
  }
  
  public void disconnect() {}
  
  public boolean isConnected()
  {
    // True only for a non-null URI with non-blank text, so "  " gives false.
    if ((this.enterpriseURI != null) && (this.enterpriseURI.trim().length() != 0)) {
      return true;
    }
    return false;
  }
  
  public void refresh() {}
  
  @Override
  public String getDescription()
  {
    return this.description;
  }
  
  @Override
  public void setDescription(String description)
  {
    this.description = description;
  }

}
