/*
 * Holds reply text and its record ID in public fields, both null until assigned.
 */
package cn.com.torvivex.conghuamobileoffcing.beans;

public class CommReplyInfoBean {
    public String Content;//答复内容
    public String ID;//主键ID（保存草稿时需要）
    public CommReplyInfoBean(){

    }
}
