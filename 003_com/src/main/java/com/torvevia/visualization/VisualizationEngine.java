/*
 * Keeps one engine per product id in a static registry and lets each engine load providers from
 * definition files and cache one LocalizedEngine per locale. loadAvailableGraphics builds a
 * VisuProvider for each listed provider whose languages the engine accepts. Each provider eagerly
 * reads its localization names, common and graphic libraries, feed specs, scoring rules,
 * migrations and data samples. Every file name is resolved through resourcePaths, which tries the
 * product's own paths first. Since loading clears the locale cache, a LocalizedEngine fetched
 * before a load is not returned again after it.
 */
package com.torvevia.visualization;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.internal.VisuVersionManager;
import com.torvevia.visualization.dataexchange.data.DataSamplesManager;
import com.torvevia.visualization.feed.definition.generated.XMLDataFeedDefinitionList;
import com.torvevia.visualization.formatting.IFormatFactory;
import com.torvevia.visualization.formatting.defaultimpl.SimpleFormatFactory;
import com.torvevia.visualization.graphic.resource.GraphicResources;
import com.torvevia.visualization.graphic.xml.scoring.generated.XMLScoringRules;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLDefaultValues;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settingsdefinition.generated.XMLVisualizationLibrary;
import com.torvevia.visualization.rendering.formats.OutputType;
import com.torvevia.visualization.xml.generated.XMLFile;
import com.torvevia.visualization.xml.generated.XMLProvider;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Public API entry: loads the providers a definition file lists (their graphics, feeds, default
 * values, scoring rules, id migrations and data samples) and hands out a LocalizedEngine per
 * locale over them.
 */
public class VisualizationEngine {

    /** Package path searched for definition files named without one. */
    static final String DEFAULT_PACKAGE_PATH = "com/torvevia/visualization/resources/";

    /**
     * Keyed by product id; a HashMap accepts a null key, so getInstance() with no product stores
     * its engine under null. All access synchronizes on this map.
     */
    private static final Map INSTANCES = new HashMap();

    private final String productId_;
    private final int availableOutputTypes_;
    private final int supportedLanguages_;
    private final String[] paths_;
    /**
     * Only loadAvailableGraphics adds to this list and nothing removes from it, so a second load
     * appends its providers after the first load's.
     */
    private final ArrayList providers_ = new ArrayList();
    private final Map localizedEngines_ = new HashMap();
    private final GraphicResources resources_ = new GraphicResources();
    private final IFormatFactory formatFactory_ = new SimpleFormatFactory();

    private VisualizationEngine(String productId, int availableOutputTypes, int supportedLanguages, String[] paths) {
        productId_ = productId;
        availableOutputTypes_ = availableOutputTypes;
        supportedLanguages_ = supportedLanguages;
        // A null path list becomes empty so resourcePaths can loop over it without a null check.
        paths_ = paths == null ? new String[0] : paths;
    }

    /**
     * @return the engine shared by callers that name no product
     */
    public static VisualizationEngine getInstance() {
        return getInstance(null);
    }

    /**
     * @return the engine of this product, every output type and the java language allowed
     */
    public static VisualizationEngine getInstance(String productID) {
        synchronized (INSTANCES) {
            VisualizationEngine engine = (VisualizationEngine) INSTANCES.get(productID);
            if (engine == null) {
                // The output mask is the bitwise complement of OutputType.UNKNOWN, and the
                // language mask holds only JAVA, so this default engine skips any provider whose
                // declared languages lack the JAVA bit.
                engine = new VisualizationEngine(productID, ~OutputType.UNKNOWN, SupportedLanguage.JAVA, null);
                INSTANCES.put(productID, engine);
            }
            return engine;
        }
    }

