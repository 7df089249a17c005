package crypto;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;

import javax.crypto.KeyGenerator;

import strings.StringDecoder;

/**
 * Utility class for creating and looking up keys in the platform keystore.
 */
@RequiresApi(api = 23)
public final class KeyStoreHelper {

    /**
     * Key size in bits.
     */
    private static final int KEY_SIZE = 256;
    private static String keystoreProvider = StringDecoder.decode(new byte[]{}, "");
    @NonNull
    public static final KeyGenParameterSpec keySpec;
    static final String keyLabel = StringDecoder.decode(new byte[]{}, "");
    static String keyAlias = StringDecoder.decode(new byte[]{}, "");

    static {
        keySpec = createKeySpec(StringDecoder.decode(new byte[]{}, ""));
    }

    @NonNull
    private static KeyGenParameterSpec createKeySpec(@NonNull String keyAlias) {
        return new KeyGenParameterSpec.Builder(keyAlias, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(StringDecoder.decode(new byte[]{}, ""))
                .setEncryptionPaddings(StringDecoder.decode(new byte[]{}, ""))
                .setKeySize(KEY_SIZE)
                .build();
    }

    @NonNull
    private static KeyGenParameterSpec createDefaultKeySpec() {
        return createKeySpec(keyAlias);
    }

    /**
     * Generates the key described by a {@link KeyGenParameterSpec} if the keystore does not hold it yet.
     * @param keySpec KeyStore key parameter specification.
     * @return Alias of the key.
     */
    @NonNull
    public static String ensureKey(@NonNull KeyGenParameterSpec keySpec)
            throws GeneralSecurityException, IOException {
        validateKeySpec(keySpec);

        if (!hasKeyAlias(keySpec.getKeystoreAlias())) {
            generateKey(keySpec);
        }
        return keySpec.getKeystoreAlias();
    }

    /**
     * Validates the key specification.
     * @param keySpec Key specification
     */
    private static void validateKeySpec(KeyGenParameterSpec keySpec) {
        if (keySpec.getKeySize() != KEY_SIZE) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + keySpec.getKeySize()
                    + StringDecoder.decode(new byte[]{}, ""));
        } else if (keySpec.getBlockModes().equals(new String[] { StringDecoder.decode(new byte[]{}, "") })) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "")
                    + Arrays.toString(keySpec.getBlockModes()));
        } else if (keySpec.getPurposes() != (KeyProperties.PURPOSE_DECRYPT | KeyProperties.PURPOSE_ENCRYPT)) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + keySpec.getPurposes());
        } else if (keySpec.getEncryptionPaddings().equals(new String[] { StringDecoder.decode(new byte[]{}, "") })) {
            throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, "") + Arrays.toString(keySpec.getEncryptionPaddings()));
        }
    }

    private static void generateKey(@NonNull KeyGenParameterSpec keySpec)
            throws GeneralSecurityException {
        KeyGenerator keyGen = KeyGenerator.getInstance(StringDecoder.decode(new byte[]{}, ""), keystoreProvider);
        keyGen.init(keySpec);
        keyGen.generateKey();
    }

    /**
     * Checks whether the keystore holds a key under the given alias.
     *
     * @param keyAlias The keystore alias reference to query.
     * @return TRUE if the provided key exists.
     */
    private static boolean hasKeyAlias(@NonNull String keyAlias)
            throws GeneralSecurityException, IOException {
        KeyStore keystore = KeyStore.getInstance(keystoreProvider);
        keystore.load(null);
        return keystore.containsAlias(keyAlias);
    }
}
