package hu.galrovan.pazaak.util;

public class Base64 {

	// Define the BASE64 character map as a string
	static String charSet =
	"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	// Define a byte array equivalent for speed
	static byte[] encodeData = new byte[64];

	static {
		for (int i = 0; i < 64; ++i)
			encodeData[i] = (byte)charSet.charAt(i);
	}

	private Base64() { }

	public static String encode(String s) {
		return encode(s.getBytes());
	}

	public static String encode(byte s[]) {
		return encode(s, 0, s.length);
	}

	public static String encode(byte s[], int ofs, int len) {

		// Encoding uses 4 output bytes for each 3 input bytes
		byte[] e = new byte[((len + 2) / 3) * 4 + len / 72];
		int d  = 0;

		int save = 0;   // Save a partial byte here
		int state = 0;  // position within the current 3-byte group
		int old = 0;

		int lc = 0;

		int end = ofs + len;
		for (int cc = ofs; cc < end; ++cc) {

			// A byte is signed, so each shift below is masked to drop sign-extended bits.
			int c = s[cc] ;

			state += 1;
			switch (state) {
				case 1:
					save = c >> 2 & 0x3F;
					e[d++] = encodeData[save];
					break;
				case 2:
					save = (old << 4) & 0x30 | (c >> 4) & 0x0F;
					e[d++] = encodeData[save];
					break;
				case 3:
					save = (old << 2) & 0x3C | (c >> 6) & 0x03;
					e[d++] = encodeData[save];
					save = c & 0x3F;
					e[d++] = encodeData[save];
					state = 0;
			}
			old = c;

			// Insert a newline after every 72 input bytes; removed again before returning.
			if (++lc >= 72) {
				e[d++] = '\n';
				lc = 0;
			}
		}

		// Pad as required
		switch (state) {
			case 1:
				e[d++] = encodeData[(old << 4) & 0x30];
				e[d++] = '=';
				e[d++] = '=';
				break;
			case 2:
				e[d++] = encodeData[(old << 2) & 0x3C];
				e[d++]='=';
				break;
		}

		// The newlines are removed here, so the result is one unbroken line.
		return (new String(e)).replace("\n", "");
	}

	public static byte[] decode(String s) {
		int end = 0;
		if (s.endsWith("=")) end += 1;
		if (s.endsWith("==")) end += 1;
		// Three bytes per 4 characters minus padding, e.g. "QQ==" gives 3 - 2 = 1 byte.
		int len = ((s.length() + 3) / 4) * 3 - end;
		byte[] data = new byte[len];  // Throw away trailing padding and size
		int dd = 0;
		// The last partial byte can index past data; the catch ends decoding there, keeping the
		// bytes so far.
		try {
			
			for (int d = 0; d < s.length(); ++d) {
				// Decoding stops at the first character outside charSet, such as '=' or a newline.
				int c = charSet.indexOf(s.charAt(d));
				if (c == -1)
					break;
				switch (d % 4) {
					case 0:
					data[dd] = (byte)(c << 2);
					break;
				case 1:
					data[dd++] |= (byte)((c >> 4) & 0x03);
					data[dd] = (byte)((c << 4) );
					break;
				case 2:
					data[dd++] |= (byte)((c >> 2) & 0x0F);
					data[dd] = (byte)((c << 6));
					break;
				case 3:
					data[dd++] |= (byte)(c & 0x3F);
					break;
				}
			}
			
		} catch (ArrayIndexOutOfBoundsException e) {

			// Just return the decoded bytes
		}

		return data;
	}


}
