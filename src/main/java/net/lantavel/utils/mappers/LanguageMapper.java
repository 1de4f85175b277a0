package net.lantavel.utils.mappers;

/**
 * Maps the positions of R.array.languages_arrays to cultures of the form "xx-YY" and back. The
 * order of CULTURES must stay the order of that array.
 */
public class LanguageMapper {

    private static final String[] CULTURES = {"en-GB", "de-DE", "fr-FR"};

    /**
     * An unknown culture gives position 0, the first language.
     */
    public static int getPosition(String culture) {
        for (int i = 0; i < CULTURES.length; i++) {
            if (CULTURES[i].equalsIgnoreCase(culture)) {
                return i;
            }
        }
        // Matching ignores case. A null or unlisted culture both give 0.
        return 0;
    }

    public static String getLocale(int position) {
        // Unlike getPosition, there is no fallback here: a position outside 0..2 throws.
        return CULTURES[position];
    }
}
