/*
 * Converts between bytes and Ascii85 text, where every 4-byte big-endian group becomes five
 * characters in '!'..'u'. encode packs bytes into a 32-bit value held in a long and hands each
 * full or trailing group to append_encoded. decode adds base-85 digits into a tuple and emits
 * bytes through writeWords into a growable Netty buffer, which finishBytes drains into an array.
 */
package app.tracker;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;

import java.io.UnsupportedEncodingException;

/*
    Ascii85 encoding; an all-zero 4-byte group is written as 'z'.
 */
public class Ascii85 {
    /**
     * Place values of the five base-85 digits, most significant first; decode multiplies the n-th
     * digit of a group by powers85[n].
     */
    private static final long[] powers85 = { 85*85*85*85, 85*85*85, 85*85, 85, 1 };

    private static void append_encoded(int n, StringBuilder sb, long word) {
        byte[] out = new byte[5];
        long num = word;
        // Fills out from the end, so out[0] holds the most significant digit; word 85 gives digits
        // 0, 0, 0, 1, 0, that is character codes 33, 33, 33, 34, 33.
        for (int i = 4; i >= 0; i--) {
            out[i] = (byte) ((num % 85) + 33);
            num = num / 85;
        }
        try {
            String five = new String(out, "ASCII");
            // Only the first n digits are kept, because a trailing group of k bytes needs k+1
            // characters.
            for (int i = 0; i < n; i++) {
                sb.append(five.charAt(i));
            }
        } catch (UnsupportedEncodingException e) {
        }

    }

    private static byte[] finishBytes(ChannelBuffer outbuf) {
        byte[] out = new byte[outbuf.readableBytes()];
        outbuf.readBytes(out);
        return out;
    }

    private static void writeWords(int n, ChannelBuffer outbuf, long word) {
        for (int i = 0; i < n; i++) {
            // Emits the top n bytes of the 32-bit value, most significant first.
            outbuf.writeByte((byte) (word >> (24 - (i * 8))));
        }
    }

    public static byte[] decode(String in) {
        ChannelBuffer outbuf = ChannelBuffers.dynamicBuffer();
        int n = 0, k = 0;
        long tuple = 0;

        while (k < in.length()) {
            int c;
            c = in.charAt(k);

            boolean isInputChar = true;

            // Codes 0, 8, 9, 10, 12 and 13 are skipped. 'z' means four zero bytes only at a group
            // boundary; inside a group it ends decoding, as does any character outside '!'..'u',
            // and the bytes decoded so far are returned.
            switch (c) {
                case 8:
                case 0:
                case 9:
                case 10:
                case 12:
                case 13:
                    isInputChar = false;
                    break;
                case 'z':
                    isInputChar = false;
                    if (n != 0) {
                        return finishBytes(outbuf);
                    } else {
                        outbuf.writeInt(0);
                    }
                    break;
                default:
                    if (!((c >= 33) && (c <= 117))) return finishBytes(outbuf);
            }

            if (isInputChar) {
                tuple += (c - 33) * powers85[n];
                n++;

                if (n == 5) {
                    writeWords(4, outbuf, tuple);
                    n = 0;
                    tuple = 0;
                }
            }
            k++;
        }

        // A trailing group of n characters yields n-1 bytes, with powers85[n-1] added to account
        // for the absent low digits; a lone leftover character yields nothing.
        if (n != 0) {
            if (n == 1) {
                return finishBytes(outbuf);
            }

            tuple += powers85[n-1];
            n--;
            writeWords(n, outbuf, tuple);
        }

        return finishBytes(outbuf);
    }

    public static String encode(byte[] input) {
        StringBuilder sb = new StringBuilder(5*input.length/4);
        int bitmask = 0xFF;
        long word64 = 0;
        int n = 0;

        for (byte b : input) {
            int ensure32bit = bitmask & b;
            long ensure64bit = ensure32bit;
            // The fourth byte completes a group and needs no shift; a full all-zero group is
            // written as 'z', while a zero trailing group is encoded normally.
            if (n >= 3) {
                word64 = (word64 | ensure64bit);
                if (word64 == 0) {
                    sb.append('z');
                } else {
                    append_encoded(5, sb, word64);
                }
                word64 = 0; n = 0;
            } else {
                word64 |= (ensure64bit << (24 - (8 * n)));
                n++;
            }
        }
        // Two leftover bytes, for example, give n=2 and three output characters.
        if (n > 0) {
            append_encoded(n+1, sb, word64);
        }

        return sb.toString();
    }
}
