/*
 * Pairs a string code with its text, both final and set only in the constructor.
 */
package net.zallanor.data.model;

/**
 * A string code with its current text.
 */
public class CodeEntity {

    private final String code;
    private final String value;

    public CodeEntity(String code, String value) {
        this.code = code;
        this.value = value;
    }

    public String getCode() {
        return code;
    }

    public String getValue() {
        return value;
    }
}
