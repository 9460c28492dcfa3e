/*
 * Pegdown processor whose extension flags come as an int mask, a set of Options, or an option-name
 * string that Options splits into a set; the no-argument form uses Options.None.
 */
package ua.co.calrero.markdown.beans;

import java.util.Set;

import org.pegdown.PegDownProcessor;

import ua.co.calrero.markdown.Options;

public class MarkdownProcessor extends PegDownProcessor {

    public MarkdownProcessor() {
        this(Options.None.toString());
    }

    public MarkdownProcessor(int options) {
        super(options);
    }

    public MarkdownProcessor(String optionNames) {
        this(Options.splitOptions(optionNames));
    }

    public MarkdownProcessor(Set<Options> options) {
        super(Options.combineOptions(options));
    }
}
