package crypto;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import aead.BinaryCipher;
import encoding.TrackingConfigurator;
import keys.Keys;
import keysets.Keysets;
import providers.ProviderRegistry;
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
    private final BinaryCipher cipher;

    public static synchronized SecureStore getInstance(Context context) throws GeneralSecurityException, IOException {
        if (instance == null) {
            instance = new SecureStore(context);
        }
        return instance;
    }

    private SecureStore(Context context) throws GeneralSecurityException, IOException {
        ProviderRegistry.register();

        this.packageName = context.getPackageName();
        String keyUri = KeyStoreHelper.ensureKey(KeyStoreHelper.keySpec);
        KeyTemplates.Template template = KeyTemplates.Template.defaultTemplate;
        this.cipher = Keysets.primitive(new Keys.Builder()
                .withTemplate(KeyTemplates.Defaults.aes256Gcm.toProto())
                .withAndroidKeystore(context,
                    StringDecoder.decode(new byte[]{}, "") + context.getPackageName(),
                        StringDecoder.decode(new byte[]{}, "") + context.getPackageName())
                .withKeyUri(StringDecoder.decode(new byte[]{}, "") + keyUri)
                .withDefaults()
                .build());
    }

    public String encrypt(String object, String associatedData) throws GeneralSecurityException {
        byte[] encryptedDoc = cipher.encrypt(object.getBytes(StandardCharsets.UTF_8),
                TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8));

        return TrackingConfigurator.encode(encryptedDoc);
    }

    public String decrypt(String document, String associatedData) throws GeneralSecurityException {
        byte[] encryptedDoc = TrackingConfigurator.decode(document, 0);

        byte[] decryptedDoc = cipher.decrypt(encryptedDoc,
                TextUtils.isEmpty(associatedData) ? null : associatedData.getBytes(StandardCharsets.UTF_8));
        ByteBuffer buffer = ByteBuffer.wrap(decryptedDoc);

        return StandardCharsets.UTF_8.decode(buffer).toString();
    }
}
