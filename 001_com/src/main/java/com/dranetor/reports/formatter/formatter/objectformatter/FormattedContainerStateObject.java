package com.dranetor.reports.formatter.formatter.objectformatter;

import com.dranetor.reports.dataengine.DataPosition;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * <pre>
 *         Provides basic mechanism for storing the states of children, keyed
 *         by child. Without child states the state is valid as its superclass
 *         says, otherwise it is valid when any child state is valid.
 * </pre>
 * 
 */
public class FormattedContainerStateObject extends FormattedObjectState {

    public FormattedContainerStateObject(int id, FormattedObjectState state) {
        this(id, state, null);
    }

    /**
     * The entries of childStates are copied into this object's own map, so later changes to the
     * passed map are not seen. Null means no children.
     */
    public FormattedContainerStateObject(int id, FormattedObjectState state,
            Map<Object, FormattedObjectState> childStates) {
        super(id, state);
        if (childStates != null)
            states.putAll(childStates);
    }

    public void putState(Object key, FormattedObjectState state) {
        states.put(key, state);
    }

    public FormattedObjectState getState(Object key) {
        return (states.get(key));
    }

    /** The state kept for the given contained object, or null. */
    public FormattedObjectState getStateForObject(Object object) {
        return getState(object);
    }

    /** Keeps the state of the given contained object. */
    public void addObjectState(Object object, FormattedObjectState state) {
        putState(object, state);
    }

    /** The states of the contained objects, keyed by object (read-only). */
    public Map<Object, FormattedObjectState> getObjectStates() {
        return getStatesView();
    }

    /**
     * The states of the children, keyed by the data position each child starts at.
     */
    public void addChildState(DataPosition position, FormattedObjectState state) {
        putState(position, state);
    }

    public FormattedObjectState getChildState(DataPosition position) {
        return getState(position);
    }

    public void removeChildState(DataPosition position) {
        removeState(position);
    }

    public Map<Object, FormattedObjectState> getChildStates() {
        return getObjectStates();
    }

    void removeState(Object key) {
        states.remove(key);
    }

    /**
     * The view is read-only, so writes have to go through putState and removeState. That lets
     * subclasses react, as FormattedContainerHorizontalState does by clearing its cached flag.
     */
    Map<Object, FormattedObjectState> getStatesView() {
        return (Collections.unmodifiableMap(states));
    }

    @Override
    public boolean isValid() {
        // With no children, validity comes from this object's own state. With children, its own
        // state is ignored and one valid child is enough.
        if (states.isEmpty())
            return (super.isValid());
        else {
            Iterator<FormattedObjectState> it = states.values().iterator();
            while (it.hasNext()) {
                FormattedObjectState state = it.next();
                if (state.isValid())
                    return (true);
            }
            return (false);
        }
    }

    @Override
    public String toString() {
        return describe("");
    }

    @Override
    public String describe(String indent) {
        StringBuilder builder = new StringBuilder();
        builder.append(super.describe(indent));
        builder.append(describeOwnFields(indent));
        builder.append(describeStates(indent));
        return builder.toString();
    }

    /**
     * Children are listed in HashMap iteration order, which is unspecified. Each child is indented
     * six spaces deeper than its parent.
     */
    private String describeStates(String indent) {
        StringBuilder builder = new StringBuilder();
        final String childIndent = indent + "      ";
        Iterator<Object> it = states.keySet().iterator();
        while (it.hasNext()) {
            Object key = it.next();
            builder.append(childIndent + "key: " + key.toString() + "\n");
            FormattedObjectState state = getState(key);
            builder.append(childIndent + "state: \n");
            builder.append(state.describe(childIndent));
        }
        return builder.toString();
    }

    /**
     * Subclasses override this to print their own fields between the base description and the
     * children. The default adds only a newline.
     */
    protected String describeOwnFields(String indent) {
        return ("\n");
    }

    private final Map<Object, FormattedObjectState> states = new HashMap<>();

}
