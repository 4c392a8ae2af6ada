package com.dranetor.reports.enterpriserepository;

import com.jalrolor.reports.common.asserts.CrystalAssert;

/**
* A wrapper for the business objects enterprise object URI
*/
public final class EnterpriseRepositoryURI {

    /**
    * Constant for the scheme "osca:iiop"
    */
    static final String OSCA_SCHEME = "osca:iiop";
    /**
    * Constant for the scheme "eor"
    */
    static final String EOR_SCHEME = "eor";
    /**
     * Holds the URI's parts. After setPath or setFolderAndName it is the only source of the string
     * form.
     */
    private EnterpriseUri parser;
    /**
     * Set only by an exact "osca:iiop" protocol. getResourceName rejects such URIs once a resource
     * name is found.
     */
    private boolean oldScheme = false;
    /**
     * Caches getResourceName's result. Every method that changes the URI clears it or sets it.
     */
    private String resourceName;
    /**
     * Cached string form. Null means getURI must rebuild it from parser.
     */
    private String uri;
    /**
     * False until a protocol is found or a path is set. Unparsed objects are never equal to
     * anything but themselves, and cannot be hashed.
     */
    private boolean parsed;

    /**
    * Always build objects from a URI string or from the method uriToString
    */
    EnterpriseRepositoryURI() {
        // The object stays unparsed until setUri, setPath or setFolderAndName is called.
        parser = new EnterpriseUri();
        resourceName = null;
        uri = null;
        parsed = false;
    }

    /**
    * Constructs an EnterpriseRepositoryURI object based on the universal reference string to the report.
    *
    * @param uriArg      The URI String to be parsed
    *
    */
    public EnterpriseRepositoryURI(String uriArg)
    throws EnterpriseException {
        // Null or blank text throws IllegalArgumentException, not EnterpriseException.
        if ((uriArg == null) || (uriArg.trim().length()==0))
            throw new IllegalArgumentException("enterprise repository URI is invalid");

        resourceName = null;
        uri = uriArg;
        parser = new EnterpriseUri(uriArg);
        String parserArg = parser.getProtocol();
        // With no protocol, the raw string is kept but the object stays unparsed.
        if (parserArg == null){
            return;
            }
        // The comparison is exact and case-sensitive against the same text as OSCA_SCHEME.
        if (parserArg.equals("osca:iiop"))
            oldScheme = true;
        parsed = true;
    }


    public String getURI() {
        if (parsed) {
            // The string is rebuilt from parser on the first request after a path change, then
            // cached. An unparsed object returns the text it was given.
            if (uri == null ) uri = parser.toUriString();
        }
        return uri;
    }

    /**
     * Replaces the URI and clears the cached resource name, so it is recomputed from the new text.
     */
    void setUri(String uriStr) throws EnterpriseException {
        this.uri = uriStr;

        resourceName = null;
        oldScheme = false;
        parsed = false;
        parser = new EnterpriseUri(uriStr);
        String parserArg = parser.getProtocol();
        if (parserArg == null){
            return;
            }
        if (parserArg.equals("osca:iiop"))
            oldScheme = true;
        parsed = true;
    }

    /**
    * Returns the mangled resource name from a universal resource reference.
    * If there is no resource then null will be returned.
    *
    * @return              The mangled resource name from a universal resource reference or null if there is no resource
    *
    * @exception EnterpriseException if the URI uses the old scheme
    *
    */
    String getResourceName()
    throws EnterpriseException {
        // Requires a parsed URI. A found name is cached, but a null result is not, so it is
        // recomputed on each call.
        CrystalAssert.ASSERT(parsed);
        if (resourceName != null) {
            return resourceName;
        }

        String prefix = null;
        String unmangledName = null;
        int prefixSeparator = Integer.MIN_VALUE;

        // In the old scheme the resource sits in the host of the URI held in the SCHEMA value.
        // Otherwise it sits directly in this URI's host.
        if (oldScheme) {
            //  Without a SCHEMA value there is no resource name.
            String schemaString = parser.parseNameValues("SCHEMA");
            if (schemaString == null) {
                return null;
            }
            //  Parse out the registry URI portion.  Then get the object.
            EnterpriseUri regUri = new EnterpriseUri(schemaString);
            prefix = regUri.getHost();
        } else {
            //  Get the URI host portion, which should have the mangled
            //  name in it, if there is one.
            String getUri = parser.getHost();
            if (getUri == null) {
                return null;
            }
            prefix = getUri;
        }

        //  The resource name follows the first '/'; without one there is none.
        if ((prefixSeparator = prefix.indexOf('/')) != -1) {
            //  Graph everything right of the delimiter. If we mangle properly,
            //  then the first character should be a '{', and the last '}',
            //  But if not, then the whole thing is the unmangled name.
            String suffix = prefix.substring(prefixSeparator + 1);
            // Only a wrapper of braces around the whole suffix is removed. For example,
            // "Folder/{Report}" gives "Report" and "A/B/{C}" gives "B/{C}". "Folder/{}" keeps
            // "{}", because the length must exceed 2.
            if ((suffix.length() > 2) &&
                  (suffix.charAt(0) == '{') &&
                  (suffix.charAt(suffix.length() - 1) == '}')) {
                unmangledName = suffix.substring(1, suffix.length() - 1);
            } else {
                unmangledName = suffix;
            }

            // An old-scheme URI fails only when it has a resource name. Without a '/' it returns
            // null instead.
            if (oldScheme) {
                throw new EnterpriseException("RCICRC99999999", "using old scheme" + prefix, EnterpriseRepositoryResources.getFactory(), "OldeSchemeNotSupported");
            }
        }

        // A host without '/' leaves this null.
        resourceName = unmangledName;
        return resourceName;
    }

    /**
    * Sets the Path for this URI
    *
    * @param resourceName The resource name
    *
    */
    void setPath(String resourceName) {
        // The whole argument becomes the host under the eor scheme. Clearing both caches makes
        // getResourceName and getURI recompute from the new host.
        String protocol = EOR_SCHEME;
        String host = resourceName;

        parser.setProtocol(protocol);
        parser.setHost(host);
        this.resourceName = null;
        oldScheme = false;
        uri = null;
        parsed = true;
    }

    /**
    * Sets the Folder Name and the Name for this URI
    *
    * @param foldersName The folder name
    * @param name        Resource name
    *
    */
    void setCuidAndCmsName(String cuid, String cmsName) {
        // The cuid is stored mangled in braces under the CMS name, so getResourceName gives the
        // cuid back.
        setFolderAndName(cmsName, "{" + cuid + "}");
        this.resourceName = cuid;
    }

    void setFolderAndName(String foldersName, String name) {
        // The name is cached as given and returned as is, with no brace stripping. For example,
        // "Reports" and "Sales" give the host "Reports/Sales".
        this.resourceName = name;
        String protocol = EOR_SCHEME;
        String host = foldersName + "/" + name;

        parser.setProtocol(protocol);
        parser.setHost(host);
        oldScheme = false;
        uri = null;
        parsed = true;
    }




    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof EnterpriseRepositoryURI)) return false;
        EnterpriseRepositoryURI fv = (EnterpriseRepositoryURI) other;
        // Compares the exact, case-sensitive URI strings. Two unparsed objects are unequal even
        // when they hold the same text.
        if (this.parsed && fv.parsed) {
            return this.getURI().equals(fv.getURI());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Matches equals for parsed objects. An unparsed object throws instead, so it cannot be
        // used as a hash key.
        if (parsed) {
            return getURI().hashCode();
        }
        else throw new RuntimeException("URI is not initialized");
    }

}
