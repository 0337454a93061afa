/*
 * Holds a magicfaceId string and an int resid, both public, set together by the one constructor.
 */
package com.norlebex.userdata;

import com.pelvano.libs.business.models.BaseModel;

public class ExpressionModel extends BaseModel{

    private static final long serialVersionUID = 1L;

    public String magicfaceId;
    public int resid;

    public ExpressionModel(String magicfaceId,int resid){
        this.magicfaceId=magicfaceId;
        this.resid=resid;
    }

}
