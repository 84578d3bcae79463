// Stand-in for the bee framework's Tool: RSA and MD5 over the JDK's crypto, checks and values.
package bee.tool;

import bee.tool.err.BeeException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.Collection;
import java.util.HexFormat;

import javax.crypto.Cipher;

public class Tool {

    public static class RSA {
        /** The public key from its Base64 X.509 form. */
        public static PublicKey fromPubKey(String pubkey) {
            try {
                return KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(pubkey)));
            } catch (GeneralSecurityException e) {
                throw new BeeException(e);
            }
        }

        /** The text encrypted with the key, in Base64. */
        public static String encode(PublicKey key, String text) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.ENCRYPT_MODE, key);
                return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new BeeException(e);
            }
        }
    }

    public static class MD5 {
        /** The lower-case hex MD5 of the text. */
        public static String encode(String text) {
            try {
                return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
            } catch (GeneralSecurityException e) {
                throw new BeeException(e);
            }
        }
    }

    public static class Format extends bee.tool.string.Format {
        /** False for null, an empty string and an empty collection. */
        public static boolean noEmpty(Object o) {
            return o instanceof Collection ? !((Collection<?>) o).isEmpty() : o != null && !o.toString().isEmpty();
        }
    }

    public static class Value {
        /** The smallest of the indexes found (0 or more), -1 when none is. */
        public static Integer toSingle(Integer[] indexes) {
            int single = -1;
            for (int i : indexes) {
                if (i >= 0 && (single < 0 || i < single)) single = i;
            }
            return single;
        }
    }
}
