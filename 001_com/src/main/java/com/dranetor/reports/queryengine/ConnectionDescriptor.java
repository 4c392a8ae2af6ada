package com.dranetor.reports.queryengine;

import com.torvevia.reports.datamodel.IDFProperty;
import com.dranetor.reports.common.EqualsUtil;
import com.dranetor.reports.queryengine.collections.Parameters;
import com.dranetor.reports.queryengine.collections.Properties;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This class describes a Connection: its name, description, user id,
 * password, server name, parameters, properties, options and data.
 */
public class ConnectionDescriptor {
    private Session   session;
    private String    name;
    /**
     * Description, user id and server name start as empty strings, while name and password start
     * as null. isEquivalentTo treats a null field as matching anything, so a new descriptor
     * matches any name and password. It matches only an empty description, user id or server name.
     */
    private String    description = "";
    private String    userId = "";
    private String  password;
    private String    serverName = "";
    private Parameters parameters;

    /**
     * Connection properties.
     */
    private Properties properties;

    /**
     * Connection options.
     */
    private Properties options;

    /**
     * Byte data of this descriptor.
     */
    private byte[] data;

    /**
     * Database type, name of the driver that serves it and current directory of file-based
     * databases. Not compared by isEquivalentTo.
     */
    private String databaseType;
    private String databaseDriverName;
    private String currentDirectory;

    /** Constructor
     * @param session owner of the new object
     * @param name the name of the DataConnection.
     */
    public ConnectionDescriptor(Session session, String name) {
        this.session = session;
        this.name    = name;
    }

    public ConnectionDescriptor(Session session) {
        this.session = session;
    }

    /**
     * Determine whether or not this ConnectionDescriptor object is
     * equivalent to another ConnectionDescriptor.
     * Fields of this object with null values are ignored.
     */
    public boolean isEquivalentTo (Object other) {
        if (other == this)
            return true;

        if (! (other instanceof ConnectionDescriptor))
            return false;

        ConnectionDescriptor ocd = (ConnectionDescriptor)other;

        // A field that is null on this object is skipped, so the check is one-sided:
        // a.isEquivalentTo(b) can be true while b.isEquivalentTo(a) is false. Options and data are
        // never compared.
        return ((name        == null || name.equals(ocd.name))               &&
                (description == null || description.equals(ocd.description)) &&
                (userId      == null || userId.equals(ocd.userId))           &&
                (password    == null || password.equals(ocd.password))       &&
                (serverName  == null || serverName.equals(ocd.serverName))   &&
                (properties  == null || (ocd.properties != null && !propertyCollectionsDiffer(properties, ocd.properties))) &&
                (parameters  == null || (ocd.parameters != null && !parametersDiffer(parameters, ocd.parameters))));
    }


    /**
     * Look for any differences in the two collections of parameters.
     * We don't care about the order, so we use a slightly better
     * algorithm than O(n^2).
     * Returns true if there are any differences, otherwise false.
     */
    private boolean parametersDiffer(Parameters p1, Parameters p2) {
        assert (p1 != null && p2 != null);
        // Parameters of p1 are keyed by full name. If two of them share a full name, only the last
        // one is kept.
        Map paramMap = new HashMap();
        for (IParameter p: (Iterable<IParameter>) p1) {
            paramMap.put(p.getFullName(), p);
        }

        // look for all the new parameters in the map
        for (Parameter np: (Iterable<Parameter>) (Iterable<?>) p2) {
            // Matched entries are removed, so a second parameter in p2 with the same full name
            // finds nothing and counts as a difference. Example: p1 {A, B} against p2 {A} leaves B
            // in the map, and the final check reports a difference.
            IParameter op = (IParameter)paramMap.remove(np.getFullName());
            if (op == null) {
                // didn't have this parameter
                return true;
            }

            // look in detail for any differences
            if (parameterDiffers((Parameter)op, np)) {
                return true;
            }
        }

        // if any entries remain in the map, there were extra parameters
        if (!paramMap.isEmpty()) {
            return true;
        }

        // default: everything was there and equivalent
        return false;
    }


