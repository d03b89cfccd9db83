/*
 * Models one legal-consultation response: an ID, an int status and evaluation score, three lists
 * of nested records, and the success flag, message and return-data trio. The nested records are
 * chat messages, advice types and finish reasons. All three nested types are non-static inner
 * classes, so each instance belongs to an enclosing LegalConsultingBean, and code outside this
 * class must create one as bean.new FinishReasonBean(). The lists are stored and handed back by
 * reference, never copied, so a change a caller makes to a list it passed in, or got from a
 * getter, is seen through the bean.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

import java.util.List;

public class LegalConsultingBean {

    /**
     * ID : string,主键
     * Status : number,类型状态
     * Evaluation : number,评价分数
     * LegalAdviceContent : 聊天内容
     * LegalAdviceType : 类型
     * FinishReason : 完结理由
     * IsSuccess : bool,是否操作成功
     * Message : string,提示信息
     * ReturnData : string,返回数据
     */

    private String ID;
    /**
     * A plain int, so a bean made with the no-argument constructor reports 0 here until setStatus
     * is called.
     */
    private int Status;
    private int Evaluation;
    /**
     * Stays null until a list is assigned, because neither constructor nor setter replaces null
     * with an empty list, so code that loops over it must check for null first.
     */
    private List<LegalAdviceContentBean> lstLegalAdviceContent;
    private List<LegalAdviceTypeBean>  lstLegalAdviceType;
    private List<FinishReasonBean>  lstFinishReason;
    private boolean IsSuccess;
    private String Message;
    private String ReturnData;

    public LegalConsultingBean() {
    }

    /**
     * Keeps the three list arguments exactly as passed; a null for any of them makes the matching
     * getter return null.
     */
    public LegalConsultingBean(String ID, int status, int evaluation, List<LegalAdviceContentBean> lstLegalAdviceContent, List<LegalAdviceTypeBean> lstLegalAdviceType, List<FinishReasonBean> lstFinishReason, boolean isSuccess, String message, String returnData) {
        this.ID = ID;
        Status = status;
        Evaluation = evaluation;
        this.lstLegalAdviceContent = lstLegalAdviceContent;
        this.lstLegalAdviceType = lstLegalAdviceType;
        this.lstFinishReason = lstFinishReason;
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

    public int getStatus() {
        return Status;
    }

    public void setStatus(int status) {
        Status = status;
    }

    public int getEvaluation() {
        return Evaluation;
    }

    public void setEvaluation(int evaluation) {
        Evaluation = evaluation;
    }

    public List<LegalAdviceContentBean> getLstLegalAdviceContent() {
        return lstLegalAdviceContent;
    }

    public void setLstLegalAdviceContent(List<LegalAdviceContentBean> lstLegalAdviceContent) {
        this.lstLegalAdviceContent = lstLegalAdviceContent;
    }

    public List<LegalAdviceTypeBean> getLstLegalAdviceType() {
        return lstLegalAdviceType;
    }

    public void setLstLegalAdviceType(List<LegalAdviceTypeBean> lstLegalAdviceType) {
        this.lstLegalAdviceType = lstLegalAdviceType;
    }

    public List<FinishReasonBean> getLstFinishReason() {
        return lstFinishReason;
    }

    public void setLstFinishReason(List<FinishReasonBean> lstFinishReason) {
        this.lstFinishReason = lstFinishReason;
    }

    /**
     * Reads IsSuccess, whose boolean default is false, so a bean built with the no-argument
     * constructor reports failure until setSuccess(true) is called.
     */
    public boolean isSuccess() {
        return IsSuccess;
    }

    /**
     * Writes the IsSuccess field even though the method is named setSuccess, which pairs it with
     * the isSuccess getter above.
     */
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

    /**
     * Exposes public fields and no accessors, so callers read and write ID, Name and IsSelect
     * directly. IsSelect is an int rather than a boolean, so any int value can be stored in it.
     */
    public class FinishReasonBean{
        public String ID;
        public String Name;
        public int IsSelect;

        public FinishReasonBean() {
        }

        public FinishReasonBean(String ID, String name, int isSelect) {
            this.ID = ID;
            Name = name;
            IsSelect = isSelect;
        }

    }

    // 类型
    public class LegalAdviceTypeBean{
        /**
         * Fields are public and written directly, like those of FinishReasonBean, and IsSelect is
         * again an int that is never checked.
         */
        public String ID;
        public String Name;
        public String ParentID;
        public int IsSelect;

        public LegalAdviceTypeBean() {
        }

        /**
         * Takes two Strings ahead of the int, so swapping ID, name or parentID compiles but stores
         * the values in the wrong fields.
         */
        public LegalAdviceTypeBean(String ID, String name, String parentID, int isSelect) {
            this.ID = ID;
            Name = name;
            ParentID = parentID;
            IsSelect = isSelect;
        }

        @Override
        public String toString() {
            // Prints the three String fields in quotes and IsSelect without quotes, so a type that
            // was never filled in shows ID='null'.
            return "LegalAdviceTypeBean{" +
                    "ID='" + ID + '\'' +
                    ", Name='" + Name + '\'' +
                    ", ParentID='" + ParentID + '\'' +
                    ", IsSelect=" + IsSelect +
                    '}';
        }
    }

    // 聊天内容
    public class LegalAdviceContentBean{

        /**
         * ID : string,内容ID
         * UserName : string,用户名
         * HeadImg : string,头像地址
         * Content : string,内容
         * Sender : number,发送类型（用户:1,社工:2）
         * MsgType : number,消息类型（文本:1,图片:2,视频:3）
         */
        private String ID;
        private String UserName;
        private String HeadImg;
        private String Content;
        /**
         * Sender and MsgType are plain ints. Nothing limits them to the codes listed above, so 0
         * (the default) or any other number is kept as given.
         */
        private int Sender;
        private int MsgType;

        /**
         * With no declared constructor, this class has only the implicit no-argument one, which
         * still needs an enclosing LegalConsultingBean. Every field is therefore filled through
         * these setters.
         */
        public String getID() {
            return ID;
        }

        public void setID(String ID) {
            this.ID = ID;
        }

        public String getUserName() {
            return UserName;
        }

        public void setUserName(String userName) {
            UserName = userName;
        }

        public String getHeadImg() {
            return HeadImg;
        }

        public void setHeadImg(String headImg) {
            HeadImg = headImg;
        }

        public String getContent() {
            return Content;
        }

        public void setContent(String content) {
            Content = content;
        }

        public int getSender() {
            return Sender;
        }

        public void setSender(int sender) {
            Sender = sender;
        }

        public int getMsgType() {
            return MsgType;
        }

        public void setMsgType(int msgType) {
            MsgType = msgType;
        }
    }

}
