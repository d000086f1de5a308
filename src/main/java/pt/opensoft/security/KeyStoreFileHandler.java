package pt.opensoft.security;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

/**
 * <p>This class is responsable for loading a keystore and retrieving certificates from it.</p>
 */

public abstract class KeyStoreFileHandler {

    /**
     * The keystore.
     */
    protected KeyStore keyStore;

    /**
     * KeyStoreFileHandler constructor comment.
     * @param keyStoreType The String with the keystore type;
     * @param keyStoreProvider The String with the keystore provider's name;
     * @param keyStoreStream The InputStream for opening the keystore file;
     * @param keyStorePassword The String with the keystore's password;
     * @exception IllegalArgumentException If the provider does not exits, the provider has not been properly configured, the 
     * algorithm used to check the integrity of the keystore cannot be found, or no 
     * Provider supports a KeyStoreSpi implementation for the specified type.
     * @exception KeyStoreWrapperException If none of the certificates in the keystore could be loaded
     * or there is an I/O or format problem with the keystore data.
     */
    protected KeyStoreFileHandler(String keyStoreType, String keyStoreProvider, InputStream keyStoreStream, String keyStorePassword)
            throws KeyStoreWrapperException {
        // Setup errors (type, provider, integrity algorithm) become unchecked
        // IllegalArgumentException; problems with the data itself, including a wrong password
        // reported as IOException, become checked KeyStoreWrapperException.
        try {
            // The provider is named explicitly, so the type must exist in that provider even if
            // another one offers it. The password must not be null. The stream is read but not
            // closed here; the caller owns it.
            keyStore = KeyStore.getInstance(keyStoreType, keyStoreProvider);
            keyStore.load(keyStoreStream, keyStorePassword.toCharArray());
        } catch (KeyStoreException e) {
            /* Thrown if no Provider supports a KeyStoreSpi implementation for the specified type.
             */
            throw new IllegalArgumentException("The requested keystore type ["+keyStoreType+"] is not available from the provider.\n" + KeyStoreWrapperException.getStackTrace(e));
        } catch (NoSuchProviderException e) {
            /* The provider has not been properly configured.
             */
            throw new IllegalArgumentException("The provider ["+keyStoreProvider+"] has not been configured properly.\n" + KeyStoreWrapperException.getStackTrace(e));
        } catch (NoSuchAlgorithmException e) {
            /* The algorithm used to check the integrity of the keystore cannot be found.
             */
            throw new IllegalArgumentException("The algorithm used to check the integrity of the keystore cannot be found.\n" + KeyStoreWrapperException.getStackTrace(e));
        }  catch (CertificateException e) {
            /* If none of the certificates in the keystore could be loaded .
             */
            throw new KeyStoreWrapperException("None of the certificates in the keystore could be loaded.",e);
        } catch (IOException e) {
            /* If there is an I/O or format problem with the keystore data, if a password is required but not given, or if 
             * the given password was incorrect. The IOException is wrapped in a KeyStoreWrapperException.
             */
            throw new KeyStoreWrapperException("There is an I/O or format problem with the keystore data.",e);
        } 
    }    
    
    /**
     * The next method returns the X509Certificate with the given keystore certificate alias.
     * @param keyStoreCertificateAlias The keystore certificate alias.
     * @return The X509Certificate.
     * @exception IllegalArgumentException If cannot find certificate with the given alias.
     */
    public X509Certificate getCertificate(String keyStoreCertificateAlias) {
        X509Certificate x509Certificate = null;
        
        try {
            // For a key entry the first certificate of its chain is returned; a certificate of a
            // type other than X.509 fails the cast.
            x509Certificate = (X509Certificate) keyStore.getCertificate(keyStoreCertificateAlias);
        } catch (KeyStoreException e) {
            /* Thrown when the keystore has not been initialized (loaded).
             */
            throw new IllegalStateException("The keystore has not been initialized (loaded).\n" + KeyStoreWrapperException.getStackTrace(e));
        }
        
        // A null means no entry under the alias, or an entry without a certificate.
        if (x509Certificate == null) throw new IllegalArgumentException("Cannot find certificate with alias [" + keyStoreCertificateAlias + "].");
        
        return x509Certificate; 
    }
}
