/*
 * Holds one form field read from the server's JSON. The setters let a field's group, type, title
 * and hint be changed after parsing, while id and required stay as read.
 */
package com.talsatra.app.talsatra.model;

import org.json.JSONObject;

/**
 * One field of a price-request form. Fields with the same group id are shown by one form item;
 * type picks the item (FormItemFactory), e.g. 6 an image and 8 files.
 */
public class FormGroup {
    private int id;
    private int groupId;
    private int type;
    private String title;
    private String hint;
    private boolean required;

    /**
     * Missing keys fall back to the optJSON defaults: 0 for the ids and type, an empty string for
     * title and hint, and false for required.
     */
    static FormGroup fromJson(JSONObject json) {
        FormGroup group = new FormGroup();
        group.id = json.optInt("id");
        group.groupId = json.optInt("group_id");
        group.type = json.optInt("type");
        group.title = json.optString("title");
        group.hint = json.optString("hint");
        group.required = json.optBoolean("required");
        return group;
    }

    public int getId() {
        return id;
    }

    public int getGroupId() {
        return groupId;
    }

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public boolean isRequired() {
        return required;
    }
}
