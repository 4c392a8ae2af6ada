/*
 * Supplies one shared object whose manageNode and manageAttribute overloads are called by the
 * settings classes while they parse, with one overload per element class. Every overload shown
 * returns at once, so these calls change neither the parsed objects nor the reader, and parsing
 * depends only on the callers' own logic. The compiler picks the overload from the static type of
 * the first argument, and each caller passes this.
 */
package com.torvevia.visualization.graphic.xml.settings;

import com.torvevia.visualization.common.internal.XmlReaderVersion;
import com.torvevia.visualization.graphic.xml.settings.generated.IMigrationSettings;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLColors;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLCustomValue;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLCustomValues;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLDefaultValue;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLDefaultValues;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLGlobalValue;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLGraphic;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLProperty;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLRegion;
import com.torvevia.visualization.graphic.xml.settings.generated.XMLSettings;

public final class MigrationSettings implements IMigrationSettings {

	/**
	 * Created once when the class is initialised, so instance never returns null and all callers
	 * share the same object.
	 */
	private static MigrationSettings mig = new MigrationSettings();

	/**
	 * Private, so the static field holds the only instance.
	 */
	private MigrationSettings() {
		// Nothing
	}

	public static MigrationSettings instance() {
		return mig;
	}

	/**
	 * Ignores all of its arguments, so a null node name from an event without a name is accepted.
	 */
	public void manageNode(XMLRegion xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	/**
	 * Receives the prefix:name string built by the caller and the raw attribute text, before the
	 * caller stores anything.
	 */
	public void manageAttribute(XMLRegion xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}

	/**
	 * XMLDefaultValues calls this for each event inside its element except its own end tag,
	 * including text events.
	 */
	public void manageNode(XMLDefaultValues xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLDefaultValues xg, XmlReaderVersion xmlReaderVersion, String attribute,
			String value) {
		return;
	}

	/**
	 * XMLColors calls this once per attribute; because it returns without effect, palette, alpha
	 * and brightness are set only by the caller.
	 */
	public void manageNode(XMLColors xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLColors xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}

	public void manageNode(XMLSettings xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLSettings xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}

	public void manageNode(XMLGraphic xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLGraphic xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}

	public void manageNode(XMLDefaultValue xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLDefaultValue xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}

	public void manageNode(XMLCustomValue xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLCustomValue xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}

	/**
	 * XMLCustomValues calls this for each event inside its element except its own end tag, so the
	 * node name may be null.
	 */
	public void manageNode(XMLCustomValues xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLCustomValues xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}

	public void manageNode(XMLProperty xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLProperty xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}

	public void manageNode(XMLGlobalValue xg, XmlReaderVersion xmlReaderVersion, String node) {
		return;
	}

	public void manageAttribute(XMLGlobalValue xg, XmlReaderVersion xmlReaderVersion, String attribute, String value) {
		return;
	}
}
