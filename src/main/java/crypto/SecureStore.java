/*
 * Encrypts and decrypts strings through a Tink Aead primitive held by a single process-wide
 * instance. The constructor registers the Aead configuration and makes sure the keystore key
 * described by KeyStoreHelper.keySpec exists. It then loads or creates an AES256_GCM keyset, kept
 * in shared preferences named after the app package and protected by that keystore key as master
 * key. encrypt and decrypt share that primitive, so text produced by encrypt reads back only
 * through decrypt with the same associated data.
 */
package crypto;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.RequiresApi;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.KeyTemplates;
import com.google.crypto.tink.aead.AeadConfig;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import strings.StringDecoder;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

/**
 * Encrypts and decrypts strings with a keyset that is protected by a keystore key.
 */
@RequiresApi(api = 23)
public class SecureStore {

    private static final String keyPrefix = StringDecoder.decode(new byte[]{}, "");
    private static final String keySuffix = StringDecoder.decode(new byte[]{}, "");
    private static SecureStore instance;

    private final String packageName;
    private final Aead cipher;

    /**
     * Synchronized so that concurrent first calls build only one instance; later calls ignore
     * their context and return the cached store.
     */
    public static synchronized SecureStore getInstance(Context context) throws GeneralSecurityException, IOException {
        if (instance == null) {
            instance = new SecureStore(context);
        }
        return instance;
    }

    private SecureStore(Context context) throws GeneralSecurityException, IOException {
        // Registration has to happen before the keyset manager is asked for an Aead primitive.
        AeadConfig.register();

        this.packageName = context.getPackageName();
        String keyUri = KeyStoreHelper.ensureKey(KeyStoreHelper.keySpec);
        this.cipher = new AndroidKeysetManager.Builder()
                .withKeyTemplate(KeyTemplates.get("AES256_GCM"))
                .withSharedPref(context,
                    StringDecoder.decode(new byte[]{}, "") + context.getPackageName(),
                        StringDecoder.decode(new byte[]{}, "") + context.getPackageName())
                .withMasterKeyUri(StringDecoder.decode(new byte[]{}, "") + keyUri)
                .build()
                .getKeysetHandle()
                .getPrimitive(Aead.class);
    }

    /**
     * Null or empty associated data is passed to Tink as null, so both are treated the same. The
     * output is Base64 without line breaks.
     */
    public String encrypt(String object, String associatedData) throws GeneralSecurityException {
        byte[] encryptedDoc = cipher.encrypt(object.getBytes(StandardCharsets.UTF_8),
                TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8));

        return Base64.encodeToString(encryptedDoc, Base64.NO_WRAP);
    }

    /**
     * Throws GeneralSecurityException if the ciphertext was altered or the associated data differs
     * from what encrypt used.
     */
    public String decrypt(String document, String associatedData) throws GeneralSecurityException {
        byte[] encryptedDoc = Base64.decode(document, Base64.DEFAULT);

        byte[] decryptedDoc = cipher.decrypt(encryptedDoc,
                TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8));
        ByteBuffer buffer = ByteBuffer.wrap(decryptedDoc);

        return StandardCharsets.UTF_8.decode(buffer).toString();
    }
}
