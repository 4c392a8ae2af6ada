package com.torvevia.priterio.viewer.core;

import java.util.Base64;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Encryption Public Key.
 */
public class EMPublicKey extends EM_Object
{
    
    private PublicKey publicKey;
    private String transformation;
    
    /**
     * Initialize from record.
     */
    @Override
    public boolean init(TSLVRecord rec, EMWriter writer)
    {
        writer.updatePEVersion(3072);
        try
        {
            String key = rec.readUTF8String ();
            transformation = rec.readUTF8String ();
            publicKey = parsePublicKey (key, getAlgorithm (transformation));
        }
        catch (IOException ioe)
        {
            return  false;
        }
        return  init (writer);
    }
    
    /**
     * Initialize the object.
     */
    @Override
    public boolean init(EMWriter writer)
    {
        writer.setPublicKey(this);
        return true;
    }
    
    private String getAlgorithm (String transformation)
    {
        int slashIndex = transformation.indexOf ('/');
        if (slashIndex < 0)
        {
            return transformation;
        }
        return transformation.substring (0, slashIndex);
    }
    
    private PublicKey parsePublicKey (String base64EncodedKey, String keyAlgorithm)
    {
        try
        {
            byte[] bytes = Base64.getMimeDecoder().decode(base64EncodedKey);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec (bytes);
            KeyFactory keyFactory = KeyFactory.getInstance (keyAlgorithm);
            return keyFactory.generatePublic(keySpec);
            
        }
        catch (Exception ioe)
        {
            return null;
        }
    }
    
    /**
     * Use a key to encrypt and encode a string, or return the original if key is invalid
     *
     * @param valueToEncode value to encrypt and encode
     * @param encryptionKey Public Key to perform encryption
     * @return the encrypted/encoded string, or the original input if encryptionKey
     *         is not initialized
     */
    public static String encryptAndEncode (String valueToEncode, EMPublicKey encryptionKey)
    {
        if (encryptionKey == null)
        {
            return valueToEncode;
        }
        else
        {
            return 	encryptionKey.encryptAndEncode(valueToEncode);
        }
    }
    
    /**
     * Encrypt and encode value. Return input if we are not initialized
     */
    public String encryptAndEncode (String valueToEncode)
    {
        if (publicKey == null)
        {
            return valueToEncode;
        }

        try
        {
            String urlencodedString = URLEncoder.encode (valueToEncode, "utf-8");
            Cipher cipher = Cipher.getInstance (transformation);
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] encrypted = cipher.doFinal (urlencodedString.getBytes());
            return new String (Base64.getEncoder().encode(encrypted));
        }
        catch (Exception ex)
        {
            return valueToEncode;
        }
    }
}
