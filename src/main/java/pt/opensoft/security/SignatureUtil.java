package pt.opensoft.security;

import java.nio.charset.StandardCharsets;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.X509Certificate;

/**
 * This class has methods to sign a specific data, check its integrity and to check the signer.
 */

public class SignatureUtil {
    
    /**
     * The next method returns the signed message using the given algorithm 
     * and given private key.
     * @param message The String with the message to be signed.
     * @param privateKey The PrivateKey.
     * @param algorithm The algorithm used to sign the message.
     * @return The byte array with the signed message.
     * @exception IllegalArgumentException If the algorithm is not available in the environment, 
     * or the signature object is not initialized properly this exception is, because is due to 
     * programming error.
     * @exception SignatureWrapperException If the provided private key is inappropriate. 
     */
    public static byte[] signMessage(String message, PrivateKey privateKey, String algorithm) 
        throws SignatureWrapperException {
        
        /* The message signature.
         */
        byte[] messageSign = null;
        
        // The provider is the first in Security's order that supports the algorithm, not the one
        // CipherHandler pins, so a provider added at the end is used only for algorithms no
        // earlier one offers. The message is encoded as UTF-8 for both signing and checking, so
        // the bytes match on any platform: "ação" signs as 6 bytes.
        try {
            /* Get the Signature object using the given algorithm.
             */            
            Signature sign = Signature.getInstance(algorithm);
            
            /* Initializes the object with the given private key.
             */
            sign.initSign(privateKey);
            
            /* Adds the bytes to be signed/verified.
             */
            sign.update(message.getBytes(StandardCharsets.UTF_8));
            
            /* Finish the signatures and put it in byte array.
             */
            messageSign = sign.sign();
        } catch (NoSuchAlgorithmException e) {
            /* The algorithm is not available in the environment.
             */
            throw new IllegalArgumentException("The algorithm is not available in the environment.\n" + SignatureWrapperException.getStackTrace(e));
        } catch (InvalidKeyException e) {
            /* The private key is invalid.
             */
            throw new SignatureWrapperException("The key is invalid.",e);
        } catch (SignatureException e) {
            /* The signature is not initialized correctly.
             */
            throw new IllegalArgumentException("The signature object is not initialized properly.\n" + SignatureWrapperException.getStackTrace(e));
        }
        
        // Never null here, since every failure path throws. For RSA the signature is as long as
        // the modulus, 256 bytes for a 2048-bit key.
        return messageSign;
    }
    /**
     * The next method returns the signed message using the algorithm "SHA1withRSA" 
     * and the given private key.
     * @param message The String with the message to be signed.
     * @param privateKey The PrivateKey.
     * @return The byte array with the signed message.
     * @exception IllegalArgumentException If the algorithm "SHA1withRSA" is not available 
     * in the environment, or the signature object is not initialized properly this exception 
     * is, because is due to programming error.
     * @exception SignatureWrapperException If the private key is inappropriate.
     */
    public static byte[] signMessage(String message, PrivateKey privateKey) throws SignatureWrapperException {
        // SHA1withRSA matches the default of the three-argument checkMessageIntegrity overloads,
        // so a signature from here checks with them unchanged.
        return signMessage(message, privateKey, "SHA1withRSA");
    }
    
    /**
     * The next method checks the integrity of the message using the given algorithm 
     * and given public key.
     * @param message The String with the message to have its integrity checked.
     * @param messageSign The byte array with the message signature.
     * @param publicKey The PublicKey.
     * @param algorithm The algorithm used to sign the message.
     * @return true if the integrity of the message is ensure, false if it is not.
     * @exception IllegalArgumentException If the algorithm is not available in the environment, 
     * or the signature object is not initialized properly this exception is, because is due to 
     * programming error.
     * @exception SignatureWrapperException If the provided public key is inappropriate. 
     */
    public static boolean checkMessageIntegrity(String message, byte[] messageSign, PublicKey publicKey, String algorithm)
        throws SignatureWrapperException {
        
        // false means a well-formed signature that does not match; a signature of the wrong length
        // or encoding can make verify throw SignatureException, which becomes
        // IllegalArgumentException here, so callers wanting a plain yes or no must catch it.
        try {
            /* Get the Signature object using the given algorithm.
             */
            Signature sign = Signature.getInstance(algorithm);
            
            /* Initializes the object with the given public key.
             */
            sign.initVerify(publicKey);
            
            /* Adds the source byte array to the object to be verified.
             */
            sign.update(message.getBytes(StandardCharsets.UTF_8));
            
            /* Verify the signature with the signature byte array and return the result.
             */
            return sign.verify(messageSign); 
        } catch (NoSuchAlgorithmException e) {
            /* The algorithm is not available in the environment.
             */
            throw new IllegalArgumentException("The algorithm is not available in the environment.\n" + SignatureWrapperException.getStackTrace(e));
        } catch (InvalidKeyException e) {
            /* The public key is invalid.
             */
            throw new SignatureWrapperException("The key is invalid.", e);
        } catch (SignatureException e) {
            /* The signature is not initialized correctly.
             */
            throw new IllegalArgumentException("The signature object is not initialized properly.\n" + SignatureWrapperException.getStackTrace(e));
        }        
    }
    
