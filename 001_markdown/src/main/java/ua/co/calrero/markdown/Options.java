package ua.co.calrero.markdown;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each constant carries a pegdown extension bit mask. The masks are ORed together, so values must
 * stay distinct powers of two, except for the composite ones.
 */
public enum Options {
    /**
     * No extensions
     */
    None(0),

    /**
     * smart typography
     */
    Smarts(1),

    /**
     * SmartQuotes
     */
    Quotes(2),

    /**
     * all of the above
     */
    Smartypants(3),

    /**
     * Abbreviations
     */
    Abbreviations(4),

    /**
     * All single newlines become <br>
     */
    Hardwraps(8),

    /**
     * support for autolinks
     */
    Autolinks(16),

    /**
     * support for tables
     */
    Tables(32),

    /**
     * support for definition lists
     */
    DefinitionLists(64),

    /**
     * support for fenced code blocks
     */
    FencedCodeBlocks(128),

    /**
     * support for wiki-links
     */
    Wikilinks(256),

    /**
     * support for strikethrough
     */
    Strikethrough(512),

    /**
     * support for anchorlinks
     */
    Anchorlinks(1024),

    /**
     * all of the above
     */
    All(65535),

    /**
     * suppresses raw HTML blocks in input
     */
    SuppressHtmlBlocks(8192 * 8),

    /**
     * suppresses raw inline HTML in input
     */
    SuppressInlineHtml(8192 * 16),

    /**
     * suppresses raw HTML in input
     */
    SuppressAllHtml(SuppressHtmlBlocks.getExtension() | SuppressInlineHtml.getExtension()),

    /**
     * require spaces between ATX # and header text
     */
    AtxHeaderSpace(8192 * 32),

    /**
     * force list item content into paragraph
     */
    ForceListItemParagraph(8192 * 64),

    /**
     * allow HRule matching with less space
     */
    RelaxedHorizontalRules(8192 * 128),

    /**
     * support for task lists
     */
    TaskListItems(2097152),

    /**
     * support "names" for anchor links
     */
    @SuppressWarnings({"SpellCheckingInspection", "unused"})
    ExtraAnchorinks(4194304);

    private static final List<Options> EXTRA_EXTENSIONS = new ArrayList<Options>();

    private static final Map<String, Options> NAME_MAP = new HashMap<String, Options>();

    private static final Logger LOGGER = LoggerFactory.getLogger(Options.class);

    /**
     * Any run of whitespace, comma, semicolon, colon or pipe separates names.
     */
    public static final String OPTION_SEPARATORS = "(\\s|\\t|,|;|:|\\|)+";

    private int pegdownExtension;

    static {
        for (Options option : Options.values()) {
            NAME_MAP.put(option.toString(), option);
        }

        // These are the options that All does not include, so combineOptions keeps them alongside
        // All.
        EXTRA_EXTENSIONS.add(SuppressAllHtml);

        EXTRA_EXTENSIONS.add(SuppressHtmlBlocks);

        EXTRA_EXTENSIONS.add(SuppressInlineHtml);

        EXTRA_EXTENSIONS.add(AtxHeaderSpace);

        EXTRA_EXTENSIONS.add(ForceListItemParagraph);

        EXTRA_EXTENSIONS.add(RelaxedHorizontalRules);

        EXTRA_EXTENSIONS.add(TaskListItems);

        EXTRA_EXTENSIONS.add(ExtraAnchorinks);
    }

    Options(int pegdownExtension) {
        this.pegdownExtension = pegdownExtension;
    }

    public static int combineOptions(String optionNames) {
        return combineOptions(splitOptions(optionNames));
    }

    public static int combineOptions(Collection<Options> options) {
        Collection<Options> pegdownExtensions = new ArrayList<Options>(options);
        int combinedOptions = 0;
        LOGGER.debug("Combine list options: {}", options);
        // None wins over everything else and yields 0, even if All is also given.
        if (pegdownExtensions.contains(Options.None)) {
            pegdownExtensions.clear();
            pegdownExtensions.add(Options.None);
            LOGGER.debug("Replace all with None");
        } else if (pegdownExtensions.contains(Options.All)) {
            // With All present, only the options listed in EXTRA_EXTENSIONS survive, because All
            // (65535) already covers every lower bit. For example, "all tables suppressallhtml"
            // gives 65535 | 65536 | 131072 = 262143.
            pegdownExtensions.retainAll(EXTRA_EXTENSIONS);
            pegdownExtensions.add(Options.All);
            LOGGER.debug("Replace all with All (except HTML ones)");
        }

        for (Options option : pegdownExtensions) {
            combinedOptions |= option.getExtension();
        }
        LOGGER.debug("Combined integer value: {}", combinedOptions);

        return combinedOptions;
    }

    public static Options findOptionByName(String optionName) {
        // Keys are the lower-cased constant names, so lookup is case-insensitive. A null name
        // throws NullPointerException.
        return NAME_MAP.get(optionName.toLowerCase());
    }

    public int getExtension() {
        return pegdownExtension;
    }

    public static Set<Options> splitOptions(String optionNames) {
        // The TreeSet orders by declaration and drops repeated names.
        Set<Options> options = new TreeSet<Options>();
        LOGGER.debug("Option names: {}", optionNames);
        // A null string gives an empty set, which combines to 0.
        if (null != optionNames) {
            // A leading separator or an empty string yields an empty token, which is logged as not
            // found and skipped.
            for (String optionName : optionNames.split(OPTION_SEPARATORS)) {
                Options option = findOptionByName(optionName);
                if (null == option) {
                    LOGGER.warn("Option {{}} not found", optionName);
                } else {
                    options.add(option);
                }
            }
        }
        return options;
    }

    @Override
    public String toString() {
        return name().toLowerCase();
    }

}
