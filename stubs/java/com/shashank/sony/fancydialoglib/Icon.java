/*
 * Stand-in for the FancyDialog library's icon visibility (see FancyAlertDialog).
 */
package com.shashank.sony.fancydialoglib;

public enum Icon {
    Visible
}
