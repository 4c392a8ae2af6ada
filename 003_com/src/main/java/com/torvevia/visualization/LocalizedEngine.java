package com.torvevia.visualization;

import com.torvevia.foundation.logging.ILogger;
import com.torvevia.foundation.logging.LoggerManager;
import com.torvevia.visualization.common.exceptions.SerializationException;
import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.feed.definition.DataFeedDefinition;
import com.torvevia.visualization.feed.definition.generated.XMLDataFeedDefinition;
import com.torvevia.visualization.feed.definition.generated.XMLDataFeedDefinitionList;
import com.torvevia.visualization.formatting.IFormatFactory;
import com.torvevia.visualization.graphic.GraphicDef;
import com.torvevia.visualization.graphic.PropertyDef;
import com.torvevia.visualization.graphic.PublicGraphicDef;
import com.torvevia.visualization.graphic.RegionDef;
import com.torvevia.visualization.graphic.VisuFont;
import com.torvevia.visualization.graphic.VisuInteger;
import com.torvevia.visualization.graphic.VisuTemplate;
import com.torvevia.visualization.graphic.resource.GraphicResource;
import com.torvevia.visualization.graphic.resource.GraphicResourceType;
import com.torvevia.visualization.graphic.resource.GraphicResources;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLScoringRules;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisualizationLibrary;
import com.torvevia.visualization.internal.util.ResourceFormat;
import com.torvevia.visualization.internal.util.Resources;
import com.torvevia.visualization.xml.generated.XMLLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * Public API, localized answers.
 */
public class LocalizedEngine {

    /**
     * Class implementation logger
     */
    private static final ILogger LOGGER = LoggerManager.getLogger(LocalizedEngine.class);

    /**
     * Locale applied to this localized engine.
     */
    private Locale locale_;

    /**
     * Graphic information (the GraphicDef objects).
     */
    private Hashtable graphicDefHt_ = new Hashtable();

    /**
     * Graphic information (the PublicGraphicDef objects).
     */
    private Hashtable publicGraphicHt_ = new Hashtable();

    /**
     * Providers information.
     */
    private Hashtable providerHt_ = new Hashtable();

    /**
     * Data feed specifications.
     */
    private Hashtable feedSpecHt_ = new Hashtable();

    /**
     * Scoring rules
     */
    private XMLScoringRules xmlScoringRules_;

    private GraphicResources resources_;
    private final IFormatFactory formatFactory_;
    private VisuFont defaultFont_;

