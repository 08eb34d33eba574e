/*
 * Passes everything to AesCipher with one fixed key text, so text encrypted by one call decrypts
 * with any other; the single shared instance holds no other state.
 */
package crypto;

/**
 * Encrypts what the app keeps on the device (the server's AES key) with the app's own key.
 */
public class CryptoManager {

  private static final CryptoManager INSTANCE = new CryptoManager();
  private static final String APP_KEY = "com.zenrotor.game";

  public static CryptoManager getInstance() {
    return INSTANCE;
  }

  public String encrypt(String plain) {
    return AesCipher.encrypt(plain, APP_KEY);
  }

  public String decrypt(String cipherText) {
    return AesCipher.decrypt(cipherText, APP_KEY);
  }
}
