package com.welberia.talk.TTS;

import java.util.ArrayList;

/**
 * Static class for sentences processing. This performs operations like text splitting and locating the
 * index of the current text given the char index.
 */
public class SentenceSplitter {

    /**
     * Clips a string between the text from indexStart to indexEnd
     * @param text the original string
     * @param indexStart the position to start clipping. Inclusive
     * @param indexEnd the position to end clipping. Exclusive
     * @return the clipped text. If indexStart is not inside the string, the original string is returned
     */
    public static String clip(String text, int indexStart, int indexEnd){
        if (indexStart < text.length()){
            if (indexEnd > text.length()){
                text = text.substring(indexStart, text.length());
            }
            else {
                text = text.substring(indexStart, indexEnd);
            }
        }

        return text;
    }

    /**
     * Splits the given string into an arraylist of sentences. A sentence is terminated by "\n", '?', '!',
     * or by punctuation or a space that is followed by whitespace or the end of the text, unless the current
     * word contains an inner '.'. A space followed by '"' also ends a sentence.
     * Long sentences are cut at the first space after 300 characters, or after 500 characters.
     * @param text the text to split
     * @return the array of sentences consisting of the [sentenceIndex] and [sentenceText]
     */
    public static ArrayList<Sentence> split(String text){
        ArrayList<Sentence> sentences = new ArrayList<>();
        char[] chars = text.toCharArray();

        // The for's ++i skips the character appended after the inner loop, so each sentence starts
        // just past its stop character.
        for (int i = 0; i < chars.length; ++i){
            StringBuilder sentenceSB = new StringBuilder("");
            StringBuilder buffer = new StringBuilder("");
            int sentenceIndex = i;

            boolean isFull = false;
            boolean endsHere = false;

            // '\n', '?' and '!' stop the loop without being consumed; they are appended to the
            // sentence after it.
            while ((i < chars.length) && !isFull && chars[i] != '\n' && !endsHere
                    && chars[i] != '?' && chars[i] != '!'){

                // buffer does not yet hold the current char. In "end." the '.' sees "end" and ends
                // the sentence, but in "e.g." the last '.' sees "e.g", with '.' at 1, and does
                // not.
                if (chars[i] == '.' || chars[i] == ':' || chars[i] == '\n' || chars[i] == '?'
                        || chars[i] == '!' || chars[i] == ' '){

                    // With a non-whitespace character next, only a space before '"' ends the
                    // sentence.
                    if (i + 1 != chars.length
                            && (i + 1 >= chars.length || (chars[i+1] != ' ' && chars[i+1] != '\n'))) {
                        endsHere = i + 1 < chars.length
                                && chars[i] == ' ' && chars[i+1] == '"';
                    } else {
                        // Followed by whitespace or the end: ends unless the word holds an inner '.'
                        endsHere = buffer.indexOf(".") <= 0;
                    }
                }

                // A space starts a new word.
                if (chars[i] == ' '){
                    buffer.setLength(0);
                }
                else {
                    buffer.append(chars[i]);
                }

                sentenceSB.append(chars[i]);
                // Past 300 chars the sentence breaks at the next space, and past 500 it breaks
                // anywhere.
                if (sentenceSB.length() > 300 && chars[i] == ' ') {
                    isFull = true;
                }
                if (sentenceSB.length() > 500) {
                    isFull = true;
                }

                ++i;
            }

            // The stop character, either a terminator or the one after the break point, joins this
            // sentence.
            if (i < chars.length){
                sentenceSB.append(chars[i]);
            }

            // Trimming drops surrounding whitespace, so whitespace-only pieces are never added.
            String sentence = sentenceSB.toString().trim();

            if (sentence.length() > 0) {
                // Passes the last index, the stop character's if there is one, which Sentence makes
                // exclusive. "Hi. Yo" yields "Hi." from 0 ending at 4 and "Yo" from 4 ending at 6.
                sentences.add(new Sentence(sentenceIndex, i < chars.length ? i : i-1, sentence));
            }
        }

        return sentences;
    }

    /**
     * Finds the position of the sentence given a character index and the list of sentences
     * @param charPosition the character index indicating the current character playing
     * @param sentences the list of sentences that compose the note to be played
     * @return the position of the sentence in which the character index appears, or 0 if none contains it
     */
    public static int findSentenceIndex(int charPosition, ArrayList<Sentence> sentences){
        // Ranges are [getIndex, getEndIndex). 0 is returned both for the first sentence and for no
        // match.
        for (int i = 0; i < sentences.size(); ++i){
            Sentence currentSentence = sentences.get(i);

            if (charPosition >= currentSentence.getIndex() && charPosition < currentSentence.getEndIndex()){
                return i;
            }
        }

        return 0;
    }
}