    /**
     * Creates (or replaces) the engine of this product.
     * @param availableOutputTypes output types (OutputType bits) the product's graphics may offer
     * @param supportedLangs languages (SupportedLanguage bits) of the providers the product loads
     * @param paths package paths searched, before the default one, for definition files
     */
    public static VisualizationEngine getInstance(String productID, int availableOutputTypes, int supportedLangs, String[] paths) {
        synchronized (INSTANCES) {
            // Unlike the one-argument overload, this always builds a new engine and overwrites the
            // registry entry; callers that already hold the previous engine keep using it, but
            // getInstance no longer returns it.
            VisualizationEngine engine = new VisualizationEngine(productID, availableOutputTypes, supportedLangs, paths);
            INSTANCES.put(productID, engine);
            return engine;
        }
    }

    public String getProductId() {
        return productId_;
    }

    /**
     * Loads the providers listed by a definition file ("cvom" root). A provider whose languages
     * the engine does not support is skipped. Localized engines made before are dropped.
     * @param filePath resource path of the file
     */
    public synchronized void loadAvailableGraphics(String filePath) {
        VisuXmlRoot root = Helper.file2Root(resourcePaths(filePath, DEFAULT_PACKAGE_PATH));
        if (root.m_cvom == null) {
            throw new VisualizationInternalException("No provider list in " + filePath);
        }
        String rootPackagePath = Helper.getPackagePath(filePath, DEFAULT_PACKAGE_PATH);
        for (Iterator it = root.m_cvom.m_list_Provider.iterator(); it.hasNext();) {
            XMLProvider xp = (XMLProvider) it.next();
            // A provider with no SupportedLanguage attribute is always loaded. Otherwise its
            // decoded bits are ANDed with the engine's: with the engine at JAVA (0x01), a provider
            // mask containing 0x01 gives 1 and loads, while one without that bit gives 0 and is
            // skipped.
            if (xp.m_a_SupportedLanguage != null
                    && (Helper.decodeSupportedLanguage(xp.m_a_SupportedLanguage) & supportedLanguages_) == 0) {
                continue;
            }
            // The VisuProvider constructor reads all of the provider's files at once, so a bad
            // file throws here and leaves the providers already added by this loop in the list.
            providers_.add(new VisuProvider(xp, rootPackagePath));
        }
        // Dropping the cache forces the next getLocalizedEngine call for any locale to build a new
        // LocalizedEngine instead of returning one made before this load.
        localizedEngines_.clear();
    }

    /**
     * @return the localized engine of this locale, made once per locale
     */
    public synchronized LocalizedEngine getLocalizedEngine(Locale locale) {
        // Locales are matched with Locale.equals; because the method is synchronized, two threads
        // asking for the same locale share one instance.
        LocalizedEngine engine = (LocalizedEngine) localizedEngines_.get(locale);
        if (engine == null) {
            engine = new LocalizedEngine(this, locale);
            localizedEngines_.put(locale, engine);
        }
        return engine;
    }

    /**
     * @return the loaded providers, in load order
     */
    public VisuProvider[] getVisuProviders() {
        // Returns a copy, so later loads do not change an array already handed out.
        return (VisuProvider[]) providers_.toArray(new VisuProvider[providers_.size()]);
    }

    public GraphicResources getResources() {
        return resources_;
    }

    public IFormatFactory getFormatFactory() {
        return formatFactory_;
    }

    /**
     * The product's own package paths come first, then the paths Helper tries.
     */
    private String[] resourcePaths(String fileName, String rootPackagePath) {
        ArrayList list = new ArrayList();
        for (int i = 0; i < paths_.length; i++) {
            // Adds a missing trailing slash: a path "app/res" and file "x.xml" give
            // "app/res/x.xml".
            String path = paths_[i].endsWith("/") ? paths_[i] : paths_[i] + "/";
            list.add(path + fileName);
        }
        String[] others = Helper.buildResourcePaths(fileName, rootPackagePath);
        for (int i = 0; i < others.length; i++) {
            list.add(others[i]);
        }
        return (String[]) list.toArray(new String[list.size()]);
    }

    /**
     * One provider as its definition files describe it.
     */
    public class VisuProvider {

