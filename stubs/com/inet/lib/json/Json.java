// Stand-in for the host server's API.
package com.inet.lib.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.inet.id.GUID;

import java.io.IOException;

/**
 * Writes and parses JSON; a GUID stands as its string.
 */
public class Json
{
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().registerTypeAdapter( GUID.class, new TypeAdapter<GUID>()
    {
        @Override
        public void write( JsonWriter out, GUID guid ) throws IOException
        {
            out.value( guid.toString() );
        }

        @Override
        public GUID read( JsonReader in ) throws IOException
        {
            return GUID.valueOf( in.nextString() );
        }
    }.nullSafe() ).create();

    public String toJson( Object value )
    {
        return GSON.toJson( value );
    }

    public <T> T fromJson( String json, Class<T> type )
    {
        return GSON.fromJson( json, type );
    }
}
