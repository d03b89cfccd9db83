/*
 * Holds a set of reminder counts: a total, a list of per-module counts, and the success flag,
 * message and return-data trio. TotalCount is stored as given and never computed from CountList,
 * so the two can disagree. For example, list entries of 2 and 3 next to a TotalCount of 4 are
 * accepted as is.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

public class RemindCountBean {
    /**
     * TotalCount:number,提醒总次数
     * CountList:提醒次数动态数据集合
     * IsSuccess:bool,是否操作成功
     * Message:string,提示信息
     * ReturnData:string,返回数据
     */
    private List<CountListBean> CountList;
    private int TotalCount;
    private boolean IsSuccess;
    private String Message;
    private String ReturnData;

    public RemindCountBean() {
    }

    public RemindCountBean(List<CountListBean> countList, int totalCount, boolean isSuccess, String message, String returnData) {
        CountList = countList;
        TotalCount = totalCount;
        IsSuccess = isSuccess;
        Message = message;
        ReturnData = returnData;
    }

    public List<CountListBean> getCountList() {
        return CountList;
    }

    public void setCountList(List<CountListBean> countList) {
        CountList = countList;
    }

    public int getTotalCount() {
        return TotalCount;
    }

    public void setTotalCount(int totalCount) {
        TotalCount = totalCount;
    }

    public boolean isSuccess() {
        return IsSuccess;
    }

    /**
     * Pairs with the isSuccess getter; a new bean reports false until this is called with true.
     */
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

    /**
     * A non-static inner class, so creating one outside this class needs an enclosing instance, as
     * in bean.new CountListBean(). MenuCode and Count are public fields, read and written
     * directly.
     */
    public class CountListBean{
        /**
         * MenuCode:string,模块编码;
         * Count:number,提醒次数
         */
        public String MenuCode;
        public int Count;

        public CountListBean() {
        }

        public CountListBean(String menuCode, int count) {
            MenuCode = menuCode;
            Count = count;
        }
    }
}
