package com.briririo.business.keypad.interf;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import com.briririo.smarthome.data.BaseTResp;
import com.briririo.smarthome.data.DeviceRemoteStausModel;
import com.briririo.smarthome.data.FingerPrintScopeOfUseModel;
import com.briririo.smarthome.data.KeypadFingerProgressModel;
import com.briririo.smarthome.data.KeypadMoveDownward;
import com.briririo.smarthome.data.KeypadQueryPasswordListModel;
import com.briririo.smarthome.data.KeypadResponseStatus;

import java.util.List;

import kotlin.jvm.functions.Function3;
import kotlin.Unit;

import androidx.annotation.NonNull;

/**
 * KeyPadRequestInterface
 * 猫眼http相关请求接口
 */

public interface KeyPadRequestInterface {
    // 退出后释放资源
    void keyPadReleaseResources();

    // 查询猫眼状态
    void keyPadQueryFbInputProgress(
            @NonNull String deviceId,
            @NonNull Function1<? super BaseTResp<KeypadFingerProgressModel>, Unit> callback
    );

    //发送进入指纹录入状态消息
    void kayPadSendFingerEnterCmd(
            @NonNull String deviceId,
            @NonNull String odd,
            @NonNull String token,
            @NonNull Function3<? super Integer, ? super String, ? super String, Unit> callback
    );

    // 发送重新进入指纹录入
    void keyPadContinueFingerprintEntry(
            @NonNull String deviceId,
            @NonNull String odd,
            @NonNull String token
    );

    //轮询发送设置命令
    void keyPadSendQueryAndSetParamProperties(
            @NonNull String commandId,
            @NonNull String deviceId,
            @NonNull String token,
            @NonNull String eventName,
            @NonNull Function2<? super String, ? super String, Unit> callback
    );

    // 根据消息id查询执行结果
    void kayPadGetResponseStatusByMsgId(
            @NonNull String operateId,
            @NonNull String messageId,
            @NonNull Function1<? super BaseTResp<KeypadResponseStatus>, Unit> callback
    );

    //获取密码指纹列表
    void kayPadQueryPasswordList(
            @NonNull String deviceId,
            @NonNull String messageId,
            @NonNull String putData,
            @NonNull Function1<? super BaseTResp<List<KeypadQueryPasswordListModel>>, Unit> callback
    );

    // 发送设置添加指纹
    void keyPadAddFingerPrint(
            @NonNull String deviceId,
            @NonNull String messageId,
            @NonNull String putData,
            @NonNull String fingername,
            @NonNull String state,
            @NonNull Function3<? super String, ? super String, ? super String, Unit> callback
    );


    // 添加密码和修改密码都调用这个接口 mode 1操作密码，2 操作指纹
    void keyPadAddPasswordToHub(
            @NonNull String type,
            @NonNull String mode,
            @NonNull String password,
            @NonNull String odd,
            @NonNull String name,
            long state,
            long endTime,
            int startTime,
            @NonNull String fingername,
            @NonNull Function2<? super String, ? super String, Unit> callback
    );


    // 修改指纹名称
    void keyPadUpdateFbName(
            @NonNull String deviceId,
            @NonNull String odd,
            @NonNull String name,
            @NonNull Function2<? super String, ? super String, Unit> callback
    );

    // 删除指纹或者密码,清空指纹或者密码 operationType 1：删除，2：清空
    void keyPadManageFingerprintOrPassword(
            @NonNull String operationType,
            @NonNull String mode,
            @NonNull String type,
            @NonNull String operateUserId,
            @NonNull String putData,
            @NonNull Function2<? super String, ? super String, Unit> callback
    );

    // 删除猫眼
    void keyPadMandatoryUnBindGatewayAndMac(
            @NonNull String otaToken,
            @NonNull String numForNumber,
            @NonNull Function1<? super BaseTResp<String>, Unit> callback
    );

    // 发送猫眼按键功能绑定和解绑
    void keyPadUpdateHomeKeyFunction(
            @NonNull String operateId,
            @NonNull String messageId,
            @NonNull String type,
            @NonNull Function2<? super String, ? super String, Unit> callback
    );

    // 移动设备
    void keyPadSendMovesDownward(
            @NonNull String deviceId,
            @NonNull String shareToken,
            @NonNull String deviceShowStatus,
            @NonNull Function1<? super BaseTResp<KeypadMoveDownward>, Unit> callback
    );

    // 获取猫眼按键功能绑定和解绑列表
    void keyPadGetHomeKeyFunction(
            @NonNull String deviceId,
            @NonNull Function1<? super BaseTResp<FingerPrintScopeOfUseModel>, Unit> callback
    );

    // 猫眼模块设置删除猫眼
    void keyPadUnBindGatewayAndMac(
            @NonNull String tag,
            @NonNull String modelName,
            @NonNull String deviceId,
            @NonNull Function1<? super String, Unit> callback,
            @NonNull Function2<? super String, ? super String, Unit> errCallback
    );

    // 取消未完成的请求
    void cancelRequest();

    // 查询猫眼信息
    void keyPadQueryDeviceInfo(
            @NonNull String modelId,
            @NonNull Function1<? super BaseTResp<DeviceRemoteStausModel>, Unit> callback
    );

    // 猫眼更新设备展示状态
    void keyPadUpdateDeviceShowStatus(
            @NonNull String deviceId,
            @NonNull String version,
            @NonNull Function1<? super BaseTResp<String>, Unit> callback
    );

    // 猫眼更新设备名
    void keyPadDoDevNameSet(
            @NonNull String modelId,
            @NonNull String modelname,
            @NonNull Function1<? super BaseTResp<String>, Unit> callback
    );
}
