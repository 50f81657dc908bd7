package app.tracker;

import java.util.StringTokenizer;

/**
 * Punycode encoder with base 36, digit thresholds 1..26, skew 38, damp 700, initial bias 72 and
 * first code point 128.
 */
public class Punycode {

    /*
     int adapt(int delta,int n_points, int is_first)
     The delta adaption algorithm
     */

    private static int adapt(int iDelta, int iPoints, boolean bFirst) {

        /* scale delta down: by the damp factor (700) the first time, otherwise by 2 */
        iDelta = bFirst ? iDelta / 700 : iDelta / 2;

        /* add an extra amount (divide delta by old point count) */
        iDelta = iDelta + iDelta / iPoints;

        /* scale back until it's not too big anymore */
        int iCount = 0;
        // 455 is (36 - 1) * 26 / 2; each division by 35 adds one more digit position of 36 to the
        // bias.
        while (iDelta > 455) {
            iDelta /= 35;
            iCount += 36;
        }

        /* now compute proper k - our answer is k + 36 * delta / (delta + skew) */
        int iNewBias = iCount + (36 * iDelta) /
                (iDelta + 38);

        /* return new bias */
        return iNewBias;
    }


    /********************************************************************/
/*  Name:           toAscii */
/*  Description:    convert a Unicode input string to ASCII (Punycode) */
/*          labels are separated by dots (".") */
/*  Parameters:     pszUnicode - input Unicode string */
/*  Returns:        an ASCII string */
/********************************************************************/

    public static String toAscii(String pszUnicode) {
        StringBuilder lpszAscii;

        StringTokenizer toker;

        // split the string into labels [still in unicode]
        lpszAscii = new StringBuilder(pszUnicode.length());
        // StringTokenizer skips empty tokens, so repeated, leading or trailing dots disappear, and
        // "a..b." becomes "a.b".
        toker = new StringTokenizer(pszUnicode, ".");
        while (toker.hasMoreTokens()) {
            String pszLabel = toker.nextToken();
            // if we're not the first label, add a dot to denote the next part of the address

            if (lpszAscii.length() > 0)
                lpszAscii.append('.');

            // encode the string to punycode an append to our address
            String pszId;
            // Each label is encoded separately, so the bias state restarts for every label.
            pszId = encode(pszLabel);
            // a trailing separator means the label was plain ASCII and needs no prefix
            if (pszId != null && pszId.endsWith("-")) {
                pszId = pszId.substring(0, pszId.length() - 1);
                lpszAscii.append(pszId);
            } else {
                lpszAscii.append("xn--");
                lpszAscii.append(pszId);
            }
        }

        return lpszAscii.toString();
    }

    /*
      int encode_digit(int d) Encode a base 36 digit:
      */

    public static int encodeDigit(final int iDigit) {
        /*
         0..25 map onto ASCII a..z
         and 26..35 map onto ASCII 0..9
        */
        if (iDigit < 26) {
            return iDigit + 'a';

        } else if (iDigit < 36) {
            return iDigit - 26 + '0';

        } else {
            // Digits of 36 and above cannot be produced from a consistent encoder state.
            throw new RuntimeException("punycode encoding bad input: " + iDigit);
        }
    }

    /*
     Main encode function
     */

