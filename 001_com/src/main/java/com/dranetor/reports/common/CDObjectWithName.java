package com.dranetor.reports.common;

import com.dranetor.reports.common.archive.ArchiveException;
import com.dranetor.reports.common.archive.IInputArchive;
import com.dranetor.reports.common.archive.IOutputArchive;
import com.dranetor.reports.common.archive.ITslvInputRecordArchive;
import com.dranetor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Locale;

/**
 * The generic base class of Crystal Objects that implements naming.
 */
public abstract  class CDObjectWithName
    extends CDObjectWithDependencies
{

    /** The manager this object is registered with, or null if it is not registered. */

    protected INamedObjectManager nameManager = null;

    /** The name reference that can be specifically given by an application user, or generated. */
    private String name = null;

    /**
     * Loaded once, in the default locale at class load, and used as the base for names generated
     * when an archived name is unusable.
     */
    private static final String defaultBaseName = CommonResources.loadString(
        Locale.getDefault(), "GenericDefaultBaseName");

    protected abstract String getDefaultNameBase();

    /**
     * Returns the index to start generating default names.
     * @return 0 if names are generated in a linear progression, else the manager's index
     * number.
     */
    abstract protected int getNameStartIndex();


    /**
     * Returns the naming manager used to generate names.
     * @return an INamedObjectManager that is used to generate default names.
     */
    abstract protected INamedObjectManager getNameManager();



    /**
     * Generates a default not-null name for the object.
     */
    protected void generateName()
    {
        this.registerGeneratedName(getDefaultNameBase(), getNameStartIndex(), getNameManager());
    }



    /**
     * Picks the first name baseName + number that the manager does not yet hold, sets it and
     * registers it.
     */
    private void registerGeneratedName(final String baseName, final int managerIndex,
                                       INamedObjectManager mgr)
    {
        // Leaves the object without a name, so getName() can still return null.
        if (baseName == null || baseName.length() == 0 || mgr == null)
        {
            return; // shouldn't be in this state...
        }

        String genName = null;
        // the number we add to the base of the name -- it's either the current number of
        //  objects managed by the NamedObject manager, or an ever-increasing number
        int startNum = 0;

        do
        {

            // With index 0 the number counts up from 1: base "Field" with Field1 and Field2 taken
            // gives Field3.
            if (managerIndex == 0)
            {
                ++startNum;
            }
            else
            {
                // Otherwise the number is the manager's object count for that index.
                startNum = mgr.getObjectCount(managerIndex);
            }

            genName = baseName + startNum;
        } while (mgr.getObjectByName(genName) != null);

        this.name = genName;

        // If we couldn't register this name, something's wrong.
        if (!register(mgr))
        {
            throw new IllegalStateException("Failed to register " + this.name
                                            + " with the name manager after initialization.");
        }
    }


    public CDObjectWithName()
    {
        // Nothing to do
    }

    /**
     * Get the name of this object.
     * @return The name of this object.
     */
    public String getName()
    {
        // The name is generated and registered on first request, not at construction.
        if (this.name == null)
        {
            this.generateName();
        }
        return this.name;
    }

    /**
     * A valid name starts with a letter, followed by letters, digits or underscores.
     * @param name A name to validate
     * @return true if the name is composed of valid characters, false otherwise.
     */
    public static boolean isValidName(String name)
    {
        // Examples: "A1_b" is valid, "1A", "_a" and "a-b" are not.
        if (name == null || name.length() == 0)
        {
            return false;
        }

        if (isNameStartChar(name.charAt(0)) == false)
        {
            return false;
        }

        for (int i = 1; i < name.length(); i++)
        {
            if (isNamePartChar(name.charAt(i)) == false)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns true if the character is a valid name character.
     */
    protected static boolean isNamePartChar(char ch)
    {
        // Character.isLetterOrDigit accepts Unicode letters and digits, not only ASCII.
        return (Character.isLetterOrDigit(ch) || ch == '_');
    }

    /**
     * Returns true if the character is a valid first character of a name.
     */
    protected static boolean isNameStartChar(char ch)
    {
        return (Character.isLetter(ch));
    }

    /**
     * Verifies if name is valid and available to be used by the object called for.
     * @param name to verify for the object
     * @return true if the name is valid and free or already used by this object,
     *  else false
     */
    protected boolean isNameAvailable(String name)
    {
        if (!CDObjectWithName.isValidName(name))
        {
            return false;
        }
        Object existingObj = this.getNameManager().getObjectByName(name);
        // A name this object already holds counts as available.
        return (existingObj == null || existingObj == this);
    }

    /**
     * Registers this object with the given name manager, or with the default one if null.
     * @return true if the manager accepted the object.
     */
    protected boolean register(INamedObjectManager nameMgr)
    {
        // Null means register with the object's own manager.
        if (nameMgr == null)
        {
            nameMgr = this.getNameManager();
        }
        if (nameMgr.addObject(this))
        {
            // Remembered only on success, so unregister() talks to the manager that accepted the
            // object.
            this.nameManager = nameMgr;
            return true;
        }
        return false;
    }


    /**
     * @return true if the current object was registered by a Manager that reports it was able to
     *  remove this object, or if it was not registered, else false.
     */
    protected boolean unregister()
    {
        if (this.nameManager != null)
        {
            return this.nameManager.removeObject(this);
        }
        return true;
    }


    /**
     * Removes the current name (if possible) and clears it by setting it to an empty string
     * @return always true
     */
    public boolean clearName()
    {
        // After clearing, the name is "" rather than null, so getName() returns "" and does not
        // generate a new name.
        if (this.name != null && !this.name.equals(""))
        {
            this.unregister();

            this.name = "";
        }
        return true;
    }

    /**
     * Releases this object from its name manager so the name can be used again.
     */
    public void unregisterName()
    {
        // The name itself is kept; only the manager releases it.
        this.unregister();
    }


    /**
     * Set the name for an object.
     * @param name The new name for the object.
     * @return true if the name is legal, false otherwise
     */
    public boolean setName(String name)
    {
        String oldName;

        // Setting the current name again, including null to null, returns true without
        // unregistering or notifying.
        if (this.nameEquals(name))
        {
            return true;
        }

        // An invalid name is rejected before the old name is released.
        if (!isValidName(name))
        {
            return false;
        }

        oldName = this.name;

        // The old name is released first; if the new one is taken, the old one is restored and
        // registered again below.
        if (this.name != null)
        {
            this.unregister();
        }
        // else this is a new name, and we will register it below minus complication

        if (this.isNameAvailable(name) == false)
        {
            // If there was no previous name, the object stays unnamed and unregistered.
            this.name = oldName; // might be null - choices to fail or be null...
        }
        else
        {
            this.name = name;
        }

        // If null the registration will occur when a name is generated.
        if (this.name != null)
        {
            if (!this.register((INamedObjectManager) null))
            {
                throw new IllegalStateException("Failed to register " + this
                                                + " with the name manager using new name " + name);
            }
        }

        // Reference comparison is exact here because the argument itself was just assigned;
        // dependents get the old name as change data.
        if (this.name == name)
        {
            this.notifyDependents(ChangeType.changeName, oldName);
            return true;
        }
        return false;
    }

    private boolean nameEquals(String name)
    {
        if (this.name == null)
        {
            // This branch already knows this.name is null, so it is true only when name is null
            // too.
            return (this.name == null && name == null);
        }
        else
        {
            return this.name.equals(name);
        }
    }

    public boolean nameEqualsIgnoreCase(String name)
    {
        if (this.name == null || name == null)
        {
            return (this.name == null && name == null);
        }
        else
        {
            return this.name.equalsIgnoreCase(name);
        }
    }

    //////// Persistence routines ////////////

    /**
     * Saves the name to an output archive.
     * @param archive
     * @throws SaveLoadException if saving to archive fails.
     * @throws ArchiveException if the detected and restorable problem occurred.
     */
    public void saveToArchive(IOutputArchive archive)
        throws SaveLoadException, ArchiveException, NotImplementedException
    {
        // getName() may generate and register a name as a side effect of saving.
        archive.storeString(this.getName());
    }

    /**
     * Loads the name from an input archive.
     * @param archive
     *      contains the date for the loading operation
     * @throws SaveLoadException if LoadSave from archive fails
     * @throws ArchiveException if the detected and restorable problem occurred.
     */
    public void loadFromArchive(IInputArchive archive)
        throws SaveLoadException, ArchiveException
    {
        String nameLoaded = archive.loadString();
        // The result of setName is ignored: an invalid or taken name leaves the previous name in
        // place.
        this.setName(nameLoaded);
    }

    /**
     * Saves the name to a Tslv output record archive.
     * @param archive object to write to.
     */
    public void saveToTslvArchive(ITslvOutputRecordArchive archive)
        throws SaveLoadException, ArchiveException
    {
        archive.storeString(this.getName());
    }

    /**
     * Loads the name from a Tslv input record archive. If the loaded name is invalid it is
     * sanitized, and if it is still not available a new name is generated.
     *
     * @param archive
     * @param nameMgr
     *      the manager to register the object with
     * @throws SaveLoadException
     * @throws ArchiveException
     */
    public void loadFromTslvArchive(ITslvInputRecordArchive archive,
                                    INamedObjectManager nameMgr)
        throws SaveLoadException, ArchiveException
    {

        // Assigned directly, without releasing any name this object held before.
        name = archive.loadString();

        // Loaded names may be invalid or already taken.
        if (!this.isNameAvailable(this.name))
        {
            // Invalid characters are replaced in place: "9 Total" becomes "A_Total".
            this.sanitizeName();
            if (!this.isNameAvailable(name))
            {
                // We couldn't make any sense of the archived name so we generate one
                name = defaultBaseName;
                // Generated names for unusable archived names count up from 1 on the default base.
                this.registerGeneratedName(this.name, 0, nameMgr);
                return;
            }
        }

        if (!this.register(nameMgr))
        {
            throw new IllegalStateException("Failed to register " + name
                                            + " with the name manager.");
        }

    }

    private void sanitizeName()
    {
        // Null or empty is left as is, so it still fails the availability check and a name is
        // generated.
        if (this.name == null || this.name.length() == 0)
        {
            return;
        }

        StringBuilder buf = new StringBuilder(this.name.length());

        // The first character is replaced, not prefixed, so the length is unchanged.
        char k = this.name.charAt(0);
        if (!isNameStartChar(k))
        {
            k = 'A';
        }
        buf.append(k);

        for (int i = 1, ilen = name.length(); i < ilen; i++)
        {
            k = this.name.charAt(i);
            if (!isNamePartChar(k))
            {
                k = '_';
            }
            buf.append(k);
        }
        this.name = buf.toString();
    }
}
