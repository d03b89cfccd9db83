/*
 * Carries one LawyerPersonInfoBean in a public, mutable field; the no-argument constructor leaves
 * it null until it is assigned.
 */
package cn.com.torvivex.conghuamobileoffcing.eventbus;

import cn.com.torvivex.conghuamobileoffcing.beans.LawyerPersonInfoBean;

public class InitLawyerPersonInfoEvent {
    public LawyerPersonInfoBean lawyerPersonInfoBean;

    public InitLawyerPersonInfoEvent() {
    }

    public InitLawyerPersonInfoEvent(LawyerPersonInfoBean lawyerPersonInfoBean) {
        this.lawyerPersonInfoBean = lawyerPersonInfoBean;
    }
}
