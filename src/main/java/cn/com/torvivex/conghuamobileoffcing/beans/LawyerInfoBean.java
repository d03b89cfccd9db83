/*
 * Holds a lawyer's profile in public fields: ID, int sex code, name, phone, email, office, address
 * and head-image address, plus the request's success flag, message and return data. It has no
 * getters or setters, so callers read and write the fields directly.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class LawyerInfoBean {

    public String ID;

    /**
     * 性别
     */
    public int Sex;

    /**
     * 姓名
     */
    public String Name;

    /**
     * 手机号
     */
    public String MobilePhone;

    /**
     * 邮箱
     */
    public String Email;

    /**
     * 所属机构
     */
    public String Office;

    /**
     * 地址
     */
    public String Address;

    /**
     * 头像地址
     */
    public String HeadImg;

    /**
     * 请求是否成功
     */
    public boolean IsSuccess;

    /**
     * 错误信息
     */
    public String Message;

    /**
     * 数据内容
     */
    public String ReturnData;

    public LawyerInfoBean() {
    }

    /**
     * Eleven arguments in field order. Sex is the only int and comes second, right after ID.
     */
    public LawyerInfoBean(String ID, int sex, String name, String mobilePhone, String email, String office, String address, String headImg, boolean isSuccess, String message, String returnData) {
        this.ID = ID;
        Sex = sex;
        Name = name;
        MobilePhone = mobilePhone;
        Email = email;
        Office = office;
        Address = address;
        HeadImg = headImg;
        IsSuccess = isSuccess;
        Message = message;
        ReturnData = returnData;
    }

    @Override
    public String toString() {
        // Lists all eleven fields, with strings quoted and Sex and IsSuccess bare.
        return "LawyerInfoBean{" +
                "ID='" + ID + '\'' +
                ", Sex=" + Sex +
                ", Name='" + Name + '\'' +
                ", MobilePhone='" + MobilePhone + '\'' +
                ", Email='" + Email + '\'' +
                ", Office='" + Office + '\'' +
                ", Address='" + Address + '\'' +
                ", HeadImg='" + HeadImg + '\'' +
                ", IsSuccess=" + IsSuccess +
                ", Message='" + Message + '\'' +
                ", ReturnData='" + ReturnData + '\'' +
                '}';
    }
}
