/*
 * Holds one guide-material image address.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

/**
 * 导办材料图片
 */
public class GuideImgBean {

    /**
     * 图片地址
     */
    private String Url;

    public GuideImgBean() {
    }

    public String getUrl() {
        return Url;
    }

    public void setUrl(String url) {
        Url = url;
    }
}
