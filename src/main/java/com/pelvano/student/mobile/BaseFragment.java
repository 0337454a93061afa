/*
 * Fragment base whose two data callbacks do nothing unless overridden.
 */
package com.pelvano.student.mobile;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public void DataReceived(String eventId, String proto) {

    }

    public void DataReceivedFailed(String errMsg) {

    }
}
