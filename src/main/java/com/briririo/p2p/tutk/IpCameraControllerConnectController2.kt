package com.briririo.p2p.tutk

import com.briririo.p2p.tutk.connect.AVAPIConnectController

/**
 * 创建连接控制器
 */
private val ipCameraControllerConnectController =

    {
        AVAPIConnectController()
    }
