/*
 * Keeps a named list-of-values data source together with a list of prompts, where each prompt may
 * name other prompts it requires by UUID. The prompts must form a graph in which every required
 * UUID is present and no requirement loops back. The nested PromptNode builds parent-to-child
 * edges from those requirements and sorts them depth-first. That sort drives validation, the order
 * returned by getAllPrompts, the hierarchy test and the cascading value reset. XML loading fills
 * fields through readElement and createMember, and the closing endElement re-checks the prompts as
 * a whole.
 */
package com.torvevia.prompting.objectmodel.common;

import com.torvevia.lov.ILOVDataSource;
import com.torvevia.prompting.exceptions.PromptingException.InvalidNetworkException;
import com.torvevia.prompting.internal.IPromptingControllerInterface;
import com.dranetor.client.helper.CloneUtil;
import com.dranetor.sdk.occa.report.lib.ControllableMixin;
import com.dranetor.sdk.occa.report.lib.IChange;
import com.dranetor.sdk.occa.report.lib.IControllable;
import com.dranetor.sdk.occa.report.lib.IMemberVisitor;
import com.dranetor.sdk.occa.report.lib.IRepositoryObjectInternal;
import com.dranetor.sdk.occa.report.lib.ReportSDKException;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.SerializationHelper;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.xml.sax.Attributes;

