package com.jalrolor.reports.reportdefinition;

/**
 * FlashXCDataDesc represents the data description of flash object.
 * 
 */
public class FlashXCDataDesc {
	
    /**
     * Fields are left null when the object is built through create.
     */
    String name;

    String type;

    String description;

    String format;

    String value;

	/**
     * Returns a new instance of {@link FlashXCDataDesc}.
     * 
     * @return {@link FlashXCDataDesc}
     */
    public static FlashXCDataDesc create() {
		return new FlashXCDataDesc();
	}
	
    /**
	 * Returns a new instance of {@link FlashXCDataDesc}.
	 * 
	 * @param name
	 * @param type
	 * @param description
	 * @param format
	 * @param value
	 * @return {@link FlashXCDataDesc}
	 */
	public static FlashXCDataDesc of(String name, String type, String description, String format, String value) {
		return new FlashXCDataDesc(name, type, description, format, value);
	}

	/**
	 * Default constructor.
	 */
	private FlashXCDataDesc() {
	}

	/**
	 * @param name
	 * @param type
	 * @param description
	 * @param format
	 * @param value
	 */
	private FlashXCDataDesc( String name, String type, String description, String format, String value ) {
		this.name = name;
		this.type = type;
		this.description = description;
		this.format = format;
		this.value = value;
	}

	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}

	/**
	 * @return Returns the type.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return Returns the format.
	 */
	public String getFormat() {
		return format;
	}

	/**
	 * @return Returns the description.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * @return Returns the value.
	 */
	public String getValue() {
		return value;
	}

}
