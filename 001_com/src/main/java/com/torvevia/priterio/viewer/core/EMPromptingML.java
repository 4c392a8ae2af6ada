package com.torvevia.priterio.viewer.core;

import java.io.IOException;

/**
 * EMPromptingML contains information about which prompting style to use
 */
public class EMPromptingML extends EM_Object
{
    ///Prompt by HTML
    public static final int promptByHTML = 0;
    
    /**
     * The prompting style to use.
     *
     */
    private int mode;

    /**
     * The prompting text, if used
     *
     */
    private String promptText;

    /**
     * Initialize object from record.
     * @param rec TSLVRecord
     * @param writer EMWriter
     * @return boolean
     */
    @Override
    public boolean init(TSLVRecord rec, EMWriter writer)
    {
        writer.updatePEVersion(2816);
        try
        {
            mode = rec.readByte();

            if (mode == promptByHTML)
            {
                promptText = rec.readUTF8String();
            }

        }
        catch (IOException e)
        {
            return false;
        }
        return init(writer);
    }

    /**
     * Initialize the object.
     * @param writer EMWriter
     * @return boolean
     */
    @Override
    public boolean init(EMWriter writer)
    {
        return true;
    }
}
