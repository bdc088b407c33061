// Stand-in for the host server's API.
package com.inet.plugin;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Knows which plug-ins are loaded and keeps the extensions they register, by type.
 */
public class ServerPluginManager
{
    private static volatile ServerPluginManager instance;

    private final Set<String> loadedPlugins;

    private final Map<Class<?>, List<Object>> extensions = new ConcurrentHashMap<>();

    private ServerPluginManager( Set<String> loadedPlugins )
    {
        this.loadedPlugins = loadedPlugins;
    }

    /**
     * Creates the manager of a server with these plug-ins loaded; getInstance() returns it from now on.
     */
    public static ServerPluginManager create( Collection<String> loadedPlugins )
    {
        instance = new ServerPluginManager( Set.copyOf( loadedPlugins ) );
        return instance;
    }

    public static ServerPluginManager getInstance()
    {
        return instance;
    }

    public <T> void register( Class<T> type, T extension )
    {
        extensions.computeIfAbsent( type, key -> new CopyOnWriteArrayList<>() ).add( extension );
    }

    /**
     * @return the extensions of the type, in the order they were registered
     */
    @SuppressWarnings( "unchecked" )
    public <T> List<T> get( Class<T> type )
    {
        return (List<T>)List.copyOf( extensions.getOrDefault( type, List.of() ) );
    }

    /**
     * @return the first extension of the type, null when there is none
     */
    public <T> T getSingleInstance( Class<T> type )
    {
        List<T> all = get( type );
        return all.isEmpty() ? null : all.get( 0 );
    }

    public boolean isPluginLoaded( String name )
    {
        return loadedPlugins.contains( name );
    }

    public void runIfPluginLoaded( String name, Executable executable )
    {
        if( isPluginLoaded( name ) )
        {
            executable.execute();
        }
    }
}
