/*
 * Holds a name built from an owner and a simple name, plus a position, a scope value and two
 * flags, all fixed at construction. The constructor derives the qualified and braced forms once,
 * so the getters only return stored values. Instances sort by scope first, then owner, then simple
 * name.
 */
package com.torvevia.priterio.viewer.core;

/* A name with an owner, a simple name, a scope and a braced form,
 * ordered by scope, owner and simple name.
 */

class QualifiedName implements Comparable
{
	/*-----------------------------------------------------------------------------
	 *  Instance variables
	 *-----------------------------------------------------------------------------
	 */

	private String	owner;					// owner part of the name
	private String	qualifiedName;			// qualified name
	private String	simpleName;				// simple name
	private String	bracedName;				// qualified name in braces
	private int	position;
	private int	scope;
	private boolean	scoped;
	private boolean	persistent;

	/*-----------------------------------------------------------------------------
	 *  Class (static) variables
	 *-----------------------------------------------------------------------------
	 */

	public static final int	KIND_0			= 0;

	public static final int	KIND_1			= 1;

	public static final int	KIND_2			= 2;

	public static final int	KIND_3			= 3;

	public static final int	KIND_4			= 4;

	public static final int	KIND_5			= 5;

	public static final int	KIND_6			= 6;

	public static final int	KIND_7			= 7;

	public static final int	SCOPE_NONE		= 0;

	public static final int	SCOPE_QUALIFIED	= 1;

	public static final int	SCOPE_NESTED	= 2;

	/*-----------------------------------------------------------------------------
	 *  Constructor
	 *-----------------------------------------------------------------------------
	 */

	public QualifiedName(String owner, String simpleName, int position, int scope, boolean scoped,
		boolean persistent)
	{
		this.owner = owner;
		this.simpleName = simpleName;
		this.position = position;
		this.scope = scope;
		this.scoped = scoped;
		this.persistent = persistent;
		qualifiedName = this.simpleName;
		// Only SCOPE_QUALIFIED prefixes the owner. With owner "Orders" and simple name "Total"
		// this gives "Orders.Total" and "{Orders.Total}"; any other scope gives "Total" and
		// "{Total}".
		if (scope == QualifiedName.SCOPE_QUALIFIED)
			qualifiedName = this.owner + "." + this.simpleName;
		bracedName = "{" + qualifiedName + "}";
	}

	/*-----------------------------------------------------------------------------
	 *  Accessing methods
	 *-----------------------------------------------------------------------------
	 */

	public String getOwner()
	{
		return owner;
	}

	public String getQualifiedName()
	{
		return qualifiedName;
	}

	public String getSimpleName()
	{
		return simpleName;
	}

	public String getBracedName()
	{
		return bracedName;
	}

	public int getPosition()
	{
		return position;
	}

	public int getScope()
	{
		return scope;
	}

	public boolean isScoped()
	{
		return scoped;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	@Override
	public int compareTo(Object other)
	{
		// The scope difference decides first, and owner and simple name are compared only on ties.
		// Both must be non-null for String.compareTo, and other must be a QualifiedName, or the
		// cast throws ClassCastException.
		int result = scope - ((QualifiedName) other).scope;
		if (result == 0)
			result = owner.compareTo(((QualifiedName) other).owner);
		if (result == 0)
			result = simpleName.compareTo(((QualifiedName) other).simpleName);
		return result;
	}
}
