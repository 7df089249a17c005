package keys;

import android.content.Context;

import com.google.crypto.tink.KeyTemplate;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.io.IOException;
import java.security.GeneralSecurityException;

public class Keys {

    /**
     * Builds a keyset kept in shared preferences and wrapped by a keystore key, over Tink's AndroidKeysetManager.
     */
    public static class Builder {
        private final AndroidKeysetManager.Builder builder = new AndroidKeysetManager.Builder();
        private boolean templateSet;

        public Builder withTemplate(KeyTemplate template) {
            builder.withKeyTemplate(template);
            templateSet = true;
            return this;
        }

        public Builder withAndroidKeystore(Context context, String keysetName, String prefFile) throws IOException {
            builder.withSharedPref(context, keysetName, prefFile);
            return this;
        }

        public Builder withKeyUri(String keyUri) {
            builder.withMasterKeyUri(keyUri);
            return this;
        }

        /**
         * Fills in the AES256-GCM template where none was given.
         */
        public Builder withDefaults() throws GeneralSecurityException {
            if (!templateSet) {
                withTemplate(crypto.KeyTemplates.Defaults.aes256Gcm.toProto());
            }
            return this;
        }

        public AndroidKeysetManager build() throws GeneralSecurityException, IOException {
            return builder.build();
        }
    }
}
