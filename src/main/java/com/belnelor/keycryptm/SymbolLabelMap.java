/*
 * Turns a one-character key label into a descriptive string resource, with other labels passed
 * through as they are. The constructor that takes a Context looks up each symbol's string resource
 * by name at runtime and stores the ids in a char-keyed table. getSymbolLabel reads that table
 * first, then falls back to a capital-letter template for uppercase characters, and otherwise
 * returns the character itself. The no-argument constructor leaves the table empty, so with it
 * only the uppercase template path yields a resource string.
 */
package com.belnelor.keycryptm;

import android.content.Context;
import android.util.SparseIntArray;

import java.util.regex.Pattern;

public final class SymbolLabelMap {
    /**
     * Matches any one of the listed symbols followed by two or more copies of itself, so three or
     * more of the same symbol in a row. For example, "!!!" and "....." match, while "!!" and "!?!"
     * do not.
     */
    private static final Pattern REPEATED_SYMBOL_PATTERN = Pattern.compile(
            "([\\-\\\\/|!@#$%^&*\\(\\)=_+\\[\\]\\{\\}.?;'\":<>])\\1{2,}");
    /**
     * Keys are the char values widened to int. SparseIntArray.get returns 0 for a missing key, and
     * getSymbolLabel reads 0 as "no label", so a stored 0 behaves the same as no entry.
     */
    private final SparseIntArray symbolResIds = new SparseIntArray();

    public SymbolLabelMap() {

    }

    /**
     * Each id is resolved with getIdentifier at construction time. A resource name missing from
     * the app's package resolves to 0, and a null context gives 0 for every entry, so those
     * characters fall through to the later branches of getSymbolLabel.
     */
    public SymbolLabelMap(Context context) {
        symbolResIds.put('&', getStringResourceId(context, "zix_symbol_ampersand"));
        symbolResIds.put('<', getStringResourceId(context, "zix_symbol_angle_bracket_left"));
        symbolResIds.put('>', getStringResourceId(context, "zix_symbol_angle_bracket_right"));
        symbolResIds.put('\'', getStringResourceId(context, "zix_symbol_apostrophe"));
        symbolResIds.put('*', getStringResourceId(context, "zix_symbol_asterisk"));
        symbolResIds.put('@', getStringResourceId(context, "zix_symbol_at_sign"));
        symbolResIds.put('\\', getStringResourceId(context, "zix_symbol_backslash"));
        symbolResIds.put('•', getStringResourceId(context, "zix_symbol_bullet"));
        symbolResIds.put('^', getStringResourceId(context, "zix_symbol_caret"));
        symbolResIds.put('¢', getStringResourceId(context, "zix_symbol_cent"));
        symbolResIds.put(':', getStringResourceId(context, "zix_symbol_colon"));
        symbolResIds.put(',', getStringResourceId(context, "zix_symbol_comma"));
        symbolResIds.put('©', getStringResourceId(context, "zix_symbol_copyright"));
        symbolResIds.put('{', getStringResourceId(context, "zix_symbol_curly_bracket_left"));
        symbolResIds.put('}', getStringResourceId(context, "zix_symbol_curly_bracket_right"));
        symbolResIds.put('°', getStringResourceId(context, "zix_symbol_degree"));
        symbolResIds.put('÷', getStringResourceId(context, "zix_symbol_division"));
        symbolResIds.put('$', getStringResourceId(context, "zix_symbol_dollar_sign"));
        symbolResIds.put('…', getStringResourceId(context, "zix_symbol_ellipsis"));
        symbolResIds.put('—', getStringResourceId(context, "zix_symbol_em_dash"));
        symbolResIds.put('–', getStringResourceId(context, "zix_symbol_en_dash"));
        symbolResIds.put('€', getStringResourceId(context, "zix_symbol_euro_sign"));
        symbolResIds.put('!', getStringResourceId(context, "zix_symbol_exclamation_mark"));
        symbolResIds.put('`', getStringResourceId(context, "zix_symbol_grave_accent"));
        symbolResIds.put('-', getStringResourceId(context, "zix_symbol_hyphen_minus"));
        symbolResIds.put('„', getStringResourceId(context, "zix_symbol_low_double_quote"));
        symbolResIds.put('×', getStringResourceId(context, "zix_symbol_multiplication"));
        symbolResIds.put('\n', getStringResourceId(context, "zix_symbol_new_line"));
        symbolResIds.put('¶', getStringResourceId(context, "zix_symbol_paragraph_mark"));
        symbolResIds.put('(', getStringResourceId(context, "zix_symbol_parenthesis_left"));
        symbolResIds.put(')', getStringResourceId(context, "zix_symbol_parenthesis_right"));
        symbolResIds.put('%', getStringResourceId(context, "zix_symbol_percent"));
        symbolResIds.put('.', getStringResourceId(context, "zix_symbol_period"));
        symbolResIds.put('π', getStringResourceId(context, "zix_symbol_pi"));
        symbolResIds.put('#', getStringResourceId(context, "zix_symbol_pound"));
        symbolResIds.put('£', getStringResourceId(context, "zix_symbol_pound_sterling"));
        symbolResIds.put('?', getStringResourceId(context, "zix_symbol_question_mark"));
        symbolResIds.put('"', getStringResourceId(context, "zix_symbol_quotation_mark"));
        symbolResIds.put('®', getStringResourceId(context, "zix_symbol_registered_trademark"));
        symbolResIds.put(';', getStringResourceId(context, "zix_symbol_semicolon"));
        symbolResIds.put('/', getStringResourceId(context, "zix_symbol_slash"));
        symbolResIds.put(' ', getStringResourceId(context, "zix_symbol_space"));
        symbolResIds.put('[', getStringResourceId(context, "zix_symbol_square_bracket_left"));
        symbolResIds.put(']', getStringResourceId(context, "zix_symbol_square_bracket_right"));
        symbolResIds.put('√', getStringResourceId(context, "zix_symbol_square_root"));
        symbolResIds.put('™', getStringResourceId(context, "zix_symbol_trademark"));
        symbolResIds.put('_', getStringResourceId(context, "zix_symbol_underscore"));
        symbolResIds.put('|', getStringResourceId(context, "zix_symbol_vertical_bar"));
        symbolResIds.put('¥', getStringResourceId(context, "zix_symbol_yen_sign"));
        symbolResIds.put('¬', getStringResourceId(context, "zix_symbol_not_sign"));
        symbolResIds.put('¦', getStringResourceId(context, "zix_symbol_broken_bar"));
        symbolResIds.put('\u00b5', getStringResourceId(context, "zix_symbol_micro_sign"));
        symbolResIds.put('≈', getStringResourceId(context, "zix_symbol_almost_equals"));
        symbolResIds.put('≠', getStringResourceId(context, "zix_symbol_not_equals"));
        symbolResIds.put('¤', getStringResourceId(context, "zix_symbol_currency_sign"));
        symbolResIds.put('§', getStringResourceId(context, "zix_symbol_section_sign"));
        symbolResIds.put('↑', getStringResourceId(context, "zix_symbol_upwards_arrow"));
        symbolResIds.put('←', getStringResourceId(context, "zix_symbol_leftwards_arrow"));
        symbolResIds.put('\u00b7', getStringResourceId(context, "zix_symbol_middle_dot"));
        // Both this sign and the full-width form on the next line resolve to the same resource
        // name, so they get the same label.
        symbolResIds.put('₩', getStringResourceId(context, "zix_symbol_won_sign"));
        symbolResIds.put('￦', getStringResourceId(context, "zix_symbol_won_sign"));
        symbolResIds.put('=', getStringResourceId(context, "zix_symbol_equals"));
        symbolResIds.put('~', getStringResourceId(context, "zix_symbol_wave"));
    }

