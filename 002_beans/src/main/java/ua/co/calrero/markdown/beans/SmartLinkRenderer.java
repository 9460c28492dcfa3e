/*
 * Renders pegdown links: autolinks show the locator without scheme and password while href and
 * title keep it whole, and wiki links become file links built from a configured path, cleaned and
 * encoded page name and extension, all three taken from the SmartLinkRenderer-preset bundle and
 * changeable through setters.
 */
package ua.co.calrero.markdown.beans;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.pegdown.LinkRenderer;
import org.pegdown.ast.AutoLinkNode;
import org.pegdown.ast.WikiLinkNode;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SmartLinkRenderer extends LinkRenderer {

    private static final char AT_SIGN = '@';

    private static final char DOT = '.';

    private static final String FILENAME_EXTENSION = "file.extension";

    /**
     * Bundle values replace the field defaults because field initializers run before the
     * constructor body; a missing key throws MissingResourceException.
     */
    public SmartLinkRenderer() {
        filenameExtension = PRESET.getString(FILENAME_EXTENSION);
        pagenameEncoding = PRESET.getString(PAGENAME_ENCODING);
        wikiPath = PRESET.getString(PATH);
    }

    private static final Pattern LOCATOR_PATTERN;

    /**
     * Groups: 1 scheme, 2 double slash, 5 user, 6 colon and password, 7 lowercase host, 8 colon
     * and port, 9 the remainder such as path and query.
     */
    private static final String LOCATOR_REGEX = "([a-z][a-z:]+)(//)?((([A-Za-z0-9._]+)(:[^@]+)?@)?([a-z0-9-.]+)(:[0-9]{1,5})?)?(.*)?";

    private static final String PAGENAME_ENCODING = "wiki.encoding";

    private static final String PATH = "wiki.path";

    private static final char PIPELINE = '|';

    private static final ResourceBundle PRESET;

    private static final String TITLE = "title";

    static {
        PRESET = ResourceBundle.getBundle("ua.co.calrero.markdown.beans.SmartLinkRenderer-preset");
        LOCATOR_PATTERN = Pattern.compile(LOCATOR_REGEX);
    }

    private String filenameExtension = "html";

    private Logger logger;

    private String pagenameEncoding = "UTF-8";

    private String wikiPath = "./";

    /**
     * Shows the link without its scheme and password; the full locator goes to the title.
     */
    @Override
    public Rendering render(AutoLinkNode node) {
        Rendering rendering;
        String locatorText = node.getText();
        Matcher locatorMatcher = LOCATOR_PATTERN.matcher(locatorText);
        StringBuilder text = new StringBuilder();
        if (locatorMatcher.find()) {
            // The at-sign is re-added only when a user was captured, since group 5 excludes it.
            if (null != locatorMatcher.group(5)) {
                text.append(locatorMatcher.group(5)).append(AT_SIGN);
            }
            if (null != locatorMatcher.group(7)) {
                text.append(locatorMatcher.group(7));
            }
            if (null != locatorMatcher.group(8)) {
                text.append(locatorMatcher.group(8));
            }
            if (null != locatorMatcher.group(9)) {
                text.append(locatorMatcher.group(9));
            }
            rendering = new Rendering(locatorText, text.toString());
            rendering = rendering.withAttribute(TITLE, locatorText);
        } else {
            // Text the pattern cannot match, such as one lacking two leading lowercase characters,
            // keeps pegdown's default rendering.
            logger().warn("Unknown URL, render default");
            rendering = super.render(node);
        }
        return rendering;
    }

    /**
     * Text after the last pipe is used as the link label, the part before it as the page name.
     */
    @Override
    public Rendering render(WikiLinkNode node) {
        StringBuilder link = new StringBuilder(wikiPath);
        try {
            String text = node.getText();
            // Only the last pipe splits, so earlier pipes stay in the page name; with path ./ and
            // extension html, Home|start links to ./Home.html labelled start, if Home holds no
            // prohibited symbols.
            int pipelinePosition = text.lastIndexOf(PIPELINE);
            String page;
            if (pipelinePosition >= 0) {
                page = text.substring(0, pipelinePosition);
                text = text.substring(pipelinePosition + 1);
            } else {
                page = text;
            }
            // Prohibited symbols are replaced before URL-encoding, so the replacement text is
            // encoded too.
            link.append(URLEncoder.encode(MarkdownBeansHelper.prepareWikiPagename(page), pagenameEncoding));
            // A null or empty extension leaves the link without a trailing dot.
            if (null != filenameExtension && !filenameExtension.isEmpty()) {
                link.append(DOT).append(filenameExtension);
            }
            return new Rendering(link.toString(), text);
        } catch (UnsupportedEncodingException encodingException) {
            // Raised only when pagenameEncoding names a charset the JVM does not support.
            throw new IllegalStateException(encodingException);
        }
    }

    public String getFilenameExtension() {
        return filenameExtension;
    }

    public void setFilenameExtension(String filenameExtension) {
        this.filenameExtension = filenameExtension;
    }

    public String getPagenameEncoding() {
        return pagenameEncoding;
    }

    public void setPagenameEncoding(String pagenameEncoding) {
        this.pagenameEncoding = pagenameEncoding;
    }

    public String getWikiPath() {
        return wikiPath;
    }

    public void setWikiPath(String wikiPath) {
        this.wikiPath = wikiPath;
    }

    /**
     * Lazily creates a logger named after the runtime class, so subclasses log under their own
     * name.
     */
    protected Logger logger() {
        if (null == logger) {
            logger = LoggerFactory.getLogger(getClass());
        }
        return logger;
    }
}
