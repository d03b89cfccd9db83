/*
 * Holds one lawyer-related record as seven plain String fields. A record can be built empty and
 * filled field by field through the setters, or built in one step through the full constructor.
 * Each getter returns exactly what was last stored. No field is checked, trimmed or converted, so
 * a null or any other string put in comes back unchanged.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class LawyerOnlineBean {

    /**
     * LawyerID : string,律师ID
     * DataID : string,数据ID
     * HeadImg : string,律师头像
     * Name : string,名称
     * Content : string,内容
     * Address : string,位置信息
     * TimeStr : string,提交时间
     */
    private String LawyerID;
    private String DataID;
    private String HeadImg;
    private String Name;
    private String Content;
    private String Address;
    private String TimeStr;

    /**
     * Leaves every field null, so a record can be created first and have its values assigned one
     * at a time through the setters.
     */
    public LawyerOnlineBean() {
    }

    /**
     * Assigns the arguments in the same order as the fields are declared. All seven parameters are
     * String, so passing two of them in swapped positions still compiles and silently stores the
     * values in the wrong fields.
     */
    public LawyerOnlineBean(String lawyerID, String dataID, String headImg, String name, String content, String address, String timeStr) {
        LawyerID = lawyerID;
        DataID = dataID;
        HeadImg = headImg;
        Name = name;
        Content = content;
        Address = address;
        TimeStr = timeStr;
    }

    public String getLawyerID() {
        return LawyerID;
    }

    public void setLawyerID(String lawyerID) {
        LawyerID = lawyerID;
    }

    public String getDataID() {
        return DataID;
    }

    public void setDataID(String dataID) {
        DataID = dataID;
    }

    public String getHeadImg() {
        return HeadImg;
    }

    public void setHeadImg(String headImg) {
        HeadImg = headImg;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getTimeStr() {
        return TimeStr;
    }

    public void setTimeStr(String timeStr) {
        TimeStr = timeStr;
    }

    @Override
    public String toString() {
        // Wraps each value in single quotes, so a field that was never set prints as 'null' rather
        // than being left out.
        return "LawyerOnlineBean{" +
                "LawyerID='" + LawyerID + '\'' +
                ", DataID='" + DataID + '\'' +
                ", HeadImg='" + HeadImg + '\'' +
                ", Name='" + Name + '\'' +
                ", Content='" + Content + '\'' +
                ", Address='" + Address + '\'' +
                ", TimeStr='" + TimeStr + '\'' +
                '}';
    }
}
