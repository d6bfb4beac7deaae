/*
 * Computes SHA-1 digests through one shared instance. computeDigest pads the message and expands
 * each 64-byte block into an 80-word schedule. It then runs the four 20-round stages, folds each
 * result into hashState, and writes the five words big-endian into a 20-byte buffer. hash turns
 * that digest into hex text. The schedule, hashState and digest arrays are reused across calls,
 * and the returned digest is the same array each time, so its bytes change on the next call.
 */
package unnamed;

public final class Sha1Digest {

	/**
	 * The standard SHA-1 initial values. They are copied into hashState at the start of each call,
	 * so every digest starts fresh and this array is never changed.
	 */
	private final int[] state = new int[] {
			0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476, 0xC3D2E1F0
	};

	private final int[] hashState = new int[state.length];

	private final int[] schedule  = new int[80];

	private final byte[] digest = new byte[20];

	private static Sha1Digest instance;

	private Sha1Digest() {
	}

	static final Sha1Digest getInstance()
	{
		if (instance == null)
			instance = new Sha1Digest();

		return instance;
	}

	private static int rotateLeft(int v, int shift) {
		return (v << shift) | (v >>> (32 - shift));
	}

	final byte[] computeDigest(byte[] message) {
		System.arraycopy(this.state, 0, this.hashState, 0, this.state.length);

		byte[] src = message;
		int dstOff= 0;

		int mlen;
		int r = (mlen = src.length) % 64;
		int newLength = 0;
		int padLength = 0;
		// Padding makes the total a multiple of 64: one 0x80 byte, padLength zeros and eight
		// length bytes. A 3-byte message has r 3, padLength 52 and newLength 64 (3 + 1 + 52 + 8).
		// For 60 bytes the length field no longer fits in the block, so padLength is 59 and
		// newLength is 128.
		if (r < 56) {
			padLength = 55 - r;
			newLength = mlen - r + 64;
		} else if (r == 56) {
			padLength = 63;
			newLength = mlen + 8 + 64;
		} else {
			padLength = 63 - r + 56;
			newLength = mlen + 64 - r + 64;
		}
		byte[] dest = new byte[newLength];
		System.arraycopy(src, 0, dest, dstOff, mlen);
		dstOff += mlen;

		dest[dstOff++] = (byte) 0x80;
		for (int j = 0; j < padLength; j++)
			dest[dstOff++] = (byte) 0x0;
		// Shifting the long by 3 gives the bit count, e.g. 3 bytes is 24 bits. This avoids the int
		// overflow that mlen << 3 would hit for messages of 256 MiB or more.
		long bits = (long) mlen << 3;

		// message length in bits, written big-endian
		int b7 = (int) (bits & 0xFF);
		int b6 = (int) ((bits >> 8)  & 0xFF);
		int b5 = (int) ((bits >> 16) & 0xFF);
		int b4 = (int) ((bits >> 24) & 0xFF);
		int b3 = (int) ((bits >> 32) & 0xFF);
		int b2 = (int) ((bits >> 40) & 0xFF);
		int b1 = (int) ((bits >> 48) & 0xFF);
		int b0 = (int) (bits >> 56);
		dest[dstOff++] = (byte) b0;
		dest[dstOff++] = (byte) b1;
		dest[dstOff++] = (byte) b2;
		dest[dstOff++] = (byte) b3;
		dest[dstOff++] = (byte) b4;
		dest[dstOff++] = (byte) b5;
		dest[dstOff++] = (byte) b6;
		dest[dstOff]   = (byte) b7;

		src = dest;
		int wordUnits = src.length / 64;

		for (int unitNum = 0; unitNum < wordUnits; unitNum++) {

			for (int t = 0; t < 16; t++ ) {
				int x = t << 2;
				x += (unitNum << 6);
				// Loads the block's 16 words big-endian. x is the block offset unitNum * 64 plus
				// the word offset t * 4.
				this.schedule[t] = (src[x]   & 0xFF) << 24 |
								   (src[x+1] & 0xFF) << 16 |
								   (src[x+2] & 0xFF) << 8  |
								   (src[x+3] & 0xFF);
			}

			for (int t = 16; t <= 79; t++)
				this.schedule[t] = rotateLeft(this.schedule[t - 3] ^ this.schedule[t - 8] ^ this.schedule[t - 14] ^ this.schedule[t - 16], 1);

			int[] tobereg = new int[5];
			for (int t = 0; t < tobereg.length; t++)
				tobereg[t] = this.hashState[t];

			for (int t = 0; t <= 19; t++) {
				int temp = rotateLeft(tobereg[0], 5) +
					((tobereg[1] & tobereg[2]) | (~tobereg[1] & tobereg[3])) +
					  tobereg[4] +
					  this.schedule[t] +
					  0x5A827999;

				tobereg[4] = tobereg[3];
				tobereg[3] = tobereg[2];
				tobereg[2] = rotateLeft(tobereg[1], 30);
				tobereg[1] = tobereg[0];
				tobereg[0] = temp;
			}

			for (int t = 20; t <= 39; t++) {
				int temp = rotateLeft(tobereg[0], 5) +
				 		   ((tobereg[1] ^ tobereg[2]) ^ tobereg[3]) +
						   tobereg[4]                 +
						   this.schedule[t]   +
						   0x6ED9EBA1;

				tobereg[4] = tobereg[3];
				tobereg[3] = tobereg[2];
				tobereg[2] = rotateLeft(tobereg[1], 30);
				tobereg[1] = tobereg[0];
				tobereg[0] = temp;
			}

			for (int t = 40; t <= 59; t++ ) {
				int temp = rotateLeft(tobereg[0], 5) +
					 	   ((tobereg[1] & tobereg[2]) | (tobereg[1] & tobereg[3]) | (tobereg[2] & tobereg[3])) +
						   tobereg[4]                 +
						   this.schedule[t]   +
						   0x8F1BBCDC;

				tobereg[4] = tobereg[3];
				tobereg[3] = tobereg[2];
				tobereg[2] = rotateLeft(tobereg[1], 30);
				tobereg[1] = tobereg[0];
				tobereg[0] = temp;
			}

			for (int t = 60; t <= 79; t++) {
				// Subtracting 0x359D3E2A wraps to the same 32-bit result as adding the SHA-1
				// constant 0xCA62C1D6.
				int temp = rotateLeft(tobereg[0], 5) +
					 	  ((tobereg[1] ^ tobereg[2]) ^ tobereg[3]) +
						   tobereg[4]                 +
						   this.schedule[t]   -
						   0x359D3E2A;

				tobereg[4] = tobereg[3];
				tobereg[3] = tobereg[2];
				tobereg[2] = rotateLeft(tobereg[1], 30);
				tobereg[1] = tobereg[0];
				tobereg[0] = temp;
			}

			// Adds the working variables back into hashState with 32-bit wrap-around, which chains
			// this block into the next.
			for (int t = 0; t < tobereg.length; t++)
				this.hashState[t] += tobereg[t];

			// Every schedule word is rewritten before the next block reads it.
			for (int t = 0; t < this.schedule.length; t++)
				this.schedule[t] = 0;
		}

		for (int i = 0; i < this.hashState.length; i++) {
			byte[] digest = this.digest;
			int digOff = i << 2;
			int word = this.hashState[i];
			// The cast to byte keeps only the low eight bits, so the arithmetic shift gives the
			// same top byte as an unsigned one.
			digest[digOff]   = (byte) (word >> 24);
			digest[digOff+1] = (byte) (word >>> 16);
			digest[digOff+2] = (byte) (word >>> 8);
			digest[digOff+3] = (byte) word;
		}

		return this.digest;
	}

	/**
	 * The digest of the text's UTF-8 bytes as 40 lower-case hex digits.
	 */
	final String hash(String text) {
		byte[] d;
		try {
			d = computeDigest(text.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform default encoding if UTF-8 is reported unsupported, which
			// can give other bytes for non-ASCII text.
			d = computeDigest(text.getBytes());
		}
		StringBuffer out = new StringBuffer(40);
		for (int i = 0; i < d.length; i++) {
			// Masking after the shift handles negative bytes. -85 (0xAB) shifted right by 4 is -6,
			// and & 0xF gives 10, written 'a'; the low nibble then gives 'b'.
			out.append("0123456789abcdef".charAt((d[i] >> 4) & 0xF)).append("0123456789abcdef".charAt(d[i] & 0xF));
		}
		return out.toString();
	}
}