        private final XMLProvider xmlProvider_;
        private final String rootPackagePath_;
        private final String[] locFiles_;
        private final XMLGraphic[] xmlGraphics_;
        private final ArrayList libraries_ = new ArrayList();
        /**
         * Set from the first common definition file that contains a library; later common
         * libraries still join libraries_ but do not replace it.
         */
        private XMLVisualizationLibrary xlibTemplate_;
        private final XMLDataFeedDefinitionList dataFeedSpecList_ = new XMLDataFeedDefinitionList();
        private XMLScoringRules scoringRules_;
        private final VisuVersionManager visuVersionManager_;
        private final DataSamplesManager dataSamplesManager_ = new DataSamplesManager();

        /**
         * Reads the provider's lists in a fixed order: loc names, common definitions, graphic
         * definitions, feeds, scoring rules, migrations, then samples. Each file goes through load
         * or readSamples, so any unreadable one aborts the whole provider.
         */
        VisuProvider(XMLProvider xmlProvider, String rootPackagePath) {
            xmlProvider_ = xmlProvider;
            rootPackagePath_ = rootPackagePath;
            // The version manager starts from the provider's declared version, and the migration
            // files read below are added to it.
            visuVersionManager_ = new VisuVersionManager(xmlProvider.m_a_version);

            locFiles_ = files(xmlProvider.m_list_Loc);

            String[] commonDefs = files(xmlProvider.m_list_CommonDef);
            for (int i = 0; i < commonDefs.length; i++) {
                VisuXmlRoot root = load(commonDefs[i]);
                // Common definitions contribute libraries, so their default values are searched by
                // getXmlDefaultValues, but unlike the files of m_list_Def they add no graphics.
                if (root.m_MyVisualizationLibraries != null && root.m_MyVisualizationLibraries.m_Library != null) {
                    libraries_.add(root.m_MyVisualizationLibraries.m_Library);
                    if (xlibTemplate_ == null) {
                        xlibTemplate_ = root.m_MyVisualizationLibraries.m_Library;
                    }
                }
            }

            ArrayList graphics = new ArrayList();
            String[] defs = files(xmlProvider.m_list_Def);
            for (int i = 0; i < defs.length; i++) {
                VisuXmlRoot root = load(defs[i]);
                if (root.m_MyVisualizationLibraries != null && root.m_MyVisualizationLibraries.m_Library != null) {
                    XMLVisualizationLibrary library = root.m_MyVisualizationLibraries.m_Library;
                    libraries_.add(library);
                    // Graphics keep the order of the definition files and, within each file, the
                    // library's own order.
                    graphics.addAll(library.m_list_Graphic);
                }
            }
            xmlGraphics_ = (XMLGraphic[]) graphics.toArray(new XMLGraphic[graphics.size()]);

            String[] feeds = files(xmlProvider.m_list_FeedsDef);
            for (int i = 0; i < feeds.length; i++) {
                VisuXmlRoot root = load(feeds[i]);
                if (root.m_DataFeedDefinitionList != null) {
                    // Feed definitions from every feed file are merged into one list, in file
                    // order.
                    dataFeedSpecList_.m_list_DataFeedDefinition.addAll(root.m_DataFeedDefinitionList.m_list_DataFeedDefinition);
                }
            }

            String[] rules = files(xmlProvider.m_list_ScoringRules);
            // Stops at the first file whose root has scoring rules; the files after it are never
            // loaded.
            for (int i = 0; i < rules.length && scoringRules_ == null; i++) {
                scoringRules_ = load(rules[i]).m_ScoringRules;
            }

            String[] migrations = files(xmlProvider.m_list_Migration);
            for (int i = 0; i < migrations.length; i++) {
                VisuXmlRoot root = load(migrations[i]);
                if (root.m_Migrations != null) {
                    visuVersionManager_.addMigrations(root.m_Migrations);
                }
            }

            String[] samples = files(xmlProvider.m_list_DataSamplesDef);
            for (int i = 0; i < samples.length; i++) {
                readSamples(samples[i]);
            }
        }

