/*
 * Wraps one appeal image string in a public field.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class AppealImagesBean {
    public String Image;

    public AppealImagesBean() {
    }

    public AppealImagesBean(String image) {
        Image = image;
    }
}
