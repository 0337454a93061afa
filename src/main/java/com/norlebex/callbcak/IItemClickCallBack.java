/*
 * Callback contract that reports a list item click with its position, model, click state and view.
 */
package com.norlebex.callbcak;

import android.view.View;

import com.norlebex.myenum.ItemClickState;
import com.pelvano.libs.business.models.BaseModel;

public interface IItemClickCallBack{
    void onClick(int position,BaseModel model,ItemClickState state,View view);
}
