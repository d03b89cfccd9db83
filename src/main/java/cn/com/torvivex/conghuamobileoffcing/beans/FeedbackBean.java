/*
 * Holds one feedback record: its ID, complaint text, evaluation, suggestion, the responding
 * organisation and person names, and a list of image strings. AppealDetailBean keeps a list of
 * these as its feedback content. All fields are private with plain accessors, and none are
 * checked.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

public class FeedbackBean {
    //反馈id
    private String FeedbackRecordID;

    //投诉内容
    private String Feedback;

    //评价情况
    private String Evaluate;

    //建议
    private String Suggestion;

    //反馈的部门名称，有可能是实体名字，有可能仅仅是单位的
    private String FeedbackOrgName;

    //反馈的人员名字，如果实体不是单位、而是人员的话，那么这个字段有值
    private String FeedbackName;

    /**
     * Images are plain strings here, whereas AppealDetailBean wraps each image in an
     * AppealImagesBean.
     */
    private List<String> Images;

    public FeedbackBean() {
    }

    /**
     * Sets each field from its argument in declared order; the image list is stored by reference.
     */
    public FeedbackBean(String feedbackRecordID, String feedback, String evaluate, String suggestion, String feedbackOrgName, String feedbackName, List<String> images) {
        FeedbackRecordID = feedbackRecordID;
        Feedback = feedback;
        Evaluate = evaluate;
        Suggestion = suggestion;
        FeedbackOrgName = feedbackOrgName;
        FeedbackName = feedbackName;
        Images = images;
    }

    public String getFeedbackRecordID() {
        return FeedbackRecordID;
    }

    public void setFeedbackRecordID(String feedbackRecordID) {
        FeedbackRecordID = feedbackRecordID;
    }

    public String getFeedback() {
        return Feedback;
    }

    public void setFeedback(String feedback) {
        Feedback = feedback;
    }

    public String getEvaluate() {
        return Evaluate;
    }

    public void setEvaluate(String evaluate) {
        Evaluate = evaluate;
    }

    public String getSuggestion() {
        return Suggestion;
    }

    public void setSuggestion(String suggestion) {
        Suggestion = suggestion;
    }

    public String getFeedbackOrgName() {
        return FeedbackOrgName;
    }

    public void setFeedbackOrgName(String feedbackOrgName) {
        FeedbackOrgName = feedbackOrgName;
    }

    /**
     * Stays null when never set. The field comment ties that to feedback from a unit rather than a
     * person, in which case FeedbackOrgName carries the name.
     */
    public String getFeedbackName() {
        return FeedbackName;
    }

    public void setFeedbackName(String feedbackName) {
        FeedbackName = feedbackName;
    }

    /**
     * Returns the stored list itself, so the caller's changes alter this bean.
     */
    public List<String> getImages() {
        return Images;
    }

    public void setImages(List<String> images) {
        Images = images;
    }
}
