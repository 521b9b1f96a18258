/*
 * Mutable list item for one screenshot file: its path, display name and whether it is selected.
 * Each field is changed in place through its setter.
 */
package net.zallanor.data.model;

/**
 * A screenshot file in the list, and whether it is selected.
 */
public class ScreenshotEntity {

    private String path;
    private String name;
    /**
     * False until setSelect changes it.
     */
    private boolean select;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
