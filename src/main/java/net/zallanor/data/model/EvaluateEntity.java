/*
 * Mutable holder for one string's content, which stays null until setStringContent is called.
 */
package net.zallanor.data.model;

public class EvaluateEntity {

    private String stringContent;

    public String getStringContent() {
        return stringContent;
    }

    public void setStringContent(String stringContent) {
        this.stringContent = stringContent;
    }
}
