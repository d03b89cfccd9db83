/*
 * Pairs an image ID with its image string in two public fields.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class ImgBean {
    public String ID;
    public String Image;

    public ImgBean() {
    }

    public ImgBean(String ID, String image) {
        this.ID = ID;
        Image = image;
    }
}
