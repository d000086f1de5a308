package pt.opensoft.security;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.ListMap;

/**
 * <p>This class is responsable for encrypting/decrypting messages. This class is built using the 
 * singleton design pattern. The key is provided by the caller. The cipher transformation for 
 * asymmetric encryption is RSA with PKCS1 padding, using the configured provider.</p>
 * 
 * @see Provider
 */

public class CipherHandler {
  
    /** 
     * The single instance of the CipherHandler.
     */
    protected static CipherHandler cipherHandlerInstance = null;
    
    /**
     * The <code>String</code> with the provider's name;
     */
    protected static String providerName = null;
    
    /**
     * The <code>String</code> with the fully qualified class name of the provider;
     */
    protected static String providerFullyQualifiedClassName = null;
    
    /**
     * Known provider names mapped to their provider class names, tried in this order.
     */
    private static final ListMap defaultProviders = new ListHashMap(6);
    
    static {
        // With no provider configured, the constructor takes the first of these whose class loads,
        // so BC wins over the JDK providers whenever it is on the classpath.
        defaultProviders.put("BC", "org.bouncycastle.jce.provider.BouncyCastleProvider");
        defaultProviders.put("SUN", "sun.security.provider.Sun");
        defaultProviders.put("SunJSSE", "com.sun.net.ssl.internal.ssl.Provider");
        defaultProviders.put("SunRsaSign", "com.sun.rsajca.Provider");
        defaultProviders.put("SunJCE", "com.sun.crypto.provider.SunJCE");
        defaultProviders.put("SunJGSS", "sun.security.jgss.SunProvider");
    }
    
