/*
 * Holds the logon details for a repository connection (user name, password, server name and an
 * authentication string) and supports copying, comparing and XML persistence. Copies and
 * comparisons go through the IRepositoryLogonInfo getters and setters, so they work with any
 * implementation. When saved, the password passes through PasswordEncryptHelper.encryptPassword,
 * and it is reversed with decryptPassword when read back, so the field holds the unencrypted form
 * in memory.
 */
package com.jalrolor.sdk.occa.report.document;

import com.jalrolor.client.helper.CloneUtil;
import com.jalrolor.client.helper.PasswordEncryptHelper;
import com.jalrolor.client.helper.XMLSerializationHelper;
import com.jalrolor.xml.serialization.IXMLSerializable;
import com.jalrolor.xml.serialization.XMLConverter;
import com.jalrolor.xml.serialization.XMLSerializationContext;
import com.jalrolor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

public class RepositoryLogonInfo implements IRepositoryLogonInfo, IXMLSerializable
{


    /**
     * Fills this instance from the given logon info by calling that object's copyTo. A null
     * argument fails on the call.
     */
    public RepositoryLogonInfo(IRepositoryLogonInfo info)
    {
        info.copyTo(this, true);
    }


    public RepositoryLogonInfo()
    {
    }

    @Override
    public Object clone(boolean deep)
    {
        RepositoryLogonInfo copy = new RepositoryLogonInfo();
        this.copyTo(copy, deep);
        return copy;
    }


    /**
     * Sets the four strings on any IRepositoryLogonInfo target through its setters. The deep flag
     * is not read. A null target raises NullPointerException, and a target of another type raises
     * ClassCastException.
     */
    @Override
    public void copyTo(Object target, boolean deep)
    {
        if (target == null)
        {
            throw new NullPointerException();
        }
        else if (!(target instanceof IRepositoryLogonInfo))
        {
            throw new ClassCastException();
        }
        else
        {
            IRepositoryLogonInfo info = (IRepositoryLogonInfo) target;
            info.setUserName(this.userName);
            // The password is passed on in its in-memory form. Encryption happens only when the
            // value is written to XML.
            info.setPassword(this.password);
            info.setServerName(this.serverName);
            info.setAuthentication(this.authentication);
        }
    }

    @Override
    public Object createMember(String name, Attributes attributes, XMLSerializationContext context, Map map, boolean[] flags)
    {
        return null;
    }

    @Override
    public void endElement(String name, Map map)
    {
    }

    @Override
    public String getPassword()
    {
        return this.password;
    }


    @Override
    public String getUserName()
    {
        return this.userName;
    }


    @Override
    public String getServerName()
    {
        return this.serverName;
    }

    @Override
    public String getAuthentication()
    {
        return this.authentication;
    }


    /**
     * Returns true only when all four fields match. The user name is compared ignoring case, so
     * "Admin" and "admin" match, while the password, server name and authentication must match
     * exactly.
     */
    @Override
    public boolean hasContent(Object other)
    {
        if (other == null)
        {
            return false;
        }
        else if (!(other instanceof IRepositoryLogonInfo))
        {
            return false;
        }
        else
        {
            IRepositoryLogonInfo info = (IRepositoryLogonInfo) other;
            if (!CloneUtil.equalStringsIgnoreCase(this.userName, info.getUserName()))
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.password, info.getPassword()))
            {
                return false;
            }
            else if (!CloneUtil.equalStrings(this.serverName, info.getServerName()))
            {
                return false;
            }
            else
            {
                return CloneUtil.equalStrings(this.authentication, info.getAuthentication());
            }
        }
    }

    /**
     * Dispatches on exact element names and ignores any other name. The password text is decrypted
     * before it is stored, so it undoes the encryption done in saveContents.
     */
    @Override
    public void readElement(String name, String value, Attributes attributes, Map map)
    {
        if (name.equals("UserName"))
        {
            this.userName = value;
        }
        else if (name.equals("Password"))
        {
            this.password = PasswordEncryptHelper.decryptPassword(value);
        }
        else if (name.equals("ServerName"))
        {
            this.serverName = value;
        }
        else if (name.equals("Authentication"))
        {
            this.authentication = value;
        }
    }

    @Override
    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeStartElement("PriteRio.RepositoryLogonInfo", XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        this.saveContents(writer, context);
        writer.writeEndElement("PriteRio.RepositoryLogonInfo");
    }

    @Override
    public void save(XMLWriter writer, String elementName, XMLSerializationContext context) throws IOException
    {
        writer.writeStartObjectElement(elementName, "2", this, context);
        this.saveContents(writer, context);
        writer.writeEndElement(elementName);
    }

    /**
     * Writes four text elements. Only the password is transformed, by encryptPassword, so the
     * saved file never contains it in the form held in memory.
     */
    @Override
    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException
    {
        writer.writeTextElement("UserName", this.userName, null);
        writer.writeTextElement("Password", PasswordEncryptHelper.encryptPassword(this.password), null);
        writer.writeTextElement("ServerName", this.serverName, null);
        writer.writeTextElement("Authentication", this.authentication, null);
    }

    @Override
    public void setPassword(String value)
    {
        this.password = value;
    }


    @Override
    public void setUserName(String value)
    {
        this.userName = value;
    }


    @Override
    public void setServerName(String value)
    {
        this.serverName = value;
    }

    @Override
    public void setAuthentication(String value)
    {
        this.authentication = value;
    }

    @Override
    public void startElement(String name, Map map, Attributes attributes)
    {
    }


    private String userName = null;


    /**
     * Holds the value from setPassword, or the decrypted text after readElement.
     */
    private String password = null;


    private String serverName = null;


    private String authentication = null;
}