    /**
     * Returns 0 for a null context, which is the same value getIdentifier gives for an unknown
     * name. Callers therefore only need to check for 0.
     */
    private static int getStringResourceId(Context context, String name) {
        if (context == null) {
            return 0;
        } else {
            return context.getResources().getIdentifier(name, "string", context.getPackageName());
        }
    }

    /**
     * Unlike getStringResourceId, this resolves the name all the way to the string text. It
     * returns null when the context is null or the name is not a string resource in the context's
     * package.
     */
    public static String getStringByName(Context context, String name) {
        if (context == null) {
            return null;
        }

        int res = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (res == 0) {
            return null;
        }

        return context.getResources().getString(res);
    }

    /**
     * Only single-character labels are translated. Null, empty or longer labels such as "abc" or
     * "Shift" come back unchanged, as the same object. For a single character, context must be
     * non-null because it is used to load the string.
     */
    public final CharSequence getSymbolLabel(Context context, CharSequence label) {
        if (label == null || label.length() != 1) {
            return label;
        }

        char c = label.charAt(0);
        int stringResId = symbolResIds.get(c);
        // For example, '@' finds the id stored for "zix_symbol_at_sign", and the text of that
        // resource is returned.
        if (stringResId != 0) {
            return context.getString(stringResId);
        }

        // An uppercase letter such as 'Q' has no table entry, so the "zix_template_capital_letter"
        // string is formatted with "Q" as its argument.
        if (Character.isUpperCase(c)) {
            return context.getString(
                    getStringResourceId(context, "zix_template_capital_letter"),
                    Character.toString(c));
        }

        // Lowercase letters, digits and unmapped symbols such as '+' come back as a new
        // one-character String rather than the passed CharSequence.
        return Character.toString(c);
    }
}
