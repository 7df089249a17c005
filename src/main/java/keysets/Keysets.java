package keysets;

import com.google.crypto.tink.Aead;
import com.google.crypto.tink.integration.android.AndroidKeysetManager;

import java.security.GeneralSecurityException;

import aead.BinaryCipher;

public class Keysets {

    public static BinaryCipher primitive(AndroidKeysetManager manager) throws GeneralSecurityException {
        return new BinaryCipher(manager.getKeysetHandle().getPrimitive(Aead.class));
    }
}
