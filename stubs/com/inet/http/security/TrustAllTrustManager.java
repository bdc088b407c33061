// Stand-in for the host server's API.
package com.inet.http.security;

import java.net.HttpURLConnection;
import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts every certificate.
 */
public class TrustAllTrustManager implements X509TrustManager
{
    /**
     * Makes an https connection accept any certificate and host name when trustAll is true.
     */
    public static void trustAllCertificates( HttpURLConnection connection, Boolean trustAll ) throws GeneralSecurityException
    {
        if( Boolean.TRUE.equals( trustAll ) && connection instanceof HttpsURLConnection https )
        {
            SSLContext context = SSLContext.getInstance( "TLS" );
            context.init( null, new TrustManager[]{ new TrustAllTrustManager() }, null );
            https.setSSLSocketFactory( context.getSocketFactory() );
            https.setHostnameVerifier( ( host, session ) -> true );
        }
    }

    @Override
    public void checkClientTrusted( X509Certificate[] chain, String authType )
    {
    }

    @Override
    public void checkServerTrusted( X509Certificate[] chain, String authType )
    {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers()
    {
        return new X509Certificate[0];
    }
}
