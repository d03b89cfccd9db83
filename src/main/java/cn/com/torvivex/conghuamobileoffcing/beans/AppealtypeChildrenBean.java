/*
 * Serializable pair of ID and title for an appeal-type child, so instances can travel through Java
 * serialization with both string fields.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.io.Serializable;

/**
 * 诉求类型的子类型
 */
public class AppealtypeChildrenBean implements Serializable {

    private String ID;

    private String Title;

    public AppealtypeChildrenBean() {
    }

    /**
     * Stores both values as given, with no null or empty checks.
     */
    public AppealtypeChildrenBean(String ID, String title) {
        this.ID = ID;
        Title = title;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }
}
