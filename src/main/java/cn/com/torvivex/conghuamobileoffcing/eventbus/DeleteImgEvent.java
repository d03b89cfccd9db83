/*
 * Immutable event carrying the index of a removed image.
 */
package cn.com.torvivex.conghuamobileoffcing.eventbus;

/**
 * 删除图片的事件,position为被删除图片的位置
 */
public class DeleteImgEvent {
    private int position;

    public DeleteImgEvent(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }
}
