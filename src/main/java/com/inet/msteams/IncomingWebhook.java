package com.inet.msteams;

import com.inet.annotations.JsonData;
import com.inet.id.GUID;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A configured incoming webhook of MS Teams.
 */
@JsonData
public class IncomingWebhook
{
    /**
     * Name and URL may be null when the object is built with the private constructor and not
     * filled in afterwards.
     */
    private String  name;

    private String  url;

    private GUID    guid;

    public IncomingWebhook( String name, String url, @Nullable GUID guid )
    {
        this.name = name;
        this.url = url;
        this.guid = guid;
    }

    /**
     * No-argument constructor; every field starts as null, so getGuid has to handle a missing
     * guid.
     */
    private IncomingWebhook()
    {
    }

    /**
     * @return the name
     */
    public String getName()
    {
        return name;
    }

    /**
     * @return the url
     */
    public String getUrl()
    {
        return url;
    }

    /**
     * @return the guid, a new one is generated if none is set yet
     */
    public @Nonnull GUID getGuid()
    {
        // The new GUID is stored in this object, so later calls on the same instance return the
        // same value.
        if( guid == null )
        {
            guid = GUID.generateNew();
        }
        return guid;
    }

}
