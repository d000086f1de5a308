/*
 * Creates a JKS key store once per class with the JDK keytool, loads it into the KeyHandler
 * singleton, and keeps its RSA private key and certificate in static fields for every test. The
 * tests round-trip text through the RSA CipherHandler and the AES handler, and sign and verify a
 * message with SignatureUtil. CipherHandler is reset after each test so that the next getInstance
 * builds a new handler.
 */
package pt.opensoft.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileInputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SecurityTest {

    @ClassRule
    public static TemporaryFolder tmp = new TemporaryFolder();

    private static PrivateKey privateKey;
    private static X509Certificate certificate;

    /** Uma key store JKS feita com o keytool do JDK, lida pelo KeyHandler. */
    @BeforeClass
    public static void keyStore() throws Exception {
        File ks = new File(tmp.getRoot(), "teste.jks");
        // The key is a 1024-bit RSA pair under alias at, with a key password that differs from the
        // store password so that the wrong-password check below means something; stderr is merged
        // into stdout, and exit code 0 means the store was written.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keystore", ks.getPath(), "-storetype", "JKS", "-storepass", "segredo", "-keypass", "chave1",
                "-alias", "at", "-keyalg", "RSA", "-keysize", "1024", "-dname", "CN=Teste, O=AT, C=PT")
                .redirectErrorStream(true).start();
        assertEquals(0, keytool.waitFor());

        // initInstance refuses a second call, as the end of this method checks, so any earlier
        // KeyHandler is cleared first.
        KeyHandler.resetInstance();
        KeyHandler.initInstance(new FileInputStream(ks), "segredo");
        privateKey = KeyHandler.getInstance().getPrivateKey("at", "chave1");
        certificate = KeyHandler.getInstance().getCertificate("at");
        try {
            // A wrong key password surfaces as an unchecked IllegalArgumentException that carries
            // the key store's recovery message.
            KeyHandler.getInstance().getPrivateKey("at", "errada");
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("The key cannot be recovered"));
        }
        try {
            KeyHandler.initInstance(new FileInputStream(ks), "segredo");
            fail();
        } catch (IllegalStateException e) {
        }
    }

    @After
    public void reset() {
        CipherHandler.resetInstance();
    }

    @Test
    public void rsaCipherHandlerDecryptsWhatItEncrypts() throws Exception {
        CipherHandler handler = CipherHandler.getInstance();
        // The default handler uses the provider named BC.
        assertEquals("BC", CipherHandler.providerName);
        byte[] encrypted = handler.encryptMessage("NIF 501413197", certificate.getPublicKey());
        // RSA output is as long as the modulus, so a 1024-bit key always gives 128 bytes, whatever
        // the length of the message.
        assertEquals(128, encrypted.length);
        assertEquals("NIF 501413197", handler.decryptMessage(encrypted, privateKey));
    }

    @Test
    public void aesCipherHandlerDecryptsWhatItEncryptsAndRefusesAnotherKey() throws Exception {
        CipherHandler handler = AESCipherHandler.getInstance();
        // The key has 16 bytes, so this is AES-128.
        SecretKeySpec key = new SecretKeySpec("0123456789abcdef".getBytes(), "AES");
        byte[] encrypted = handler.encryptMessage("declaração", key);
        // The encoded text is shorter than 16 bytes, so padding fills it out to a single 16-byte
        // AES block.
        assertEquals(16, encrypted.length);
        assertEquals("declaração", handler.decryptMessage(encrypted, key));
        try {
            // Decrypting with another key breaks the padding check, and the handler wraps that
            // BadPaddingException in CipherWrapperException.
            handler.decryptMessage(encrypted, new SecretKeySpec("fedcba9876543210".getBytes(), "AES"));
            fail();
        } catch (CipherWrapperException e) {
            assertTrue(e.getCause() instanceof javax.crypto.BadPaddingException);
        }
    }

    @Test
    public void signatureIsCheckedAndAChangedMessageRefused() throws Exception {
        // The signature covers the exact text, so changing 100 to 900 fails. Verification works
        // from either the certificate or its public key. Naming SHA256withRSA also fails, which
        // shows that signMessage signs with a different algorithm by default.
        byte[] sign = SignatureUtil.signMessage("pagamento 100 EUR", privateKey);
        assertTrue(SignatureUtil.checkMessageIntegrity("pagamento 100 EUR", sign, certificate));
        assertTrue(SignatureUtil.checkMessageIntegrity("pagamento 100 EUR", sign, certificate.getPublicKey()));
        assertFalse(SignatureUtil.checkMessageIntegrity("pagamento 900 EUR", sign, certificate));
        assertFalse(SignatureUtil.checkMessageIntegrity("pagamento 100 EUR", sign, certificate, "SHA256withRSA"));
    }
}
