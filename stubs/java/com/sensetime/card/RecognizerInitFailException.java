// Stand-in for SenseTime's ID-card recognizer (com.sensetime.card, not served by Maven Central):
// thrown when the recognition engine can't start.
package com.sensetime.card;

public class RecognizerInitFailException extends Exception {
    public RecognizerInitFailException(String message) {
        super(message);
    }
}
