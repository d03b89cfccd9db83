/*
 * Pairs a data category ID and a name with a list of GuideImgBean images, all behind plain private
 * accessors.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

public class AppointmentDataBean {
    private String DataCategoryID;

    /**
     * Unlike the other two fields it is lower camel case, so any name-based mapping must use
     * imageList exactly.
     */
    private List<GuideImgBean> imageList;

    private String Name;

    public AppointmentDataBean() {
    }

    /**
     * The image list is stored by reference, not copied.
     */
    public AppointmentDataBean(String dataCategoryID, List<GuideImgBean> imageList, String name) {
        DataCategoryID = dataCategoryID;
        this.imageList = imageList;
        Name = name;
    }

    public String getDataCategoryID() {
        return DataCategoryID;
    }

    public void setDataCategoryID(String dataCategoryID) {
        DataCategoryID = dataCategoryID;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public List<GuideImgBean> getImageList() {
        return imageList;
    }

    public void setImageList(List<GuideImgBean> imageList) {
        this.imageList = imageList;
    }
}
