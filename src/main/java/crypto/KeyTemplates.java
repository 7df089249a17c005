package crypto;

import com.google.crypto.tink.KeyTemplate;

import java.security.GeneralSecurityException;

public final class KeyTemplates {

    public enum Template {
        defaultTemplate
    }

    public enum Defaults {
        aes256Gcm;

        public KeyTemplate toProto() throws GeneralSecurityException {
            return com.google.crypto.tink.KeyTemplates.get("AES256_GCM");
        }
    }
}
