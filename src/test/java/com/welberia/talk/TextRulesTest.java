/*
 * Unit tests pin down how the splitter cuts text into sentences, including where over-long runs
 * are cut and how character offsets map back to a sentence. They also cover how the last link is
 * taken from shared text and how a stored date string is read back, falling back to the current
 * time. Each check calls the production code directly and compares plain values.
 */
package com.welberia.talk;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.welberia.talk.TTS.Sentence;
import com.welberia.talk.TTS.SentenceSplitter;
import com.welberia.talk.dialog.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules that reading rests on: sentences, links in shared text, stored dates. */
public class TextRulesTest {

    /**
     * Reduces the splitter's output to each sentence's text, so expected results can be written as
     * lists of strings.
     */
    private static List<String> texts(String text) {
        List<String> texts = new ArrayList<>();
        for (Sentence sentence : SentenceSplitter.split(text)) texts.add(sentence.getText());
        return texts;
    }

    @Test
    public void sentencesEndAtStopsLineBreaksAndQuestionMarksButNotInsideAbbreviations() {
        // The space after a break is dropped, so "Hi. Yo" gives "Hi." and "Yo"; a line break also
        // ends a sentence.
        assertEquals(asList("Hi.", "Yo"), texts("Hi. Yo"));
        assertEquals(asList("Is it?", "Yes!", "Line one", "Line two"), texts("Is it? Yes!\nLine one\nLine two"));
        // A stop inside "e.g." or inside the number 2.5 does not end a sentence, while a colon
        // does.
        assertEquals(asList("See e.g. this one."), texts("See e.g. this one."));
        assertEquals(asList("Version 2.5 is out."), texts("Version 2.5 is out."));
        assertEquals(asList("Note:", "this"), texts("Note: this"));
    }

    @Test
    public void longSentencesAreCutAndPositionsMapToTheirSentence() {
        StringBuilder words = new StringBuilder();
        // 100 repeats of "word " give 500 characters with no stop, so the cut must fall at a
        // space; the first part lands between 300 and 310 characters.
        for (int i = 0; i < 100; i++) words.append("word ");
        List<String> parts = texts(words.toString());
        assertEquals(2, parts.size());
        assertEquals(true, parts.get(0).length() > 300 && parts.get(0).length() < 310);
        StringBuilder cut = new StringBuilder();
        // With no space to cut at, a run of 700 characters is cut hard into 502 and 198.
        for (int i = 0; i < 700; i++) cut.append('x');
        assertEquals(asList(502, 198), asList(texts(cut.toString()).get(0).length(), texts(cut.toString()).get(1).length()));

        ArrayList<Sentence> sentences = SentenceSplitter.split("Hi. Yo");
        // For "Hi. Yo" the first sentence starts at 0 and has end index 4, though "Hi." has three
        // characters.
        assertEquals(0, sentences.get(0).getIndex());
        assertEquals(4, sentences.get(0).getEndIndex());
        // Offset 5 lies in the second sentence; offset 40, beyond the six-character text, maps to
        // 0.
        assertEquals(1, SentenceSplitter.findSentenceIndex(5, sentences));
        assertEquals(0, SentenceSplitter.findSentenceIndex(40, sentences));
        // clip keeps the start index and stops before the end index, so 1 to 4 of "Hello" is
        // "ell".
        assertEquals("ell", SentenceSplitter.clip("Hello", 1, 4));
        assertEquals("567", SentenceSplitter.clip("0123456789", 5, 8));
    }

    @Test
    public void theLastLinkInSharedTextIsFound() {
        assertEquals("http://www.example.org", Utils.extractUrl("see www.example.org now"));
        assertEquals("https://b.example/x", Utils.extractUrl("https://a.example and https://b.example/x"));
        assertNull(Utils.extractUrl("no link at all"));
    }

    @Test
    public void storedDatesAreReadBackOrFallBackToNow() {
        // Stored dates are year-month-day with a 24-hour clock, so "12:30" reads back as hour 12.
        Calendar date = Utils.parseDate("2024-03-02 11:30");
        assertEquals(asList(2024, Calendar.MARCH, 2, 30), asList(date.get(Calendar.YEAR), date.get(Calendar.MONTH),
                date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.MINUTE)));
        assertEquals(12, Utils.parseDate("2024-03-02 12:30").get(Calendar.HOUR_OF_DAY));
        // Text that does not parse yields the current time, checked here only by its year.
        assertEquals(Calendar.getInstance().get(Calendar.YEAR), Utils.parseDate("not a date").get(Calendar.YEAR));
    }
}
