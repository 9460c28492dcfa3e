/*
 * Cleans wiki page names by replacing each match of a regex with a replacement string, both read
 * once from the MarkdownBeansHelper-prohibitedSymbols resource bundle at class load; a missing
 * bundle or key fails class initialization.
 */
package ua.co.calrero.markdown.beans;

import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MarkdownBeansHelper {

    private static final Pattern PROHIBITED_SYMBOLS;

    private static final String PROHIBITED_SYMBOLS_PATTERN = "wiki.pagename.prohibited-symbols.pattern";

    private static final String PROHIBITED_SYMBOLS_REPLACEMENT = "wiki.pagename.prohibited-symbols.replacement";

    private static final String REPLACEMENT;

    static {
        ResourceBundle resource = ResourceBundle.getBundle("ua.co.calrero.markdown.beans.MarkdownBeansHelper-prohibitedSymbols");
        PROHIBITED_SYMBOLS = Pattern.compile(resource.getString(PROHIBITED_SYMBOLS_PATTERN));
        REPLACEMENT = resource.getString(PROHIBITED_SYMBOLS_REPLACEMENT);
    }

    /**
     * replaceAll treats dollar signs and backslashes in the replacement as group references.
     */
    public static String prepareWikiPagename(String pagename) {
        Matcher matcher = PROHIBITED_SYMBOLS.matcher(pagename);
        return matcher.replaceAll(REPLACEMENT);
    }
}