    /**
     * The next method checks the integrity of the message using the algorithm "SHA1withRSA" 
     * and the given public key.
     * @param message The String with the message to have its integrity checked.
     * @param messageSign The byte array with the message signature.
     * @param publicKey The PublicKey.
     * @return true if the integrity of the message is ensure, false if it is not.
     * @exception IllegalArgumentException If the algorithm "SHA1withRSA" is not available 
     * in the environment, or the signature object is not initialized properly this exception 
     * is, because is due to programming error.
     * @exception SignatureWrapperException If the provided public key is inappropriate. 
     */
    public static boolean checkMessageIntegrity(String message, byte[] messageSign, PublicKey publicKey)
    throws SignatureWrapperException {
        // Same default algorithm as signMessage(String, PrivateKey).
        return checkMessageIntegrity(message, messageSign, publicKey, "SHA1withRSA");
    }
    
    /**
     * The next method checks the integrity of the message using the given algorithm 
     * and given certificate.
     * @param message The String with the message to have its integrity checked.
     * @param messageSign The byte array with the message signature.
     * @param certificate The X509Certificate.
     * @param algorithm The algorithm used to sign the message.
     * @return true if the integrity of the message is ensure, false if it is not.
     * @exception IllegalArgumentException If the algorithm is not available in the environment, 
     * or the signature object is not initialized properly this exception is, because is due to 
     * programming error.
     * @exception SignatureWrapperException If the certificate's public key is inappropriate. 
     */
    public static boolean checkMessageIntegrity(String message, byte[] messageSign, X509Certificate certificate, String algorithm)
    throws SignatureWrapperException {
        
        // initVerify takes the certificate's public key and throws InvalidKeyException when a
        // critical key usage extension excludes digital signatures; expiry, issuer and revocation
        // are not looked at here.
        try {
            /* Get the Signature object using the given algorithm.
             */
            Signature sign = Signature.getInstance(algorithm);
            
            /* Initializes the object to verify.
             */
            sign.initVerify(certificate);
            
            /* Adds the source byte array to the object to be verified.
             */
            sign.update(message.getBytes(StandardCharsets.UTF_8));
            
            /* Verify the signature with the signature byte array and return the result.
             */
            return sign.verify(messageSign);
            
        } catch (NoSuchAlgorithmException e) {
            /* The algorithm is not available in the environment.
             */
            throw new IllegalArgumentException("The algorithm is not available in the environment.\n" + SignatureWrapperException.getStackTrace(e));
        } catch (InvalidKeyException e) {
            /* The certificate's public key is invalid.
             */
            throw new SignatureWrapperException("The key is invalid.", e);
        } catch (SignatureException e) {
            /* The signature is not initialized correctly.
             */
            throw new IllegalArgumentException("The signature object is not initialized properly.\n" + SignatureWrapperException.getStackTrace(e));
        }        
    }
    
    /**
     * The next method checks the integrity of the message using the algorithm "SHA1withRSA" 
     * and the given X509Certificate. 
     * @param message The String with the message to have its integrity checked.
     * @param messageSign The byte array with the message signature.
     * @param certificate The X509Certificate.
     * @return true if the integrity of the message is ensure, false if it is not.
     * @exception IllegalArgumentException If the algorithm "SHA1withRSA" is not available 
     * in the environment, or the signature object is not initialized properly this exception 
     * is, because is due to programming error.
     * @exception SignatureWrapperException If the provided certificate is inappropriate . 
     */
    public static boolean checkMessageIntegrity(String message, byte[] messageSign, X509Certificate certificate)
    throws SignatureWrapperException {
        // Pairs with signMessage(String, PrivateKey) through the shared SHA1withRSA default.
        return checkMessageIntegrity(message, messageSign, certificate, "SHA1withRSA");
    }    
    
    
    /**
     * This constructor is private blocking the creation of instances of this class.
     */
    private SignatureUtil() {
        // Only static members, so instances are never needed.
        super();
    }
}
