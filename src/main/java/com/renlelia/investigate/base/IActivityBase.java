/*
 * ActivityBaseExt routes handler messages and bound-view clicks to these two methods.
 */
package com.renlelia.investigate.base;

import android.os.Message;
import android.view.View;

public interface IActivityBase {
    //接收并处理消息
    void onMessageReceived(Message message);

    //点击按钮
    void onClickView(View view);
}
