package ua.co.calrero.markdown.beans;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class MarkdownProcessorTest {

    private static final String TABLE = "| a | b |\n|---|---|\n| 1 | 2 |\n";

    @Test
    public void namedOptionsTurnExtensionsOn() {
        assertTrue(new MarkdownProcessor("tables").markdownToHtml(TABLE).contains("<td>1 </td>"));
        assertFalse(new MarkdownProcessor().markdownToHtml(TABLE).contains("<table>"));
    }
}
