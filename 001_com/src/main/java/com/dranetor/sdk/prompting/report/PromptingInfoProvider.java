package com.dranetor.sdk.prompting.report;

import com.dranetor.client.helper.PasswordEncryptHelper;
import com.dranetor.client.helper.XMLSerializationHelper;
import com.dranetor.sdk.prompting.IPromptGroups;
import com.dranetor.sdk.prompting.IPromptingInfoProvider;
import com.dranetor.xml.serialization.ClassFactory;
import com.dranetor.xml.serialization.IXMLSerializable;
import com.dranetor.xml.serialization.XMLConverter;
import com.dranetor.xml.serialization.XMLSerializationContext;
import com.dranetor.xml.serialization.XMLWriter;

import java.io.IOException;
import java.util.Map;

import org.xml.sax.Attributes;

/**
 * <p>Serializable prompting information provider holding a token, an objects string and
 * the missing LOV information.</p>
 *
 * @exclude
 */
public class PromptingInfoProvider implements IPromptingInfoProvider, IXMLSerializable {

    private static final String providerTag="PromptingInfoProvider";
    private static final String tokenTag="Token";
    private static final String objectsTag="Objects";
    private static final String missingInfoTag="MissingInfo";


    /**
     * Only the token constructor and setToken fill a field from code; objects and missingInfo are
     * set only while reading XML.
     */
    private String objects=null;
    private IPromptGroups missingInfo=null;
    private String token=null;

    public PromptingInfoProvider() {
    }

    /**
     * Package-private so callers outside the package obtain instances through
     * PromptingInfoProviderFactory.
     */
    PromptingInfoProvider(String token) {
        this.token=token;
    }

    /**
     * <p>Gets the object for the specified data URL. This implementation always returns <code>null</code>.</p>
     *
     * @param objects the URL to the objects location.
     * @param objectType the object type to return.
     * @return always <code>null</code>.
     */
    public Object getObject(String objects, String objectType) {
        return null;
    }

    /**
     * <p>Gets the missing information needed to get the LOV. This implementation always returns <code>null</code>.</p>
     *
     * @param requestLOVInfo information requested by the user.
     * @return always <code>null</code>.
     */
    public IPromptGroups getLOVMissingInfo(IPromptGroups requestLOVInfo) {
        return null;
    }

    /**
     * <p>Sets the missing information needed to get the LOV. This implementation does nothing.</p>
     *
     * @param missingInfo information requested by the user.
     */
    public void setLOVMissingInfo(IPromptGroups missingInfo) {

    }

    /**
     * Only MissingInfo is kept; any other member name still has its object created and returned.
     */
    public Object createMember(String name, Attributes attribs, XMLSerializationContext context, Map externalDataMap, boolean keyRef[]) {
        Object result=ClassFactory.createObject(attribs,context,keyRef);
        if (name.equals(missingInfoTag)) {
            missingInfo=(IPromptGroups)result;
        }
        return result;
    }

    public void endElement(String name, Map externalDataMap) {
    }

    public void readElement(String name, String data, Attributes attribs, Map externalDataMap) {
        if (name.equals(tokenTag)) {
            // The token is stored in decrypted form in memory; saveContents encrypts it again on
            // write, so the two calls must stay paired.
            this.token=PasswordEncryptHelper.decryptPassword(data);
        }
        else if (name.equals(objectsTag)) {
            this.objects=data;
        }
    }

    public void save(XMLWriter writer, XMLSerializationContext context) throws IOException {
        writer.writeStartElement(providerTag,XMLSerializationHelper.getHeaderAttributes(XMLConverter.getXMLFromClassName(this.getClass().getName())));
        saveContents(writer,context);
        writer.writeEndElement(providerTag);
    }

    public void save(XMLWriter writer, String name, XMLSerializationContext context) throws IOException {
        writer.writeStartObjectElement(name,"2",this,context);
        saveContents(writer,context);
        writer.writeEndElement(name);
    }

    public void saveContents(XMLWriter writer, XMLSerializationContext context) throws IOException {
        // Encrypts the in-memory token on every save, mirroring the decrypt in readElement.
        writer.writeTextElement(tokenTag,PasswordEncryptHelper.encryptPassword(this.token),null);
        writer.writeTextElement(objectsTag,objects,null);
        writer.writeObjectElement((IXMLSerializable)missingInfo,missingInfoTag,context);
    }

    public void startElement(String name, Map externalDataMap, Attributes attribs) {

    }

    void setToken(String token) {
        this.token = token;
    }
}
