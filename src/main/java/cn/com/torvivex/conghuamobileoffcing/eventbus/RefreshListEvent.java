/*
 * Holds a single int targetType; the no-argument constructor leaves it 0.
 */
package cn.com.torvivex.conghuamobileoffcing.eventbus;

public class RefreshListEvent {
    public int targetType;

    public RefreshListEvent() {
    }

    public RefreshListEvent(int targetType) {
        this.targetType = targetType;
    }
}
