package pt.opensoft.security;

import java.io.InputStream;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;

/**
 * Singleton that retrieves private keys from a loaded keystore.
 */
public class KeyHandler extends KeyStoreFileHandler {
    
    /** 
     * The single instance of the KeyHandler.
     */
    private static KeyHandler instance = null;
    
    /**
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
    private KeyHandler(String keyStoreType, String keyStoreProvider, InputStream keyStoreStream, String keyStorePassword) throws KeyStoreWrapperException {
        // The keystore is loaded here, eagerly, before any key is asked for.
        super(keyStoreType, keyStoreProvider, keyStoreStream, keyStorePassword);
    }     
    
    /**
     * The next method defines the singleton design pattern.
     * @return The single instance of the KeyHandler.
     * @exception IllegalStateException If the instance of the key handler has not been initialized.
     */
    public static synchronized KeyHandler getInstance() {
        // No lazy default here, unlike CipherHandler: the keystore stream and password can only
        // come from initInstance.
        if (instance == null) throw new IllegalStateException("KeyHandler instance has not been properly initialized. You must call initInstance() method before calling the getInstance() method.");
        return instance;
    }
    
    /**
     * This method will initialize the instance of the KeyHandler if it was not already initialized.
     * 
     * @param keyStoreType The String with the keystore type;
     * @param keyStoreProvider The String with the keystore provider's name;
     * @param keyStoreStream The InputStream for opening the keystore file;
     * @param keyStorePassword The String with the keystore's password;
     * @exception IllegalArgumentException If the provider does not exits, the provider has not been properly configured, the 
     * algorithm used to check the integrity of the keystore cannot be found, or no 
     * Provider supports a KeyStoreSpi implementation for the specified type.
     * @exception KeyStoreWrapperException If none of the certificates in the keystore could be loaded
     * or there is an I/O or format problem with the keystore data.
     * @exception IllegalStateException If the instance of the key handler has already been initialized.
     * This method must be called only once, and is not persistent between VM executions.
     */
    public synchronized static void initInstance(String keyStoreType, String keyStoreProvider, InputStream keyStoreStream, String keyStorePassword) throws KeyStoreWrapperException {
        // A second call throws even with the same arguments; resetInstance must come first.
        if (instance != null) throw new IllegalStateException("KeyHandler instance has already been initialized. Reset instance if you whant to initialize again.");
        // The handler is built before assignment, so a load failure leaves instance null and
        // initInstance may be retried.
        instance = new KeyHandler(keyStoreType, keyStoreProvider, keyStoreStream, keyStorePassword);
    }
    
    /**
     * This method will initialize the instance of the KeyHandler if it was not already initialized. 
     * It is an overloaded method for default values (keyStoreType = JKS and keyStoreProvider = SUN).
     * 
     * @param keyStoreStream The InputStream for opening the keystore file;
     * @param keyStorePassword The String with the keystore's password;
     * @exception IllegalArgumentException If the provider does not exits, the provider has not been properly configured, the 
     * algorithm used to check the integrity of the keystore cannot be found, or no 
     * Provider supports a KeyStoreSpi implementation for the specified type.
     * @exception KeyStoreWrapperException If none of the certificates in the keystore could be loaded
     * or there is an I/O or format problem with the keystore data.
     * @exception IllegalStateException If the instance of the key handler has already been initialized.
     * This method must be called only once, and is not persistent between VM executions.
     */
    public synchronized static void initInstance(InputStream keyStoreStream, String keyStorePassword) throws KeyStoreWrapperException {
        // Re-enters the same class lock, which Java allows, so the check and assignment stay
        // atomic.
        initInstance("JKS", "SUN", keyStoreStream, keyStorePassword);
    }
    
    /**
     * This method will disable the singleton design pattern allowing you to create other instances, 
     * for instance, using other keystore.
     */
    public synchronized static void resetInstance() {
        // Handlers already obtained from getInstance keep working on their keystore; only later
        // getInstance calls see the reset.
        instance = null;
    }
    
    /**
     * The next method returns the PrivateKey with the given keystore key alias.
     * @param keyStoreKeyAlias The keystore key alias.
     * @param keyStoreKeyPassword The keystore key password.
     * @return The PrivateKey.
     * @exception IllegalArgumentException If cannot find key with the given alias.
     */
    public PrivateKey getPrivateKey(String keyStoreKeyAlias, String keyStoreKeyPassword) {
        PrivateKey privateKey = null;
        
        try {
            // The key password may differ from the keystore password and must not be null. An
            // alias holding a secret key fails the cast with ClassCastException.
            privateKey = (PrivateKey) keyStore.getKey(keyStoreKeyAlias, keyStoreKeyPassword.toCharArray());
        } catch (KeyStoreException e) {
            /* Thrown when the keystore has not been initialized (loaded).
             */
            throw new IllegalStateException("The keystore has not been initialized (loaded).\n" + KeyStoreWrapperException.getStackTrace(e));
        } catch (NoSuchAlgorithmException e) {
            /* The algorithm for recovering the key cannot be found.
             */
            throw new IllegalArgumentException("The algorithm for recovering the key cannot be found.\n" + KeyStoreWrapperException.getStackTrace(e));
        } catch (UnrecoverableKeyException e) {
            /* The key cannot be recovered (e.g., the given password is wrong).
             */
            throw new IllegalArgumentException("The key cannot be recovered (e.g., the given password is wrong).\n" + KeyStoreWrapperException.getStackTrace(e));
        }
        
        // KeyStore.getKey returns null when the alias is absent or names a certificate-only entry.
        if (privateKey == null) throw new IllegalArgumentException("Cannot find key with alias [" + keyStoreKeyAlias + "].");
        
        return privateKey;
    }
}
