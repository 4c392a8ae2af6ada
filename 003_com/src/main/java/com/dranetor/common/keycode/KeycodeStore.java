package com.dranetor.common.keycode;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * The KeycodeStore holds a collection of keycodes and combines their properties per product version.
 * <li> A facility to discover the days remaining before a keycode expires.</li>
 * <li> Support multiple products in a single object.</li>
 * <li> Support persistence to named entries of a properties file.</li>
 */
public class KeycodeStore implements KeycodeCollection
{
    private java.util.Map 	valueMap;
    private Set 			knownNames;		// names of properties that are known but not accumulated
    private Set 			keycodes;
    private java.util.Map 	keyDates;
    
	/**
	 * String key used to uniquely identify the value across product-specific properties
	 */
    private String qualifiedKey(String key, long productType){
    	return new StringBuffer().append(key).append("-").append(productType).toString();
    }
    
    /**
     * Constructor
     */
	public KeycodeStore()
	{
		valueMap 	= new HashMap();
		knownNames 	= new HashSet();
		keycodes 	= new TreeSet();
		keyDates 	= new HashMap(); // key -> Long add date
		}
	
	/**
	 * Clear previously loaded keycodes
	 */
	public void Clear(){
		valueMap.clear();
		knownNames.clear();
		keycodes.clear();
		keyDates.clear();
		}
	
	/**
	 * Load a single program keycode.
	 * This will replace any previous key data loaded in this object!
	 */
	public void SetKeycode( String Keycode ) throws KeycodeException{
		Clear();
		AddKeycode( Keycode );
		}

	// Days from timenow until the key expires by expiry date or timeout
    private int daysUntilExpiry( KeycodeDecoder keycode, long keyAddDate, long timenow ) throws KeycodeException
    {
    	int days;
    	boolean hasExpiryDate 	= keycode.hasProperty("KC.ExpiryDate");
    	boolean hasTimeout 		= keycode.hasProperty("KC.Timeout");
    	
    	long expiry = 0;	
    	long expiryDateOfTimeout = 0;	
    	long timeoutDays;
    	long addDate = 0;

    	if( hasExpiryDate )
    	{	// absolute expiry date of key
    		expiry = keycode.GetProperty("KC.ExpiryDate");
		}
    	
    	if( hasTimeout )
    	{	// number of days after the key was added after which key expires 
    		timeoutDays	= keycode.GetProperty("KC.Timeout");
			expiryDateOfTimeout = DateUtil.dayOffsetToDate(DateUtil.daysSince2000(keyAddDate) + timeoutDays);
		}
    
    	if( hasExpiryDate && hasTimeout )
    	{	// takes the nearest date of the 2
    		addDate = Math.min(expiry, expiryDateOfTimeout);
    	} 
    	else {
	    	if( hasExpiryDate ){
    			addDate = expiry;
    		} 
	    	else if( hasTimeout )
	    	{
	    		addDate = expiryDateOfTimeout;	
	    	}
    		else 
    		{	// neither exist so return the largest int value
    			return Integer.MAX_VALUE;
    	}
    	}

    	days = (int) (DateUtil.daysSince2000(addDate) - DateUtil.daysSince2000(timenow));

		return days;
    }
    
    // Normalizes a key: drops dashes and spaces, upper-cases, maps look-alike letters and regroups with dashes
	private String normalizeKey( String key )
	{
		String keyCodeFormatted = key.replaceAll("-","").replaceAll(" ","").toUpperCase().replace('L','1').replace('I','1').replace('O','0').replace('Q','0');
        StringBuffer myStringBuffer = new StringBuffer(keyCodeFormatted);
        
        // insert the dashes
        for (int i = 5; i < myStringBuffer.length(); i += 8) {
        	myStringBuffer.insert(i, '-');
        }
        return myStringBuffer.toString();
	}
	