    /**
     * Constructor.
     * @param engine engine
     * @param locale locale to be aplied to this localized engine
     */
    LocalizedEngine(VisualizationEngine engine, Locale locale) {
        // Holds the locale given at construction and never changes it; every Localizator this
        // engine builds, including those from getLocalizator, uses it.
        locale_ = locale;
        formatFactory_ = engine.getFormatFactory();
        resources_ =  engine.getResources();
        // Each provider is loaded in array order, and the order matters: feed specifications and
        // public graphics from later providers overwrite same-id entries from earlier ones, and
        // the scoring rules come only from index 0.
        VisualizationEngine.VisuProvider[] visuProviders = engine.getVisuProviders();
        int i = 0;
        for (i = 0; i < visuProviders.length; i++) {
            // One Localizator per provider, so each provider's strings are looked up only in its
            // own localization files and root package path.
            Localizator loc = new Localizator(locale, visuProviders[i].getLocFiles(), visuProviders[i].getRootPackagePath());
            String loaderLibrary = null;
            String loaderClass = null;
            String loaderVersion = null;
            // Only the first loader whose language is "java" is kept; if none matches, library,
            // class and version stay null when passed to the ProviderDescription.
            Iterator iter = visuProviders[i].getXmlProvider().m_list_Loader.iterator();
            while (iter.hasNext()) {
                XMLLoader xmlLoader = (XMLLoader) iter.next();
                if (xmlLoader.m_a_language.equals("java")) {
                    loaderLibrary = xmlLoader.m_a_Library;
                    loaderClass = xmlLoader.m_a_Class;
                    loaderVersion = xmlLoader.m_a_version;
                    break;
                }
            }
            XMLDataFeedDefinitionList xmlList = visuProviders[i].getDataFeedSpecList();
            // Feed specifications go into a table shared by all providers, keyed by id, so a
            // duplicate id from a later provider replaces the earlier one.
            iter = xmlList.m_list_DataFeedDefinition.iterator();
            while (iter.hasNext()) {
                XMLDataFeedDefinition xmlSpec = (XMLDataFeedDefinition) iter.next();
                DataFeedDefinition spec = new DataFeedDefinition(xmlSpec, null, loc);
                feedSpecHt_.put(spec.getId(), spec);
            }

            // The provider receives the whole shared feed table, not just its own entries, so it
            // can also see specifications loaded by providers before it.
            ProviderDescription provider = new ProviderDescription(feedSpecHt_, visuProviders[i], loaderLibrary, loaderClass, loaderVersion, loc);
            provider.setDefaultValues(visuProviders[i].getXmlDefaultValues(locale));
            // The mask limits which output types this provider exposes; a public graphic is kept
            // only if its output types overlap the mask.
            int mask = visuProviders[i].getOutputTypeMask();
            Iterator iterPg;
            for (int j = 0; j < visuProviders[i].getXmlGraphics().length; j++) {
                XMLGraphic xg = visuProviders[i].getXmlGraphics()[j];
                GraphicDef gd = buildGraphicDef(provider, xg, loc, visuProviders[i].getXLibTemplate());
                iterPg = gd.getPublicGraphics().iterator();
                boolean found = false;
                while (iterPg.hasNext()) {
                    PublicGraphicDef pg = (PublicGraphicDef) iterPg.next();
                    // A public graphic with no output type in common with the mask is skipped
                    // entirely and is never registered or described.
                    if ((pg.getAvailableOutputTypes() & mask) == 0) {
                        continue;
                    }
                    found = true;
                    publicGraphicHt_.put(pg.getId(), pg);
                    // The description stores the intersection of the graphic's output types and
                    // the mask. For example, available types 0b0110 with mask 0b0011 give 0b0010.
                    provider.addGraphicDescription(new GraphicDescription(pg, pg.getAvailableOutputTypes() & mask));
                }
                // A GraphicDef is registered only if at least one of its public graphics survived
                // the mask, so getGraphicDef and getDataFeedSpecification return null for a def
                // whose graphics were all filtered out.
                if (found) {
                    graphicDefHt_.put(gd.getId(), gd);
                }
            }

            providerHt_.put(provider.getId(), provider);

            // scoring rules needs to be extracted from the main provider
            if (i == 0) {
                // The rules are checked right after the first provider is loaded, so they can only
                // refer to public graphics and feeds that provider defines; an unknown feed id
                // throws and aborts construction.
                xmlScoringRules_ = visuProviders[i].getScoringRules();
                Score.checkValidScoringRules(xmlScoringRules_, feedSpecHt_, publicGraphicHt_);
            }
        }
    }

    /**
     * Returns
     * @return Locale.
     */
    public Locale getLocale() {
        return locale_;
    }

    /**
     * Returns
     * @return array of all providers
     */
    public ProviderDescription[] getProviders() {
        // The order follows the hashtable, not the order in which providers were loaded, so
        // callers must not rely on it.
        ProviderDescription[] result = new ProviderDescription[providerHt_.size()];
        Enumeration myenum = providerHt_.keys();
        int i = 0;
        while (myenum.hasMoreElements()) {
            result[i++] = (ProviderDescription) providerHt_.get(myenum.nextElement());
        }
        return result;
    }

    /**
     * Returns
     * @param id id
     * @return Provider information for the given id or null
     */
    ProviderDescription getProvider (String id) {
        ProviderDescription result = null;
        if (id != null) {
            result = (ProviderDescription) providerHt_.get(id);
        }
        return result;
    }

    /**
     * @return an array with all the graphics (GraphicDescription objects) available in this localized engine
     */
    public GraphicDescription[] getGraphics() {
        // Graphics are collected provider by provider in hashtable order, so the order of the
        // result is not fixed.
        ArrayList list = new ArrayList();
        Enumeration myenum = providerHt_.elements();
        while (myenum.hasMoreElements()) {
            ProviderDescription provider = (ProviderDescription)myenum.nextElement();
            Collection subList = provider.getGraphicDescriptionList();
            Iterator subIter = subList.iterator();
            while (subIter.hasNext()) {
                list.add(subIter.next());
            }
        }
        GraphicDescription[] result = new GraphicDescription[list.size()];
        list.toArray(result);
        return result;
    }

    /**
     * @return all data feed specifications
     */
    public DataFeedDefinition[] getDataFeedSpecifications() {
        // Feeds from all providers are returned; an id defined more than once appears only once,
        // as the last provider that loaded it.
        DataFeedDefinition[] result = new DataFeedDefinition[feedSpecHt_.size()];
        Enumeration myenum = feedSpecHt_.keys();
        int i = 0;
        while (myenum.hasMoreElements()) {
            result[i++] = (DataFeedDefinition) feedSpecHt_.get(myenum.nextElement());
        }
        return result;
    }

    public GraphicInstance getGraphicInstance(DataDescriptor dataDescriptor) {
        GraphicInstance gi = new GraphicInstance(this);
        gi.setDataDescriptor(dataDescriptor);
        return gi;
    }


