package com.briririo.utils;

/**
 * Kind of the active network.
 */
public enum CpNetEnum {
    TYPE_WIFI, TYPE_MOBILE, TYPE_NONE
}
