package com.dranetor.reports.enterpriserepository;

class EnterpriseUri   
{
    protected String protocol = null;
    protected String host = null;
    protected String parameters = null;
    protected String fragment = null;
    /**
     * Set by parse when the input is wrapped in double quotes; toUriString adds the quotes back.
     */
    protected boolean quoted = false;

    protected void parse(String uri) throws EnterpriseException
    {
        if(uri == null || uri.length() < 1)
        	throw new EnterpriseException("RCICRC99999999", uri, EnterpriseRepositoryResources.getFactory(),
                                    "InvalidEnterpriseURI");
        String uriCopy = uri;
        // The length must be above 2, so "\"a\"" counts as quoted but a bare pair of quotes does
        // not.
        if(uriCopy.charAt(0) == '"' && uriCopy.length() > 2 && uriCopy.charAt(uriCopy.length() - 1) == '"')
            quoted = true;
        String uriBody = uri;
        if(quoted)
            uriBody = uriCopy.substring(1, uriBody.length() - 1);
        int indexProtocol = uriBody.indexOf("://");
        if(indexProtocol == -1)
        	throw new EnterpriseException("RCICRC99999999", uriBody, EnterpriseRepositoryResources.getFactory(),
                                    "InvalidEnterpriseURI");
        protocol = uriBody.substring(0, indexProtocol);
        indexProtocol += 3;
        String uriHost = uriBody.substring(indexProtocol);
        int indexParameters = uriHost.indexOf(";");
        if(indexParameters == -1)
        {
            host = uriHost;
            parameters = "";
            fragment = "";
        } else
        {
            // protocol and host are already set when parseParameters throws, so a failed parse
            // leaves this object partly filled.
            host = uriHost.substring(0, indexParameters);
            indexParameters++;
            String uriParameters = uriHost.substring(indexParameters);
            int indexFragment = uriParameters.indexOf("#");
            if(indexFragment != -1)
            {
                parameters = uriParameters.substring(0, indexFragment);
                parseParameters(parameters);
                indexFragment++;
                fragment = uriParameters.substring(indexFragment);
            } else
            {
                parameters = uriParameters;
                parseParameters(parameters);
                fragment = "";
            }
        }
    }

    // Parameter parsing is not supported; any parameter section is rejected.
    protected void parseParameters(String parameters) throws EnterpriseException
    {
        if(parameters == null)
            throw new EnterpriseException("RCICRC99999999", parameters, EnterpriseRepositoryResources.getFactory(),
                                    "InvalidEnterpriseURIParameters");
        parameters.trim();
        throw new EnterpriseException("RCICRC99999999", "parse parameters: " + parameters +
                                    " is not implemented", EnterpriseRepositoryResources.getFactory(), "ParsingParametersNotImplemented");
    }

    EnterpriseUri(String uriString) throws EnterpriseException
    {
        quoted = false;
        parse(uriString);
    }

    EnterpriseUri()
    {
        quoted = false;
    }

    String getFragment()
    {
        return fragment;
    }

    void setFragment(String fragment)
    {
        this.fragment = fragment;
    }

    String getHost()
    {
        return host;
    }

    void setHost(String host)
    {
        this.host = host;
    }

    String getParameters()
    {
        return parameters;
    }

    void setParameters(String parameters)
    {
        this.parameters = parameters;
    }

    String getProtocol()
    {
        return protocol;
    }

    void setProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    /**
     * Leaves out ';' and '#' when parameters or fragment are null or empty, so a parsed URI
     * without them rebuilds to its input string. A null protocol or host is appended as the text
     * null.
     */
    String toUriString()
    {
        StringBuffer uri = new StringBuffer();
        if(quoted)
            uri.append("\"");
        uri.append(protocol);
        uri.append("://");
        uri.append(host);
        if(parameters != null && parameters.length() > 0)
        {
            uri.append(";");
            uri.append(parameters);
        }
        if(fragment != null && fragment.length() > 0)
        {
            uri.append("#");
            uri.append(fragment);
        }
        if(quoted)
            uri.append("\"");
        return uri.toString();
    }

    /**
     * Always throws ParseNVNotSupported, with the given parameters string as the message.
     */
    String parseNameValues(String parameters) throws EnterpriseException
    {
        throw new EnterpriseException("RCICRC99999999", parameters, EnterpriseRepositoryResources.getFactory(),
                                    "ParseNVNotSupported");
    }

}
