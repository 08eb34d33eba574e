/*
 * encrypt draws a fresh 16-byte IV on every call, so the same text and key give different output
 * each time; the output is the IV followed by the cipher text, Base64 coded without line breaks.
 * decrypt reverses that layout, taking the first 16 decoded bytes as the IV. Both derive the key
 * through keyOf and turn any failure into an IllegalStateException.
 */
package crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-CBC with a random IV in front of the cipher text, Base64 coded. The key text is hashed to a
 * 128-bit key.
 */
public class AesCipher {

  private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

  public static String encrypt(String plain, String key) {
    try {
      byte[] iv = new byte[16];
      new SecureRandom().nextBytes(iv);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.ENCRYPT_MODE, keyOf(key), new IvParameterSpec(iv));
      byte[] body = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
      // Copies the IV into an array sized for both parts, then appends the body after it: 16 +
      // body length bytes.
      byte[] out = Arrays.copyOf(iv, iv.length + body.length);
      System.arraycopy(body, 0, out, iv.length, body.length);
      return Base64.encodeToString(out, Base64.NO_WRAP);
    } catch (Exception e) {
      throw new IllegalStateException("encrypt failed", e);
    }
  }

  public static String decrypt(String cipherText, String key) {
    try {
      byte[] in = Base64.decode(cipherText, Base64.NO_WRAP);
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(Cipher.DECRYPT_MODE, keyOf(key), new IvParameterSpec(in, 0, 16));
      // Decrypts only the bytes after the IV.
      return new String(cipher.doFinal(in, 16, in.length - 16), StandardCharsets.UTF_8);
    } catch (Exception e) {
      throw new IllegalStateException("decrypt failed", e);
    }
  }

  private static SecretKeySpec keyOf(String key) throws Exception {
    byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
    // The first 16 bytes of the SHA-256 digest, giving a 128-bit AES key whatever the length of
    // the key text.
    return new SecretKeySpec(Arrays.copyOf(hash, 16), "AES");
  }
}
