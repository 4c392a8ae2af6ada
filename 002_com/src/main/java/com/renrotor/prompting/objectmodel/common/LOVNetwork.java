/*
 * Holds a named set of prompts, keyed by their UUIDs, together with a data source, a URI, a
 * version and its own UUID. Prompts and the data source come in through the constructor, the
 * setters or, during XML reading, createMember. endElement then re-keys the prompt map, and
 * saveContents writes everything back out. isValid checks the required-prompt links with a
 * depth-first walk, using CycleHelper states and the cuidMap field, which buildCycleHelpers must
 * fill before hasCycle runs. isHierarchical and getHierarchicalPrompts build on that check to
 * accept and order prompts that form a single chain.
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
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.xml.sax.Attributes;

/**
 * Wrapper for an LOV Network and its Prompts.
 */
public class LOVNetwork implements ILOVNetwork
{
    private static final String XML_LOVNETWORK_NAME = "Name";
    private static final String XML_LOVNETWORK_LOVDS = "LOVDS";
    private static final String XML_LOVNETWORK_PROMPT = "Prompt";
    private static final String XML_LOVNETWORK_CUID = "CUID";
    private static final String XML_LOVNETWORK_ENTERPRISEURI = "EnterpriseURI";
    private static final String XML_LOVNETWORK_VERSION = "Version";

    private String name;
    private ILOVDataSource lovDS;
    /**
     * Keyed by each prompt's own UUID, so adding a second prompt with the same UUID replaces the
     * first.
     */
    private Map<UUID, IPrompt> prompts;
    private UUID cuid;
    private String enterpriseURI;
    private int version;
    private String description;

    public LOVNetwork(String name, ILOVDataSource lovDs, Collection<IPrompt> prompts, String uri)
    {
        // Each new network gets a fresh random identity, which copyTo overwrites but
        // copyToWithoutID keeps.
        this.cuid = UUID.randomUUID();
        this.name = name;
        this.lovDS = lovDs;
        this.enterpriseURI = uri;
        this.version = 0;
        this.prompts = new HashMap<UUID, IPrompt>();
        // A null collection leaves the network with an empty prompt map.
        if (prompts != null)
        {
            for (IPrompt i : prompts)
            {
                this.prompts.put(i.getUUID(), i);
            }
        }
    }

    public LOVNetwork()
    {
        this.cuid = UUID.randomUUID();
        this.prompts = new HashMap<UUID, IPrompt>();
    }

