/*
 * Checks that AesCipher returns null instead of throwing, both for an empty key and for a
 * 16-character key, and that SecureStore.getInstance fails while its class is being set up.
 */
package crypto;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CryptoTest {

    @Test
    public void aesGivesNullForAnEmptyKeyAndStopsAtTheHiddenCharsetName() {
        assertNull(AesCipher.encrypt("text", ""));
        // Sixteen characters is the AES-128 key length, yet both encrypt and decrypt still yield
        // null.
        assertNull(AesCipher.encrypt("text", "0123456789abcdef"));
        assertNull(AesCipher.decrypt("AAAA", "0123456789abcdef"));
    }

    @Test
    public void secureStoreStopsAtTheHiddenKeyAlias() throws Exception {
        try {
            SecureStore.getInstance(RuntimeEnvironment.getApplication());
            fail();
        } catch (ExceptionInInitializerError e) {
            assertTrue(e.getCause() instanceof IllegalArgumentException);
        }
    }
}
