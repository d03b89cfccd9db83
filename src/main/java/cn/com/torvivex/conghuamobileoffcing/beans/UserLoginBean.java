/*
 * Holds a login call's result: the message and return-data strings, a success flag, a membership
 * flag and an int verification code. Each value is set through the constructor or a setter and
 * read back unchanged.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class UserLoginBean {

    /**
     * Message:（string）提示信息
     * ReturnData:（string）返回数据
     * IsSuccess:（bool）调用结果
     * IsMember:（bool）是否为注册用户
     * IsVerifyed:（number）验证类型
     */
    private String Message;
    private String ReturnData;
    private boolean IsSuccess;
    /**
     * Independent of IsSuccess, so a call that succeeded can still report false here. Code that
     * checks membership must read both flags.
     */
    private boolean IsMember;
    /**
     * An int despite its Is prefix, so callers compare it against numeric codes rather than true
     * or false. It reads 0 until set.
     */
    private int IsVerifyed;

    public UserLoginBean() {
    }

    public UserLoginBean(String message, String returnData, boolean isSuccess, boolean isMember, int isVerifyed) {
        Message = message;
        ReturnData = returnData;
        IsSuccess = isSuccess;
        IsMember = isMember;
        IsVerifyed = isVerifyed;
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

    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean isSuccess) {
        IsSuccess = isSuccess;
    }

    public boolean isMember() {
        return IsMember;
    }

    public void setIsMember(boolean isMember) {
        IsMember = isMember;
    }

    public int getIsVerifyed() {
        return IsVerifyed;
    }

    public void setIsVerifyed(int isVerifyed) {
        IsVerifyed = isVerifyed;
    }
}
