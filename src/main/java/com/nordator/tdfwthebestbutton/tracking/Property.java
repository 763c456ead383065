/*
 * Property keys for tracked events; it defines only one constant.
 */
package com.nordator.tdfwthebestbutton.tracking;

public enum Property {
    NAME
}