    public GraphicInstance getGraphicInstance(InputStream is) throws SerializationException {
        GraphicInstance gi = new GraphicInstance(this);
        gi.init(is);
        return gi;
    }

    /**
     * Returns a GraphicInstance for the given public graphic id
     * @param graphicId The public graphic id of the returned GraphicInstance
     * @return
     */
    public GraphicInstance getGraphicInstance(String graphicId) {
        GraphicInstance gi = new GraphicInstance(this);
        gi.turnTo(graphicId);
        return gi;
    }


    /**
     * Not implemented, always returns <code>null</code>. Use getGraphicInstance(String) instead.
     */
    public GraphicInstance getGraphicInstance(String templateLib, String templateID) {
        return null;
    }

    /**
     * Returns a GraphicInstance for the given GraphicDescription
     * @param description
     * @return
     */
    public GraphicInstance getGraphicInstance(GraphicDescription description) {
        GraphicInstance gi = new GraphicInstance(this);
        gi.turnTo(description.getId());
        return gi;
    }

    /**
     * Returns a GraphicInstance with the given publicGraphicId and size
     * @see GraphicInstance#getSampleDataHolder
     *
     * @param public graphicId, width and height
     * @return GraphicInstance
     */
    public GraphicInstance getSampleImage(String graphicId, int width, int height) {
        return this.getSampleImage(graphicId, width, height, null, null, 0, null);
    }

    /**
     * Returns a GraphicInstance with the given publicGraphicId and size
     * Set this GraphicInstance with the given template
     * @param graphicId
     * @param width
     * @param height
     * @param template if template is not <code>null</code>, use it instead of the default template
     * @param inputDataHolder if inputDataHolder is <code>null</code>, use the default sample set instead
     * @param output the output type. 0 = no graphic rendering
     * @param os Stream where rendering will be done, if not <code>null</code>
     * @see GraphicInstance#getSampleDataHolder
     * @return GraphicInstance
     */
    public GraphicInstance getSampleImage(String graphicId, int width, int height, VisuTemplate template, DataHolder inputDataHolder, int output, OutputStream os) {
        // The remaining steps assume that turnTo resolved the id, and they also expect the public
        // graphic to have a "root" region.
        GraphicInstance gi = getGraphicInstance(graphicId);
        if (template != null) {
            gi.getGraphic().initFromTemplate(template);
        }
        RegionDef region = gi.getGraphic().getPublicGraphicDef().getRegion("root");
        PropertyDef prop = region.getProperty("width");
        // The width and height properties are set only if the root region declares them; otherwise
        // the given size is silently ignored.
        if (prop != null){
            gi.getGraphic().setPropertyValue(region.getId(),prop.getId(), new VisuInteger(width));
        }
        prop = region.getProperty("height");
        if (prop != null){
            gi.getGraphic().setPropertyValue(region.getId(),prop.getId(), new VisuInteger(height));
        }

        DataHolder dholder = inputDataHolder;
        // Without caller data, the sample is looked up using the graphic's sample uid and only the
        // language part of this engine's locale, so a country variant does not pick a different
        // sample.
        if (dholder == null) {
            String sampleUid = gi.getGraphic().getGraphicDescription().getPublicGraphic().getDataSampleUid();
            dholder = gi.getPublicGraphicDef().getGraphicDef().getProviderDescription()
                    .getDataSamplesManager().get(sampleUid, locale_.getLanguage());
        }
        if (dholder != null) {
            gi.setDataDescriptor(dholder.getDataDescriptor());
            gi.setDataAdapter(dholder.getDataAdapter());
        }
        else {
            LOGGER.warn("No sample set resolved for:" + graphicId);
        }

         try {
             // Rendering happens only when a stream is supplied; otherwise the output argument is
             // not used.
             if (os != null) {
                 os.write(gi.makeGraph(output).render());
             }
         }
         catch (IOException e) {
             // A write failure is rethrown wrapped as an internal exception, so callers do not
             // need to handle IOException.
             throw new VisualizationInternalException(e);
         }
        return gi;
    }

    /**
     * Gets the data feed spec associated with a given graphic def id
     * @param graphicId
     * @return The DataFeedSpecification associated with the given graphicId.
     * Return <code>null</code> if the graphicId is unknown.
     */
    protected DataFeedDefinition getDataFeedSpecification(String graphicId) {
        DataFeedDefinition result = null;

        GraphicDef gd = (GraphicDef) graphicDefHt_.get(graphicId);
        if (gd != null) {
            String feedId = gd.getFeedId();
            // Returns null if the graphic def is unknown, and also if its feed id has no entry in
            // the table.
            result = (DataFeedDefinition) feedSpecHt_.get(feedId);
        }
        return result;
    }