    /**
     * Look for differences in the two parameters.
     * Returns true if any field values did not match.
     */
    private boolean parameterDiffers(Parameter p1, Parameter p2) {
        assert (p1 != null && p2 != null);

        // compare all the simple values
        boolean same = EqualsUtil.areEqual(p1.getDirection(),      p2.getDirection())      &&
                       EqualsUtil.areEqual(p1.getDefaultValue(),   p2.getDefaultValue())   &&
                       EqualsUtil.areEqual(p1.getAttributes(),     p2.getAttributes())     &&
                       EqualsUtil.areEqual(p1.getValueType(),      p2.getValueType())      &&
                       EqualsUtil.areEqual(p1.getPromptText(),     p2.getPromptText())     &&
                       EqualsUtil.areEqual(p1.isLoaded(),          p2.isLoaded())          &&
                       EqualsUtil.areEqual(p1.getParameterType(),  p2.getParameterType())  &&
                       EqualsUtil.areEqual(p1.getDescription(),    p2.getDescription())    &&
                       EqualsUtil.areEqual(p1.getCurrentValue(),   p2.getCurrentValue())   &&
                       EqualsUtil.areEqual(p1.getFieldKey(),       p2.getFieldKey())       &&
                       EqualsUtil.areEqual(p1.getFieldKind(),      p2.getFieldKind())      &&
                       EqualsUtil.areEqual(p1.getFieldSize(),      p2.getFieldSize())      &&
                       EqualsUtil.areEqual(p1.getFormulaValueType(), p2.getFormulaValueType()) &&
                       EqualsUtil.areEqual(p1.getFullName(),       p2.getFullName())       &&
                       EqualsUtil.areEqual(p1.getDataType(),       p2.getDataType())       &&
                       EqualsUtil.areEqual(p1.getName(),           p2.getName())           &&
                       EqualsUtil.areEqual(p1.getPrecision(),      p2.getPrecision())      &&
                       EqualsUtil.areEqual(p1.getEditMask(),       p2.getEditMask());

        if (!same) {
            return true;
        }

        // take care of the collection values
        if (p1.getDefaultValues() != null) {
            if (p2.getDefaultValues() == null)
                return true; // one has it, other doesn't

            // The size check is a cheap early exit before the element-by-element equals.
            if (p1.getDefaultValues().size() != p2.getDefaultValues().size())
                return true; // they're different sizes

            if (!p1.getDefaultValues().equals(p2.getDefaultValues()))
                return true; // not all values are the same
        }


        // if we hit here, everything matched
        return false;
    }


    /**
     * Look for any differences in the two collections of properties.
     * We don't care about the order, so we use a slightly better
     * algorithm than O(n^2).
     * Returns true if any differences occur.
     */
    private boolean propertyCollectionsDiffer(Collection<? extends IDFProperty> a, Collection<? extends IDFProperty> b) {
        assert (a != null && b != null);

        // Sizes must match first. After that each property of b is looked up in a by name, so
        // order does not matter. Names in a are expected to be unique, since a repeated name keeps
        // only its last entry.
        if (a.size() != b.size())
            return true; // they're different

        Map pm = new HashMap();
        for (IDFProperty ap: a) {
            pm.put(ap.getName(), ap);
        }

        // look at each of the second ones
        for (IDFProperty bp: b) {
            IDFProperty ap = (IDFProperty) pm.get(bp.getName());
            if (ap == null)
                return true; // a has no property of this name

            // propertyDiffers calls back into this method for sub-properties, so nested property
            // trees are compared to any depth.
            if (propertyDiffers(ap, bp))
                return true;
        }

        // if we get here, all the properties were the same
        return false;
    }


    /**
     * Look for any differences in two Properties.
     * Returns true if any differences occur.
     */
    private boolean propertyDiffers(IDFProperty p1, IDFProperty p2) {
        assert (p1 != null && p2 != null);

        // verify the equality of every member in the class
        boolean same = EqualsUtil.areEqual(p1.getName(), p2.getName()) &&
                       EqualsUtil.areEqual(p1.getDisplayName(), p2.getDisplayName()) &&
                       EqualsUtil.areEqual(p1.getValueType(),        p2.getValueType()) &&
                       EqualsUtil.areEqual(p1.getDescription(),      p2.getDescription()) &&
                       EqualsUtil.areEqual(p1.getFlags(),  p2.getFlags()) &&
                       !propertyCollectionsDiffer(p1.getChildren(), p2.getChildren());

        if (!same) {
            return true;
        }

        // compare the stored binary data if it exists
        if (p1.getBinaryValue() != null && p2.getBinaryValue() != null) {
            // check if this was an encrypted value
            if (p1.isEncrypted() || p2.isEncrypted()) {     // if either one is encrypted,
                // When both have binary data and either one is encrypted, the decrypted
                // values decide.
                return !EqualsUtil.areEqual(p1.getValue(), p2.getValue()); // compare the decrypted values
            }
        }

        // In every other case the binary values decide, and both null counts as equal. This also
        // covers one having binary data while the other has none.
        return !EqualsUtil.areEqual(p1.getBinaryValue(), p2.getBinaryValue());
    }


