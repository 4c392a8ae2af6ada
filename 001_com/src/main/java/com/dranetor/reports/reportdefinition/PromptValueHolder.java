package com.dranetor.reports.reportdefinition;

/**
 * Holds a named list of prompt values together with a selected flag.
 */
class PromptValueHolder {
    private String name;
    private PromptValueDataList values;
    private boolean selected;

    private PromptValueHolder(String name, PromptValueDataList values, boolean selected) {
        this.name = name;
        this.values = values;
        this.selected = selected;
    }

    /**
     * Returns a new {@code PromptValueHolder} created from {@code values}.
     * @param values  {@code PromptValueDataList} from which {@code PromptValueHolder} will be created
     */
    static PromptValueHolder fromList(PromptValueDataList values) {
        PromptValueDataList copy = values.copy();
        return new PromptValueHolder("", copy, false);
    }

    /**
     * Returns new {@code PromptValueHolder} construct from {@code values} and {@code selected} flag.
     * @param values PromptValueDataList to fill with
     * @param selected boolean value
     * @return {@code PromptValueHolder} instance
     */
    static PromptValueHolder fromListWithFlag(PromptValueDataList values, boolean selected) {
        PromptValueDataList copy = values.copy();
        return new PromptValueHolder("", copy, selected);
    }

    /**
     * Returns new {@code PromptValueHolder} initialized by specified {@code name} with {@code values} data and 
     * {@code selected} flag.
     * @param name name of new instance
     * @param values {@code PromptValueDataList} to fill with
     * @param selected boolean value
     * @return {@code PromptValueHolder} instance
     */
    static PromptValueHolder fromNamedList(String name, PromptValueDataList values, boolean selected) {
        PromptValueDataList copy = values.copy();
        return new PromptValueHolder(name, copy, selected);
    }

    /**
     * Creates a copy of {@code PromptValueHolder} {@code that}
     */
    static PromptValueHolder copyOf(PromptValueHolder that) {
        return new PromptValueHolder(that.name, that.values.copy(), that.selected);
    }

    /**
     * Returns name of this {@code PromptValueHolder}
     * @return value of {@code name} member
     */
    String getName() {
        return name;
    }

    /**
     * Sets name of this {@code PromptValueHolder}
     * @param name to set
     */
    void setName(String name) {
        this.name = name;
    }

    /**
     * Returns {@code PromptValueDataList} of this {@code PromptValueHolder}
     * @return {@code PromptValueDataList} of this {@code PromptValueHolder}
     */
    PromptValueDataList getValues() {
        return values.copy();
    }

    /**
     * Sets data list of this {@code PromptValueHolder}
     * @param values {@code PromptValueDataList}
     */
    void setValues(PromptValueDataList values) {
        this.values = values.copy();
    }

    /**
     * Returns {@code true} if this is selected
     */
    boolean isSelected() {
        return selected;
    }

    /**
     * Sets selected flag of this {@code PromptValueHolder}
     */
    void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Returns value type of this {@code PromptValueHolder}
     */
    PromptValueType2 getValueType() {
        return values.getSortOrder();
    }

    /**
     * Sets value type of this {@code PromptValueHolder}
     */
    void setValueType(PromptValueType2 valuetype) {
        values.setSortOrder(valuetype);
    }
}
