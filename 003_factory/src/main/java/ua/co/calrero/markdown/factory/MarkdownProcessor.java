package ua.co.calrero.markdown.factory;

import java.util.Set;

import org.pegdown.PegDownProcessor;

import ua.co.calrero.markdown.Options;

/**
 * Adapter which makes simpler to use {@link Options} and {@link PegDownProcessor}
 * 
 * @see Options
 */
public class MarkdownProcessor extends PegDownProcessor {

    public MarkdownProcessor() {
        // Goes through the String constructor so that no options follows the same
        // split-and-combine path as named options.
        this(Options.None.toString());
    }

    public MarkdownProcessor(int options) {
        super(options);
    }

    public MarkdownProcessor(String optionNames) {
        // Option names are split into a set first, so duplicates collapse before they are
        // combined.
        this(Options.splitOptions(optionNames));
    }

    public MarkdownProcessor(Set<Options> options) {
        super(Options.combineOptions(options));
    }
}
