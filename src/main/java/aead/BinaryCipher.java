package aead;

import com.google.crypto.tink.Aead;

import java.security.GeneralSecurityException;

/**
 * Authenticated encryption of bytes, over a Tink Aead.
 */
public class BinaryCipher {

    private final Aead aead;

    public BinaryCipher(Aead aead) {
        this.aead = aead;
    }

    public byte[] encrypt(byte[] plaintext, byte[] associatedData) throws GeneralSecurityException {
        return aead.encrypt(plaintext, associatedData);
    }

    public byte[] decrypt(byte[] ciphertext, byte[] associatedData) throws GeneralSecurityException {
        return aead.decrypt(ciphertext, associatedData);
    }
}