	/**
	 * Add a program keycode.
	 * This will add any new key data to that previously loaded into this object.
	 */
	private void addKeycodeInternal( String key, long keyAddDate, long timeNow ) throws KeycodeException
	{
		String k;
		if ( key == null )
		{
			throw new KeycodeException.InvalidKeyException();
		}
		
		k = normalizeKey(key);

		// Create and load a decoder to work on the new key.
		KeycodeDecoder keycode = new KeycodeDecoder();
		keycode.SetKey( k );
		long productVersion = keycode.GetProperty("KC.ProductVersion");
		
		// Check that it does not conflict with the mixing group already loaded for this product version
		long oldMixingGroup = getValueOrDefault("KC.ProductMixingGroup", productVersion, 0);
		long newMixingGroup = keycode.getPropertyOrDefault("KC.ProductMixingGroup",0);
		
		if (oldMixingGroup != 0 && newMixingGroup != 0 &&
			oldMixingGroup != newMixingGroup)
			throw new KeycodeException.MixingGroupConflictException();

		// Keys that have not yet expired contribute their properties;
		// expired keys are only recorded.
		if( daysUntilExpiry(keycode,keyAddDate,timeNow)>0 )
		{	// it hasn't yet expired so handle the range logic

			Map validProps = new HashMap(valueMap); // clone of whats there

			// accumulate properties
			List features = (List) new FeatureLookup().getFeatureEntries(keycode.m_productCode);
			Iterator it = features.iterator();
			Set rangePropsToVerify = new HashSet();
			while (it.hasNext()){
				FeatureLookup.FeatureEntry entry = (FeatureLookup.FeatureEntry) it.next();
			
				String feature = entry.name;

					// formats 1, 6 and 7 are not accumulated; only their names are remembered
					if (entry.format == 1	||
						entry.format == 6	||
						entry.format == 7)
					{
						knownNames.add(feature);
					}
				
				else
				if (keycode.hasProperty(feature)){
						long value = keycode.GetProperty(feature);
						
						Long x = (Long)validProps.get(qualifiedKey(feature,productVersion)); 
						
						long validValue = (x != null) ? x.longValue() : 0;
							
							switch (entry.format){
								case  2:		// sum
									if (validValue == Integer.MAX_VALUE || value == Integer.MAX_VALUE)
									{	// if one of them are unlimited then any addition becomes unlimited
										validValue = Integer.MAX_VALUE;
									} else validValue += value;
									break;
								case  3:	// maximum
									validValue = Math.max(validValue,value);
									break;
								case  4:	// minimum
									validValue = Math.min(validValue,value);
									break;
								case  5:			// ORing
									validValue |= value;
									break;
								default:
									throw new KeycodeException.InvalidKeyException();
							}
						
						// insert valid value into new cache						
						validProps.put(qualifiedKey(feature,productVersion),new Long(validValue));
						
						// store the range properties for second phase of tests
						if (entry.status != 1) rangePropsToVerify.add(entry);						
				}
			}

			// Do second phase of feature (range checks)
			Iterator iterator = rangePropsToVerify.iterator();
			
			while (iterator.hasNext()){
				FeatureLookup.FeatureEntry entry = (FeatureLookup.FeatureEntry) iterator.next(); 
							
				// status 2 checks against the ".Max" property, status 3 against the ".Min" property
				String limitKeyName;
				if (entry.status==2){
					limitKeyName = new StringBuffer().append(entry.name).append(".Max").toString();
				}
				else if (entry.status==3){
					limitKeyName = new StringBuffer().append(entry.name).append(".Min").toString();
				}
				else throw new KeycodeException.InvalidKeyException();
				
				// access limit and property value for comparison 
				long limit = ((Long)validProps.get(qualifiedKey(limitKeyName,productVersion))).longValue();
				long value = ((Long)validProps.get(qualifiedKey(entry.name,productVersion))).longValue();
				boolean isinrange = false;
				switch (entry.status){
					case 3 	:	isinrange = value >= limit;
														break;
					case 2 	:	isinrange = value <= limit;
														break;
					default 						: 	throw new KeycodeException.InvalidKeyException();
				}
				if (!isinrange)
					throw new KeycodeException.RangeViolationException(entry.status==3?1:2, entry.name, value, limit);
			}
		
		   	// Check this key doesn't already exist
		   	if ( ! keycodes.contains( k ) )
			{
			   	keycodes.add( k );  
			   	keyDates.put( k, new Long(keyAddDate) );
			   	
			   	valueMap.clear();
			   	valueMap.putAll(validProps);
			} 
			else throw new KeycodeException.DuplicateKeycodeException();
		}
		else {
			// it has expired: record it unless it already exists
			if (keycodes.contains( k ))
				throw new KeycodeException.DuplicateKeycodeException();
			keycodes.add( k );
			keyDates.put( k, new Long(keyAddDate) );
		}
	}
	
