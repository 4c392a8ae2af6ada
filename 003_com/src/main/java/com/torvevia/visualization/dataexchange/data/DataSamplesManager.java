/*
 * Keeps sample DataAdapter sets in two maps: language-neutral sets keyed by uid, and
 * language-bound sets keyed by uid, '_' and a two-letter code. get resolves an empty uid to the
 * default uid, prefers the language-bound entry and falls back to the neutral one, then wraps the
 * adapter with a freshly built DataDescriptor in a DataHolder. write emits both maps as SampleSet
 * elements under one SampleSets root. readFromXmlReader parses that layout back through put, and
 * only it sets the default uid.
 */
package com.torvevia.visualization.dataexchange.data;

import com.torvevia.visualization.common.exceptions.VisualizationInternalException;
import com.torvevia.visualization.common.internal.SerializationHelper;
import com.torvevia.visualization.common.internal.VersionHelper;
import com.torvevia.visualization.common.internal.VisuVersion;
import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.dataexchange.DataHolder;
import com.torvevia.visualization.dataexchange.data.generated.XMLDataAdapter;
import com.torvevia.visualization.dataexchange.definition.AnalysisAxis;
import com.torvevia.visualization.dataexchange.definition.DataDescriptor;
import com.torvevia.visualization.dataexchange.definition.DatasetDescriptor;
import com.torvevia.visualization.dataexchange.definition.DimensionLabels;
import com.torvevia.visualization.dataexchange.definition.MeasureValues;
import com.torvevia.visualization.dataexchange.definition.MeasureValuesGroup;
import com.torvevia.visualization.util.xml.XmlEventType;
import com.torvevia.visualization.util.xml.XmlException;
import com.torvevia.visualization.util.xml.XmlReader;
import com.torvevia.visualization.util.xml.XmlWriter;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class DataSamplesManager {
	private HashMap sets_ = new HashMap();
	private HashMap localeBoundSets_ = new HashMap();

	/**
	 * Set only by readFromXmlReader and only while still null, so the first stream read fixes it;
	 * clear does not reset it.
	 */
	private String defaultSetUid_;

	public void put(String uid, String lang, DataAdapter da) {
		// A null or empty lang goes to the neutral map; otherwise getKey throws unless the code
		// has exactly two characters. A repeated key replaces the earlier adapter.
		if (lang != null && !lang.equals("")) {
			localeBoundSets_.put(getKey(uid, lang), da);
		} else {
			sets_.put(uid, da);
		}
	}

	public void put(String uid, DataAdapter da) {
		put(uid, "", da);
	}

	public DataHolder get(String uid) {
		return get(uid, "");
	}

	public String getDefaultSetUid() {
		return defaultSetUid_;
	}

	public DataHolder get(String uid, String language) {
		DataAdapter da = null;
		String resolvedUid = uid;
		
		// try to get the default uid if there is no uid given
		if (resolvedUid == null || resolvedUid.equals("")){
			if (defaultSetUid_ == null) return null;
			resolvedUid = defaultSetUid_;
		}
		
		// Example: with only a neutral "s1" stored, get("s1", "fr") misses "s1_fr" and returns the
		// neutral "s1".
		String key = getKey(resolvedUid, language);
		if (localeBoundSets_.containsKey(key)) {
			da = (DataAdapter) localeBoundSets_.get(key);
		} else if (sets_.containsKey(resolvedUid)) {
			da = (DataAdapter) sets_.get(resolvedUid);
		} else {
			return null;
		}
		// The descriptor is rebuilt from the adapter on every call.
		DataDescriptor dd = generateDescriptorFromAdapter(da);
		return new DataHolder(dd, da);
	}

	/**
	 * Example: ("s1", "fr") gives "s1_fr", ("s1", "") gives "s1", and ("s1", "fra") throws.
	 */
	private static String getKey(String uid, String language) {
		if (language != null && !language.equals("")) {
			if (language.length() != 2) {
				throw new VisualizationInternalException("The language code must match ISO 639 spec, 2 letters only (got: " + language + ")");
			}
			return uid + UID_LANG_SEPARATOR + language;
		}
		return uid;
	}

	private static String getLangFromKey(String key) {
		if (isLocaleBound(key)) {
			// Splits at the last '_', so "my_set_fr" yields "fr" here and "my_set" in
			// getUidFromKey.
			return key.substring(key.lastIndexOf(UID_LANG_SEPARATOR) + 1);
		}
		return null;
	}

	private static String getUidFromKey(String key) {
		if (isLocaleBound(key)) {
			return key.substring(0, key.lastIndexOf(UID_LANG_SEPARATOR));
		}
		return key;
	}

	private static boolean isLocaleBound(String key) {
		if (key != null && key.lastIndexOf(UID_LANG_SEPARATOR) != -1) {
			return true;
		}
		return false;
	}

	/**
	 * Copies only the shape of the dataset, plus each label set's type and structure, and names
	 * parts by position: axis 1's second labels become "1dl#1", and group 0's third measure
	 * becomes "0mv#2".
	 */
	public static DataDescriptor generateDescriptorFromAdapter(DataAdapter da) {
		DatasetDescriptor ds = new DatasetDescriptor();
		// axes
		AnalysisAxisAdapter[] axes = da.getDataset().getAxisList();
		for (int i = 0; i < axes.length; i++) {
			AnalysisAxis anAxis = new AnalysisAxis();
			DimensionLabelsAdapter[] dlas = axes[i].getDimensionLabelsList();
			for (int j = 0; j < dlas.length; j++) {
				DimensionLabels dl = new DimensionLabels(i + "dl#" + j, dlas[j].getData().getType(), dlas[j].getData().getStructure());
				anAxis.addDimensionLabels(dl);
			}
			ds.addAxis(anAxis);
		}

		// groups
		MeasureValuesGroupAdapter[] mvga = da.getDataset().getValueGroupList();
		for (int i = 0; i < mvga.length; i++) {
			MeasureValuesGroup aMvg = new MeasureValuesGroup();

			MeasureValuesAdapter[] mvas = mvga[i].getMeasureValuesList();
			for (int j = 0; j < mvas.length; j++) {
				MeasureValues mv = new MeasureValues(i + "mv#" + j);
				aMvg.addMeasureValues(mv);
			}
			ds.addValueGroup(aMvg);
		}

		DataDescriptor dd = new DataDescriptor();
		dd.setDatasetDescriptor(ds);

		return dd;
	}

	public void delete(String uid) {
		// A uid is removed from the locale map only when it is a key there (each such key holds
		// '_'); otherwise the neutral set with that uid is removed.
		if (localeBoundSets_.containsKey(uid)) {
			localeBoundSets_.remove(uid);
		} else {
			sets_.remove(uid);
		}
	}

	public void clear() {
		sets_.clear();
		localeBoundSets_.clear();
	}

	/**
	 * Writes one SampleSet per entry in HashMap order. Language-bound keys are split back into
	 * separate uid and lang attributes, so reading the result with put rebuilds the same keys.
	 */
	private void writeSet(HashMap setMap, XmlWriter xw) throws XmlException {
		if (setMap == null) {
			return;
		}
        Iterator iter = setMap.keySet().iterator();

		while (iter.hasNext()) {
			String sampleUID = (String) iter.next();
			DataAdapter da = (DataAdapter) setMap.get(sampleUID);
			xw.startElement(VISU_SETS_ELT);
			xw.attribute(VISU_SETS_UID_ATTR, setMap == localeBoundSets_ ? getUidFromKey(sampleUID) : sampleUID);
			if (setMap == localeBoundSets_) {
				xw.attribute(VISU_SETS_LANG_ATTR, getLangFromKey(sampleUID));
			}
			xw.startElement("DataAdapter");
			((XMLDataAdapter) da.getXMLDelegate()).marshall(xw);
			xw.endElement("DataAdapter");
			xw.endElement(VISU_SETS_ELT);
		}
	}

	public void write(OutputStream os) {
		XmlWriter xw;
		try {
			xw = new XmlWriter(os, Charset.forName("UTF-8"));
	
			xw.startDocument();
			xw.declareNamespace("xsi", "http://www.w3.org/2001/XMLSchema-instance");
	
			xw.startElement(VISU_SETS_ELTS);
			if (defaultSetUid_ != null) {
				xw.attribute(VISU_SETS_DEFAULTUID_ATTR, defaultSetUid_);
			}
			
			// Neutral sets are written before the language-bound ones.
			writeSet(sets_, xw);
			writeSet(localeBoundSets_, xw);
	
			xw.endElement(VISU_SETS_ELTS);
			xw.endDocument();
		} catch (XmlException e) {
			throw new VisualizationInternalException(e);
		} 
	}

	public void read(InputStream is) {
		XmlReader xmlReader;
		try {
			// An empty stream leaves the current sets and the default uid untouched.
			if (is.available() == 0){
				return;
			}

			xmlReader = new XmlReader(is);
			readFromXmlReader(xmlReader);
		} catch (XmlException e) {
			throw new VisualizationInternalException("Invalid stream for sample sets", e);			
		}
		catch (IOException ioe){
			throw new VisualizationInternalException("Invalid stream for sample sets", ioe);
		}
	}

	public DataAdapter[] getSamplesAdapters(){
		// Neutral adapters come first, then the language-bound ones. getSamplesUids walks the keys
		// of the same maps, so while the maps are unchanged each uid there sits at its adapter's
		// index, with bound entries shown as combined keys such as "s1_fr".
		DataAdapter[] daList = new DataAdapter[sets_.size()+localeBoundSets_.size()];
		int i=0;
		Collection coll = sets_.values();
		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			daList[i++] = (DataAdapter) iter.next();
		}
		coll = localeBoundSets_.values();
		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			daList[i++] = (DataAdapter) iter.next();
		}
		return daList;
	}
	
	public String[] getSamplesUids(){
    	String[] uidList = new String[sets_.size()+localeBoundSets_.size()];
    	int i=0;
    	Collection coll = sets_.keySet();
		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			uidList[i++] = (String) iter.next();
		}
		coll = localeBoundSets_.keySet();
		for (Iterator iter = coll.iterator(); iter.hasNext();) {
			uidList[i++] = (String) iter.next();
		}
    	return uidList;
    }
	
	public void readFromXmlReader(XmlReader xmlReader) {
		String currSuid = null;
		String currLang = null;

		try {
			// Skips ahead to the SampleSets root, whose attributes carry the default uid and the
			// serialized version.
			xmlReader.readToStartElement(null, VISU_SETS_ELTS);
			if (defaultSetUid_ == null) {			
				defaultSetUid_ = xmlReader.getAttributeValue(VISU_SETS_DEFAULTUID_ATTR);
			}
			
            String serVersion = xmlReader.getAttributeValue("version");
            // The serialized version read here is reused for every DataAdapter in the stream, both
            // by this reader and by each adapter's SerializationHelper.
            XmlReaderVersion xrv = new XmlReaderVersion(xmlReader, VersionHelper.getCurrentVersion("0.0"), new VisuVersion(serVersion));
            
			while (xmlReader.next() != XmlEventType.END_DOCUMENT) {
				if (xmlReader.getEventType() != XmlEventType.START_ELEMENT)
					continue;
				String sNode = xmlReader.getName();

				if (sNode != null && sNode.equals(VISU_SETS_ELT)) {
					// The uid and lang stay current until the next SampleSet, so each DataAdapter
					// element is stored under the SampleSet most recently opened. A missing
					// setLang gives null, which routes the set to the neutral map.
					currSuid = xmlReader.getAttributeValue(VISU_SETS_UID_ATTR);
					currLang = xmlReader.getAttributeValue(VISU_SETS_LANG_ATTR);
				} else if (sNode != null && sNode.equals("DataAdapter")) {
                    XMLDataAdapter xda = new XMLDataAdapter();
                    xda.unmarshall(xrv);				    
					put(currSuid, currLang, new DataAdapter(xda, new SerializationHelper(new VersionHelper("0.0",serVersion))));
				}
			}
		} catch (Exception e) {
		 	// Any failure, including a lang that is not two characters, is rethrown with the uid
		 	// and lang being read at that moment.
		 	throw new VisualizationInternalException("Invalid stream for sample sets uid=" + currSuid + " lang=" + currLang, e);
		}
	}
	private static final String VISU_SETS_ELTS = "SampleSets";
	private static final String VISU_SETS_ELT = "SampleSet";
	private static final String VISU_SETS_UID_ATTR = "setUid";
	private static final String VISU_SETS_LANG_ATTR = "setLang";
	
	private static final String VISU_SETS_DEFAULTUID_ATTR="defaultSet";
	
	/**
	 * Because every language-bound key contains this character, delete removes from the
	 * language-bound map only when given a combined key.
	 */
	private static final char UID_LANG_SEPARATOR = '_';
}