    /**
     * Gets the <code>Session</code> which owns this object.
     * @return Returns the session.
     */
    public Session getSession() {
        return session;
    }

    /**
     *
     * @param newSession  The session to set.
     */
    public void setSession(Session newSession) {
        this.session = newSession;
    }

    /**
     * Get the name of this ConnectionDescriptor.
     * @return a String containing the name of this ConnectionDescriptor.
     */
    public String getName() {
        return name;
    }

    /**
     * Set the name of this ConnectionDescriptor.
     * @param name the name of this ConnectionDescriptor.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Get the description of this ConnectionDescriptor.
     * @return String the description of this ConnectionDescriptor.
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set the description of this ConnectionDescriptor.
     * @param description the description of this ConnectionDescriptor.
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get the User Id to use to connect to the database.
     * @return String the user id used to connect to the database.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Set the User Id used to connect to the database.
     * @param userId
     */
    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Get the password used to connect to the database.
     * @return String the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Set the password used to connect to the database.
     * @param password
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Gets the options.
     * @return the options
     */
    public Properties getOptions() {
        return options;
    }

    /**
     * Sets the options.
     * @param value The options to set.
     */
    public void setOptions(Properties value) {
        options = value;
    }

    /**
     * Gets the properties.
     * @return the properties
     */
    public Properties getProperties() {
        return properties;
    }

    /**
     * Sets the properties.
     * @param value The properties to set.
     */
    public void setProperties(Properties value) {
        properties = value;
    }

    /**
     * Get the server name.
     * @return the server name.
     */
    public String getServerName() {
        return serverName;
    }

    /**
     * Sets the server name.
     * @param server
     */
    public void setServerName(String server) {
        this.serverName = server;
    }

    /**
     * Gets byte data.
     * @return the byte data.
     */
    public byte[] getData() {
        return data;
    }

    /**
     * Sets the data.
     * @param data
     */
    public void setData(byte[] data) {
        this.data = data;
    }

    /**
     * @return Gets the parameters.
     */
    public Parameters getParameters() {
        return parameters;
    }

    /**
     * Sets the parameters
     * @param parameters
     */
    public void setParameters(Parameters parameters) {
        this.parameters = parameters;
    }

    /**
     * Clone method.
     *
     * @return A copy of this descriptor.
     */
    @Override
    public ConnectionDescriptor clone() {
        // The copy shares the session and the strings. Parameters, properties, options and the
        // data array are cloned, so changing a collection or the bytes of the copy leaves this
        // descriptor as it was.
        ConnectionDescriptor newConnDesc = new ConnectionDescriptor(
                                            this.session, this.name);

        newConnDesc.session = this.session;
        newConnDesc.name = this.name;
        newConnDesc.description = this.description;
        newConnDesc.userId = this.userId;
        newConnDesc.password = this.password;
        newConnDesc.serverName = this.serverName;
        newConnDesc.parameters = (this.parameters == null ? null : this.parameters.clone());
        newConnDesc.properties = (this.properties == null ? null : (Properties) this.properties.clone());
        newConnDesc.options = (this.options == null ? null : (Properties) this.options.clone());
        newConnDesc.data = (this.data == null ? null : this.data.clone());
        newConnDesc.databaseType = this.databaseType;
        newConnDesc.databaseDriverName = this.databaseDriverName;
        newConnDesc.currentDirectory = this.currentDirectory;

        return newConnDesc;
    }


    public String getDatabaseType() {
        return databaseType;
    }

    public void setDatabaseType(String databaseType) {
        this.databaseType = databaseType;
    }

    public String getDatabaseDriverName() {
        return databaseDriverName;
    }

    public void setDatabaseDriverName(String databaseDriverName) {
        this.databaseDriverName = databaseDriverName;
    }

    public String getCurrentDirectory() {
        return currentDirectory;
    }

    public void setCurrentDirectory(String currentDirectory) {
        this.currentDirectory = currentDirectory;
    }
}
