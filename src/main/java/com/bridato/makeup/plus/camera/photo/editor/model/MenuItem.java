/*
 * Menu entry with a name, a description and an integer type behind getters and setters, plus a
 * public index field that the class itself never sets.
 */
package com.bridato.makeup.plus.camera.photo.editor.model;

public class MenuItem {
    private String name;
    private String description;
    private int type;
    public int index;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
