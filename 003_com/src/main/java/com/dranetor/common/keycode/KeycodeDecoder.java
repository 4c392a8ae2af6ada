/*
 * Decodes a license key string into a map from property name to a Long value. SetKey clears the
 * previous state and parses the key into a BitString. It rejects one blacklisted bit pattern and
 * reads a 5-bit version. Versions below 12 go to the legacy path; newer keys carry a 15-bit
 * product code and a 10-bit CRC. loadFeatures then fills m_properties from the FeatureLookup
 * layout for that product. The getters only read m_properties and m_productCode, so they report
 * the key passed to the most recent SetKey.
 */
package com.dranetor.common.keycode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class KeycodeDecoder implements KeyDecoderV2
{

	/**
	 * SetKey calls this first, so a rejected key leaves no properties from the previous key.
	 */
	public void Clear()
	{
		m_properties.clear();
		m_productCode = 0;
	}

	/**
	 * Only versions 0xA and 0xB are accepted. The product code comes from the version together
	 * with whether legacy property 2 equals 4; for example, 0xB with 4 gives -1. FeatureLookup
	 * must hold rows for these negative codes, or loading fails.
	 */
	private void parseLegacyKey(long l, String s) throws KeycodeException {
		KeyDecoderImpl kdi = new KeyDecoderImpl();
		kdi.SetKey(s);

		if (l == 0xA) {
			int kt = kdi.GetIntProperty(2);
			if (kt == 4) {
				m_productCode = -3;
			} else {
				m_productCode = -4;
			}
		} else if (l == 0xB) {
			int kt = kdi.GetIntProperty(2);
			if (kt == 4) {
				m_productCode = -1;
			} else {
				m_productCode = -2;
			}
		} else {
			throw new KeycodeException.InvalidKeyException();
		}
		BitString bs = new BitString(s);
		loadFeatures(m_productCode, bs);
		m_properties.put("KC.KeycodeDescription", new Long(m_productCode));
		// A null expiry leaves both expiry properties unset, so IsExpired returns false.
		Date dt = (Date)kdi.GetProperty(7);
		if (dt != null) {
			m_properties.put("KC.ExpiryDate", new Long(DateUtil.dateToLong(dt)));
			m_properties.put("KC.IsEvaluation", new Long(1));
		}
	}

	public void SetKey(String rawKey)throws KeycodeException
	{
		Clear();

		// reject null or empty keys
		if (rawKey == null || rawKey.length() == 0) {
			throw new KeycodeException.InvalidKeyException();
		}

		BitString bs = new BitString(rawKey);

		// The blacklist is checked before the version is read, so the listed pattern is rejected
		// whatever its version.
		checkBlacklist(bs);


		// Five bits give 0 to 31; the values 12 to 31 use the format below.
		long version = bs.readBits(0, 5);
		if (version < 12) {
			parseLegacyKey(version, rawKey);
			return;
		}

		m_productCode = (int) bs.readBits(5, 15);

		// the checksum field is zeroed before computing the CRC
		long keySum = bs.readBits(20, 10);
		bs.writeBits(20, 10, 0);
		// The CRC is masked to its low 10 bits to match the width of the stored field.
		long sum = Crc32Calc.crcOfBits(bs) & (((long)1 << 10) - 1);
		if (keySum != sum) {
			throw new KeycodeException.InvalidKeyException();
		}

		// read the features from the key
		loadFeatures(m_productCode, bs);

	}

	/**
	 * For each entry, a literal is stored as it is, or the bit field is read. For example, a 4-bit
	 * field equal to 15 with nullIfAllOnes set becomes Integer.MAX_VALUE. Dates are held in the
	 * key as a day offset and stored as yyyymmdd. Entries with the same name overwrite earlier
	 * ones.
	 */
	private void loadFeatures(int productCode, BitString bs) throws KeycodeException
	{
		List features = featureLookup.getFeatureEntries(productCode);
		Iterator iter = features.iterator();
		while (iter.hasNext()) {
			FeatureLookup.FeatureEntry fe = (FeatureLookup.FeatureEntry) iter.next();

			long fval = 0;
			if (fe.kind == FeatureLookup.FeatureEntry.KIND_LITERAL) {
				fval = fe.literal;
			} else {
				fval = bs.readBits(fe.bitOffset, fe.bitLength);
				if (fe.nullIfAllOnes && fval == (((int)1 << fe.bitLength) - 1)) {
					fval = Integer.MAX_VALUE;
				}
			}
			if (fe.format == FeatureLookup.FeatureEntry.TYPE_DATE) {
				fval = DateUtil.dayOffsetToDate(fval);
			}

			m_properties.put(fe.name, new Long(fval));
		}

	}

	private void putIntProperty(KeyDecoderImpl kdi, String propName, int propId) throws KeycodeException
	{
		m_properties.put(propName, new Long(((Integer) kdi.GetProperty(propId)).longValue()));
	}

	/**
	 * The expiry Calendar is midnight at the start of the expiry date, so the key counts as
	 * expired throughout that day. A key with no expiry returns false.
	 */
	public boolean IsExpired() throws KeycodeException
	{
		try {
			Calendar calEnd = DateUtil.toCalendar(GetProperty("KC.ExpiryDate"));
			Date now = new Date();
			return calEnd.getTime().before(now);
		} catch (KeycodeException.MissingPropertyException mpe) {
			return false;
		}
	}

	public long GetProduct() throws KeycodeException
	{
		long pc = m_productCode;
		// A loaded KC.ProductEnum feature takes precedence over the code read from the key.
		if (hasProperty("KC.ProductEnum")) {
			pc = GetProperty("KC.ProductEnum");
		}
		return pc;
	}

	public long GetProperty(String propName) throws KeycodeException
	{
		Long v = (Long) m_properties.get(propName);
		// IsExpired relies on this exception to detect a key without an expiry.
		if (v == null)
			throw new KeycodeException.MissingPropertyException();
		return v.longValue();
	}

	public boolean hasProperty(String propName)
	{
		return m_properties.containsKey(propName);
	}

	long getPropertyOrDefault(String propName, long defaultVal)
	{
		Long v = (Long) m_properties.get(propName);
		if (v == null)
			return defaultVal;
		return v.longValue();
	}

	public Date LongToDate(long dateAsLong)
	{
		return DateUtil.toCalendar(dateAsLong).getTime();
	}

	public long GetDatabaseVersion()
	{
		return 24;
	}

	/**
	 * Returns a fresh list, so callers can modify it without touching the table.
	 */
	public List GetAllKnownFeatures()
	{
		return new ArrayList(Arrays.asList(KeycodeTable.featureKeys));
	}

	public List GetFeatures()
	{
		return new ArrayList(m_properties.keySet());
	}

	private Map m_properties = new HashMap();

	protected int m_productCode;

	private BitString m_blacklist = null;
	/**
	 * Built once per decoder instance; a parse failure here is only printed.
	 */
	private void initBlacklist()
	{
		try {
			m_blacklist = new BitString("CG208B00000000100000000");
		} catch (KeycodeException e) {
			e.printStackTrace();
		}
	}
	private void checkBlacklist(BitString bs) throws KeycodeException
	{
		// Only a bit-for-bit match with the blacklisted pattern is rejected.
		if (m_blacklist.sameBits(bs)) {
			throw new KeycodeException.InvalidKeyException();
		}
	}

	public KeycodeDecoder()
	{
		initBlacklist();
	}

	private final static FeatureLookup featureLookup = new FeatureLookup();
	private static final int defaultBitWidth = 4;
}
