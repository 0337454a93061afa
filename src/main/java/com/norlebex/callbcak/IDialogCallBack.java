/*
 * Callback contract a dialog uses to report a confirm or cancel, along with its context.
 */
package com.norlebex.callbcak;

import com.pelvano.libs.business.models.BaseModel;

public interface IDialogCallBack{
    void onClick(Boolean isSure, int position, BaseModel model, String content);
}
