/*
 * Stand-in for the FancyDialog library's animation choice (see FancyAlertDialog).
 */
package com.shashank.sony.fancydialoglib;

public enum Animation {
    SLIDE
}
