package ua.co.calrero.markdown;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsTest {

    @Test
    public void combinesNamesWithAnySeparatorAndLetterCase() {
        assertEquals(16 | 32 | 256 | 512, Options.combineOptions("Tables, WIKILINKS;autolinks:strikethrough | tables"));
    }

    @Test
    public void skipsUnknownNamesAndNull() {
        assertEquals(32, Options.combineOptions("tables footnotes"));
        assertEquals(0, Options.combineOptions((String) null));
    }

    @Test
    public void noneWinsOverEverything() {
        assertEquals(0, Options.combineOptions("all tables none suppressallhtml"));
    }

    @Test
    public void allKeepsOnlyTheOptionsOutsideIt() {
        assertEquals(65535 | 196608 | 4194304, Options.combineOptions("tables all suppressallhtml extraanchorinks"));
    }
}