    /********************************************************************/
/*  Name:           encode                                          */
/*  Description:    punycode encode a Unicode string. */
/*  Parameters:     pszUnicode - the unicode string to encode */
/*  Returns:        the encoded string */
/********************************************************************/
    public static String encode(String pszUnicode) {

        // start with a ASCII string containing characters < 128
        StringBuilder pszEncode;

        // Works on UTF-16 char values, so a character above U+FFFF is processed as its two
        // surrogates.
        pszEncode = new StringBuilder();
        int iCount = 0;

        // copy the basic (ASCII) code points
        for (int iIndex = 0; iIndex < pszUnicode.length(); iIndex++) {
            if (isBasic(pszUnicode.charAt(iIndex))) {
                pszEncode.append(pszUnicode.charAt(iIndex));
                iCount++;
            }
        }

        // Add separator if a basic string was encoded
        if (iCount > 0)
            pszEncode.append('-');

        // Basic characters are already emitted, so they count as handled; the main loop ends once
        // every char is handled.
        int iHandled = iCount;

        // scan the input from its beginning
        int iInput = 0;

        /*
                initialize our state
         */

        int iNextchar = 128;
        int iDelta = 0;
        // For "ü" alone, delta becomes (252 - 128) * 1 = 124, which is written as the digits t, d,
        // a, giving "tda".
        int iBias = 72;

        // while any codepoints are yet to be handled

        while (iHandled < pszUnicode.length()) {
            // locate the smallest code point not yet handled [ >= iNextchar]
            int iMinChar = Integer.MAX_VALUE;

            // Finds the smallest char value not yet encoded; every pass encodes all occurrences of
            // that value.
            for (int iIndex = iInput; iIndex < pszUnicode.length(); iIndex++) {
                if (pszUnicode.charAt(iIndex) >= iNextchar && pszUnicode.charAt(iIndex) < iMinChar)
                    iMinChar = pszUnicode.charAt(iIndex);
            }

            /* increase delta enough to advance the decoder's */
            /* <n,i> state to <m,0>, but guard against overflow */

            if (iMinChar - iNextchar > (Integer.MAX_VALUE - iDelta) / (iHandled + 1)) {
                // Rejects input where (m - n) * (h + 1) added to delta would no longer fit in an
                // int.
                throw new RuntimeException("OVERFLOW: punycode encoding " + pszUnicode);
            }

            // increase delta from the current code point to the next one

            iDelta = iDelta + (iMinChar - iNextchar) * (iHandled + 1);
            iNextchar = iMinChar;

            // encode each unicode character in the language
            for (int iIndex = 0; iIndex < pszUnicode.length(); iIndex++) {
                // if the ID is less than the current codepoint, increateDelta
                if (pszUnicode.charAt(iIndex) < iMinChar) {
                    // Each char below the current value is already known to the decoder and
                    // advances the insertion position by one.
                    iDelta++;
                    if (iDelta == 0) {
                        throw new RuntimeException("OVERFLOW: punycode encoding " + pszUnicode);
                    }
                }

                if (pszUnicode.charAt(iIndex) == iMinChar) {
                    int iCode;
                    int iQ = iDelta;
                    int iK;
                    for (iK = 36; ; iK += 36) {
                        // The threshold is k minus bias, clamped to 1..26.
                        int iTemp = iK <= iBias ? 1 : iK >= iBias + 26 ? 26 : iK - iBias;
                        if (iQ < iTemp)
                            break;

                        iCode = iTemp + (iQ - iTemp) % (36 - iTemp);
                        pszEncode.append((char) encodeDigit(iCode));
                        // The rest of q carries into the next digit of the variable-length
                        // integer.
                        iQ = (iQ - iTemp) / (36 - iTemp);
                    }

                    // The final digit is below its threshold, which marks the end of this number.
                    pszEncode.append((char) encodeDigit(iQ));

                    // The first adaptation, made while no non-basic char has been handled yet,
                    // divides by the damp of 700 instead of 2.
                    iBias = adapt(iDelta, iHandled + 1, iHandled == iCount);
                    iDelta = 0;
                    ++iHandled;
                }
            }

            // Moves past the value just encoded so the next pass looks for a strictly larger one.
            ++iDelta;
            ++iNextchar;
        }

        // return the encoded string

        return pszEncode.toString();
    }

    /********************************************************************/
/*  Name:           isBasic                                         */
/*  Description:    Determine if a char is a basic codepoint */
/*  Parameters:     rfc3492_code - char to test */
/*  Returns:        TRUE if basic code point */
/********************************************************************/
    private static boolean isBasic(final char rfc3492_code) {
        // Everything below 0x80 is copied verbatim, including upper case letters and punctuation.
        return ((int) rfc3492_code) < 0x80;
    }


}
