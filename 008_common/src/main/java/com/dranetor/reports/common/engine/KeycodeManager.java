/*
 * Picks one keycode out of all the values under the "keycode" configuration key and keeps it with
 * its decoded details. Each candidate is set into one shared decoder, its properties are read into
 * a KeycodeInfo, and that info is scored; the highest nonzero score wins. init registers the
 * manager as an observer of the engine's configuration and loads once, and each later
 * configurationChanged reloads, replacing the keycode and info fields. When no candidate scores
 * above zero, both fields end up null.
 */
package com.dranetor.reports.common.engine;

import com.dranetor.common.keycode.KeyDecoderV2;
import com.dranetor.common.keycode.KeycodeDecoderFactory;
import com.dranetor.common.keycode.KeycodeException;
import com.dranetor.reports.common.engine.config.ConfigurationObserver;
import com.dranetor.reports.common.engine.config.ObservableConfiguration;

import org.apache.log4j.Logger;

public class KeycodeManager implements ConfigurationObserver 
{
    
    private static final Logger LOG = Logger.getLogger("com.dranetor.reports.common"); 
    
    /** Supported product version range (inclusive) */
    public static final int MIN_SUPPORTED_VERSION = 0x6e;
    /**
     * Both bounds are inclusive in scoreKeycode; a version outside them, including the -1 that
     * getKeyProperty returns on a failed read, scores 0.
     */
    public static final int MAX_SUPPORTED_VERSION = 0x73;

    /** product version identifier */
    private static final String PRODUCT_VERSION_KEY = "KC.ProductVersion";

    /** Older keycodes: product enumeration value */
    private static final String OLD_PRODUCT_ENUM_KEY = "KC.OldProductEnum";
    
    /** Newer keycodes: enable flag for the Java Reporting Component */
    private static final String ENABLE_JRC_KEY = "JRC.EnableJRC";
    
    /** Older keycodes: number of licenses + other flags */
    private static final String LIC_COUNT_KEY = "KC.LicCount";
    
    private static final String THROTTLING_KEY = "JRC.Throttling";
    private static final String WATERMARK_KEY = "JRC.Watermark";
    
    /**
     * Only read from the flag word of keycodes below version 0x73; for example flags 0x830 give
     * unlimited true and, through the mask and a shift of 4, a license count of 3.
     */
    private static final int UNLIMITED_FLAG = 0x800;
    private static final int LIC_COUNT_MASK = 0xf0;

    
    
    /**
     * Has no setters, so it is fixed once built; readKeycodeInfo fills it and scoreKeycode ranks
     * it.
     */
    public class KeycodeInfo {
        
        private int productVersion;
        private int licenseCount;
        private boolean jrcEnabled;
        private boolean expired;
        private boolean unlimited;
        private boolean watermark;
        
        
        public KeycodeInfo(int productVersion, int licenseCount, boolean jrcEnabled, boolean expired, boolean unlimited,
                boolean watermark) {
            super();
            this.productVersion = productVersion;
            this.licenseCount = licenseCount;
            this.jrcEnabled = jrcEnabled;
            this.expired = expired;
            this.unlimited = unlimited;
            this.watermark = watermark;
        }

        public int getLicenseCount() 
        {
            return licenseCount;
        }

        public boolean isExpired() 
        {
            return expired;
        }

        public boolean isJrcEnabled()
        {
            return jrcEnabled;
        }

        public int getProductVersion()
        {
            return productVersion;
        }
        
        public boolean isUnlimited()
        {
            return this.unlimited;
        }

        public boolean hasWatermark()
        {
            return watermark;
        }
        
    }
    
    
    private Engine engine;
    
    private String keycode;
    
    private KeycodeInfo keycodeInfo;
    
    KeycodeManager(Engine engine)
    {
        this.engine = engine;
    }
    
    /**
     * Registers the observer before the first load so that any later configuration change reloads
     * the keycodes; Engine.getKeycodeManager calls this once, right after construction.
     */
    void init()
    {
        engine.getConfigurationManager().addObserver(this);
        loadKeycodes();
    }
    
    public String getKeycode()
    {
        return keycode;
    }

    public KeycodeInfo getKeycodeInfo()
    {
        return keycodeInfo;
    }
    
    
    private void loadKeycodes() 
    {
        // When the key has no values, selectBestKeycode is skipped, so an earlier keycode and info
        // are left as they were rather than cleared.
        String[] keys = this.engine.getConfigurationManager().getStringArray(ConfigurationManager.CONFIG_KEYCODE);
        if (keys == null || keys.length==0)
        {
            LOG.warn("No keycodes found");
            return;
        }
        
        selectBestKeycode(keys);
    }
    
    /**
     * Returns the same key that loadKeycodes reads.
     */
    public String getKeyPrefix()
    {
        return ConfigurationManager.CONFIG_KEYCODE;
    }
    
    /*
     * Keycodes must have been updated. We need to get them again
     * @see com.dranetor.reports.common.engine.config.ConfigurationObserver#configurationChanged(com.dranetor.reports.common.engine.config.ObservableConfiguration)
     */
    public void configurationChanged(ObservableConfiguration configuration)
    {
        loadKeycodes();
    }
    
    
    