	// Adds a keycode using the current date as its add date
	public void AddKeycode( String key ) throws KeycodeException{
		long now = DateUtil.dateToLong(new Date());
		addKeycodeInternal( key, now, now );
	}	
	
	// Adds a keycode with the given add date
	public void AddKeycode( String key, long keyAddDate ) throws KeycodeException{
		long now = DateUtil.dateToLong(new Date());
		addKeycodeInternal( key, keyAddDate, now );
	}
	
	/**
	 * Get number of days left before the given key expires
	 */
	public int DaysRemaining( String key ) throws KeycodeException
	{
		if (!keyDates.containsKey(key))
			throw new KeycodeException.InvalidKeyException();
		
		// get inspector that can query the key's fields
		KeycodeDecoder keycode = new KeycodeDecoder();
		keycode.SetKey(key);

		return daysUntilExpiry(keycode,((Long)keyDates.get(key)).longValue(),DateUtil.dateToLong(new Date()));
	}
	
	/**
	 * Get property for the given product version.
	 */
	public long GetProperty( String propertyName, long productCode ) throws KeycodeException
	{
		Long x = (Long)valueMap.get(qualifiedKey(propertyName,productCode));
		
		if (x==null)
			// known but unset property, or a property that is not defined at all
			if (knownNames.contains(propertyName)) throw new KeycodeException.UnsetPropertyException();
			else throw new KeycodeException.MissingPropertyException();
		else return x.longValue();
	}
	
	/**
	 * Get property for the given product version, or the default value if it is not set.
	 */
	private long getValueOrDefault( String propertyName, long productCode, long defaultValue) 
	{
		Long x = (Long)valueMap.get(qualifiedKey(propertyName,productCode));
		
		if (x==null)
			return defaultValue; 
		else return x.longValue();
	}

	public void Save( String path )
	{
		throw new UnsupportedOperationException();
	}
	
	public void Load( String path )
	{
		throw new UnsupportedOperationException();
	}

