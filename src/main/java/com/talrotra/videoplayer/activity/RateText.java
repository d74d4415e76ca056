package com.talrotra.videoplayer.activity;

/**
 * The rate dialog's text in one language: title, message, the "later" text and the "ok" text.
 */
public class RateText {
    public String title;
    public String message;
    public String negativeText;
    public String positiveText;

    public RateText(String title, String message, String negativeText, String positiveText) {
        this.title = title;
        this.message = message;
        this.negativeText = negativeText;
        this.positiveText = positiveText;
    }
}
