/*
 * Wraps a list of InfoPublicBean items with a total count and the request's success flag, message
 * and return data, each behind a plain accessor.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

public class InfoPublicListBean {

    /**
     * Stored apart from the list, and nothing here ties it to InfoPublics.size(), so the two can
     * differ.
     */
    private int TotalCount;
    private boolean IsSuccess;
    private String Message;
    private String ReturnData;
    private List<InfoPublicBean> InfoPublics;

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    /**
     * The getter is isIsSuccess, unlike the isSuccess getter on the item beans.
     */
    public boolean isIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        IsSuccess = isSuccess;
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

    public List<InfoPublicBean> getInfoPublics() {
        return InfoPublics;
    }

    public void setInfoPublics(List<InfoPublicBean> infoPublics) {
        InfoPublics = infoPublics;
    }

    @Override
    public String toString() {
        // The list prints through each item's InfoPublicBean.toString, so every field of every
        // item appears.
        return "InfoPublicListBean [TotalCount=" + TotalCount + ", IsSuccess=" + IsSuccess + ", Message=" + Message
                + ", ReturnData=" + ReturnData + ", InfoPublics=" + InfoPublics + "]";
    }

}
