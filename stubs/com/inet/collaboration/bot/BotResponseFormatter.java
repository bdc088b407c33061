// Stand-in for the host server's API.
package com.inet.collaboration.bot;

import java.util.List;

/**
 * Writes a command's answers in the format of a chat service.
 */
public interface BotResponseFormatter
{
    void formatResponse( String message );

    /**
     * @param url the link of the title, null for none
     */
    void formatResponse( String title, String url, List<BotResponseField> fields );

    /**
     * A labelled value of an answer.
     */
    class BotResponseField
    {
        private final String label;

        private final BotResponseValue value;

        public BotResponseField( String label, BotResponseValue value )
        {
            this.label = label;
            this.value = value;
        }

        public String getLabel()
        {
            return label;
        }

        public BotResponseValue getValue()
        {
            return value;
        }
    }

    /**
     * A value shown as text.
     */
    class BotResponseValue
    {
        private final String value;

        public BotResponseValue( String value )
        {
            this.value = value;
        }

        public String getStringValue()
        {
            return value;
        }
    }

    /**
     * A value shown as a link.
     */
    class BotResponseLinkValue extends BotResponseValue
    {
        private final String url;

        public BotResponseLinkValue( String value, String url )
        {
            super( value );
            this.url = url;
        }

        public String getURL()
        {
            return url;
        }
    }
}
