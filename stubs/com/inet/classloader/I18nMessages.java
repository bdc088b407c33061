// Stand-in for the host server's API.
package com.inet.classloader;

import com.inet.http.servlet.ClientLocale;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The texts of a resource bundle, in the client's language.
 */
public class I18nMessages
{
    private final String bundleName;

    private final ClassLoader loader;

    /**
     * @param bundleName the bundle's base name
     * @param owner a class whose class loader finds the bundle
     */
    public I18nMessages( String bundleName, Class<?> owner )
    {
        this.bundleName = bundleName;
        this.loader = owner.getClassLoader();
    }

    /**
     * @return the text of the key with the arguments formatted into it
     * @throws java.util.MissingResourceException when the bundle has no such key
     */
    public String getMsg( String key, Object... args )
    {
        String pattern = ResourceBundle.getBundle( bundleName, ClientLocale.getThreadLocale(), loader ).getString( key );
        return MessageFormat.format( pattern, args );
    }
}