        private String[] files(ArrayList xmlFiles) {
            String[] result = new String[xmlFiles.size()];
            for (int i = 0; i < result.length; i++) {
                result[i] = ((XMLFile) xmlFiles.get(i)).m_a_File;
            }
            return result;
        }

        private VisuXmlRoot load(String fileName) {
            return Helper.file2Root(resourcePaths(fileName, rootPackagePath_));
        }

        private void readSamples(String fileName) {
            String[] names = resourcePaths(fileName, rootPackagePath_);
            for (int i = 0; i < names.length; i++) {
                // Tries each candidate name with VisualizationEngine's class loader; the first
                // name that resolves is read and the method returns. A read failure is wrapped,
                // and if no name resolves the method throws.
                URL url = VisualizationEngine.class.getClassLoader().getResource(names[i]);
                if (url == null) {
                    continue;
                }
                try {
                    InputStream is = url.openStream();
                    try {
                        dataSamplesManager_.read(is);
                    } finally {
                        // Closing in finally releases the stream even when the samples manager
                        // fails to read it.
                        is.close();
                    }
                    return;
                } catch (IOException e) {
                    throw new VisualizationInternalException("IOException fileName: " + names[i], e);
                }
            }
            throw new VisualizationInternalException("Invalid fileName: " + fileName);
        }

        public XMLProvider getXmlProvider() {
            return xmlProvider_;
        }

        public String[] getLocFiles() {
            return locFiles_;
        }

        public String getRootPackagePath() {
            return rootPackagePath_;
        }

        public XMLGraphic[] getXmlGraphics() {
            return xmlGraphics_;
        }

        /**
         * @return the library of region and property templates (the first common definition)
         */
        public XMLVisualizationLibrary getXLibTemplate() {
            return xlibTemplate_;
        }

        public XMLDataFeedDefinitionList getDataFeedSpecList() {
            return dataFeedSpecList_;
        }

        public XMLScoringRules getScoringRules() {
            return scoringRules_;
        }

        public VisuVersionManager getVisuVersionManager() {
            return visuVersionManager_;
        }

        public DataSamplesManager getDataSamplesManager() {
            return dataSamplesManager_;
        }

        /**
         * @return the output types of the provider the engine exposes
         */
        public int getOutputTypeMask() {
            // Keeps only the declared types the engine also allows: a provider declaring bits 0x3
            // under an engine mask of 0x1 reports 0x1.
            return OutputType.decodeOutputType(xmlProvider_.m_a_Output) & availableOutputTypes_;
        }

        /**
         * The default values of the language and country, else of the language, else those given
         * for no language; null if the definitions give none.
         */
        public XMLDefaultValues getXmlDefaultValues(Locale locale) {
            // Walks every library in order. An exact language-and-country match returns at once.
            // Otherwise the first entry for the language with no country wins, else the first
            // entry with no language. For locale fr_CA and entries [neutral, fr, fr/CA], fr/CA is
            // returned; for fr_BE, fr is returned, and an fr/FR entry would be neither returned
            // nor kept as the language fallback.
            XMLDefaultValues byLanguage = null;
            XMLDefaultValues neutral = null;
            for (int i = 0; i < libraries_.size(); i++) {
                ArrayList list = ((XMLVisualizationLibrary) libraries_.get(i)).m_list_DefaultValues;
                for (int j = 0; j < list.size(); j++) {
                    XMLDefaultValues values = (XMLDefaultValues) list.get(j);
                    if (values.m_a_language == null || values.m_a_language.length() == 0) {
                        if (neutral == null) {
                            neutral = values;
                        }
                    } else if (values.m_a_language.equalsIgnoreCase(locale.getLanguage())) {
                        if (values.m_a_country != null && values.m_a_country.equalsIgnoreCase(locale.getCountry())) {
                            return values;
                        }
                        if (byLanguage == null && (values.m_a_country == null || values.m_a_country.length() == 0)) {
                            byLanguage = values;
                        }
                    }
                }
            }
            return byLanguage != null ? byLanguage : neutral;
        }
    }
}
