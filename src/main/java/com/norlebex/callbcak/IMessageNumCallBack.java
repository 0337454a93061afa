/*
 * Callback contract that reports a click by position only.
 */
package com.norlebex.callbcak;

public interface IMessageNumCallBack {
    void onClick(int position);
}
