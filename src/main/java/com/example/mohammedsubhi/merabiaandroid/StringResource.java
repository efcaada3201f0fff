package com.example.mohammedsubhi.merabiaandroid;

/**
 * A key that is sent to the server as it is and shown as the string resource of that name.
 */
public class StringResource {
    private String value;

    public StringResource(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String toString() {
        // Views that call toString, such as spinner items, show this text, while getValue keeps
        // the key.
        return MerhabiaApplication.getStringResourceByName(value);
    }
}
