/*
 * Holds one appeal type as a tree node: an ID and title, a list of AppealtypeChildrenBean
 * children, and the request's success flag, message and return data. It implements Serializable,
 * so it can be written whole, for example as an Intent extra. That works only if the children list
 * and its elements are serializable too.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.io.Serializable;
import java.util.List;

public class AppealTypeBean implements Serializable{

    private String ID;

    private String Title;

    private boolean IsSuccess;

    /**
     * If a non-null list holds an element that is not Serializable, writing this bean throws
     * NotSerializableException.
     */
    private List<AppealtypeChildrenBean> Children;

    private String Message;

    private String ReturnData;

    public AppealTypeBean() {
    }

    /**
     * Assigns each argument as given, and the children list is kept by reference.
     */
    public AppealTypeBean(String ID, String title, boolean isSuccess, List<AppealtypeChildrenBean> children, String message, String returnData) {
        this.ID = ID;
        Title = title;
        IsSuccess = isSuccess;
        Children = children;
        Message = message;
        ReturnData = returnData;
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

    /**
     * The getter isSuccess pairs with setIsSuccess, not with the setSuccess that AppealDetailBean
     * uses.
     */
    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        IsSuccess = isSuccess;
    }

    public List<AppealtypeChildrenBean> getChildren() {
        return Children;
    }

    public void setChildren(List<AppealtypeChildrenBean> children) {
        Children = children;
    }

    public String getMessage() {
        return Message;
    }

    public void setMessage(String message) {
        Message = message;
    }

    public String getReturnData() {
        return ReturnData;
    }

    public void setReturnData(String returnData) {
        ReturnData = returnData;
    }

    @Override
    public String toString() {
        // Includes the whole children list, so the output grows with the number of children.
        return "AppealTypeBean{" +
                "ID='" + ID + '\'' +
                ", Title='" + Title + '\'' +
                ", IsSuccess=" + IsSuccess +
                ", Children=" + Children +
                ", Message='" + Message + '\'' +
                ", ReturnData='" + ReturnData + '\'' +
                '}';
    }
}
