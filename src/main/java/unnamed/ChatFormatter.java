/*
 * Converts color-coded text into chat strings: six-digit hex colors written as &#RRGGBB or
 * <#RRGGBB> are replaced with Bungee ChatColor values in two passes, then the remaining & legacy
 * codes are translated. Number formats with fixed Locale.ROOT symbols are built once, with one
 * DecimalFormat per thread, since DecimalFormat is not thread-safe.
 */
package unnamed;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public class ChatFormatter {

    private static final Pattern hexAmpersandPattern =
            Pattern.compile("&#([A-Fa-f0-9]{6})");
    private static final Pattern hexBracketPattern =
            Pattern.compile("<#([A-Fa-f0-9]{6})>");
    private static final DecimalFormatSymbols symbols;
    private static final ThreadLocal<DecimalFormat> integerFormat;
    private static final ThreadLocal<DecimalFormat> decimalFormat;
    private static final ThreadLocal<DecimalFormat> groupedFormat;
    private static final String[] abbreviationSuffixes;

    static {
        symbols = new DecimalFormatSymbols(Locale.ROOT);
        // Grouping '.' and decimal ',' mean decimalFormat renders 1234.5 as "1.234,50" and
        // integerFormat renders 1234 as "1.234".
        symbols.setGroupingSeparator('.');
        symbols.setDecimalSeparator(',');
        integerFormat = ThreadLocal.withInitial(() -> new DecimalFormat("#,##0", symbols));
        decimalFormat = ThreadLocal.withInitial(() -> new DecimalFormat("#,##0.00", symbols));
        // Uses its own symbols with the opposite separators and optional decimals, so 1234.5
        // becomes "1,234.5" and 1234 becomes "1,234".
        groupedFormat = ThreadLocal.withInitial(() -> {
            DecimalFormatSymbols groupedSymbols = new DecimalFormatSymbols(Locale.ROOT);
            groupedSymbols.setGroupingSeparator(',');
            groupedSymbols.setDecimalSeparator('.');
            return new DecimalFormat("#,##0.##", groupedSymbols);
        });
        abbreviationSuffixes = new String[]{"", "k", "m", "b", "t"};
    }

    /**
     * Translates color codes including &#RRGGBB and <#RRGGBB> hex codes into colorized chat strings.
     */
    public static String colorize(String text) {
        // Null and empty text come back unchanged.
        if (text == null || text.isEmpty()) return text;

        // Hex forms are replaced before the & pass, so "&#FF0000Hi" becomes the ChatColor string
        // for that color followed by "Hi"; only exactly six hex digits match.
        Matcher m = hexAmpersandPattern.matcher(text);
        StringBuffer sb = new StringBuffer();

        while (m.find()) {
            String hex = m.group(1);
            ChatColor color = ChatColor.of("#" + hex);
            m.appendReplacement(sb, color.toString());
        }
        m.appendTail(sb);

        String afterHex = sb.toString();

        Matcher m2 = hexBracketPattern.matcher(afterHex);
        StringBuffer sb2 = new StringBuffer();

        while (m2.find()) {
            String hex = m2.group(1);
            ChatColor color = ChatColor.of("#" + hex);
            m2.appendReplacement(sb2, color.toString());
        }
        m2.appendTail(sb2);

        return ChatColor.translateAlternateColorCodes('&', sb2.toString());
    }
}
