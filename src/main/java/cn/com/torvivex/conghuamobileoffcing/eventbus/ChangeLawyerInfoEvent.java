/*
 * Holds a LawyerPersonInfoBean in one public, mutable field; the no-argument constructor leaves
 * that field null.
 */
package cn.com.torvivex.conghuamobileoffcing.eventbus;

import cn.com.torvivex.conghuamobileoffcing.beans.LawyerPersonInfoBean;

public class ChangeLawyerInfoEvent {
    public LawyerPersonInfoBean lawyerPersonInfoBean;

    public ChangeLawyerInfoEvent() {
    }

    public ChangeLawyerInfoEvent(LawyerPersonInfoBean lawyerPersonInfoBean) {
        this.lawyerPersonInfoBean = lawyerPersonInfoBean;
    }
}
