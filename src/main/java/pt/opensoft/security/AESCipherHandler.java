/*
 * Supplies AES in ECB mode with PKCS5 padding through the provider that the base constructor
 * selects. getInstance shares the base class's single slot, so it returns whichever handler was
 * created first, possibly a plain RSA CipherHandler.
 */
package pt.opensoft.security;

import java.security.Key;

public class AESCipherHandler extends CipherHandler {
    
    private AESCipherHandler() {
    }
    
    public byte[] encryptMessage(String message, Key key) throws CipherWrapperException {
        return encrypt(message.getBytes(), key, "AES/ECB/PKCS5Padding", providerName);
    }
    
    public String decryptMessage(byte[] message, Key key) throws CipherWrapperException {
        return new String(decrypt(message, key, "AES/ECB/PKCS5Padding", providerName));
    }
       
    public static synchronized CipherHandler getInstance() {
        if (cipherHandlerInstance == null) cipherHandlerInstance = new AESCipherHandler();
        return cipherHandlerInstance;        
    }
        
}
