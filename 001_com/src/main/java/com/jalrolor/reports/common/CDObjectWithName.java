/*
 * Gives an object a name that is registered with a name manager supplied by the subclass, on top
 * of the inherited dependency support. A name is made lazily from the subclass's base name plus a
 * serial number the first time getName runs, and setName accepts only valid, unused names.
 * registerWithManager records the manager that accepted the object and unregisterFromManager
 * releases it there. The archive methods write the current name and read one back, repairing or
 * replacing a name that is invalid or taken.
 */
package com.jalrolor.reports.common;

import com.jalrolor.reports.common.archive.ArchiveException;
import com.jalrolor.reports.common.archive.IInputArchive;
import com.jalrolor.reports.common.archive.IOutputArchive;
import com.jalrolor.reports.common.archive.ITslvInputRecordArchive;
import com.jalrolor.reports.common.archive.ITslvOutputRecordArchive;

import java.util.Locale;

public abstract class CDObjectWithName extends CDObjectWithDependencies {
    /**
     * Set only when a manager accepts the registration; while it is null, unregisterFromManager
     * does nothing and reports true.
     */
    protected INamedObjectManager nameManager = null;
    private String name = null;
    private static final String DEFAULT_BASE_NAME = CommonResources.loadString( Locale.getDefault(), "GenericDefaultBaseName" );

    protected abstract String getDefaultBaseName();

    protected abstract int getSerialType();

    protected abstract INamedObjectManager getNameManager();

    /**
     * A name must start with a letter and continue with letters, digits or '_': "Total_2" passes,
     * while "2Total", "" and null fail.
     */
    public static boolean isValidName( String name ) {
        if ( null == name || 0 == name.length() ) {
            return false;
        }
        if ( !isNameStartChar( name.charAt( 0 ) ) ) {
            return false;
        }
        for ( int i2 = 1; i2 < name.length(); i2++ ) {
            if ( !isNameChar( name.charAt( i2 ) ) ) {
                return false;
            }
        }
        return true;
    }

    protected static boolean isNameStartChar( char c2 ) {
        return Character.isLetter( c2 );
    }

    protected static boolean isNameChar( char c2 ) {
        return Character.isLetterOrDigit( c2 ) || '_' == c2;
    }

    public void releaseName() {
        unregisterFromManager();
    }

    public String getName() {
        if ( null == this.name ) {
            generateName();
        }
        return this.name;
    }

    /**
     * A case-insensitive match with the current name succeeds without touching the manager.
     * Otherwise the old registration is dropped first and the field already holds the new name
     * when registerWithManager runs, so a false return leaves that name in place.
     */
    public boolean setName( String name ) {
        if ( nameEquals( name ) ) {
            return true;
        }
        if ( isNameAvailable( name ) ) {
            if ( null != this.name ) {
                unregisterFromManager();
            }
            this.name = name;
            return registerWithManager( null );
        }
        return false;
    }

    protected void generateName() {
        assignUniqueName( getDefaultBaseName(), getSerialType(), getNameManager() );
    }

    /**
     * Case is ignored, and two nulls count as equal.
     */
    public boolean nameEquals( String name ) {
        if ( null != this.name && null != name ) {
            return this.name.equalsIgnoreCase( name );
        }
        return null == this.name && null == name;
    }

    /**
     * getNameManager must not return null here. A name already held by this same object still
     * counts as available.
     */
    protected boolean isNameAvailable( String name ) {
        if ( !isValidName( name ) ) {
            return false;
        }
        INamedObjectManager nameManager = getNameManager();
        Object objectFromName = nameManager.lookupNamedObject( name );
        return null == objectFromName || objectFromName == this;
    }