    /**
     * This class constructor is not public allowing only this package to access
     * the constructor.
     * 
     * @see #getInstance()
     */
    protected CipherHandler() {
        Provider provider = null;
        // Three cases: nothing configured, probe the defaults; name only, map it to a class
        // through defaultProviders; name and class, load that class directly.
        if (providerName == null && providerFullyQualifiedClassName == null) {
            Iterator iterator = defaultProviders.keys().iterator();
            while (iterator.hasNext()) {
                try {
                    /* Will reach this line only when the given provider exists in the 
                     * environment otherwise an exception will be thrown and the provider
                     * is not found.
                     */
                    String providerClassName = (String) defaultProviders.get(iterator.next());
                    // Only the three reflective failures move on to the next candidate; any other
                    // exception, such as a class that is not a Provider, leaves the constructor.
                    provider = (Provider) Class.forName(providerClassName).newInstance();
                    providerFullyQualifiedClassName = providerClassName;
                    // The provider's own name replaces the key, since encrypt and decrypt look the
                    // provider up by this name. If no candidate loads, both names stay null and
                    // nothing is registered.
                    providerName = provider.getName();
                    break;
                } catch (ClassNotFoundException e) {
                    /* The class for the provider does not exist in the environment, 
                     * therefore chose another one.
                     */
                } catch (InstantiationException e) {
                    /* The provider class cannot be instantiated.
                     */
                } catch (IllegalAccessException e) {
                    /* Currently executing method does not have the necessary access 
                     * to the definition of the provider.
                     */
                }
            }
        } else if (providerName != null && providerFullyQualifiedClassName == null) {
            try {
                /* Will reach this line only when the given provider exists in the 
                 * environment otherwise an exception will be thrown and the provider
                 * is not found.
                 */
                String providerClassName = (String) defaultProviders.get(providerName);
                // initInstance rejects names missing from defaultProviders, so a name set through
                // it maps to a class here.
                provider = (Provider) Class.forName(providerClassName).newInstance();
                providerFullyQualifiedClassName = providerClassName;
                providerName = provider.getName();
            } catch (InstantiationException e) {
                /* The provider class cannot be instantiated.
                 */
                throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(e));
            } catch (IllegalAccessException e) {
                /* Currently executing method does not have the necessary access 
                 * to the definition of the provider.
                 */
                throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(e));
            } catch (ClassNotFoundException e) {
                /* The class for the provider does not exist in the environment 
                 */
                throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(e));
            } 
        } else {
            // The given name is kept as is, so it must equal getName() of the loaded class, since
            // ciphers are later requested by that name.
            try {
                /* Will reach this line only when the given provider exists in the 
                 * environment otherwise an exception will be thrown and the provider
                 * is not found.
                 */
                provider = (Provider) Class.forName(providerFullyQualifiedClassName).newInstance();
            } catch (InstantiationException e) {
                /* The provider class cannot be instantiated.
                 */
                throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(e));
            } catch (IllegalAccessException e) {
                /* Currently executing method does not have the necessary access 
                 * to the definition of the provider.
                 */
                throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(e));
            } catch (ClassNotFoundException e) {
                /* The class for the provider does not exist in the environment 
                 */
                throw new IllegalArgumentException("The specified provider ["+providerName+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(e));
            } 
        }
        
        if (provider != null) {
            // Register at the end of the provider list only when not already present; otherwise
            // the instance just created is dropped.
            List providers = Arrays.asList(Security.getProviders());
            if (! providers.contains(provider))
                Security.addProvider(provider);            
        }
    }
    
    
    /**
     * The next method defines the singleton design pattern.
     * 
     * @return The single instance of the CipherHandler.
     */
    public static synchronized CipherHandler getInstance() {
        // The first call fixes the provider for the whole JVM until resetInstance; synchronized
        // keeps two threads from building and registering it twice.
        if (cipherHandlerInstance == null) cipherHandlerInstance = new CipherHandler();
        return cipherHandlerInstance;        
    }
    
    /**
     * This method will disable the singleton design pattern allowing you to create other instances, 
     * for instance, with other provider or other configurations.
     */    
    public static synchronized void resetInstance() {
        // Clearing the names lets the next initInstance or getInstance pick a provider again;
        // providers already added to Security stay registered.
        cipherHandlerInstance = null;
        providerName = null;
        providerFullyQualifiedClassName = null;
    }
    
    /**
     * Allows the client to initialize the single instance of the CipherHandler. If it is not 
     * initialized it will be initialized, when calling getInstance() method, with the first 
     * default provider available in the environment.
     * @param providerName The provider's name.
     * @param providerFullyQualifiedClassName The provider's fully qualified class name.
     * @exception IllegalStateException If the provider has already been defined.
     * @exception IllegalArgumentException If the provider's name is null, or if only the 
     * provider's name is given and it is not a known provider.
     */    
    public static void initInstance(String providerName, String providerFullyQualifiedClassName) {
        // A class name needs a name with it, and a name alone must be a key of defaultProviders.
        if (providerName == null && providerFullyQualifiedClassName != null) throw new IllegalArgumentException("Cannot define provider's fully qualified class name without defining the provider's name to.");
        if (providerName == null && providerFullyQualifiedClassName == null) throw new IllegalArgumentException("Cannot define provider with null values.");
        if (providerName != null && providerFullyQualifiedClassName == null) {
            String providerClassName = (String) defaultProviders.get(providerName);
            if (providerClassName == null) throw new IllegalArgumentException("Cannot find provider with name [" + providerName + "].");
        }
        // Accepted only while no provider is chosen; once getInstance has selected one, the names
        // are set and this throws until resetInstance. If no default loaded, the names stay null
        // and this succeeds, but the existing instance is not rebuilt, so the class is neither
        // loaded nor registered.
        if (CipherHandler.providerName == null && CipherHandler.providerFullyQualifiedClassName == null) {
            CipherHandler.providerName = providerName;
            CipherHandler.providerFullyQualifiedClassName = providerFullyQualifiedClassName;
        } else {
            throw new IllegalStateException("Provider ["+CipherHandler.providerName+", "+CipherHandler.providerFullyQualifiedClassName+"] has already been defined. Reset instance if you want to define another one.");
        }
    }
    /**
     * The next method generates the encrytped message by encrypting the source message using the given algorithm (cipher transformation) 
     * and the given provider.
     * @param bytes The bytes to be encrypted.
     * @param key The key.
     * @param xform The algorithm (cipher transformation).
     * @param provider The provider's name.
     * @return The encrypted message.
     * @exception CipherWrapperException
     */
    protected byte[] encrypt(byte[] bytes, Key key, String xform, String provider) throws CipherWrapperException {
        try {
            // A new Cipher per call carries no state between messages; the provider is looked up
            // by name each time, so it must be registered in Security.
            Cipher cipher = Cipher.getInstance(xform, provider);
            cipher.init(Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(bytes);
        } catch (NoSuchAlgorithmException e) {
            // Setup errors (transformation, padding, provider) become unchecked
            // IllegalArgumentException; key and data errors become checked CipherWrapperException.
            throw new IllegalArgumentException("No transformation (algorithm) was specified or the specified transformation (algorithm) is not available from the specified provider.\n" + SecurityWrapperException.getStackTrace(e));
        } catch (NoSuchPaddingException e) {
            throw new IllegalArgumentException("The transformation (algorithm) contains a padding scheme that is not available.\n" + SecurityWrapperException.getStackTrace(e));
        } catch (NoSuchProviderException e) {
            throw new IllegalArgumentException("The specified provider ["+provider+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(e));
        } catch (InvalidKeyException e) {
            throw new CipherWrapperException("The given key is inappropriate for initializing this cipher, or this cipher is being initialized for decryption and requires algorithm parameters that cannot be determined from the given key, or the given key has a keysize that exceeds the maximum allowable keysize (as determined from the configured jurisdiction policy files).", e);
        } catch (IllegalBlockSizeException e) {
            throw new CipherWrapperException("This cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.", e);
        } catch (BadPaddingException e) {
            throw new CipherWrapperException("this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.", e);
        }
    }
    
    /**
     * The next method generates the decrypted message by decrypting the encrypted message using the given algorithm (cipher transformation) 
     * and the given provider.
     * @param bytes The bytes to be decrypted.
     * @param key The key.
     * @param xform The algorithm (cipher transformation).
     * @param provider The provider's name.
     * @return The decrypted message.
     * @exception CipherWrapperException
     */
    protected byte[] decrypt(byte[] bytes, Key key, String xform, String provider) throws CipherWrapperException {
        try {
            Cipher cipher = Cipher.getInstance(xform, provider);
            cipher.init(Cipher.DECRYPT_MODE, key);
            return cipher.doFinal(bytes);            
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalArgumentException("No transformation was specified or the specified transformation"
                    + "is not available from the specified provider.\n" + SecurityWrapperException.getStackTrace(e));
        } catch (NoSuchPaddingException e) {
            throw new IllegalArgumentException("The transformation  contains a padding scheme that is not available.\n" + SecurityWrapperException.getStackTrace(e));
        } catch (NoSuchProviderException e) {
            throw new IllegalArgumentException("The specified provider ["+provider+"] has not been configured.\n" + SecurityWrapperException.getStackTrace(e));
        } catch (InvalidKeyException e) {
            throw new CipherWrapperException("The given key is inappropriate for initializing this cipher, or this cipher is being initialized for decryption and requires algorithm parameters that cannot be determined from the given key, or the given key has a keysize that exceeds the maximum allowable keysize (as determined from the configured jurisdiction policy files).", e);
        } catch (IllegalBlockSizeException e) {
            throw new CipherWrapperException("This cipher is a block cipher, no padding has been requested (only in encryption mode), and the total input length of the data processed by this cipher is not a multiple of block size.", e);
        } catch (BadPaddingException e) {
            throw new CipherWrapperException("this cipher is in decryption mode, and (un)padding has been requested, but the decrypted data is not bounded by the appropriate padding bytes.", e);
        }
    }
    
    /**
     * The next method generates the encrytped message by encrypting the source message using RSA with PKCS1 padding.
     * @param message The message to be encrypted.
     * @param key The key.
     * @return The encrypted message.
     * @exception CipherWrapperException
     */
    public byte[] encryptMessage(String message, Key key) throws CipherWrapperException {
        // RSA with PKCS#1 padding takes at most the key size in bytes minus 11, so 245 bytes for a
        // 2048-bit key; longer input fails in doFinal. The text is encoded with the platform
        // default charset.
        return encrypt(message.getBytes(), key, "RSA/NONE/PKCS1PADDING", providerName);
    }
    
    /**
     * The next method generates the decrypted message by decrypting the encrypted message using RSA with PKCS1 padding.
     * @param message The message to be decrypted.
     * @param key The key.
     * @return The decrypted message.
     * @exception CipherWrapperException
     */
    public String decryptMessage(byte[] message, Key key) throws CipherWrapperException {
        // Needs the other key of the pair used in encryptMessage; bytes are decoded with the
        // platform default charset, so text comes back unchanged only when both sides share it.
        return new String(decrypt(message, key, "RSA/NONE/PKCS1PADDING", providerName));
    }
}
