package providers;

import com.google.crypto.tink.aead.AeadConfig;

import java.security.GeneralSecurityException;

public class ProviderRegistry {

    public static void register() throws GeneralSecurityException {
        AeadConfig.register();
    }
}
