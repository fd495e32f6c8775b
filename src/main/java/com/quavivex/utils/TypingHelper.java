/*
 * Reveals multi-line text on a set of labels one character at a time, 0.05 seconds per character.
 * start splits the content on newlines into at most one line per label and resets the cursor.
 * update, called with the frame time, appends as many characters as the elapsed time covers and
 * carries the leftover to the next call. skip, or running out of text, fills every label with its
 * full line.
 */
package com.quavivex.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Label;

public class TypingHelper {
    private static final float TIME_PER_CHAR = 0.05f;

    private final Label[] mLineLabels;
    private final int mMaxLines;
    private final StringBuilder[] mLineStrings;
    private int mCurrentLine;
    private int mCurrentChar;
    private float mRemainTime;
    private String[] mLines;
    private boolean mStarted;

    public TypingHelper(Label[] lineLabels) {

        mLineLabels = lineLabels;
        mMaxLines = mLineLabels.length;
        this.mLineStrings = new StringBuilder[this.mMaxLines];
    }

    public void start(String content) {
        mStarted = true;
        // String.split drops trailing empty strings, so "a\n\n" yields one line.
        mLines = content.split("\n");
        if (mLines.length > mMaxLines) {
            throw new IllegalArgumentException("too much lines: " + content);
        }
        for (int i = 0; i < mMaxLines; i++) {
            if (mLines.length > i) {
                mLineStrings[i] = new StringBuilder(mLines[i].length());
            } else {
                mLineStrings[i] = new StringBuilder();
            }
        }
        // Starting at -1 lets the pre-increment in nextChar read index 0 first.
        mCurrentChar = -1;
        mCurrentLine = 0;
        mRemainTime = 0;
    }

    /**
     * @return true if not finish, false if finish
     */
    public boolean update(float deltaTime) {
        // Before start nothing is typed and it still reports not finished.
        if (!mStarted) {
            return true;
        }
        // For example, 0.12 seconds with no carry types two characters and carries 0.02 to the
        // next call.
        float remainTime = deltaTime + mRemainTime;
        while (remainTime >= TIME_PER_CHAR) {
            remainTime -= TIME_PER_CHAR;
            if (!nextChar()) {
                finishTyping();
                return false;
            }
        }
        // Labels are refreshed once per call after all characters for this frame are appended.
        for (int i = 0; i < mMaxLines; i++) {
            mLineLabels[i].setText(mLineStrings[i]);
        }
        mRemainTime = remainTime;
        return true;
    }

    private void finishTyping() {
        for (int i = 0; i < mMaxLines; i++) {
            mLineStrings[i].setLength(0);
            if (mLines.length > i) {
                mLineStrings[i].append(mLines[i]);
            }
            mLineLabels[i].setText(mLineStrings[i]);
        }
    }

    private boolean nextChar() {
        if (mCurrentLine >= mLines.length) {
            return false;
        }
        // An exhausted line moves the cursor on and retries within the same step, so empty lines
        // cost no time: after "ab", the next tick passes "" and types the "c" of the following
        // line.
        while (true) {
            mCurrentChar++;
            if (mLines[mCurrentLine].length() > mCurrentChar) {
                mLineStrings[mCurrentLine].append(mLines[mCurrentLine].charAt(mCurrentChar));
                return true;
            }
            if (!nextLine()) {
                return false;
            }
        }
    }

    private boolean nextLine() {
        mCurrentChar = -1;
        mCurrentLine++;
        return mLines.length > mCurrentLine;
    }

    public void skip() {
        finishTyping();
        // Moving the line index past the last line makes any later nextChar return false.
        mCurrentLine = mLines.length;
    }
}