    /**
     * Gets the graphic def associated with a given graphic def id
     * @param graphicId
     * @return The GraphicDefinition associated with the given graphicId.
     * Return <code>null</code> if the graphicId is unknown.
     */
    protected GraphicDef getGraphicDef(String graphicId) {
        return (GraphicDef) graphicDefHt_.get(graphicId);
    }

    /**
     * Gets the public graphic definition associated with a given public graphic id
     * @param publicGraphicId
     * @return The PublicGraphicDefinition associated with the given PublicGraphicId.
     * Return <code>null</code> if the publicGraphicId is unknown.
     */
    protected PublicGraphicDef getPublicGraphic(String publicGraphicId) {
        return (PublicGraphicDef) publicGraphicHt_.get(publicGraphicId);
    }

    /**
     * Gets the scoring information associated
     * @return XMLScoringRules object associated
     */
    XMLScoringRules getXMLScoringRules() {
        return xmlScoringRules_;
    }

    private GraphicDef buildGraphicDef(ProviderDescription pdesc, XMLGraphic xg, Localizator loc, XMLVisualizationLibrary library) {
        return new GraphicDef(xg, pdesc, loc, library, pdesc.getAvailableOutputTypes());
    }

    public GraphicResource getResource(GraphicResourceType type, String id) {
        GraphicResource resource = resources_.getResource(type, id);
        if (resource == null) {
            // A missing resource is only logged; callers receive null and must handle it
            // themselves.
            LOGGER.warn("Resource "+id+" not found. Expected behavior modified");
        }
        return resource;
    }

    /**
     * @return Returns the resources.
     */
    public GraphicResources getResources() {
        return resources_;
    }

    public IFormatFactory getFormatFactory() {
        return formatFactory_;
    }

    /**
     * Returns a Localizator object to translate resource strings for this localized engine locale
     * @param locFiles array of resource file paths in the java package format, eg /com/mycompany/MyFile
     * @return a Localizator object to translate resource strings for this localized engine locale
     */
    Localizator getLocalizator (String[] locFiles, String rootPackagePath) {
        return new Localizator(locale_, locFiles, rootPackagePath);
    }


    /**
     * A Localizator is an object that translate resource strings for this localized engine locale.
     * @see #getLocalizator(String[], String)
     */
    public class Localizator {

        private Locale currentLocale_;
        private Resources[] resourcesList_;
        private Hashtable valueHt_ = new Hashtable();

        /**
         * Each file becomes one Resources entry, searched in array order, so the first file that
         * translates a key wins.
         */
        Localizator(Locale locale, String[] locFiles, String rootPackagePath) {
            currentLocale_ = locale;
            resourcesList_ = new Resources[locFiles.length];

            for (int i = 0; i < locFiles.length; i++) {
                resourcesList_[i] = Resources.getResources(Helper.buildResourcePaths(locFiles[i], rootPackagePath), currentLocale_, ResourceFormat.DEFAULT);
            }
        }

        public Locale getLocale() {
            return currentLocale_;
        }

        public String getValue(String key) {
            String result = key;
            // Only keys longer than four characters that start with "ids_" (in any case) are
            // translated. A null, short or non-prefixed key is returned unchanged and is not
            // cached.
            if ((key != null) && (key.length() > 4) && key.substring(0, 4).equalsIgnoreCase("ids_")) {
                if (valueHt_.containsKey(key)) {
                    result = (String) valueHt_.get(key);
                } else {
                    // compute caches its result, including a key that found no translation, so
                    // each key is resolved at most once per Localizator.
                    result = compute(key);
                }
            }
            return result;
        }

        private String compute(String key) {
            String result = key;
            for (int i = 0; i < resourcesList_.length; i++) {
                // Null Resources entries are skipped, in case a file could not be loaded.
                if (resourcesList_[i] != null) {
                    String loc = resourcesList_[i].getMessage(key);
                    // The text "???" counts as a missing translation, so the search moves on to
                    // the next file.
                    if ((loc != null) && (!loc.equals("???"))) {
                        result = loc;
                        break;
                    }
                }
            }
            // When nothing matches, the key itself is cached and returned as the value.
            valueHt_.put(key, result);
            return result;
        }
    }

    /**
     * @see VisualizationEngine#getDefaultFont()
     */
    public VisuFont getDefaultFont() {
        return defaultFont_;
    }
    /**
     * @see VisualizationEngine#setDefaultFont(VisuFont)
     */
    public void setDefaultFont(VisuFont defaultFont) {
        defaultFont_ = defaultFont;
    }



} //class
