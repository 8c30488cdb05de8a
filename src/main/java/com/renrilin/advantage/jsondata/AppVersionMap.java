package com.renrilin.advantage.jsondata;

import java.util.HashMap;

import b7.c_2;

import app.annotations2.h_2;

import z7.f_2;

public final class AppVersionMap {

    @c_2("apps")
    @f_2
    @h_2
    public HashMap<String, AppVersionInfo> apps = new HashMap<String, AppVersionInfo>();
}
