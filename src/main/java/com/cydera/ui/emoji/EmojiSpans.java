/*
 * Wraps characters whose code points are in a fixed set with a span that switches the paint to a
 * bundled typeface, unless DeviceCompat.hasSystemEmoji() returns true. addEmojiSpans walks the
 * text one char at a time, rebuilds supplementary code points from surrogate pairs, tests each one
 * with isEmojiCodePoint and marks matches with an EmojiTypefaceSpan. All spans share one Typeface,
 * loaded from the app's assets by the lazily created EmojiTypefaceLoader. The span applies that
 * typeface both when measuring and when drawing, and fakes any bold or italic that the typeface
 * itself lacks.
 */
package com.cydera.ui.emoji;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import com.cydera.ui.util.DeviceCompat;

/**
 * Android emoji的TypefaceSpan
 */
public class EmojiSpans {

    /**
     * An exact membership test against a hard-coded list of code points, written as one chain of
     * equality comparisons with no ranges, so a neighbouring value matches only if it is listed
     * itself. Values above 65535 can only match after addEmojiSpans has combined a surrogate pair,
     * because a single char never reaches them. Supporting another code point means appending
     * another comparison here.
     */
    private static boolean isEmojiCodePoint(int codePoint) {
        return codePoint == 169 || codePoint == 174 || codePoint == 8194 || codePoint == 8195 || codePoint == 8197
                || codePoint == 8252 || codePoint == 8265 || codePoint == 8482 || codePoint == 8505
                || codePoint == 8596 || codePoint == 8597 || codePoint == 8598 || codePoint == 8599
                || codePoint == 8600 || codePoint == 8601 || codePoint == 8617 || codePoint == 8618
                || codePoint == 8986 || codePoint == 8987 || codePoint == 9193 || codePoint == 9194
                || codePoint == 9195 || codePoint == 9196 || codePoint == 9200 || codePoint == 9203
                || codePoint == 9410 || codePoint == 9642 || codePoint == 9643 || codePoint == 9654
                || codePoint == 9664 || codePoint == 9723 || codePoint == 9724 || codePoint == 9725
                || codePoint == 9726 || codePoint == 9728 || codePoint == 9729 || codePoint == 9742
                || codePoint == 9745 || codePoint == 9748 || codePoint == 9749 || codePoint == 9757
                || codePoint == 9786 || codePoint == 9800 || codePoint == 9801 || codePoint == 9802
                || codePoint == 9803 || codePoint == 9804 || codePoint == 9805 || codePoint == 9806
                || codePoint == 9807 || codePoint == 9808 || codePoint == 9809 || codePoint == 9810
                || codePoint == 9811 || codePoint == 9824 || codePoint == 9827 || codePoint == 9829
                || codePoint == 9830 || codePoint == 9832 || codePoint == 9851 || codePoint == 9855
                || codePoint == 9875 || codePoint == 9888 || codePoint == 9889 || codePoint == 9898
                || codePoint == 9899 || codePoint == 9917 || codePoint == 9918 || codePoint == 9924
                || codePoint == 9925 || codePoint == 9934 || codePoint == 9940 || codePoint == 9962
                || codePoint == 9970 || codePoint == 9971 || codePoint == 9973 || codePoint == 9978
                || codePoint == 9981 || codePoint == 9986 || codePoint == 9989 || codePoint == 9992
                || codePoint == 9993 || codePoint == 9994 || codePoint == 9995 || codePoint == 9996
                || codePoint == 9999 || codePoint == 10002 || codePoint == 10004 || codePoint == 10006
                || codePoint == 10024 || codePoint == 10035 || codePoint == 10036 || codePoint == 10052
                || codePoint == 10055 || codePoint == 10060 || codePoint == 10062 || codePoint == 10067
                || codePoint == 10068 || codePoint == 10069 || codePoint == 10071 || codePoint == 10084
                || codePoint == 10133 || codePoint == 10134 || codePoint == 10135 || codePoint == 10145
                || codePoint == 10160 || codePoint == 10548 || codePoint == 10549 || codePoint == 11013
                || codePoint == 11014 || codePoint == 11015 || codePoint == 11035 || codePoint == 11036
                || codePoint == 11088 || codePoint == 11093 || codePoint == 12336 || codePoint == 12349
                || codePoint == 12951 || codePoint == 12953 || codePoint == 126980 || codePoint == 127183
                || codePoint == 127344 || codePoint == 127345 || codePoint == 127358 || codePoint == 127359
                || codePoint == 127374 || codePoint == 127377 || codePoint == 127378 || codePoint == 127379
                || codePoint == 127380 || codePoint == 127381 || codePoint == 127382 || codePoint == 127383
                || codePoint == 127384 || codePoint == 127385 || codePoint == 127386 || codePoint == 127464
                || codePoint == 127475 || codePoint == 127465 || codePoint == 127466 || codePoint == 127466
                || codePoint == 127480 || codePoint == 127467 || codePoint == 127479 || codePoint == 127468
                || codePoint == 127463 || codePoint == 127470 || codePoint == 127481 || codePoint == 127471
                || codePoint == 127477 || codePoint == 127472 || codePoint == 127479 || codePoint == 127479
                || codePoint == 127482 || codePoint == 127482 || codePoint == 127480 || codePoint == 127489
                || codePoint == 127490 || codePoint == 127514 || codePoint == 127535 || codePoint == 127538
                || codePoint == 127539 || codePoint == 127540 || codePoint == 127541 || codePoint == 127542
                || codePoint == 127543 || codePoint == 127544 || codePoint == 127545 || codePoint == 127546
                || codePoint == 127568 || codePoint == 127569 || codePoint == 127744 || codePoint == 127745
                || codePoint == 127746 || codePoint == 127747 || codePoint == 127748 || codePoint == 127749
                || codePoint == 127750 || codePoint == 127751 || codePoint == 127752 || codePoint == 127753
                || codePoint == 127754 || codePoint == 127755 || codePoint == 127756 || codePoint == 127759
                || codePoint == 127761 || codePoint == 127763 || codePoint == 127764 || codePoint == 127765
                || codePoint == 127769 || codePoint == 127771 || codePoint == 127775 || codePoint == 127776
                || codePoint == 127792 || codePoint == 127793 || codePoint == 127796 || codePoint == 127797
                || codePoint == 127799 || codePoint == 127800 || codePoint == 127801 || codePoint == 127802
                || codePoint == 127803 || codePoint == 127804 || codePoint == 127805 || codePoint == 127806
                || codePoint == 127807 || codePoint == 127808 || codePoint == 127809 || codePoint == 127810
                || codePoint == 127811 || codePoint == 127812 || codePoint == 127813 || codePoint == 127814
                || codePoint == 127815 || codePoint == 127816 || codePoint == 127817 || codePoint == 127818
                || codePoint == 127820 || codePoint == 127821 || codePoint == 127822 || codePoint == 127823
                || codePoint == 127825 || codePoint == 127826 || codePoint == 127827 || codePoint == 127828
                || codePoint == 127829 || codePoint == 127830 || codePoint == 127831 || codePoint == 127832
                || codePoint == 127833 || codePoint == 127834 || codePoint == 127835 || codePoint == 127836
                || codePoint == 127837 || codePoint == 127838 || codePoint == 127839 || codePoint == 127840
                || codePoint == 127841 || codePoint == 127842 || codePoint == 127843 || codePoint == 127844
                || codePoint == 127845 || codePoint == 127846 || codePoint == 127847 || codePoint == 127848
                || codePoint == 127849 || codePoint == 127850 || codePoint == 127851 || codePoint == 127852
                || codePoint == 127853 || codePoint == 127854 || codePoint == 127855 || codePoint == 127856
                || codePoint == 127857 || codePoint == 127858 || codePoint == 127859 || codePoint == 127860
                || codePoint == 127861 || codePoint == 127862 || codePoint == 127863 || codePoint == 127864
                || codePoint == 127865 || codePoint == 127866 || codePoint == 127867 || codePoint == 127872
                || codePoint == 127873 || codePoint == 127874 || codePoint == 127875 || codePoint == 127876
                || codePoint == 127877 || codePoint == 127878 || codePoint == 127879 || codePoint == 127880
                || codePoint == 127881 || codePoint == 127882 || codePoint == 127883 || codePoint == 127884
                || codePoint == 127885 || codePoint == 127886 || codePoint == 127887 || codePoint == 127888
                || codePoint == 127889 || codePoint == 127890 || codePoint == 127891 || codePoint == 127904
                || codePoint == 127905 || codePoint == 127906 || codePoint == 127907 || codePoint == 127908
                || codePoint == 127909 || codePoint == 127910 || codePoint == 127911 || codePoint == 127912
                || codePoint == 127913 || codePoint == 127914 || codePoint == 127915 || codePoint == 127916
                || codePoint == 127917 || codePoint == 127918 || codePoint == 127919 || codePoint == 127920
                || codePoint == 127921 || codePoint == 127922 || codePoint == 127923 || codePoint == 127924
                || codePoint == 127925 || codePoint == 127926 || codePoint == 127927 || codePoint == 127928
                || codePoint == 127929 || codePoint == 127930 || codePoint == 127931 || codePoint == 127932
                || codePoint == 127933 || codePoint == 127934 || codePoint == 127935 || codePoint == 127936
                || codePoint == 127937 || codePoint == 127938 || codePoint == 127939 || codePoint == 127940
                || codePoint == 127942 || codePoint == 127944 || codePoint == 127946 || codePoint == 127968
                || codePoint == 127969 || codePoint == 127970 || codePoint == 127971 || codePoint == 127973
                || codePoint == 127974 || codePoint == 127975 || codePoint == 127976 || codePoint == 127977
                || codePoint == 127978 || codePoint == 127979 || codePoint == 127980 || codePoint == 127981
                || codePoint == 127982 || codePoint == 127983 || codePoint == 127984 || codePoint == 128012
                || codePoint == 128013 || codePoint == 128014 || codePoint == 128017 || codePoint == 128018
                || codePoint == 128020 || codePoint == 128023 || codePoint == 128024 || codePoint == 128025
                || codePoint == 128026 || codePoint == 128027 || codePoint == 128028 || codePoint == 128029
                || codePoint == 128030 || codePoint == 128031 || codePoint == 128032 || codePoint == 128033
                || codePoint == 128034 || codePoint == 128035 || codePoint == 128036 || codePoint == 128037
                || codePoint == 128038 || codePoint == 128039 || codePoint == 128040 || codePoint == 128041
                || codePoint == 128043 || codePoint == 128044 || codePoint == 128045 || codePoint == 128046
                || codePoint == 128047 || codePoint == 128048 || codePoint == 128049 || codePoint == 128050
                || codePoint == 128051 || codePoint == 128052 || codePoint == 128053 || codePoint == 128054
                || codePoint == 128055 || codePoint == 128056 || codePoint == 128057 || codePoint == 128058
                || codePoint == 128059 || codePoint == 128060 || codePoint == 128061 || codePoint == 128062
                || codePoint == 128064 || codePoint == 128066 || codePoint == 128067 || codePoint == 128068
                || codePoint == 128069 || codePoint == 128070 || codePoint == 128071 || codePoint == 128072
                || codePoint == 128073 || codePoint == 128074 || codePoint == 128075 || codePoint == 128076
                || codePoint == 128077 || codePoint == 128078 || codePoint == 128079 || codePoint == 128080
                || codePoint == 128081 || codePoint == 128082 || codePoint == 128083 || codePoint == 128084
                || codePoint == 128085 || codePoint == 128086 || codePoint == 128087 || codePoint == 128088
                || codePoint == 128089 || codePoint == 128090 || codePoint == 128091 || codePoint == 128092
                || codePoint == 128093 || codePoint == 128094 || codePoint == 128095 || codePoint == 128096
                || codePoint == 128097 || codePoint == 128098 || codePoint == 128099 || codePoint == 128100
                || codePoint == 128102 || codePoint == 128103 || codePoint == 128104 || codePoint == 128105
                || codePoint == 128106 || codePoint == 128107 || codePoint == 128110 || codePoint == 128111
                || codePoint == 128112 || codePoint == 128113 || codePoint == 128114 || codePoint == 128115
                || codePoint == 128116 || codePoint == 128117 || codePoint == 128118 || codePoint == 128119
                || codePoint == 128120 || codePoint == 128121 || codePoint == 128122 || codePoint == 128123
                || codePoint == 128124 || codePoint == 128125 || codePoint == 128126 || codePoint == 128127
                || codePoint == 128128 || codePoint == 128129 || codePoint == 128130 || codePoint == 128131
                || codePoint == 128132 || codePoint == 128133 || codePoint == 128134 || codePoint == 128135
                || codePoint == 128136 || codePoint == 128137 || codePoint == 128138 || codePoint == 128139
                || codePoint == 128140 || codePoint == 128141 || codePoint == 128142 || codePoint == 128143
                || codePoint == 128144 || codePoint == 128145 || codePoint == 128146 || codePoint == 128147
                || codePoint == 128148 || codePoint == 128149 || codePoint == 128150 || codePoint == 128151
                || codePoint == 128152 || codePoint == 128153 || codePoint == 128154 || codePoint == 128155
                || codePoint == 128156 || codePoint == 128157 || codePoint == 128158 || codePoint == 128159
                || codePoint == 128160 || codePoint == 128161 || codePoint == 128162 || codePoint == 128163
                || codePoint == 128164 || codePoint == 128165 || codePoint == 128166 || codePoint == 128167
                || codePoint == 128168 || codePoint == 128169 || codePoint == 128170 || codePoint == 128171
                || codePoint == 128172 || codePoint == 128174 || codePoint == 128175 || codePoint == 128176
                || codePoint == 128177 || codePoint == 128178 || codePoint == 128179 || codePoint == 128180
                || codePoint == 128181 || codePoint == 128184 || codePoint == 128185 || codePoint == 128186
                || codePoint == 128187 || codePoint == 128188 || codePoint == 128189 || codePoint == 128190
                || codePoint == 128191 || codePoint == 128192 || codePoint == 128193 || codePoint == 128194
                || codePoint == 128195 || codePoint == 128196 || codePoint == 128197 || codePoint == 128198
                || codePoint == 128199 || codePoint == 128200 || codePoint == 128201 || codePoint == 128202
                || codePoint == 128203 || codePoint == 128204 || codePoint == 128205 || codePoint == 128206
                || codePoint == 128207 || codePoint == 128208 || codePoint == 128209 || codePoint == 128210
                || codePoint == 128211 || codePoint == 128212 || codePoint == 128213 || codePoint == 128214
                || codePoint == 128215 || codePoint == 128216 || codePoint == 128217 || codePoint == 128218
                || codePoint == 128219 || codePoint == 128220 || codePoint == 128221 || codePoint == 128222
                || codePoint == 128223 || codePoint == 128224 || codePoint == 128225 || codePoint == 128226
                || codePoint == 128227 || codePoint == 128228 || codePoint == 128229 || codePoint == 128230
                || codePoint == 128231 || codePoint == 128232 || codePoint == 128233 || codePoint == 128234
                || codePoint == 128235 || codePoint == 128238 || codePoint == 128240 || codePoint == 128241
                || codePoint == 128242 || codePoint == 128243 || codePoint == 128244 || codePoint == 128246
                || codePoint == 128247 || codePoint == 128249 || codePoint == 128250 || codePoint == 128251
                || codePoint == 128252 || codePoint == 128259 || codePoint == 128266 || codePoint == 128267
                || codePoint == 128268 || codePoint == 128269 || codePoint == 128270 || codePoint == 128271
                || codePoint == 128272 || codePoint == 128273 || codePoint == 128274 || codePoint == 128275
                || codePoint == 128276 || codePoint == 128278 || codePoint == 128279 || codePoint == 128280
                || codePoint == 128281 || codePoint == 128282 || codePoint == 128283 || codePoint == 128284
                || codePoint == 128285 || codePoint == 128286 || codePoint == 128287 || codePoint == 128288
                || codePoint == 128289 || codePoint == 128290 || codePoint == 128291 || codePoint == 128292
                || codePoint == 128293 || codePoint == 128294 || codePoint == 128295 || codePoint == 128296
                || codePoint == 128297 || codePoint == 128298 || codePoint == 128299 || codePoint == 128302
                || codePoint == 128303 || codePoint == 128304 || codePoint == 128305 || codePoint == 128306
                || codePoint == 128307 || codePoint == 128308 || codePoint == 128309 || codePoint == 128310
                || codePoint == 128311 || codePoint == 128312 || codePoint == 128313 || codePoint == 128314
                || codePoint == 128315 || codePoint == 128316 || codePoint == 128317 || codePoint == 128336
                || codePoint == 128337 || codePoint == 128338 || codePoint == 128339 || codePoint == 128340
                || codePoint == 128341 || codePoint == 128342 || codePoint == 128343 || codePoint == 128344
                || codePoint == 128345 || codePoint == 128346 || codePoint == 128347 || codePoint == 128507
                || codePoint == 128508 || codePoint == 128509 || codePoint == 128510 || codePoint == 128511
                || codePoint == 128513 || codePoint == 128514 || codePoint == 128515 || codePoint == 128516
                || codePoint == 128517 || codePoint == 128518 || codePoint == 128521 || codePoint == 128522
                || codePoint == 128523 || codePoint == 128524 || codePoint == 128525 || codePoint == 128527
                || codePoint == 128530 || codePoint == 128531 || codePoint == 128532 || codePoint == 128534
                || codePoint == 128536 || codePoint == 128538 || codePoint == 128540 || codePoint == 128541
                || codePoint == 128542 || codePoint == 128544 || codePoint == 128545 || codePoint == 128546
                || codePoint == 128547 || codePoint == 128548 || codePoint == 128549 || codePoint == 128552
                || codePoint == 128553 || codePoint == 128554 || codePoint == 128555 || codePoint == 128557
                || codePoint == 128560 || codePoint == 128561 || codePoint == 128562 || codePoint == 128563
                || codePoint == 128565 || codePoint == 128567 || codePoint == 128568 || codePoint == 128569
                || codePoint == 128570 || codePoint == 128571 || codePoint == 128572 || codePoint == 128573
                || codePoint == 128574 || codePoint == 128575 || codePoint == 128576 || codePoint == 128581
                || codePoint == 128582 || codePoint == 128583 || codePoint == 128584 || codePoint == 128585
                || codePoint == 128586 || codePoint == 128587 || codePoint == 128588 || codePoint == 128589
                || codePoint == 128590 || codePoint == 128591 || codePoint == 128640 || codePoint == 128643
                || codePoint == 128644 || codePoint == 128645 || codePoint == 128647 || codePoint == 128649
                || codePoint == 128652 || codePoint == 128655 || codePoint == 128657 || codePoint == 128658
                || codePoint == 128659 || codePoint == 128661 || codePoint == 128663 || codePoint == 128665
                || codePoint == 128666 || codePoint == 128674 || codePoint == 128676 || codePoint == 128677
                || codePoint == 128679 || codePoint == 128680 || codePoint == 128681 || codePoint == 128682
                || codePoint == 128683 || codePoint == 128684 || codePoint == 128685 || codePoint == 128690
                || codePoint == 128694 || codePoint == 128697 || codePoint == 128698 || codePoint == 128699
                || codePoint == 128700 || codePoint == 128701 || codePoint == 128702 || codePoint == 128704;
    }

