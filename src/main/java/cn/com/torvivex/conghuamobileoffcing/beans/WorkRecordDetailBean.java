/*
 * Holds one work record's detail plus the IsSuccess, Message and ReturnData status fields in a
 * single mutable object. It has the same shape as WorkPlanDetailBean, without DetailTime and
 * TimePeriod, and with lstWorkRecordType in place of lstWorkPlanType. Values enter through the
 * full constructor or the setters and leave through the getters, with no checks or copies.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

public class WorkRecordDetailBean {

    /**
     * ID : string
     * PlanWorkTime : string
     * WorkPlanType : string
     * WorkPlace : string
     * WorkContent : string
     * Remarks : string
     * lstWorkRecordType : [{"ID":"string","Title":"string"}]
     * lstWorkArea : [{"ID":"string","Title":"string"}]
     * lstImage : [{"originalImg":"string","thumbnailImg":"string"}]
     * IsSuccess : true
     * Message : string
     * ReturnData : string
     */

    private String ID;
    /**
     * Names match the sample keys exactly, including the leading capitals.
     */
    private String PlanWorkTime;
    private String WorkPlanType;
    private String WorkPlace;
    private String WorkContent;
    private String Remarks;
    //日志类型
    private List<WorkRecordTypeBean> lstWorkRecordType;
    //区域
    private List<WorkRecordTypeBean> lstWorkArea;
    /**
     * Like lstWorkRecordType and lstWorkArea, this list is null after the no-argument constructor,
     * so check before iterating. Entries follow the originalImg/thumbnailImg pair in the sample.
     */
    private List<ImgBean> lstImage;
    /**
     * False until set, so a freshly built instance reads as unsuccessful.
     */
    private boolean IsSuccess;
    private String Message;
    private String ReturnData;

    public WorkRecordDetailBean() {
    }

    /**
     * Keeps the passed lists by reference, so edits made to them afterwards are visible through
     * the getters. ID and IsSuccess need this. because those parameters share the field names.
     */
    public WorkRecordDetailBean(String ID, String planWorkTime, String workPlanType, String workPlace, String workContent, String remarks, List<WorkRecordTypeBean> lstWorkRecordType, List<WorkRecordTypeBean> lstWorkArea, List<ImgBean> lstImage, boolean IsSuccess, String message, String returnData) {
        this.ID = ID;
        PlanWorkTime = planWorkTime;
        WorkPlanType = workPlanType;
        WorkPlace = workPlace;
        WorkContent = workContent;
        Remarks = remarks;
        this.lstWorkRecordType = lstWorkRecordType;
        this.lstWorkArea = lstWorkArea;
        this.lstImage = lstImage;
        this.IsSuccess = IsSuccess;
        Message = message;
        ReturnData = returnData;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getPlanWorkTime() {
        return PlanWorkTime;
    }

    public void setPlanWorkTime(String planWorkTime) {
        PlanWorkTime = planWorkTime;
    }

    public String getWorkPlanType() {
        return WorkPlanType;
    }

    public void setWorkPlanType(String workPlanType) {
        WorkPlanType = workPlanType;
    }

    public String getWorkPlace() {
        return WorkPlace;
    }

    public void setWorkPlace(String workPlace) {
        WorkPlace = workPlace;
    }

    public String getWorkContent() {
        return WorkContent;
    }

    public void setWorkContent(String workContent) {
        WorkContent = workContent;
    }

    public String getRemarks() {
        return Remarks;
    }

    public void setRemarks(String remarks) {
        Remarks = remarks;
    }

    public List<WorkRecordTypeBean> getLstWorkRecordType() {
        return lstWorkRecordType;
    }

    public void setLstWorkRecordType(List<WorkRecordTypeBean> lstWorkRecordType) {
        this.lstWorkRecordType = lstWorkRecordType;
    }

    public List<WorkRecordTypeBean> getLstWorkArea() {
        return lstWorkArea;
    }

    public void setLstWorkArea(List<WorkRecordTypeBean> lstWorkArea) {
        this.lstWorkArea = lstWorkArea;
    }

    public List<ImgBean> getLstImage() {
        return lstImage;
    }

    public void setLstImage(List<ImgBean> lstImage) {
        this.lstImage = lstImage;
    }

    public boolean getIsSuccess() {
        return IsSuccess;
    }

    public void setIsSuccess(boolean IsSuccess) {
        this.IsSuccess = IsSuccess;
    }

    public String getMessage() {
        return Message;
    }

    /**
     * The parameter has the field's own name, so this. is what makes the assignment reach the
     * field; the same holds in setReturnData and setIsSuccess.
     */
    public void setMessage(String Message) {
        this.Message = Message;
    }

    public String getReturnData() {
        return ReturnData;
    }

    public void setReturnData(String ReturnData) {
        this.ReturnData = ReturnData;
    }

}
