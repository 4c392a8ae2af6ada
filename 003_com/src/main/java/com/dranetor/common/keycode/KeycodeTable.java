/*
 * Holds fixed data for keycode handling in this package: two groups of int constants, a sorted
 * list of feature-key names, and a table of product rows typed as KeycodeEntry. Everything is
 * static and is built once when the class is initialized, so no instance is needed or created. The
 * row table is produced by createEntries and comes out with length zero. KeycodeEntry is a plain
 * holder whose fields are set only through its constructor and read directly from within the
 * package.
 */
package com.dranetor.common.keycode;

/**
 * Package-private with only static members, so only code in com.dranetor.common.keycode can name
 * it.
 */
class KeycodeTable
{
    /**
     * KIND_ values run from 1 through 7 with no gaps and none is 0, so a default int of 0 matches
     * no kind.
     */
    public static final int KIND_BASE = 1;
    public static final int KIND_PLUS = 2;
    public static final int KIND_PRO = 3;
    public static final int KIND_ENTERPRISE = 4;
    public static final int KIND_TRIAL = 5;
    public static final int KIND_EVAL = 6;
    public static final int KIND_DEV = 7;
    /**
     * SCOPE_ALL's value 3 equals SCOPE_LOCAL | SCOPE_REMOTE, since 1 | 2 = 3.
     */
    public static final int SCOPE_LOCAL = 1;
    public static final int SCOPE_REMOTE = 2;
    public static final int SCOPE_ALL = 3;
    /**
     * Entries are in ascending String.compareTo order, which compares UTF-16 code units, so
     * uppercase sorts before lowercase. For example "EIM.CID" comes before "EIM.Case" because 'I'
     * (73) is less than 'a' (97), and "PEG.SAP.Toolbar" precedes "PEG.SAPIK" because '.' (46) is
     * less than 'I'. A name added out of this order breaks the sorting.
     */
    public static final String[] featureKeys = { "AA.EnableCPCM", "AA.EnableSAO", "AA.EnableSOX", "AF.EnableDM", "AF.EnablePM", "AF.EnablePrediction", "AF.EnableSPC", "AF.EnableSets", "BOE.BOEFamily", "BOE.CALUsers", "BOE.CALUsers.Max", "BOE.EnableAudit", "BOE.EnableBOE", "BOE.EnableClustering", "BOE.EnableCreateGroups", "BOE.EnableCreateUsers", "BOE.EnableDesignMetaData", "BOE.EnableEncyclopedia", "BOE.EnableInteractiveReporting", "BOE.EnableLiveOffice", "BOE.EnableMultipleMachines", "BOE.EnableMyInfoviewDashboard", "BOE.EnableNotification", "BOE.EnablePIKs", "BOE.EnablePortal", "BOE.EnablePrinting", "BOE.EnableProcessTracker", "BOE.EnableProcessingExtensions", "BOE.EnableProgramPlugins", "BOE.EnablePublish.CrystalEnterprise.Analysis", "BOE.EnablePublish.CrystalEnterprise.FullClient", "BOE.EnablePublish.CrystalEnterprise.MDAnalysis", "BOE.EnablePublish.CrystalEnterprise.Profile", "BOE.EnablePublish.CrystalEnterprise.Publication", "BOE.EnablePublish.CrystalEnterprise.QuestionDomain", "BOE.EnablePublish.CrystalEnterprise.Report", "BOE.EnablePublishing", "BOE.EnableSchedule", "BOE.EnableScheduleToDest", "BOE.EnableServerGroups", "BOE.EnableSetLimits", "BOE.EnableThirdPartyAuth", "BOE.EnableUseEvents", "BOE.EnableWebI", "BOE.HackIsCRServer", "BOE.HackIsPremiumVersion", "BOE.HackIsProfessionalVersion", "BOE.HackProductLevel", "BOE.MaxReportFiles", "BOE.NamedUsers", "BOE.NamedUsers.Max", "BOE.Processors", "BOE.Processors.Max", "BOE.PublicationRecipientLimit", "BOMM.BOE_Integrator", "BOMM.CWM_Integrator", "BOMM.DF_Integrator", "BOMM.DI_Integrator", "BOMM.EnableBOMM", "BOMM.MITI_Integrator", "BOMM.Metapedia", "BOMM.RDBMS_Integrator", "CC.SupportIncidents", "CR.AllowJavaUFLs", "CR.AllowPasswordProtectedReport", "CR.EnableCR", "CR.EnableDynamicPromptDesign", "CR.HACKIsDeveloperVersion", "CR.HACKIsProfessionalVersion", "CR.HACKIsStandardVersion", "CR.IsOlapSupported", "CR.IsRepositoryAllowed", "CR.StartPageURLSuffix", "CRSDK.CPL", "CRSDK.EnableEmbeddedDesigner", "CRSDK.InProc", "CRSDK.Queuing", "CRSDK.RCAPI", "DF.EnableDF", "EIM.ACE.AlternStopProc", "EIM.ACE.Base", "EIM.ACE.DSF2", "EIM.ACE.LACSLink", "EIM.ACE.NCOALink.ANKLink", "EIM.ACE.NCOALink.Library", "EIM.ACE.NCOALink.ProviderLevel", "EIM.ACE.RapidKey", "EIM.ACE.SuiteLink", "EIM.AlternStopProc", "EIM.Associate", "EIM.CID", "EIM.Case", "EIM.DPV", "EIM.DataCleanse", "EIM.DataTransfer", "EIM.DateGeneration", "EIM.EffectiveDate", "EIM.EnableBatchProcessing", "EIM.EnableEIMPlatform", "EIM.GAC", "EIM.GSL", "EIM.Geocoder", "EIM.HierarchyFlattening", "EIM.HistoryPreserving", "EIM.KeyGeneration", "EIM.LACSlink", "EIM.MapCDCOperation", "EIM.MapOperation", "EIM.MatchingConsolidation", "EIM.Merge", "EIM.NCOALink", "EIM.NCOALink.ANKLink", "EIM.NCOALink.EndUser", "EIM.NCOALink.ServiceProvider", "EIM.NCOALink.ServiceProvider.Full", "EIM.NCOALink.ServiceProvider.Limited", "EIM.PBE.Base", "EIM.PBE.DropShip_Pallet", "EIM.PBE.GeoCensus", "EIM.PBE.LACSLink", "EIM.PBE.NCOALink.ProviderLevel", "EIM.PBE.PackageServices", "EIM.PST.Base", "EIM.PST.CoMail", "EIM.PST.PackageServices", "EIM.PST.Pallet", "EIM.PST.Periodical", "EIM.Pivot", "EIM.ProductLevel", "EIM.Query", "EIM.ReversePivot", "EIM.RowGeneration", "EIM.SQL", "EIM.SuiteLink", "EIM.TableComparison", "EIM.UDT", "EIM.URAC", "EIM.UniversalDataCleanse", "EIM.Validation", "EIM.XMLPipeline", "EL.EnableCRSXIA", "EL.EnableCRXIEU", "FC.EnableFC", "FPM.EnableFPM", "IA.EnableFC", "JRC.EnableJRC", "JRC.RCAPI", "JRC.Throttling", "JRC.Watermark", "KA.EnableKA", "KA.EnableKABOCD", "KA.EnableKACR", "KA.EnableKACRExplorer", "KA.EnableKADashboardBuilder", "KA.EnableKADeskI", "KA.EnableKAIA", "KA.EnableKAIQ", "KA.EnableKAImplementation", "KA.EnableKAInfoView", "KA.EnableKALiveOffice", "KA.EnableKAOLAPI", "KA.EnableKAPerfMngmt", "KA.EnableKAPlanning", "KA.EnableKAWebI", "KA.EnableKAWebIAdv", "KA.EnableKAWebIIV", "KA.EnableKAWebIOffline", "KA.EnableKAXcelsius", "KA.EnableKAXcelsius45", "KC.CanOfflineRegister", "KC.CanRegister", "KC.Checksum", "KC.Dimensions", "KC.ESD", "KC.Encrypted", "KC.ExpiryDate", "KC.FullProductKCD", "KC.GeneratorVersion", "KC.InternalOnly", "KC.IsAddOn", "KC.IsEvaluation", "KC.KeycodeDescription", "KC.Language", "KC.Leeway", "KC.Level", "KC.LicCount", "KC.LicenseType", "KC.MustRegister", "KC.OEMCode", "KC.OldProductEnum", "KC.Padding", "KC.ProductEnum", "KC.ProductFamily", "KC.ProductMixingGroup", "KC.ProductVersion", "KC.Serial", "KC.Timeout", "KC.V10.Designers", "KC.V10.KillDate", "KC.V11.KillDate", "KC.V11.Timeout", "OLAPI.EnableFC", "PEG.BaanIK", "PEG.PSFTIK", "PEG.SAP.BWPublisher", "PEG.SAP.BWQueryDriver", "PEG.SAP.InfoSetDriver", "PEG.SAP.InfoView", "PEG.SAP.OpenSQLDriver", "PEG.SAP.Portal", "PEG.SAP.SDKs", "PEG.SAP.SOFA_SAP", "PEG.SAP.Toolbar", "PEG.SAPIK", "PEG.SiebelIK", "PS.EnablePolestar", "RAS.CPUThrottle", "RAS.Caching", "RAS.EnableRASStandalone", "RAS.NumProcessors", "RAS.RCAPI", "RAS.V10.LanCheck", "RDC.API", "WRC.EnableWRC", "XC.EnableActivation", "XC.EnableAddOn", "XC.EnableDesigner", "XC.EnableExportToBOE", "XC.EnableExportToCR", "XC.EnableExportToMSOffice", "XC.EnableExportToPortal", "XC.EnableExportToSWFHTML", "XC.EnableIntroMovie", "XC.EnableRegistration", "XC.EnableRightClick", "XC.EnableSWFBranding", "XC.EnableSaving", "XC.EnableTrialBanner", "XC.TrialUsage" };
    /**
     * Set during class initialization, after featureKeys, because static field initializers run in
     * textual order. The array reference is final but its slots are not; at length 0 there are no
     * slots to write.
     */
    public static final KeycodeEntry[] entries = createEntries();

    /**
     * The product rows are not part of this source tree, so the table holds none. With no row,
     * FeatureLookup.getFeatureEntries finds no product code and throws InvalidKeyException, so
     * every key is refused.
     */
    private static KeycodeEntry[] createEntries()
    {
        return new KeycodeEntry[0];
    }
    
    /**
     * Static nested class, so rows can be built without a KeycodeTable instance. Its fields have
     * no access modifier, so code outside the package cannot read or change them.
     */
    public static class KeycodeEntry
    {
        int productId;
        String productName;
        int majorVersion;
        int minorVersion;
        int patchLevel;
        int count;
        int expiryDays;
        boolean enabled;
        
        /**
         * Copies each argument into its field unchanged, with no null or range check, so a null
         * productName or negative count, expiryDays or version number is stored as given.
         */
        public KeycodeEntry(final int productId, final String productName, final int majorVersion, final int minorVersion, final int patchLevel, final int count, final int expiryDays, final boolean enabled) {
            this.productId = productId;
            this.productName = productName;
            this.majorVersion = majorVersion;
            this.minorVersion = minorVersion;
            this.patchLevel = patchLevel;
            this.count = count;
            this.expiryDays = expiryDays;
            this.enabled = enabled;
        }
    }
}
