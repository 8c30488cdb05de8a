package com.renrilin.advantage.jsondata;

import b7.c_2;

import app.annotations2.i_2;

import z7.f_2;

public final class AppVersionInfo {

    @c_2("forceUpdate")
    @f_2
    @i_2
    public Boolean forceUpdate = false;

    @c_2("version")
    @f_2
    @i_2
    public Integer version;
}
