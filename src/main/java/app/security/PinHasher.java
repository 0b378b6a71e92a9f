package app.security;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/** Stretches a PIN with its salt, so a stored hash can't be reversed by trying every PIN quickly. */
public abstract class PinHasher {
    public static byte[] hash(String pin, byte[] salt) throws NoSuchAlgorithmException, InvalidKeySpecException { return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(new PBEKeySpec(pin.toCharArray(), salt, 20000, 256)).getEncoded(); }
}
