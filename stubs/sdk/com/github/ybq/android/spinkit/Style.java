// Stand-in for SpinKit (com.github.ybq.android.spinkit.Style): the spinner animation style the app picks.
package com.github.ybq.android.spinkit;

public enum Style {
    WAVE
}
