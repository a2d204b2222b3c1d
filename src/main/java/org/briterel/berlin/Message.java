/*
 * Holds one progress value in a final field; readers tell text from number by its runtime type.
 */
package org.briterel.berlin;

/**
 * A progress report: either a text (a String) or a number (an Integer).
 */
public class Message {
    private final Object value;

    public Message(Object value) {
        this.value = value;
    }

    /**
     * @return the text or the number, told apart with instanceof
     */
    public Object getValue() {
        return this.value;
    }
}