    // Appends serial numbers to the base name until one is not yet taken, then registers it.
    private void assignUniqueName( String baseName, int nUniqueNameType, INamedObjectManager nom ) {
        int i2;
        // An empty base name or no manager returns without setting a name, so getName can still
        // return null afterwards.
        if ( null == baseName || 0 == baseName.length() || null == nom ) {
            return;
        }
        int serial = 0;
        String newName;
        do {
            // Type 0 counts 1, 2, 3 locally; any other type asks the manager for a serial on each
            // try. With base "Field" and type 0, a taken "Field1" makes the loop try "Field2".
            if ( 0 == nUniqueNameType ) {
                serial++;
                i2 = serial;
            } else {
                i2 = nom.getSerialNumber( nUniqueNameType );
            }
            serial = i2;
            StringBuilder sb = new StringBuilder();
            sb.append( baseName );
            sb.append( serial );
            newName = sb.toString();
        } while ( null != nom.lookupNamedObject( newName ) );
        this.name = newName;
        // The loop only ensures lookup found nothing, so a manager that still refuses the name
        // ends here with an exception.
        if ( !registerWithManager( nom ) ) {
            throw new IllegalStateException( "Failed to register " + this.name + " with the name manager after initialization." );
        }
    }

    protected boolean registerWithManager( INamedObjectManager nom ) {
        if ( null == nom ) {
            nom = getNameManager();
        }
        if ( nom.registerNamedObject( this ) ) {
            this.nameManager = nom;
            return true;
        }
        return false;
    }

    protected boolean unregisterFromManager() {
        if ( this.nameManager != null ) {
            return this.nameManager.unregisterNamedObject( this );
        }
        return true;
    }

    /**
     * Always returns true. The name becomes "" rather than null, so getName does not generate a
     * new one afterwards.
     */
    public boolean clearName() {
        if ( this.name != null && !this.name.equals( "" ) ) {
            unregisterFromManager();
            this.name = "";
            return true;
        }
        return true;
    }

    /**
     * Goes through getName, so an unnamed object is named and registered before being written.
     */
    public void writeNameTo( IOutputArchive oa ) throws SaveLoadException, ArchiveException, NotImplementedException {
        oa.writeString( getName() );
    }

    public void readNameFrom( IInputArchive ia ) throws SaveLoadException, ArchiveException {
        setName( ia.readString() );
    }

    public void writeNameTslv( ITslvOutputRecordArchive oa ) throws SaveLoadException, ArchiveException {
        oa.writeString( getName() );
    }

    /**
     * Forces the name into the valid pattern: a non-letter first character becomes 'A' and each
     * later invalid character becomes '_', so "9 total" becomes "A_total".
     */
    private void sanitizeName() {
        if ( null == this.name || 0 == this.name.length() ) {
            return;
        }
        StringBuilder sb = new StringBuilder( this.name.length() );
        char c2 = this.name.charAt( 0 );
        if ( !isNameStartChar( c2 ) ) {
            c2 = 'A';
        }
        sb.append( c2 );
        int iEnd = this.name.length();
        for ( int i2 = 1; i2 < iEnd; i2++ ) {
            char c3 = this.name.charAt( i2 );
            if ( !isNameChar( c3 ) ) {
                c3 = '_';
            }
            sb.append( c3 );
        }
        this.name = sb.toString();
    }

    /**
     * An invalid or taken name is sanitized and checked again; if it still fails, the default base
     * name with a counting serial is assigned and registered instead. A null nom falls back to
     * getNameManager on both paths.
     */
    public void readNameTslv( ITslvInputRecordArchive ia, INamedObjectManager nom ) throws SaveLoadException, ArchiveException {
        this.name = ia.readString();
        if ( !isNameAvailable( this.name ) ) {
            sanitizeName();
            if ( !isNameAvailable( this.name ) ) {
                this.name = DEFAULT_BASE_NAME;
                assignUniqueName( this.name, 0, null != nom ? nom : getNameManager() );
                return;
            }
        }
        if ( !registerWithManager( nom ) ) {
            throw new IllegalStateException( "Failed to register " + this.name + " with the name manager." );
        }
    }
}
