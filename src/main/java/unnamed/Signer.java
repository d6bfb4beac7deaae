package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Seals a request's query for the gateway: RC4 keyed with the request's nonce, written as
 * lower-case hex so that it stands in a URL as it is. The gateway opens it with the nonce sent
 * beside it.
 */
public final class Signer {
    private final int[] state = new int[256];
    private static Signer instance;

    private Signer() {
    }

    static final Signer getInstance() {
        if (instance == null) {
            instance = new Signer();
        }
        return instance;
    }

    final synchronized String sign(String text, String nonce) throws UnsupportedEncodingException {
        byte[] key = nonce.getBytes("UTF-8");
        byte[] data = text.getBytes("UTF-8");
        int[] s = this.state;
        // The key schedule is rebuilt on every call, so one call never depends on the last. The
        // shared state array is why sign is synchronized.
        for (int i = 0; i < 256; i++) {
            s[i] = i;
        }
        for (int i = 0, j = 0; i < 256; i++) {
            // An empty nonce makes key.length 0 and throws ArithmeticException.
            j = (j + s[i] + key[i % key.length]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
        }
        StringBuffer out = new StringBuffer(data.length << 1);
        for (int n = 0, i = 0, j = 0; n < data.length; n++) {
            i = (i + 1) & 0xFF;
            j = (j + s[i]) & 0xFF;
            int t = s[i];
            s[i] = s[j];
            s[j] = t;
            int b = (data[n] ^ s[(s[i] + s[j]) & 0xFF]) & 0xFF;
            // Two hex digits per byte, so the result is twice the UTF-8 length of text.
            out.append("0123456789abcdef".charAt(b >> 4)).append("0123456789abcdef".charAt(b & 0xF));
        }
        return out.toString();
    }
}
