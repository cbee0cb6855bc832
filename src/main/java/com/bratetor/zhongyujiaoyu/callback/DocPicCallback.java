/*
 * Listener handed the selected DocCmPic through its one method.
 */
package com.bratetor.zhongyujiaoyu.callback;

import com.bratetor.zhongyujiaoyu.model.DocCmPic;

public interface DocPicCallback {
    void onPicSelected(DocCmPic docCmPic);
}