    /**
     * Add a {@link android.text.Spannable} to the given {@link CharSequence} that will allow
     * it to be properly rendered with a typeface that has glyphs for the standard emoji
     * code points.
     *
     * Note that this will be a no-op for devices which have that typeface installed.
     *
     * @return The {@link android.text.SpannableStringBuilder} if the device doesn't already have
     * the necessary typeface installed, or the original {@link CharSequence}
     * if it does.
     */
    public static CharSequence addEmojiSpans(Context context, CharSequence input) {
        // Null input comes back as null before the device is checked, so callers can pass text
        // that may be missing straight through.
        if (input == null || DeviceCompat.hasSystemEmoji()) {
            // No-op when the system already renders emoji
            return input;
        } else {
            // Replace any code points we have glyphs for with the ad hoc font
            SpannableStringBuilder sb = new SpannableStringBuilder(input);
            // The loop reads the original input while spans go on the copy in sb. The copy holds
            // the same chars, so an index means the same position in both.
            for (int i = 0; i < input.length(); ++i) {
                // A high surrogate is never handled on its own: it is picked up one step later,
                // when the low surrogate at i looks back to i - 1. A high surrogate at the end of
                // the text, or one not followed by a low surrogate, therefore never gets a span.
                if (Character.isHighSurrogate(input.charAt(i))) {
                    continue;
                } else {
                    // codePoint is assigned on every path that reaches the set check; the paths
                    // that would leave it unassigned end in continue.
                    int codePoint;
                    // This is true for any low surrogate, before the pairing is checked. Later it
                    // decides whether the span starts one char early.
                    boolean wasSurrogatePair = Character.isLowSurrogate(input.charAt(i));
                    if (wasSurrogatePair) {
                        // A low surrogate at index 0, or one whose previous char is not a matching
                        // high surrogate, is an unpaired half and is skipped without being tested.
                        if (i > 0 && Character.isSurrogatePair(input.charAt(i - 1), input.charAt(i))) {
                            // Combines the two halves into one supplementary code point, a value
                            // of 65536 or more.
                            codePoint = Character.toCodePoint(input.charAt(i - 1), input.charAt(i));
                        } else {
                            continue;
                        }
                    } else {
                        // Any other char is already a complete code point below 65536.
                        codePoint = input.charAt(i);
                    }
                    // Only listed code points get a span; every other character keeps the
                    // surrounding paint.
                    if (!isEmojiCodePoint(codePoint)) {
                        continue;
                    }
                    // Example: for a pair at indices 4 and 5, the loop reaches the low half at i =
                    // 5, so the span covers 4 up to 6 (end exclusive). A single-char match at i =
                    // 2 covers 2 up to 3.
                    int startIndex = wasSurrogatePair ? i - 1 : i;
                    // Each match gets its own span object, but all of them share the loader's
                    // single Typeface, so the font file is not read again per match. With
                    // SPAN_EXCLUSIVE_INCLUSIVE, text later inserted right after a matched
                    // character in sb extends that span, while text inserted right before it does
                    // not.
                    sb.setSpan(new EmojiTypefaceSpan(EmojiTypefaceLoader.getInstance(context).getTypeface()),
                            startIndex, i + 1,
                            Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
            }
            // The builder is returned even when nothing matched, so the result is then a span-free
            // copy of input rather than input itself.
            return sb;
        }
    }

    /**
     * Keeps the one emoji Typeface in a static instance that the first getInstance call creates
     * and every later call reuses.
     */
    public static class EmojiTypefaceLoader {

        private static EmojiTypefaceLoader instance;
        /**
         * Only the application context is passed on, so the cached instance does not hold the
         * caller's Context. The Context argument of any later call is ignored.
         */
        public static EmojiTypefaceLoader getInstance(Context context) {
            if (instance == null) {
                instance = new EmojiTypefaceLoader(context.getApplicationContext());
            }
            // Later calls return the cached instance and do not reload the font.
            return instance;
        }

        private Typeface typeface;
        private EmojiTypefaceLoader(Context context) {
            // Reads the font from the app's bundled assets at fonts/emoji.ttf, once, when the
            // loader is built.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/emoji.ttf");
        }

        /**
         * Returns the same object on every call, and the spans keep a reference to it for as long
         * as the text keeps them.
         */
        public Typeface getTypeface() {
            return typeface;
        }

    }

    /**
     * Extends MetricAffectingSpan so that layout calls it while measuring as well as while
     * drawing, and the matched characters are laid out with the emoji typeface's widths.
     */
    public static class EmojiTypefaceSpan extends MetricAffectingSpan {
        /**
         * Set once in the constructor. A null value here would fail in applyEmojiTypeface at
         * typeface.getStyle().
         */
        private final Typeface typeface;

        public EmojiTypefaceSpan(Typeface typeface) {
            this.typeface = typeface;
        }

        /**
         * The drawing pass shares applyEmojiTypeface with measurement, so the drawn glyphs fit the
         * widths that layout measured.
         */
        @Override
        public void updateDrawState(TextPaint drawState) {
            applyEmojiTypeface(drawState);
        }

        @Override
        public void updateMeasureState(TextPaint paint) {
            // The measuring pass; without it, line widths would come from the surrounding font
            // while the glyphs are drawn in the emoji font.
            applyEmojiTypeface(paint);
        }

        /**
         * Swaps the paint's typeface for the emoji one while keeping the bold and italic look of
         * the surrounding text. Fake bold and text skew are paint settings, so they still apply
         * after the typeface is replaced.
         */
        private void applyEmojiTypeface(Paint paint) {

            Typeface old = paint.getTypeface();
            // A paint with no typeface counts as style 0, so nothing gets faked.
            int oldStyle = old != null ? old.getStyle() : 0;

            // 去除多余的字体样式
            int needed = oldStyle & ~typeface.getStyle();

            // needed holds the style bits the old typeface had and the emoji typeface lacks. For
            // example, old style BOLD_ITALIC (3) with emoji style NORMAL (0) gives needed = 3, so
            // both fake bold and skew are applied; if the emoji typeface were BOLD (1), needed = 3
            // & ~1 = 2 and only the skew is added.
            if ((needed & Typeface.BOLD) != 0) {
                paint.setFakeBoldText(true);
            }

            if ((needed & Typeface.ITALIC) != 0) {
                // A skew of -0.25 slants glyphs to the right to imitate italic.
                paint.setTextSkewX(-0.25f);
            }

            // The old typeface must be read before this line replaces it, because the fake style
            // flags above are computed from it.
            paint.setTypeface(typeface);
        }
    }
}
