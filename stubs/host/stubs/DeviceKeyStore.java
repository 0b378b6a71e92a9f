// Stand-in for Android's "AndroidKeyStore" security provider (absent under Robolectric): software AES keys kept in memory for the JVM run.
// Offers KeyStore.AndroidKeyStore (secret-key entries only) and KeyGenerator.AES initialised with android.security.keystore.KeyGenParameterSpec.
package stubs;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.*;
import java.security.cert.Certificate;
import java.security.spec.AlgorithmParameterSpec;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public final class DeviceKeyStore extends Provider {
    private static final long serialVersionUID = 1L;
    /** alias -> key; static, so keys survive activity restarts (one map per class loader that registered the provider). */
    static final Map<String, SecretKey> KEYS = new ConcurrentHashMap<>();

    private DeviceKeyStore() {
        super("AndroidKeyStore", "1.0", "Software stand-in for the Android Keystore");
        putService(new Svc(this, "KeyStore", "AndroidKeyStore", Store.class, Store::new));
        putService(new Svc(this, "KeyGenerator", "AES", AesGenerator.class, AesGenerator::new));
    }

    /** Registers the provider once per JVM (looked up by name: Robolectric may load this class again in another class loader). */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new DeviceKeyStore());
    }

    /** Creates the SPI directly instead of by reflection, so the Robolectric sandbox class loader is not an issue. */
    private static final class Svc extends Provider.Service {
        private final Supplier<?> make;
        Svc(Provider p, String type, String algorithm, Class<?> spi, Supplier<?> make) {
            super(p, type, algorithm, spi.getName(), null, null);
            this.make = make;
        }
        @Override public Object newInstance(Object constructorParameter) { return make.get(); }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public void engineLoad(InputStream in, char[] password) {
            if (in != null) throw new UnsupportedOperationException("AndroidKeyStore is loaded with load(null)");
        }
        @Override public void engineLoad(KeyStore.LoadStoreParameter param) {
            if (param != null) throw new UnsupportedOperationException("AndroidKeyStore is loaded with load(null)");
        }
        /**
         * This returns a SecretKeySpec whose raw bytes are readable through getEncoded, unlike the
         * real Android Keystore, whose keys do not expose their material.
         */
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(new ArrayList<>(KEYS.keySet())); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public void engineDeleteEntry(String alias) { KEYS.remove(alias); }
        /**
         * The date given is the time of the call, not the time the key was made, as the real
         * keystore would report.
         */
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public Certificate[] engineGetCertificateChain(String alias) { return null; }
        @Override public Certificate engineGetCertificate(String alias) { return null; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
            if (!(key instanceof SecretKey)) throw new KeyStoreException("only secret keys are supported by this stand-in");
            KEYS.put(alias, (SecretKey) key);
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) { throw new UnsupportedOperationException(); }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) { throw new UnsupportedOperationException(); }
        @Override public void engineStore(OutputStream out, char[] password) { throw new UnsupportedOperationException(); }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom rnd) throws InvalidAlgorithmParameterException {
            // Read KeyGenParameterSpec reflectively: it may come from another Robolectric class loader than this class.
            if (params == null || !params.getClass().getName().equals("android.security.keystore.KeyGenParameterSpec"))
                throw new InvalidAlgorithmParameterException("expected KeyGenParameterSpec, got " + params);
            try {
                alias = (String) params.getClass().getMethod("getKeystoreAlias").invoke(params);
                int size = (Integer) params.getClass().getMethod("getKeySize").invoke(params);
                bits = size == -1 ? 256 : size;
            } catch (ReflectiveOperationException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
            if (bits != 128 && bits != 192 && bits != 256) throw new InvalidAlgorithmParameterException("AES key size " + bits);
            if (rnd != null) random = rnd;
        }
        @Override protected void engineInit(SecureRandom rnd) { throw new UnsupportedOperationException("init with KeyGenParameterSpec"); }
        @Override protected void engineInit(int keysize, SecureRandom rnd) { throw new UnsupportedOperationException("init with KeyGenParameterSpec"); }
        @Override protected SecretKey engineGenerateKey() {
            if (alias == null) throw new IllegalStateException("KeyGenerator not initialised with KeyGenParameterSpec");
            byte[] raw = new byte[bits / 8];
            random.nextBytes(raw);
            SecretKey key = new SecretKeySpec(raw, "AES");
            // Keys live only in this static map, so they are gone when the JVM exits, unlike the
            // real keystore, which keeps them on the device across app restarts.
            KEYS.put(alias, key);
            return key;
        }
    }
}