public class LOVNetwork
  implements ILOVNetwork, IRepositoryObjectInternal, IControllable
{
  /**
   * Only the four field setters and doControllerModification go through this mixin; setID,
   * setLinkedURI, setVersion, readElement, createMember and copyTo assign fields directly.
   */
  private final ControllableMixin controllableMixin = new ControllableMixin(
      this);

  /*
   * serialization section
   */
  private static final String nameTag = "Name";
  /**
   * These tag names are used both when writing in saveContents and when matching in readElement
   * and createMember, so changing one changes the stored XML format in both directions.
   */
  private static final String descriptionTag = "Description";
  private static final String lovDataSourceTag = "LOVDS";
  private static final String promptTag = "Prompt";
  private static final String cuidTag = "CUID";
  private static final String enterpriseURITag = "EnterpriseURI";
  private static final String versionTag = "Version";

  private UUID uuid;
  private String name;
  private String description;
  private String enterpriseURI;
  /**
   * No constructor sets the version; it changes only through setVersion, copyTo or reading the
   * Version element.
   */
  private int version = 0;
  private ILOVDataSource lovDataSource;
  /**
   * Order matters for saving and as the fallback order of getAllPrompts. addPrompts and
   * removePrompts assign a new list, while createMember and the fallback paths of addPrompt and
   * removePrompt add or remove in place. A shallow copyTo leaves two networks holding this same
   * list object.
   */
  private List<IPrompt> prompts = new ArrayList<IPrompt>();

  /**
   * Gets a random UUID and assigns name, data source and URI straight to the fields rather than
   * through the mixin; a null prompt list leaves the network without prompts.
   */
  public LOVNetwork(String n, ILOVDataSource lov, List<IPrompt> pl, String u)
  {
    this(UUID.randomUUID());
    this.name = n;
    this.lovDataSource = lov;
    this.enterpriseURI = u;
    // addPrompt keeps each prompt even if it makes the network invalid
    if (pl != null)
    {
      for (IPrompt prompt : pl)
      {
        addPrompt(prompt);
      }
    }
  }

  /**
   * Unlike the other public constructor, this one uses the setters, and it fails with
   * InvalidNetworkException when the given prompts do not form a valid network.
   */
  public LOVNetwork(UUID id, String n, String u, String d, ILOVDataSource LOV,
      List<IPrompt> pl) throws InvalidNetworkException
  {
    this(id);
    this.setName(n);
    this.setEnterpriseURI(u);
    this.setDescription(d);
    this.setLOVDataSource(LOV);
    this.addPrompts(pl);
  }

  /**
   * Lets clone keep the source's UUID; every other constructor chains here with a fresh random
   * one.
   */
  private LOVNetwork(UUID id)
  {
    this.uuid = id;
  }

  public LOVNetwork()
  {
    this(UUID.randomUUID());
  }

  public PromptObjectType getObjectType()
  {
    return PromptObjectType.LovNetwork;
  }

  public String getName()
  {
    return this.name;
  }

  public void setName(final String s)
  {
    // The assignment is wrapped in an IChange and handed to the mixin instead of being done
    // directly; the other setters follow the same pattern.
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        LOVNetwork.this.name = s;
      }
    });
  }

  public String getDescription()
  {
    return this.description;
  }

  public void setDescription(final String s)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        LOVNetwork.this.description = s;
      }
    });
  }

  public ILOVDataSource getLOVDataSource()
  {
    return this.lovDataSource;
  }

  public void setLOVDataSource(final ILOVDataSource ds)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        LOVNetwork.this.lovDataSource = ds;
      }
    });
  }

  public String getEnterpriseURI()
  {
    return this.enterpriseURI;
  }

  public void setEnterpriseURI(final String s)
  {
    this.controllableMixin.makeChange(new IChange()
    {
      public void run()
      {
        LOVNetwork.this.enterpriseURI = s;
      }
    });
  }

  /**
   * First tries the validated path; if the combined list fails, for example because the new prompt
   * requires a UUID not yet in the network, the prompt is appended anyway and isValid will then
   * report false.
   */
  public void addPrompt(IPrompt prompt)
  {
    try
    {
      List<IPrompt> toAdd = new ArrayList<IPrompt>();
      toAdd.add(prompt);
      addPrompts(toAdd);
    }
    catch (InvalidNetworkException e)
    {
      this.prompts.add(prompt);
    }
  }

  /**
   * Validates a copy made of the current prompts followed by the new ones, and replaces the list
   * only if the copy passes. On failure the existing prompts are left untouched.
   */
  public void addPrompts(List<IPrompt> toAdd) throws InvalidNetworkException
  {
    List<IPrompt> oldPrompts = new ArrayList<IPrompt>(this.prompts);
    oldPrompts.addAll(toAdd);
    if (!validatePrompts(oldPrompts))
    {
      throw new InvalidNetworkException("RCIPROMPT99999999", "InvalidLOVNetwork");
    }

    prompts = oldPrompts;
  }

  /**
   * Looks the prompt up by UUID first, so an unknown UUID makes the removal a no-op and returns
   * null. If removing it would break the network, for example when another prompt requires it, the
   * exception is swallowed and the prompt is removed anyway.
   */
  public IPrompt removePrompt(UUID guid)
  {
    IPrompt toRemove = getPrompt(guid);
    try
    {
      List<IPrompt> toRemoveList = new ArrayList<IPrompt>();
      toRemoveList.add(toRemove);
      removePrompts(toRemoveList);
    }
    catch (InvalidNetworkException e)
    {
      prompts.remove(toRemove);

    }
    return toRemove;
  }

  /**
   * Each listed prompt removes only its first equal entry from the copy, and the result must still
   * sort without a missing parent or a cycle before it replaces the list.
   */
  public void removePrompts(List<IPrompt> toRemove) throws InvalidNetworkException
  {
    List<IPrompt> oldPrompts = new ArrayList<IPrompt>(this.prompts);
    for (IPrompt prompt : toRemove)
    {
      oldPrompts.remove(prompt);
    }
    if (!validatePrompts(oldPrompts))
    {
      throw new InvalidNetworkException("RCIPROMPT99999999", "InvalidLOVNetwork");
    }
    prompts = oldPrompts;
  }

  /**
   * Linear scan in stored order that returns the first prompt with that UUID, or null when none
   * matches.
   */
  public IPrompt getPrompt(UUID ID)
  {
    for (IPrompt prompt : prompts)
    {
      if (prompt.getUUID().equals(ID))
        return prompt;
    }
    return null;
  }

  public int getNumPrompts()
  {
    return this.prompts.size();
  }

  public UUID getUUID()
  {
    return this.uuid;
  }

  /**
   * Sets the identity without the mixin, which also changes what hasContent and LOVNetworks
   * lookups compare against.
   */
  public void setID(UUID u)
  {
    this.uuid = u;
  }

  /**
   * The linked URI and the enterprise URI are one field, so setLinkedURI also changes
   * getEnterpriseURI and isConnected.
   */
  public String getLinkedURI()
  {
    return this.enterpriseURI;
  }

  public void setLinkedURI(String aLinkedURI)
  {
    this.enterpriseURI = aLinkedURI;
  }

  public int getVersion()
  {
    return this.version;
  }

  public void setVersion(int aVersion)
  {
    this.version = aVersion;
  }

  /**
   * During XML loading, each Prompt element is appended without validation, which is deferred to
   * endElement, and an LOVDS element replaces the data source. The created object is returned for
   * any other element name too.
   */
  public Object createMember(String elementName, Attributes attrs,
      XMLSerializationContext context, Map<Object, Object> parentContext,
      boolean[] xmlBadFormat)
  {
    Object createdObject = ClassFactory.createObject(attrs, context, xmlBadFormat);

    if (elementName.equals(promptTag))
    {
      IPrompt parsedPrompt = (IPrompt) createdObject;
      this.prompts.add(parsedPrompt);
    }
    else if (elementName.equals(lovDataSourceTag))
    {
      lovDataSource = (ILOVDataSource) createdObject;
    }
    return createdObject;
  }

  /**
   * A null or empty name marks the end of this object's own element. All parsed prompts are then
   * pushed back through addPrompts so the whole set is checked. If they are invalid, the list
   * stays cleared and an IllegalStateException ends loading.
   */
  public void endElement(String elementName, Map<Object, Object> parentContext)
  {
    if (elementName == null || elementName.length() == 0)
    {
      // re-add the parsed prompts so that the network is validated.
      ArrayList<IPrompt> savedPrompts = new ArrayList<IPrompt>(this.prompts);
      this.prompts.clear();
      try
      {
        addPrompts(savedPrompts);
      }
      catch (InvalidNetworkException e)
      {
        throw new IllegalStateException();
      }
    }
  }

  /**
   * Unrecognised element names are ignored; the CUID value replaces the random UUID from
   * construction and must be in UUID.fromString format or that call throws.
   */
  public void readElement(String elementName, String value, Attributes attrs,
      Map<Object, Object> parentContext)
  {
    if (elementName.equals(nameTag))
    {
      this.name = value;
    }
    else if (elementName.equals(descriptionTag))
    {
      this.description = value;
    }
    else if (elementName.equals(enterpriseURITag))
    {
      this.enterpriseURI = value;
    }
    else if (elementName.equals(cuidTag))
    {
      uuid = UUID.fromString(value);
    }
    else if (elementName.equals(versionTag))
    {
      version = XMLConverter.getInt(value);
    }
  }

  public void save(XMLWriter stream, XMLSerializationContext context)
      throws IOException
  {
    String xmlName = XMLConverter.getXMLFromClassName(this.getClass().getName());
    stream.writeStartElement(xmlName, SerializationHelper.getHeaderAttributes(xmlName));
    saveContents(stream, context);
    stream.writeEndElement(xmlName);
  }

  /**
   * Writes the object start element with the fixed assembly version string "2"; the other save
   * instead derives the element name from the class name and writes header attributes.
   */
  public void save(XMLWriter writer, String elementName,
      XMLSerializationContext context) throws IOException
  {
    String assemblyVersion = "2";
    writer.writeStartObjectElement(elementName, assemblyVersion, this, context);
    saveContents(writer, context);
    writer.writeEndElement(elementName);
  }

  /**
   * Writes name, description, CUID and URI, then each prompt in stored rather than sorted order,
   * then the data source and version. readElement and createMember accept these same tags.
   */
  public void saveContents(XMLWriter aWriter, XMLSerializationContext context)
      throws IOException
  {
    aWriter.writeTextElement(nameTag, this.name, null);
    aWriter.writeTextElement(descriptionTag, this.description, null);
    aWriter.writeTextElement(cuidTag, uuid.toString(), null);
    aWriter.writeTextElement(enterpriseURITag, this.enterpriseURI, null);
    for (IPrompt childPrompt : prompts)
    {
      aWriter.writeObjectElement(childPrompt, promptTag, context);
    }
    aWriter.writeObjectElement(this.lovDataSource, lovDataSourceTag, context);
    aWriter.writeIntElement(versionTag, version, null);
  }

  public void startElement(String elementName, Map<Object, Object> parentContext,
      Attributes attrs)
  {
  }

  /**
   * True only when the network is valid, each prompt requires at most one prompt, and no prompt is
   * required twice. The set of required UUIDs must also hold exactly one fewer entry than there
   * are prompts. For A, B requiring A and C requiring B, the set is {A,B}, and size 2 equals 3-1,
   * so the result is true. If C required A instead, A would be added twice and the result false.
   * An empty network gives 0 against -1, so false.
   */
  public boolean isHierarchical()
  {
    if (!isValid())
      return false;

    Set<UUID> visitedUUIDs = new HashSet<UUID>();
    Map<UUID, PromptNode> promptGraph = new HashMap<UUID, PromptNode>();
    try
    {
      promptGraph = PromptNode.buildGraph(this.prompts);
    }
    catch (InvalidNetworkException e)
    {
      return false;
    }

    for (PromptNode node : promptGraph.values())
    {
      IPrompt nodePrompt = node.getPrompt();
      List<UUID> requiredPromptUUIDs = nodePrompt.getRequiredPromptCUIDs();
      if (requiredPromptUUIDs == null)
        continue;
      // there should be at most one required prompt to pass.
      if (requiredPromptUUIDs.size() > 1)
        return false;
      for (UUID requiredPromptUUID : requiredPromptUUIDs)
      {
        // fail if we have already found this uuid
        if (!visitedUUIDs.add(requiredPromptUUID))
          return false;
      }
    }
    // should have exactly prompts -1 visited prompts.
    if (visitedUUIDs.size() != this.prompts.size() - 1)
      return false;
    return true;
  }

  /**
   * Required prompts come before the prompts that need them. If the graph is invalid, the stored
   * order is returned instead, as a read-only view of the live list.
   */
  public List<IPrompt> getAllPrompts()
  {
    try
    {
      return Collections.unmodifiableList(PromptNode.topologicalSort(prompts));
    }
    catch (InvalidNetworkException e)
    {
      return Collections.unmodifiableList(prompts);
    }
  }

  public boolean isValid()
  {
    return validatePrompts(prompts);
  }

  /**
   * A list is valid exactly when the topological sort succeeds, meaning every required UUID is in
   * the list and no requirement chain forms a cycle.
   */
  private boolean validatePrompts(List<IPrompt> prompts)
  {
    try
    {
      PromptNode.topologicalSort(prompts);
    }
    catch (InvalidNetworkException e)
    {
      return false;
    }
    return true;

  }

  /*
   * This function will walk the parameter prompt's children and clear their values.
   */
  public void resetPromptChildren(IPrompt prompt)
  {
    resetPromptChildren(prompt, new HashSet<UUID>());
  }

  /**
   * Clears the values of every descendant, not of the starting prompt itself. The visited set
   * stops repeat visits, which matters when an invalid network contains a cycle.
   */
  private void resetPromptChildren(IPrompt prompt, Set<UUID> visited)
  {
    if (!visited.add(prompt.getUUID()))
      return;
    Map<UUID, PromptNode> promptGraph = new HashMap<UUID, PromptNode>();

    // The graph is rebuilt on each recursive call; when it cannot be built, children are found by
    // scanning for prompts whose required list contains this prompt's UUID.
    try
    {
      promptGraph = PromptNode.buildGraph(prompts);
    }
    catch (InvalidNetworkException e)
    {
      // Naive way to fetch children if tree structure is invalid.
      for (IPrompt childPrompt : this.prompts)
      {
        if (childPrompt.getRequiredPromptCUIDs().contains(prompt.getUUID()))
        {
          childPrompt.getValues().clear();
          resetPromptChildren(childPrompt, visited);
        }
      }
      return;
    }

    // The prompt passed in is expected to belong to this network, since its node is looked up by
    // UUID in a graph built from this.prompts.
    PromptNode currPromptNode = promptGraph.get(prompt.getUUID());
    if (currPromptNode.getChildNodes() == null)
      return;
    for (PromptNode child : currPromptNode.getChildNodes())
    {
      IPrompt childPrompt = child.getPrompt();
      childPrompt.getValues().clear();
      resetPromptChildren(childPrompt, visited);
    }
  }

  /**
   * Keeps the same UUID, whereas cloneWithoutID starts from the no-argument constructor and so
   * gets a new random one.
   */
  public Object clone(boolean deep)
  {
    LOVNetwork newObj = new LOVNetwork(this.uuid);
    copyTo(newObj, deep);
    return newObj;
  }

  public ILOVNetwork cloneWithoutID(boolean deep)
  {
    LOVNetwork newObj = new LOVNetwork();
    copyTo(newObj, deep);
    return newObj;
  }

  /**
   * Copies every field except the UUID, which the caller's construction decides. A shallow copy
   * shares the data source and the prompt list object itself, and a deep copy clones both.
   */
  public void copyTo(Object target, boolean deep)
  {
    LOVNetwork targetLOVNetwork = (LOVNetwork) target;
    targetLOVNetwork.name = this.name;
    if (this.lovDataSource != null && deep)
    {
      targetLOVNetwork.lovDataSource = (ILOVDataSource) lovDataSource.clone(deep);
    }
    else
    {
      targetLOVNetwork.lovDataSource = this.lovDataSource;
    }

    // Deep clones are appended to whatever the target list already holds, which for a freshly
    // constructed target is nothing.
    if (deep)
    {
      for (IPrompt p : this.prompts)
      {
        targetLOVNetwork.prompts.add((IPrompt) p.clone(deep));
      }
    }
    else
    {
      targetLOVNetwork.prompts = this.prompts;
    }

    targetLOVNetwork.enterpriseURI = this.enterpriseURI;
    targetLOVNetwork.version = this.version;
    targetLOVNetwork.description = this.description;
  }

  /**
   * Compares name, data source, UUID, URI, prompt count, each prompt matched by UUID, version and
   * description. Prompt order does not matter, so [A,B] and [B,A] with equal contents match.
   */
  public boolean hasContent(Object other)
  {
    if (!(other instanceof LOVNetwork))
      return false;
    LOVNetwork otherLOVNetwork = (LOVNetwork) other;

    if (!CloneUtil.equalStrings(this.name, otherLOVNetwork.name))
      return false;

    if (!CloneUtil.hasContent(this.lovDataSource, otherLOVNetwork.lovDataSource))
      return false;

    if (!CloneUtil.equalObjects(this.uuid, otherLOVNetwork.uuid))
      return false;

    if (!CloneUtil.equalStrings(this.enterpriseURI, otherLOVNetwork.enterpriseURI))
      return false;

    if (this.prompts.size() != otherLOVNetwork.prompts.size())
      return false;
    // Together with the size check, this finds a counterpart for each prompt by UUID, so the same
    // prompts in a different order still match.
    for (IPrompt p : this.prompts)
    {
      IPrompt otherP = otherLOVNetwork.getPrompt(p.getUUID());
      if (otherP == null)
        return false;
      if (!CloneUtil.hasContent(p, otherP))
        return false;
    }
    if (this.version != otherLOVNetwork.version)
      return false;

    if (!CloneUtil.equalStrings(this.description, otherLOVNetwork.description))
      return false;

    return true;
  }

  //
  // Implementation of IRepositoryObjectInternal and IControllable
  //
  public void disconnect()
  {
    // nothing to do here
  }

  /**
   * Connected means the enterprise URI has non-whitespace content; null, "" or "  " all give
   * false.
   */
  public boolean isConnected()
  {
    if (this.enterpriseURI != null && this.enterpriseURI.trim().length() != 0)
      return true;
    else
      return false;
  }

  /**
   * The action must be an ILOVNetwork or the cast throws; it is passed as the new state, alongside
   * this network, to the LOV network controller's modify.
   */
  public void doControllerModification(Object action) throws ReportSDKException
  {
    ILOVNetwork dsn = (ILOVNetwork) action;
    ((IPromptingControllerInterface) this.controllableMixin
        .getControllerInterface()).getLOVNetworkController().modify(this, dsn);

  }

  /**
   * Only the data source is handed to the visitor, and the visitor's return value replaces it;
   * prompts are not visited.
   */
  public void enumerateMembers(IMemberVisitor aVisitor)
  {
    lovDataSource = aVisitor.visit(lovDataSource, false);
  }

  public void refresh()
  {

  }

  public ControllableMixin getControllableMixin()
  {
    return this.controllableMixin;
  }

  public boolean isDirectlyControllable()
  {
    return true;
  }

  /**
   * A node in the requirement graph: edges run from a required prompt to each prompt that requires
   * it, and the three-state flag lets the depth-first sort detect cycles.
   */
  private static class PromptNode
  {
    enum PromptState
    {
      unvisited, inProgress, finished
    };

    /**
     * Each call builds a fresh graph, so every node starts unvisited. Visiting prepends a node
     * once all its children are finished, which puts parents first. For [A, B] with B requiring A,
     * i=1 gives [B], and then i=0 visits A, finds B finished and prepends A, giving [A, B].
     */
    private static List<IPrompt> topologicalSort(List<IPrompt> pl)
        throws InvalidNetworkException
    {
      Map<UUID, PromptNode> graph = buildGraph(pl);
      LinkedList<IPrompt> sortedList = new LinkedList<IPrompt>();
      for (int i = pl.size() - 1; i >= 0; i--)
      {
        PromptNode cur = graph.get(pl.get(i).getUUID());
        if (cur.state == PromptState.unvisited)
          cur.visit(sortedList);// DFS starting at node.
      }
      return sortedList;
    }

    /**
     * A first pass makes one node per UUID, and a second links each node under every prompt it
     * requires; a required UUID missing from the list throws InvalidNetworkException.
     */
    private static Map<UUID, PromptNode> buildGraph(List<IPrompt> pl)
        throws InvalidNetworkException
    {
      Map<UUID, PromptNode> graph = new HashMap<UUID, PromptNode>();
      for (IPrompt p : pl)
      {
        PromptNode spn = new PromptNode(p);
        graph.put(p.getUUID(), spn);
      }
      for (PromptNode spn : graph.values())
      {
        for (UUID parentID : spn.getPrompt().getRequiredPromptCUIDs())
        {
          PromptNode parent = graph.get(parentID);
          if (parent == null)
          {
            throw new InvalidNetworkException("RCIPROMPT99999999", "InvalidLOVNetwork");
          }
          // addChild should construct the reverse path (from
          // parent->children!).
          parent.addChild(spn);
        }
      }
      return graph;
    }

    IPrompt nodePrompt;
    Map<UUID, PromptNode> childNodes = new HashMap<UUID, PromptNode>();
    PromptState state;

    PromptNode(IPrompt p)
    {
      nodePrompt = p;
      state = PromptState.unvisited;
    }

    /**
     * Reaching a child that is still in progress means a back edge and so a cycle; a prompt that
     * requires itself fails this way at once.
     */
    private void visit(List<IPrompt> sortedList) throws InvalidNetworkException
    {
      this.state = PromptState.inProgress;

      // Children are iterated from a HashMap, so the relative order of sibling prompts in the
      // sorted result is not fixed by the input order.
      for (PromptNode child : childNodes.values())
      {

        if (child.state == PromptState.unvisited)
        {
          // re-entrant visit
          child.visit(sortedList);
        }
        else if (child.state == PromptState.inProgress)
        {
          // cycle detected!!
          throw new InvalidNetworkException("RCIPROMPT99999999", "InvalidLOVNetwork");
        }
      }
      this.state = PromptState.finished;
      sortedList.add(0, nodePrompt);
    }

    private void addChild(PromptNode child)
    {
      // Keyed by the child's UUID, so a prompt that lists the same parent twice still creates only
      // one edge.
      childNodes.put(child.getPrompt().getUUID(), child);
    }

    boolean contains(PromptNode node)
    {
      return childNodes.containsValue(node);
    }

    /**
     * Searches this node and then its descendants depth first, returning the first node whose
     * prompt has the given UUID, or null.
     */
    PromptNode fetchNodeByID(UUID id)
    {
      if (nodePrompt.getUUID().equals(id))
        return this;
      for (PromptNode node : childNodes.values())
      {
        PromptNode foundNode = node.fetchNodeByID(id);
        if (foundNode != null)
          return foundNode;
      }
      return null;
    }

    private IPrompt getPrompt()
    {
      return nodePrompt;
    }

    private Collection<PromptNode> getChildNodes()
    {
      // A read-only view over the live child map, never null; callers cannot add edges through it.
      return Collections.unmodifiableCollection(childNodes.values());
    }

  }

}
