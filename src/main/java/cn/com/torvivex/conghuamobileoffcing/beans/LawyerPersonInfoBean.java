/*
 * Lawyer profile with avatar address, name, sex code, phone, office, address and email. It can be
 * built empty or from the four contact fields alone.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

/**
 * 律师个人资料
 */
public class LawyerPersonInfoBean {

    /**
     * 头像地址
     */
    private String HeadImg;

    /**
     * 姓名
     */
    private String Name;

    /**
     * 性别
     */
    private int Sex;

    /**
     * 手机号
     */
    private String MobilePhone;

    /**
     * 所属机构
     */
    private String Office;

    /**
     * 地址
     */
    private String Address;

    /**
     * 邮箱
     */
    private String Email;

    public LawyerPersonInfoBean() {
    }

    /**
     * The parameter order is phone, email, office, address, which differs from the field order.
     * HeadImg and Name stay null and Sex stays 0.
     */
    public LawyerPersonInfoBean(String mobilePhone, String email, String office, String address) {
        MobilePhone = mobilePhone;
        Email = email;
        Office = office;
        Address = address;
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

    /**
     * Sex is an int code; the meaning of its values is not defined here.
     */
    public int getSex() {
        return Sex;
    }

    public void setSex(int sex) {
        Sex = sex;
    }

    public String getMobilePhone() {
        return MobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        MobilePhone = mobilePhone;
    }

    public String getOffice() {
        return Office;
    }

    public void setOffice(String office) {
        Office = office;
    }

    public String getAddress() {
        return Address;
    }

    public void setAddress(String address) {
        Address = address;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }
}
