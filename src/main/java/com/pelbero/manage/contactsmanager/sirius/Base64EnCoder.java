package com.pelbero.manage.contactsmanager.sirius;

import java.io.IOException;

/**
 * Base64 encoder and decoder using the standard alphabet with '+' and '/', and '=' padding.
 */
public class Base64EnCoder {
	/**
	 * The Base64 'base64' encoding map.
	 * 
	 */
	private static char[] map1 = new char[64];
	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++)
			map1[i++] = c;
		for (char c = 'a'; c <= 'z'; c++)
			map1[i++] = c;
		for (char c = '0'; c <= '9'; c++)
			map1[i++] = c;
		map1[i++] = '+';
		map1[i++] = '/';
	}

	/**
	 * The Base64 'base64' decoding map.
	 * 
	 */
	private static byte[] map2 = new byte[128];
	static {
		// Non-alphabet ASCII codes map to -1 so the decoder can skip them.
		for (int i = 0; i < map2.length; i++)
			map2[i] = -1;
		for (int i = 0; i < 64; i++)
			map2[map1[i]] = (byte) i;
	}

	/**
	 * Encodes an array of bytes as Base64 data.
	 * 
	 * @param out
	 *            the output where to write the Base64 data
	 * @param in
	 *            the bytes to encode/translate
	 * @param linelength
	 *            the number of characters after which a separator is written
	 * @param sep
	 *            the line separator to use.
	 * @throws IOException
	 *             If an I/O error occurred.
	 */

	public static void mimeEncode(Appendable out, byte[] in,
			int linelength, String sep) throws IOException {

		int pos = 0;
		int bits = 0;
		int val = 0;

		for (byte b : in) {
			val <<= 8;
			val |= (b & 0xff);
			bits += 8;

			if (bits == 24) {
				for (int i = 0; i < 4; i++) {
					out.append(map1[(val >>> 18) & 0x3F]);
					val <<= 6;
					// linelength must be positive, because a zero makes this modulo throw
					// ArithmeticException.
					if ((++pos % linelength) == 0)
						out.append(sep);
				}
				bits = 0;
				val = 0;
			}
		}

		// Pad count from the leftover bytes: 0 bytes give 0, 1 byte (8 bits) gives 2 and 2 bytes
		// (16 bits) give 1.
		int pad = (3 - bits / 8) % 3;
		// align the remaining bits to the top of the 24-bit group
		val <<= 24 - bits;
		// Eight leftover bits emit two characters and sixteen emit three; bits may go negative on
		// the last one.
		while (bits > 0) {
			out.append(map1[(val >>> 18) & 0x3F]);
			val <<= 6;
			bits -= 6;
			if ((++pos % linelength) == 0)
				out.append(sep);
		}
		for (; pad-- > 0; out.append('='))
			;
	}

	/**
	 * Decodes the Base64 data in the StringBuffer and replaces it by the
	 * decoded data in place. The buffer is used as input and output and it will
	 * be shorter after the translation. The white space will be skipped.
	 * 
	 * @param inout
	 *            the StringBuffer containing the Base64 data (in)/decoded
	 *            data (out).
	 * @return The number of bytes decoded.
	 */
	public static int decodeInPlace(StringBuffer inout) {

		int n = inout.length();
		int pos = 0;
		int val = 0;
		int pad = 0;
		int bits = 0;

		// Output is written behind the read index, since every 4 characters yield at most 3 bytes.
		for (int i = 0; i < n; i++) {
			char ch = inout.charAt(i);
			switch (ch) {
			case ' ':
			case '\t':
			case '\n':
			case '\r':
				continue;

				// positioning for the pads
			case '=':
				pad++;
				// '=' counts as a zero sextet so the group still reaches 24 bits; its bits are
				// dropped below.
				ch = 'A';
			}
			if (ch > '\u007f')
				continue;
			int sextet = map2[ch];
			if (sextet < 0)
				continue;

			val = (val << 6) | sextet;
			bits += 6;
			if (bits == 24) {

				// For example, "QQ==" gives 24 bits minus 2*8, so one byte is kept.
				bits -= pad * 8;
				pad = 0;
				while (bits > 0) {
					// Each output char holds one byte value from 0 to 255.
					inout.setCharAt(pos++, (char) ((val >>> 16) & 0xFF));
					val <<= 8;
					bits -= 8;
				}
				val = 0;
			}
		}
		// A trailing group shorter than 24 bits is discarded.
		inout.setLength(pos);
		return pos;
	}

	private Base64EnCoder() {

	}
}