	public void Save( String path, String jobName ) throws com.dranetor.common.keycode.KeycodeException
	{
		// step 1 build up the entry text for the jobname
		String valueString="";
		Set datesEntrySet = keyDates.entrySet();
		for (Iterator iterator = datesEntrySet.iterator(); iterator.hasNext();)
		{
			// entry format: "<keycode>:<adddate>;" repeated
			Map.Entry entry = (Map.Entry) iterator.next();
			
			String k = (String)entry.getKey();
			String v = ((Long)entry.getValue()).toString();
			
			StringBuffer temp = new StringBuffer(valueString);
			temp.append(k);
			temp.append(":");
			temp.append(v);
			temp.append(";");
			valueString = temp.toString();
		}

		BufferedReader ex = null;
        
		try{
			ex = new BufferedReader(new InputStreamReader(new FileInputStream(path),"ISO-8859-1"));
		} catch (IOException e){
			// the file may not exist yet; it is created below
		}
		
		// copy the existing lines, replacing the entry for the jobname
		String text = "";
		boolean recordedKeycode = false;
		
		if (ex!=null){
	        String currentLine = "";
	        
			while(true)
			{
				try
				{
					currentLine = ex.readLine();
				}
				catch(IOException e)
				{
					throw new KeycodeException.StorageException(e);
					}
				
				if(currentLine==null)
					break;
				
				int valueOffset = -1;
				for(int i = 0; i < currentLine.length(); i++)
				{
					char ch = currentLine.charAt(i);
					if(ch == '\\')
					{
						// skip the escaped character
						i++;
					} else
					if(ch == '=' || ch == ':')
					{
						valueOffset = i;
						break;
					}
				}

				// add trim and then identify if we have an entry
				StringBuffer keyBuffer = new StringBuffer( 
					(valueOffset == -1) ? "" : currentLine.substring(0, valueOffset).trim()
					);
			
				// extract name here and unescape it
				StringBuffer plainNameBuffer = new StringBuffer();
				boolean valueStillParsing = true;
				for(int i = 0; i < keyBuffer.length(); i++)
				{
					char ch = keyBuffer.charAt(i);
					if(valueStillParsing)
					{
						if(ch == '\\')
						{
							valueStillParsing = false;
							continue;
						}
						plainNameBuffer.append(ch);
						continue;
					}
					switch(ch)
					{
					case 102: // 'f'
						plainNameBuffer.append('\f');
						break;

					case 110: // 'n'
						plainNameBuffer.append('\n');
						break;

					case 114: // 'r'
						plainNameBuffer.append('\r');
						break;

					case 116: // 't'
						plainNameBuffer.append('\t');
						break;

					case 115: // 's'
					default:
						plainNameBuffer.append(ch);
						break;
					}
					valueStillParsing = true;
				}
				
				String onelineName = plainNameBuffer.toString();

				if (onelineName.equals(jobName)){
					text += currentLine.substring(0,valueOffset+1) + valueString  + "\n";	
					recordedKeycode = true;
				} else text += currentLine + "\n"; 				
			}
		}
		
		// no existing entry: append one
		if (!recordedKeycode){

			// We have to escape the name so that it is in the same format java.util.Properties uses
			StringBuffer nameBuffer = new StringBuffer();
			for(int i = 0; i < jobName.length(); i++)
			{
				char ch = jobName.charAt(i);
				switch(ch)
				{
				case 9:   // '\t'
					nameBuffer.append("\\t");
					break;

				case 10:  // '\n'
					nameBuffer.append("\\n");
					break;

				case 12:  // '\f'
					nameBuffer.append("\\f");
					break;

				case 13:  // '\r'
					nameBuffer.append("\\r");
					break;

				case 32:  // ' '
					nameBuffer.append("\\ ");
					break;

				case 92:  // '\\'
					nameBuffer.append("\\\\");
					break;

				default:
					nameBuffer.append(ch);
					break;
				}
			}
			
			text += nameBuffer + "=" + valueString + "\n";    
		}
		
        try{
			if (ex!=null) ex.close();
		} catch (IOException e){
			throw new KeycodeException.StorageException(e);
		}

		try{
			BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(path),"ISO-8859-1"),text.length());
			
			bw.write(text);
			bw.close();

		}
		catch(IOException e){
			throw new KeycodeException.StorageException(e);
		}
	}


	/**
	 * Loads the keycodes stored under the given name in a properties file and adds
	 * those that can be added successfully (entry format: keycode:adddate;...).
	 * NOTE: LOADING A FILE WITHOUT THIS KEYNAME THROWS AN EXCEPTION
	 */
	public void Load( String path, String jobName ) throws KeycodeException
	{
		Properties properties = new Properties();
		try
		{
			BufferedInputStream bi = new BufferedInputStream(new FileInputStream(path));
			
			properties.load(bi);
			bi.close();
		}
		catch(IOException e)
		{
			throw new KeycodeException.LoadException(e);
		}

		String valueString = properties.getProperty(jobName);
		
		if (valueString==null||valueString.length()==0) throw new KeycodeException.LoadException();
		
		String separator = ";";
		String[] entries = valueString.split(separator);
		
		// split key-to-date entries into separate fields 
		String[] keyCodeEntries = new String[entries.length];
		String[] dateEntries 	= new String[entries.length];
		
		for (int i=0; i<keyCodeEntries.length; i++){
			
			// cut it up into keycode  and date entries 
			String valueEntry = entries[i];
			
			int offset = valueEntry.indexOf(':');
			if (!(offset==-1)) {
				keyCodeEntries[i] = valueEntry.substring(0,offset);
				dateEntries[i] 	  = valueEntry.substring(offset+1);
			}
		}
		
		// now add key-by-key, skipping those that fail
		for (int i=0; i<keyCodeEntries.length; i++){
				
			try{
				// add the keycode to the collection, passing the stored add date
				AddKeycode(keyCodeEntries[i],Long.parseLong(dateEntries[i]));	
			} 
			catch(com.dranetor.common.keycode.KeycodeException ke){  /* ignore any bad key codes */  }
			catch(NumberFormatException ne){  /* ignore any bad date values */  }
		}
	}


 	// Return the loaded keycodes
	public List GetKeys() throws KeycodeException{
		return new ArrayList(keycodes);
	}
	
	
}  // KeycodeStore