    private void selectBestKeycode(String[] keys)
    {
        KeyDecoderV2 decoder =  KeycodeDecoderFactory.getKeycodeDecoderV2();
            
        // Reset before scanning, so a reload in which no candidate is acceptable leaves both
        // fields null instead of the old choice.
        keycode = null;
        keycodeInfo = null;
        
        // keep the keycode with the highest score
        int bestVal = 0;
        for (int i = 0; i < keys.length; i++) 
        {
            String key = keys[i];

            try {
               decoder.SetKey(key);
            } catch (KeycodeException e) {
               LOG.warn("Keycode ending with "+describeKeySuffix(key)+" is not valid.",e);
            }
                 
            KeycodeInfo keycodeInfo = readKeycodeInfo(decoder);
            int value = scoreKeycode(keycodeInfo, describeKeySuffix(key) ); 
            
            // Starting from 0 with a strict comparison means a zero-scored key is never chosen,
            // and on equal scores the earlier key in the array is kept.
            if (bestVal < value)
            {
                bestVal = value;
                keycode = key;
                this.keycodeInfo = keycodeInfo;
            }
            
        }           
    }
    
    
    /**
     * Checks the validity of the keycodeInfo and returns a "score" to be able to see which one takes "precedence"
     * 
     * The presumption is that <em>a</em> keycode is needed to enable the Java reporting component.
     * 
     * @param keycodeInfo
     * @return a score based on validity and number of licenses
     */
    private int scoreKeycode(KeycodeInfo keycodeInfo, String keySuffixPrintable) 
    {
        if (keycodeInfo.getProductVersion() < MIN_SUPPORTED_VERSION || MAX_SUPPORTED_VERSION < keycodeInfo.getProductVersion())
        {
            LOG.warn("Keycode ending with "+ keySuffixPrintable+" does not appear to be valid for this version of the Java Reporting Component" );
            return 0;
        }
        
        if (!keycodeInfo.isJrcEnabled())
        {
            LOG.warn("Keycode ending with "+ keySuffixPrintable+" does not enable the Java Reporting Component" );
            return 0;
        }
        
        if (keycodeInfo.isExpired())
        {
            LOG.warn("Keycode ending with "+ keySuffixPrintable+" "+"is expired" );
            return 0;
        }
                
        // A count of 0 is scored as 1000. Example: no watermark, count 0 and unlimited gives
        // 100000 + 10*1000 + 1 = 110001, while a watermarked key with count 3 and not unlimited
        // gives 30; the watermark bonus dominates, then the count, and unlimited only breaks ties.
        int value = keycodeInfo.getLicenseCount()==0?1000:keycodeInfo.getLicenseCount();
        
        // keycodes without watermark take precedence
        return (keycodeInfo.hasWatermark() ? 0 : 100000) + 10*value + (keycodeInfo.isUnlimited()? 1 : 0);
        
    }
    
    /* just for log reporting */
    private String describeKeySuffix(String keycode) 
    {
        // Returns null for null, and the whole key when it has four characters or fewer; for
        // example abc12345 gives '2345', quotes included.
        if (keycode==null)
            return null;
        
        final int ENDING_LENGTH = 4;
        int idxFrom = keycode.length() - ENDING_LENGTH ;
        if (idxFrom <= 0)
            idxFrom = 0;
        
        return "'"+keycode.substring(idxFrom)+"'";
    }
    
    
    private static int getKeyProperty(KeyDecoderV2 decoder, String propertyName)
    {
        try 
        {
            // The property value is cast to int and any KeycodeException becomes -1, which a
            // caller reads as a version below range, as no JRC enable flag, or as a throttling
            // count that is replaced by 1.
            return (int)decoder.GetProperty(propertyName);
        }   
        catch (KeycodeException e) 
        {
             return -1;
        }
        
    }
    
    private KeycodeInfo readKeycodeInfo(KeyDecoderV2 keyDecoder) 
    {
        
        int productVersion = getKeyProperty(keyDecoder, PRODUCT_VERSION_KEY);
        
        boolean jrcEnabled = false;
        // Keycodes below version 0x73 enable the component through one of three product
        // enumeration values; newer ones need a positive enable property.
        if (productVersion < 0x73) {
           int oldProductEnum = getKeyProperty(keyDecoder,OLD_PRODUCT_ENUM_KEY);
           if ( oldProductEnum == 0x22 || oldProductEnum == 0x6 || oldProductEnum == 0x1b )
              jrcEnabled = true;
        }
        else 
        {
           if (getKeyProperty(keyDecoder,ENABLE_JRC_KEY)>0)
              jrcEnabled = true;
        }
              
        /* Keycodev2 constraints */
        boolean expired = false;
        try {
           // If the decoder cannot tell, the keycode is taken as not expired.
           expired = keyDecoder.IsExpired();
        } catch (KeycodeException e) {}
        
        int flags,licCount;
        // Stays true for version 0x73 and later, where no flag word is read, so those keycodes get
        // the +1 tie-breaker in scoreKeycode.
        boolean unlimited = true;
        if (productVersion < 0x73) 
        {
           flags = getKeyProperty(keyDecoder,LIC_COUNT_KEY);
           unlimited = ((flags & UNLIMITED_FLAG) != 0);
           licCount = (flags & LIC_COUNT_MASK) >> 4;
        } 
        else 
        {
           licCount = getKeyProperty(keyDecoder,THROTTLING_KEY);
           if (licCount<0)
              licCount = 1;
        } 
        
        boolean watermark = false;
        // Only keycodes of version 0x73 or later can carry a watermark, and any nonzero property
        // value sets it.
        if (productVersion >= 0x73 && getKeyProperty(keyDecoder,WATERMARK_KEY) != 0)
           watermark = true;
        
        return new KeycodeInfo(productVersion, licCount, jrcEnabled, expired, unlimited, watermark);

    }
}
