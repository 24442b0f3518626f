/*
 * Matches Korean text against a search string of initial consonants or partial syllables.
 * containsJamo walks the source and tests each source char against only the next unmatched search
 * char, using startsWithJamo. startsWithJamo compares the decomposed jamo of both chars as a
 * prefix. decompose splits a precomposed syllable into its initial consonant (taken from JAMO),
 * medial vowel and optional final; any other char stays whole.
 */
package com.cyritro.smart.wwms.common.util;

public class HangulMatcher {

    private static final char JAMO[] = { 'ㄱ', 'ㄲ', 'ㄴ', 'ㄷ', 'ㄸ', 'ㄹ', 'ㅁ', 'ㅂ',
            'ㅃ', 'ㅅ', 'ㅆ', 'ㅇ', 'ㅈ', 'ㅉ', 'ㅊ', 'ㅋ', 'ㅌ', 'ㅍ', 'ㅎ' };

    /**
     * The syllable index (x - 44032) divided by 21*28 picks the initial consonant. For 한 (0xD55C),
     * the index 10588 divided by 588 gives 18, the last entry of JAMO.
     */
    private static char getChosung(char x) {
        return JAMO[(x - 44032) / (21 * 28)];
    }

    /**
     * True when every jamo of search char y equals the jamo at the same position in source char x.
     * A search ㅎ therefore matches 한, and a search 하, decomposed as ㅎ plus a vowel, matches 한 but
     * not 후.
     */
    private static boolean startsWithJamo(char x, char y) {
        boolean out = false;
        char[] sound1 = decompose(y);
        char[] sound2 = decompose(x);
        if (sound2.length < sound1.length)
            return out;

        for (int i = 0, len = sound1.length; i < len; i++) {
            if (sound1[i] != sound2[i])
                return out;
        }
        return true;
    }

    /**
     * True when the search chars match consecutive source chars in order, starting anywhere. With
     * src 한국, the search ㅎㄱ matches, but once a match has begun, a non-matching source char ends
     * the search with false, as for 한a국. A src shorter than jamo gives false, and an empty jamo
     * gives true.
     */
    public static boolean containsJamo(String src, String jamo) {
        boolean lastFailed = false;
        boolean out = false;
        int searchLen = jamo.length();

        if (src.length() - searchLen >= 0) {
            int matchCount = 0;
            for (char srcC : src.toCharArray()) {
                for (int i = 0; i < searchLen; i++) {
                    // only the next jamo in order is compared
                    if (i + matchCount >= searchLen || i > 0) {
                        break;
                    }

                    if (startsWithJamo(srcC, jamo.charAt(i + matchCount))) {
                        matchCount++;
                        lastFailed = false;
                        break;
                    } else {
                        lastFailed = true;
                    }
                }
                if (matchCount == searchLen) {
                    break;
                }

                if(matchCount > 0 && lastFailed) {
                    break;
                }
            }
            out = (matchCount == searchLen) ? true : false;
        }
        return out;
    }

    private static char[] decompose(char x) {
        char[] arr = new char[3];
        int len = 1;

        char cho, jung, jong;
        char mauxP, indch;

        // indch is an unsigned char, so a char below 0xAC00 wraps to a large value and fails the
        // upper bound, leaving it undecomposed.
        indch = (char) (x - 0xAC00);
        if (indch >= 0 && indch <= 0x2BA4) {
            cho = (char) (indch - (indch % 28));
            cho = (char) (cho / 28);
            cho = (char) (cho / 21);
            cho = (char) (cho + 0x1100);

            jung = (char) (indch - (indch % 28));
            jung = (char) (jung / 28);
            jung = (char) (jung % 21);
            jung = (char) (jung + 0x1161);

            jong = (char) (indch % 28);
            jong = (char) (jong + 0x11A7);

            // cho and jung never equal 0x11A7, so both are always kept. The initial is stored as a
            // standalone consonant from JAMO, so it compares equal to a typed consonant. jong is
            // kept only when the syllable has a final.
            if ((mauxP = cho) != 0x11A7) {
                arr[0] = getChosung(x);
            } else
                len--;

            if ((mauxP = jung) != 0x11A7) {
                arr[len] = mauxP;
                len++;
            }

            if ((mauxP = jong) != 0x11A7) {
                arr[len] = mauxP;
                len++;
            }
        } else
            arr[0] = x;

        char[] ret = new char[len];
        System.arraycopy(arr, 0, ret, 0, len);
        return ret;
    }
}
