/*
 * Describes one department by ID, full name, abbreviation and search string, plus the success
 * flag, error message and return data of the request that produced it. State is set through the
 * seven-argument constructor or the setters, and none of them validate input.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class DepartBean {
    /**
     * 部门ID
     */
    private String ID;

    /**
     * 部门名称
     */
    private String DepartName;

    /**
     * Stored and returned unchanged; nothing here builds it from the name or the abbreviation.
     */
    private String SearchStr;

    /**
     * 部门简称
     */
    private String Abbreviation;

    /**
     * 请求是否成功
     */
    private boolean IsSuccess;

    /**
     * 错误信息
     */
    private String Message;

    /**
     * 数据内容
     */
    private String ReturnData;

    public DepartBean() {
    }

    /**
     * Arguments run ID, name, search string, abbreviation, then the three result fields. Swapping
     * two adjacent String arguments still compiles but puts the values in the wrong fields.
     */
    public DepartBean(String ID, String departName, String searchStr, String abbreviation, boolean isSuccess, String message, String returnData) {
        this.ID = ID;
        DepartName = departName;
        SearchStr = searchStr;
        Abbreviation = abbreviation;
        IsSuccess = isSuccess;
        Message = message;
        ReturnData = returnData;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getDepartName() {
        return DepartName;
    }

    public void setDepartName(String departName) {
        DepartName = departName;
    }

    public String getSearchStr() {
        return SearchStr;
    }

    public void setSearchStr(String searchStr) {
        SearchStr = searchStr;
    }

    public String getAbbreviation() {
        return Abbreviation;
    }

    public void setAbbreviation(String abbreviation) {
        Abbreviation = abbreviation;
    }

    /**
     * Reads false until setIsSuccess or the constructor sets it.
     */
    public boolean isSuccess() {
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
}