    public PromptObjectType getObjectType()
    {
        return PromptObjectType.LovNetwork;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public ILOVDataSource getLOVDataSource()
    {
        return lovDS;
    }

    public void setLOVDataSource(ILOVDataSource lovDS)
    {
        this.lovDS = lovDS;
    }

    public String getEnterpriseURI()
    {
        return enterpriseURI;
    }

    public void setEnterpriseURI(String enterpriseURI)
    {
        this.enterpriseURI = enterpriseURI;
    }

    public void addPrompt(IPrompt p)
    {
        this.prompts.put(p.getUUID(), p);
    }

    public IPrompt removePrompt(UUID promptCuid)
    {
        return this.prompts.remove(promptCuid);
    }

    public IPrompt getPrompt(UUID promptCuid)
    {
        return this.prompts.get(promptCuid);
    }

    public int getNumPrompts()
    {
        return this.prompts.size();
    }

    public Collection<IPrompt> getAllPrompts()
    {
        // Read-only view backed by the map, so prompts added or removed later show through it.
        return Collections.unmodifiableCollection(this.prompts.values());
    }

    public UUID getID()
    {
        return this.cuid;
    }

    public void setID(UUID guid)
    {
        this.cuid = guid;
    }

    /**
     * The linked URI and the enterprise URI are the same field under two names.
     */
    public String getLinkedURI()
    {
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

    /**
    * Start Gobbledygook XML serialization support.
    *
    * Save method is also implemented.
    */
    public Object createMember(String localName, Attributes attributes, XMLSerializationContext serialCtx,
                               Map map, boolean[] arr)
    {
        // The object is built from the element's attributes. Only Prompt and LOVDS elements are
        // stored, and objects for any other name are still returned to the reader.
        Object obj = ClassFactory.createObject(attributes, serialCtx, arr);
        if (localName.equals(XML_LOVNETWORK_PROMPT))
        {
            IPrompt p = (IPrompt)obj;
            // The prompt is keyed by the UUID it reports at this point; endElement re-keys it once
            // the whole element has been read.
            this.prompts.put(p.getUUID(), p);
        }
        else if (localName.equals(XML_LOVNETWORK_LOVDS))
        {
            this.lovDS = (ILOVDataSource)obj;
        }
        return obj;
    }

    public void endElement(String localName, Map map)
    {
        // A null or empty name marks the end of this object's own element. Rebuilding the map
        // makes each key equal the UUID the prompt holds now, so getPrompt and removePrompt find
        // it.
        if (localName == null || localName.length() == 0)
        {
            // re-insert all prompts keyed by their current UUID
            List<IPrompt> promptsList = new ArrayList<IPrompt>(this.prompts.values());
            this.prompts.clear();
            for (IPrompt p : promptsList)
            {
                this.prompts.put(p.getUUID(), p);
            }
        }
    }

    public void readElement(String localName, String content, Attributes attributes, Map map)
    {
        if (localName.equals(XML_LOVNETWORK_NAME))
        {
            this.name = content;
        }
        else if (localName.equals(XML_LOVNETWORK_ENTERPRISEURI))
        {
            this.enterpriseURI = content;
        }
        else if (localName.equals(XML_LOVNETWORK_CUID))
        {
            this.cuid = UUID.fromString(content);
        }
        else if (localName.equals(XML_LOVNETWORK_VERSION))
        {
            // Text that is not a well-formed UUID makes UUID.fromString throw an
            // IllegalArgumentException.
            this.version = XMLConverter.getInt(content);
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext serialCtx) throws IOException
    {
        // Save full type here; no slide or version
        String fullTypeName = XMLConverter.getXMLFromClassName(getClass().getName());
        writer.writeStartElement(fullTypeName, SerializationHelper.getHeaderAttributes(fullTypeName));
        saveContents(writer, serialCtx);
        writer.writeEndElement(fullTypeName);
    }

    public void save(XMLWriter writer, String tag, XMLSerializationContext serialCtx) throws IOException
    {
        String version = "2";
        writer.writeStartObjectElement(tag, version, this, serialCtx);
        saveContents(writer, serialCtx);
        writer.writeEndElement(tag);
    }

    /**
     * Writes Name, CUID, EnterpriseURI, each prompt, LOVDS, then Version. Prompts come out in
     * hash-map order, not insertion order. The description is not written.
     */
    public void saveContents(XMLWriter writer, XMLSerializationContext serialCtx) throws IOException
    {
        writer.writeTextElement(XML_LOVNETWORK_NAME, this.name, null);
        writer.writeTextElement(XML_LOVNETWORK_CUID, this.cuid.toString(), null);
        writer.writeTextElement(XML_LOVNETWORK_ENTERPRISEURI, this.enterpriseURI, null);

        for (IPrompt p : this.prompts.values())
        {
            writer.writeObjectElement(p, XML_LOVNETWORK_PROMPT, serialCtx);
        }

        writer.writeObjectElement(this.lovDS, XML_LOVNETWORK_LOVDS, serialCtx);
        writer.writeIntElement(XML_LOVNETWORK_VERSION, this.version, null);
    }

    public void startElement(String localName, Map map, Attributes attributes)
    {
    }

    /**
     * A hierarchical LOVNetwork is a valid chain: every prompt requires at most one other prompt,
     * no prompt is required twice, and all prompts except the root are required by another prompt.
     */
    public boolean isHierarchical()
    {
        // a network with cycles or missing prompts is not hierarchical
        if (!isValid())
        {
            return false;
        }

        // Collects each UUID that some prompt requires; a UUID required twice means two children
        // share a parent, which breaks the chain.
        Set<UUID> parents = new HashSet<UUID>();
        for (IPrompt p : this.prompts.values())
        {
            List<UUID> requiredPromptCUIDs = p.getRequiredPromptCUIDs();
            if (requiredPromptCUIDs != null)
            {
                if (requiredPromptCUIDs.size() > 1)
                {
                    return false;
                }
                else
                {
                    for (UUID parent : requiredPromptCUIDs)
                    {
                        if (!parents.add(parent))
                        {
                            return false;
                        }
                    }
                }
            }
        }

        // every prompt but the last child must be required by exactly one other prompt
        if (parents.size() != this.prompts.size() - 1)
        {
            return false;
        }

        return true;
    }

    /**
     * @return the list of hierarchical prompts in order root child1 child2 ...
     * @throws PromptingException
     */
    public List<IPrompt> getHierarchicalPrompts() throws PromptingException
    {
        if (!this.isHierarchical())
        {
            throw new PromptingException("RCIPROMPT99999999",
                "", PromptingResourcesFactory.getFactory(),
                "NonHierarchicalLOVNetwork");
        }

        List<IPrompt> ret = new LinkedList<IPrompt>();

        // find the root
        IPrompt next = null;
        // The root is the first prompt whose requirement list is null or empty. Map order decides
        // which one is picked if more than one qualifies.
        for (IPrompt candidate : this.prompts.values())
        {
            List<UUID> requiredPromptCUIDs = candidate.getRequiredPromptCUIDs();

            if (requiredPromptCUIDs == null || requiredPromptCUIDs.size() <= 0)
            {
                next = candidate;
                break;
            }
        }

        if (next == null)
        {
            throw new PromptingException("RCIPROMPT99999999",
                "", PromptingResourcesFactory.getFactory(),
                "InconsistentLOVNetwork");
        }

        // Walks the chain downward, each step scanning every prompt for the one that requires the
        // current prompt, so the walk takes quadratic time in the prompt count.
        while (next != null)
        {
            ret.add(next);
            next = findPromptRequiring(next.getUUID());
        }

        // Returns null, not an exception, when the chain reached from the root does not cover
        // every prompt.
        if (ret.size() != this.prompts.size())
        {
            return null;
        }

        return ret;
    }

    /**
     * Returns the first prompt in map order whose requirements list contains the given UUID, or
     * null if none does.
     */
    private IPrompt findPromptRequiring(UUID reqPrompt)
    {
        for (IPrompt i : this.prompts.values())
        {
            List<UUID> requiredPromptCUIDs = i.getRequiredPromptCUIDs();
            if (requiredPromptCUIDs != null && requiredPromptCUIDs.contains(reqPrompt))
            {
                return i;
            }
        }
        return null;
    }

    /**
     * Depth-first visit state per prompt: unvisited, inProgress while its requirements are being
     * walked, and finished once none of them led back to it.
     */
    private static class CycleHelper
    {
        enum PromptState
        {
            unvisited, inProgress, finished,
        };

        PromptState state = PromptState.unvisited;
        IPrompt prompt;

        CycleHelper(IPrompt prompt)
        {
            this.prompt = prompt;
        }
    }

    /**
     * Maps prompt UUIDs to their helpers. It is filled by buildCycleHelpers, read by hasCycle, and
     * exists only during isValid.
     */
    private Map<UUID, CycleHelper> cuidMap = null;

    /**
     * A valid LOVNetwork has no cycles and no missing required prompts.
     */
    public boolean isValid()
    {
        if (this.prompts == null)
        {
            return true;
        }

        // Must run before hasCycle, which looks up every required UUID in cuidMap.
        List<CycleHelper> allHelpers = buildCycleHelpers();

        // Starts a walk from each prompt not reached by an earlier walk, so separate groups of
        // linked prompts are all checked.
        for (CycleHelper s : allHelpers)
        {
            if (s.state == CycleHelper.PromptState.unvisited)
            {
                try
                {
                    if (hasCycle(s))
                    {
                        cuidMap = null;
                        return false;
                    }
                }
                catch (PromptingException e)
                {
                    // A required UUID that names no prompt in this network counts as invalid, the
                    // same as a cycle.
                    return false;
                }
            }
        }

        cuidMap = null;
        return true;
    }

    private boolean hasCycle(CycleHelper helper) throws PromptingException
    {
        helper.state = CycleHelper.PromptState.inProgress;
        List<UUID> requiredPromptCUIDs = helper.prompt.getRequiredPromptCUIDs();

        if (requiredPromptCUIDs != null)
        {
            for (UUID i : requiredPromptCUIDs)
            {
                CycleHelper n = cuidMap.get(i);
                if (n == null)
                {
                    throw new PromptingException("RCIPrompt00000041",
                        "", PromptingResourcesFactory.getFactory(),
                        "InconsistentLOVNetwork");
                }

                // Reaching a prompt that is still in progress means the walk came back along its
                // own path. Example: A requires B and B requires A; A goes in progress, B goes in
                // progress, and B's requirement A is found in progress, giving true.
                if (n.state == CycleHelper.PromptState.inProgress)
                {
                    return true;
                }
                else if (n.state == CycleHelper.PromptState.finished)
                {
                    // A finished prompt was already shown to lead to no cycle, so it is not walked
                    // again.
                    continue;
                }
                else if (hasCycle(n))
                {
                    return true;
                }
            }
        }

        // Marked finished only after all its requirements were walked. The recursion goes as deep
        // as the longest requirement chain.
        helper.state = CycleHelper.PromptState.finished;
        return false;
    }

    private List<CycleHelper> buildCycleHelpers()
    {
        cuidMap = new HashMap<UUID, CycleHelper>();
        List<CycleHelper> ret = new ArrayList<CycleHelper>();

        for (IPrompt i : this.prompts.values())
        {
            CycleHelper cs = new CycleHelper(i);
            ret.add(cs);
            cuidMap.put(i.getUUID(), cs);
        }

        return ret;
    }

    public Object clone(boolean deep)
    {
        LOVNetwork copy = new LOVNetwork();
        copyTo(copy, deep);
        return copy;
    }

    public ILOVNetwork cloneWithoutID(boolean deep)
    {
        LOVNetwork copy = new LOVNetwork();
        // The copy keeps the random UUID from its own constructor, so it gets a new identity with
        // the same content.
        copyToWithoutID(copy, deep);
        return copy;
    }

    public void copyTo(Object other, boolean deep)
    {
        LOVNetwork o = (LOVNetwork)other;
        copyToWithoutID(o, deep);
        // The identity is set after the content copy because copyToWithoutID never touches the
        // target's UUID.
        o.cuid = this.cuid;
    }

    public void copyToWithoutID(Object other, boolean deep)
    {
        LOVNetwork o = (LOVNetwork)other;
        o.name = this.name;

        // A deep copy with a source data source first tries to copy into the target's existing
        // data source when CloneUtil allows it, and otherwise clones one. Otherwise the target
        // gets the same reference, or null if the source has none.
        if (this.lovDS != null && deep)
        {
            if (CloneUtil.canCopyTo(this.lovDS, o.lovDS))
            {
                this.lovDS.copyTo(o.lovDS, deep);
            }
            else
            {
                o.lovDS = (ILOVDataSource)lovDS.clone(deep);
            }
        }
        else
        {
            o.lovDS = this.lovDS;
        }

        if (deep)
        {
            for (IPrompt i : this.prompts.values())
            {
                // Clones go into the target's existing map under the source UUIDs, and entries
                // already in that map stay.
                o.prompts.put(i.getUUID(), (IPrompt)i.clone(deep));
            }
        }
        else
        {
            // A shallow copy shares the same map object, so prompts added or removed on either
            // network are seen by both.
            o.prompts = this.prompts;
        }

        o.description = description;
        o.enterpriseURI = enterpriseURI;
        o.version = version;
    }

    public boolean hasContent(Object other)
    {
        // Also false for null, since instanceof is false for null.
        if (other instanceof LOVNetwork == false)
        {
            return false;
        }
        LOVNetwork o = (LOVNetwork)other;
        if (!CloneUtil.equalStrings(this.name, o.name))
        {
            return false;
        }
        if (!CloneUtil.hasContent(lovDS, o.lovDS))
        {
            return false;
        }
        if (!CloneUtil.equalObjects(this.cuid, o.cuid))
        {
            return false;
        }
        if (!CloneUtil.equalStrings(this.enterpriseURI, o.enterpriseURI))
        {
            return false;
        }
        // Equal sizes plus every key of this map found in the other with matching content means
        // both maps hold the same UUIDs. The description is not compared.
        if (this.prompts.size() != o.prompts.size())
        {
            return false;
        }
        Set<UUID> keys = this.prompts.keySet();
        IPrompt thisPrompt = null;
        IPrompt objPrompt = null;
        for (UUID i : keys)
        {
            thisPrompt = this.prompts.get(i);
            objPrompt = o.prompts.get(i);
            if (objPrompt == null)
            {
                return false;
            }
            if (!CloneUtil.hasContent(thisPrompt, objPrompt))
            {
                return false;
            }
        }

        if (!(this.version == o.version))
        {
            return false;
        }

        return true;
    }

    public void disconnect()
    {
        // Nothing to do here
    }

    public boolean isConnected()
    {
        // A URI of only whitespace counts as not connected. Example: "  " trims to length 0,
        // giving false.
        if (enterpriseURI == null || enterpriseURI.trim().length() == 0)
        {
            return false;
        }
        return true;
    }

    public void refresh()
    {
    }

    public String getDescription()
    {
        return description;
    }

    public void setDescription(String description)
    {
        this.description = description;
    }
}
