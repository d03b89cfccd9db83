/*
 * Holds one appeal's detail as a mutable data holder: title, content, creation date, an image
 * list, a feedback list, the feedback person and department, two int status codes, and the
 * request's success flag, message and return data. Field names are capitalised as written. Any
 * reflection-based mapping that binds by field name depends on these exact spellings. No field is
 * initialized, so every reference starts null and every int starts at 0 until a setter or the full
 * constructor fills it.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

public class AppealDetailBean {
    //ID
    private String ID;

    //标题和内容
    private String Title;
    private String Content;
    /**
     * Each FeedbackBean carries one feedback record with its own image strings.
     */
    private List<FeedbackBean> FeedbackContent;

    //创建时间，注意要转换格式
    private String CreateDate;

    //诉求任务的图片信息（上传图片、颗粒度图）
    private List<AppealImagesBean> Images;

    /**
     * The feedback giver's person and department names are kept as plain strings, apart from the
     * FeedbackContent list.
     */
    private String FeedbackUsername;
    private String FeedbackDeptname;

    //诉求状态（有受理状态、是否可以评价、是否可以追问、是否可以电话评价这4项）
    private int Status;

    //流程标志
    private int OrgStatus;

    //请求状态
    private boolean IsSuccess;
    /**
     * Message and ReturnData travel with IsSuccess as the request result and are stored without
     * any checks.
     */
    private String Message;
    private String ReturnData;

    public AppealDetailBean() {
    }

    /**
     * Copies each argument into its field in declaration order. Both lists are kept by reference,
     * so a later change to a passed list shows through this bean.
     */
    public AppealDetailBean(String ID, String title, String content, List<FeedbackBean> feedbackContent, String createDate, List<AppealImagesBean> images, String feedbackUsername, String feedbackDeptname, int status, int orgStatus, boolean isSuccess, String message, String returnData) {
        this.ID = ID;
        Title = title;
        Content = content;
        FeedbackContent = feedbackContent;
        CreateDate = createDate;
        Images = images;
        FeedbackUsername = feedbackUsername;
        FeedbackDeptname = feedbackDeptname;
        Status = status;
        OrgStatus = orgStatus;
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

    public String getTitle() {
        return Title;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public String getContent() {
        return Content;
    }

    public void setContent(String content) {
        Content = content;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller's edits change this bean.
     */
    public List<FeedbackBean> getFeedbackContent() {
        return FeedbackContent;
    }

    public void setFeedbackContent(List<FeedbackBean> feedbackContent) {
        FeedbackContent = feedbackContent;
    }

    public String getCreateDate() {
        return CreateDate;
    }

    public void setCreateDate(String createDate) {
        CreateDate = createDate;
    }

    public List<AppealImagesBean> getImages() {
        return Images;
    }

    public void setImages(List<AppealImagesBean> images) {
        Images = images;
    }

    public String getFeedbackUsername() {
        return FeedbackUsername;
    }

    public void setFeedbackUsername(String feedbackUsername) {
        FeedbackUsername = feedbackUsername;
    }

    public String getFeedbackDeptname() {
        return FeedbackDeptname;
    }

    public void setFeedbackDeptname(String feedbackDeptname) {
        FeedbackDeptname = feedbackDeptname;
    }

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getOrgStatus() {
        return OrgStatus;
    }

    public void setOrgStatus(int orgStatus) {
        OrgStatus = orgStatus;
    }

    /**
     * The boolean getter is isSuccess and the setter is setSuccess, whereas AppealTypeBean and
     * DepartBean use setIsSuccess.
     */
    public boolean isSuccess() {
        return IsSuccess;
    }

    public void setSuccess(boolean success) {
        IsSuccess = success;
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
        // Nested lists print through their elements' toString. FeedbackBean and AppealImagesBean
        // define none, so each of their entries prints as class name and hash code.
        return "AppealDetailBean{" +
                "ID='" + ID + '\'' +
                ", Title='" + Title + '\'' +
                ", Content='" + Content + '\'' +
                ", FeedbackContent=" + FeedbackContent +
                ", CreateDate='" + CreateDate + '\'' +
                ", Images=" + Images +
                ", FeedbackUsername='" + FeedbackUsername + '\'' +
                ", FeedbackDeptname='" + FeedbackDeptname + '\'' +
                ", Status=" + Status +
                ", OrgStatus=" + OrgStatus +
                ", IsSuccess=" + IsSuccess +
                ", Message='" + Message + '\'' +
                ", ReturnData='" + ReturnData + '\'' +
                '}';
    }
}
