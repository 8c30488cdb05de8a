/*
 * Runs file transfers with one device over RDT channels. The constructor builds the device's P2P
 * wrapper and an RdtService command proxy on top of it. Each public transfer method first sends a
 * command through rdtService. When the device accepts, it opens an RDTController on the channel
 * the device names in its response. Downloads go through loopDownLoadFile to downLoadFile on a
 * cached thread pool; uploads run loopSend on whichever thread calls the connect-success lambda.
 * The busy and cancel flags are shared: stopDownLoad and stopSend only set a flag that the running
 * loop polls.
 */
package com.briririo.business.rdt;

import com.briririo.fw.basictype.EmptyPack;
import com.briririo.p2p.communication.BriririoCmdCallback;
import com.briririo.p2p.communication.BriririoCmdRequest;
import com.briririo.p2p.rdt.FaceIDCallback;
import com.briririo.p2p.rdt.RDTController;
import com.briririo.p2p.rdt.RdtService;
import com.briririo.p2p.rdt.bean.APP_FACE_ID_RET_RESP;
import com.briririo.p2p.rdt.bean.DoorbellRecordDownLoadRespBean;
import com.briririo.p2p.rdt.bean.DoorbellReplyVoiceAddResp;
import com.briririo.p2p.rdt.bean.DoorbellReplyVoiceDownLoadResp;
import com.briririo.p2p.tutk.BaseP2pWrapper;
import com.briririo.p2p.tutk.IpCameraControllerManager;
import com.briririo.p2p.tutk.IpCameraControllerWrapper;
import com.briririo.p2p.tutk.callback.ConnectCallback;
import com.briririo.p2p.tutk.observe.Observer;
import com.briririo.utils.TaskKit;
import com.tutk.IOTC.St_RDT_Status;
import com.vise.log.ViseLog;

import listener.DownloadListener;
import listener.SendListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class RdtBusiness {
    /**
     * 60 * 1000 = 60000, the delay handed to TaskKit.schedule in loopSend's final wait; once it
     * fires, one last status check decides success or failure.
     */
    public final Long checkRDTStatusTimeOut = 60 * 1000L; //檢查RDT Search狀態(Queue是否有資料)timeOut
    /**
     * replyVoiceAdd rejects with onFail(-1) when the count the device reports is at least this
     * value, so a count of 3 is refused and 2 goes ahead.
     */
    public final byte maxAllowAddReplyVoiceCount = 3;

    public RdtService rdtService;
    public BaseP2pWrapper mBaseP2pWrapper;

    public ExecutorService mCacheThreadExecutor;
    /**
     * Allows one download per instance; a loopDownLoadFile call while this is set is dropped with
     * only a log line, and its listener gets no callback.
     */
    public boolean isDownLoadIng = false;
    /**
     * Polled at the top of each chunk in downLoadFile; loopDownLoadFile clears it before starting,
     * so a stopDownLoad made while idle does not affect the next download.
     */
    public boolean cancelDownLoadIng = false;
    /**
     * Allows one upload per instance; a loopSend call while this is set returns at once with no
     * listener callback.
     */
    public boolean isSending = false;
    /**
     * loopSend never clears this on entry, only in its finally block, so a stopSend made while
     * idle cancels the next upload before it sends anything.
     */
    public boolean cancelSendIng = false;
    /**
     * addFace and updateFacePicture store their path here, and the connect-success lambda reads it
     * when it runs. A transfer therefore sends whichever path the most recent of those calls
     * stored.
     */
    public volatile String mFilePath;

    /**
     * The controller wrapper is looked up or created by device id with the credentials, server
     * string and license. The command proxy is built on the resulting BaseP2pWrapper, so every
     * rdtService command travels over that wrapper.
     */
    public RdtBusiness(String deviceId, String userId, String devicePassword, String viewAccount, final String ServerString, final String licenseText, final String inFilePWD) {
        IpCameraControllerWrapper ipCameraControllerWrapper = IpCameraControllerManager.getInstance().
                createIpCameraControllerWrapperByDeviceId(deviceId, devicePassword,ServerString,licenseText, inFilePWD);
        mBaseP2pWrapper = new BaseP2pWrapper(ipCameraControllerWrapper, deviceId, userId, devicePassword, viewAccount);
        rdtService = new BriririoCmdRequest.Builder().setBaseP2pWrapper(mBaseP2pWrapper).build().createRequest(RdtService.class);
    }

    public void launchConnect(ConnectCallback<RdtBusiness> connectCallback) {
        // Only this single lambda is passed. It hands this instance and the response bean to
        // onSuccess and returns null as the wrapper's callback type requires.
        mBaseP2pWrapper.launchConnect(connectResponseBean -> {
            connectCallback.onSuccess(RdtBusiness.this, connectResponseBean);
            return null;
        });
    }

    public void registerDeviceOnLineStatusObserve(Observer observer) {
        mBaseP2pWrapper.registerDeviceOnLineStatusObserve(observer);
    }

    public void unRegisterDeviceOnLineStatusObserve(Observer observer) {
        mBaseP2pWrapper.unRegisterDeviceOnLineStatusObserve(observer);
    }


    /**
     * 录制记录文件下载指令
     * @param channel RDT Channel
     * @param startTimeStamp 开始时间戳
     * @param endTimeStamp 结束时间戳
     * @param type 录制类型
     * @param filePath 文件储存路径
     * @param downloadListener 下载方法回调
     */
    public void recordDownLoad(final int channel, final long startTimeStamp, final long endTimeStamp, final short type,
                               final String filePath, final DownloadListener downloadListener) {
        ViseLog.i("start send record download command");
        // The command carries only the time range and type. The channel argument is the local side
        // given to connectRDT later, not part of the command.
        rdtService.doorBellRecordDownLoad(startTimeStamp, endTimeStamp, type, new EmptyPack()).execute(new BriririoCmdCallback<DoorbellRecordDownLoadRespBean>() {
            @Override
            public void onResponse(DoorbellRecordDownLoadRespBean dataResp) {
                // A result of 0 means the device accepted. Any other value reports onFail without
                // opening an RDT channel.
                if (dataResp.result.getValue() == 0) {
                    ViseLog.i("record download command response success channel: " + dataResp.channel.getValue() + ",record  file size: " + dataResp.len.getValue());
                    RDTController rdtController = new RDTController();
                    // The first argument is the channel id the device returned, the second the
                    // caller's channel. The two lambdas are the connect-success and
                    // connect-failure paths.
                    rdtController.connectRDT(dataResp.channel.getValue().shortValue(), channel, () -> {
                        // For example, start 1000, end 2000 and type 1 give "1000-2000-1".
                        // downLoadFile uses the name only in log lines; the data goes to filePath.
                        String fileName = startTimeStamp + "-" + endTimeStamp + "-" + type;
                        ViseLog.i("RDT Connect Success try to download record file: " + fileName);
                        // The length the device reports becomes the expected byte count that the
                        // download loop must reach to succeed.
                        loopDownLoadFile(rdtController, dataResp.len.getValue(), fileName, filePath, downloadListener);
                        return null;
                    }, () -> {
                        if (downloadListener != null) {
                            downloadListener.onFail();
                        }
                        // A failed connect still releases the controller, because no download will
                        // run to destroy it.
                        rdtController.destroyRDT();
                        ViseLog.i("RDT Connect fail");
                        return null;
                    });
                } else {
                    if (downloadListener != null) {
                        downloadListener.onFail();
                    }
                }

            }

            @Override
            public void onFailure(int code) {
                // DownloadListener.onFail takes no code, so the transport failure code only
                // reaches the log.
                if (downloadListener != null) {
                    downloadListener.onFail();
                }
                ViseLog.i("send record download command fail");
            }
        });
    }

    /**
     * 回答语音添加指令
     * @param channel RDT Channel
     * @param slot 槽位
     * @param length 长度
     * @param isTbSave Tb:是否为tb格式
     * @param cmdApp App端下行命令
     * @param fileName 发送的文件路径
     * @param downloadListener 发送回调
     */
    public void replyVoiceAdd(final int channel, final byte slot, final int length, final byte isTbSave,
                              final String cmdApp, final String fileName, final SendListener downloadListener) {
        ViseLog.i("start send replyVoice add command");
        // The second field is always sent as 0. slot and isTbSave are widened to short; length and
        // cmdApp pass through unchanged.
        rdtService.doorbellVoiceReplyAdd((short) slot, (short) 0, length, (short) isTbSave, cmdApp, new EmptyPack()).execute(new BriririoCmdCallback<DoorbellReplyVoiceAddResp>() {
            @Override
            public void onResponse(DoorbellReplyVoiceAddResp dataResp) {
                // Only the count decides here; no result field is checked before the upload
                // starts.
                if (dataResp.count.getValue() >= maxAllowAddReplyVoiceCount) {
                    ViseLog.i("exceed the maximum allowable number of additions");
                    if (downloadListener != null) {
                        downloadListener.onFail(-1);
                    }
                } else {
                    RDTController rdtController = new RDTController();
                    rdtController.connectRDT(dataResp.channel.getValue().shortValue(), channel, () -> {
                        // loopSend runs synchronously inside this callback and returns only after
                        // the upload ends, fails, times out or is cancelled.
                        loopSend(rdtController, fileName, downloadListener);
                        ViseLog.i("RDT Connect Success try to send replyVoice file");
                        return null;
                    }, () -> {
                        if (downloadListener != null) {
                            downloadListener.onFail(-1);
                        }
                        rdtController.destroyRDT();
                        ViseLog.i("RDT Connect fail");
                        return null;
                    });
                }
            }

            @Override
            public void onFailure(int code) {
                if (downloadListener != null) {
                    // Unlike the connect-failure path, which reports -1, the command failure code
                    // is passed through to the listener.
                    downloadListener.onFail(code);
                }
                ViseLog.i("send replyVoice add command fail");
            }
        });
    }


    /**
     * 回答语音下载指令
     * @param channel RDT Channel
     * @param slot 槽位
     * @param length 长度
     * @param filePath 文件储存路径
     * @param downloadListener 下载方法回调
     */
    public void replyVoiceDownLoad(final int channel, final byte slot, final int length, final String filePath, final DownloadListener downloadListener) {
        ViseLog.i("start send replyVoice download command");
        // Only the slot is sent. The caller's length is not part of the command and becomes the
        // expected download size.
        rdtService.doorbellVoiceReplyDownLoad((short) slot, new EmptyPack()).execute(new BriririoCmdCallback<DoorbellReplyVoiceDownLoadResp>() {
            @Override
            public void onResponse(DoorbellReplyVoiceDownLoadResp dataResp) {
                ViseLog.i("replyVoice downLoad Command send success channel: " + dataResp.mServerRDTChannelId.getValue());
                RDTController rdtController = new RDTController();
                // The device's channel id is narrowed with byteValue here but with shortValue in
                // the other methods, so here values above 127 wrap to negative numbers.
                rdtController.connectRDT(dataResp.mServerRDTChannelId.getValue().byteValue(), channel, () -> {
                    // The name is built from the slot number and is used only in log lines; the
                    // data is written to filePath.
                    String fileName = slot + "_" +"replyVoice";
                    ViseLog.i("RDT Connect Success try to download replyVoice file: " + fileName);
                    // Success requires exactly the caller-supplied length to arrive, since the
                    // response carries no length.
                    loopDownLoadFile(rdtController, length, fileName, filePath, downloadListener);
                    ViseLog.i("RDT Connect Success try to download record file");
                    return null;
                }, () -> {
                    if (downloadListener != null) {
                        downloadListener.onFail();
                    }
                    rdtController.destroyRDT();
                    ViseLog.i("RDT Connect fail");
                    return null;
                });
            }

            @Override
            public void onFailure(int code) {
                if (downloadListener != null) {
                    downloadListener.onFail();
                }
                ViseLog.i("send record download command fail");
            }
        });

    }
    /**
     * 取消下載
     */
    public void stopDownLoad() {
        // Takes effect at the next chunk boundary of a running download, or at its final cleanup.
        // The partial file is deleted and onCancel is sent.
        cancelDownLoadIng = true;
    }

    /**
     * 取消傳送
     */
    public void stopSend() {
        // The upload loop checks this before each read and during the final queue wait; the
        // listener then receives onCancel from loopSend's finally block.
        cancelSendIng = true;
    }

    /**
     * 下载缓存线程池
     */
    private void loopDownLoadFile(final RDTController rdtController, final long fileLength, final String fileName, final String filePath,
                                  final DownloadListener downloadListener) {
        // The check and set of isDownLoadIng are separate steps on a plain field, so only the
        // first of two sequential calls passes.
        if (isDownLoadIng) {
            ViseLog.i("now is downLoading record wait for end");
        } else {
            isDownLoadIng = true;
            cancelDownLoadIng = false;
            // This class never calls shutdown on the pool, so it is created on the first download
            // and reused afterwards.
            if (mCacheThreadExecutor == null || mCacheThreadExecutor.isShutdown()) {
                mCacheThreadExecutor = Executors.newCachedThreadPool();
            }
            // Running on the pool keeps the blocking receive loop off the thread that delivered
            // the connect-success callback.
            mCacheThreadExecutor.execute(() -> downLoadFile(fileLength, downloadListener, rdtController, fileName, filePath));
        }
    }

    /**
     * 下载文件
     */
    private void downLoadFile(long fileLength, DownloadListener downloadListener, RDTController rdtController, String fileName, String filePath) {
        // fileLength is the expected byte count. Values above Integer.MAX_VALUE do not keep their
        // value through this cast.
        int dataLen = (int) fileLength;
        // A zero or negative size, including one that went negative in the int cast, fails at once
        // and releases the controller.
        if (dataLen <= 0) {
            if (downloadListener != null) {
                downloadListener.onFail();
            }
            rdtController.destroyRDT();
            ViseLog.i(fileName + " file is invalid size: " + dataLen);
            isDownLoadIng = false;
            return;
        }
        BufferedOutputStream out;
        try {
            // FileOutputStream creates or truncates filePath; if it cannot be opened, the download
            // is reported as failed before any data is read.
            out = new BufferedOutputStream(new FileOutputStream(filePath));
        } catch (FileNotFoundException e) {
            ViseLog.i(e.getMessage());
            if (downloadListener != null) {
                downloadListener.onFail();
            }
            rdtController.destroyRDT();
            cancelDownLoadIng = false;
            isDownLoadIng = false;
            return;
        }
        int downLoadSumLen = 0;
        int offSet = 0;
        try {
            // The loop ends when the byte sum reaches the size, on cancel, or when a receive
            // returns zero or less.
            while (downLoadSumLen < (int) fileLength) {
                if (cancelDownLoadIng) {
                    ViseLog.i("cancel file download");
                    break;
                }
                // offSet holds the bytes from the previous receive, so dataLen becomes the
                // remaining size. For fileLength 250000 the chunks are 102400, 102400, then 45200,
                // provided each receive returns the full request.
                dataLen = dataLen - offSet; //这里将文件剩余容量减掉已读取容量
                // Each request is capped at 100 * 1024 = 102400 bytes.
                int currentLen = (dataLen >= 100 * 1024) ? 100 * 1024 : dataLen;
                byte[] srcByte = new byte[currentLen];
                // The return value is the number of bytes actually placed in srcByte. Only that
                // many are written and added to the sum.
                offSet = rdtController.receiveAudioData(currentLen, srcByte);
                ViseLog.i(fileName + " file current downLoad size: " + offSet);
                if (offSet <= 0) {
                    break;
                } else {
                    out.write(srcByte, 0, offSet);
                    downLoadSumLen += offSet;
                    // For example, 204800 of 250000 bytes gives 81.92, truncated to progress 81.
                    double downloadDouble = downLoadSumLen * 1.0 / ((int) fileLength) * 100;
                    int downloadProgress = Double.valueOf(downloadDouble).intValue();
                    ViseLog.i(fileName + " file current downloadProgress: " + downloadProgress);
                    if (downloadListener != null) {
                        downloadListener.onProgress(downloadProgress);
                    }
                }
            }
        } catch (Exception e) {
            if (downloadListener != null) {
                downloadListener.onFail();
            }
            ViseLog.e(e.getMessage());
        } finally {
            // On cancel, the partial file is removed and onCancel replaces any success or failure
            // report.
            if (cancelDownLoadIng) {
                closeQuietly(out);
                new File(filePath).delete();
                rdtController.destroyRDT();
                if (downloadListener != null) {
                    downloadListener.onCancel();
                }
                cancelDownLoadIng = false;
                isDownLoadIng = false;
                ViseLog.i("cancel file download success");
            } else {
                // Any shortfall, whether from a zero-length receive or an exception, deletes the
                // file and reports onFail.
                if (downLoadSumLen < ((int) fileLength)) {
                    closeQuietly(out);
                    new File(filePath).delete();
                    if (downloadListener != null) {
                        downloadListener.onFail();
                    }
                    ViseLog.i(fileName + " file downLoad fail real downLoad sum size: " + downLoadSumLen);
                } else {
                    try {
                        // Flushing before close makes sure the buffered tail reaches the file
                        // before onSuccess is reported.
                        out.flush();
                        out.close();

                        if (downloadListener != null) {
                            downloadListener.onSuccess();
                        }
                    } catch (IOException e) {
                        ViseLog.i(e.getMessage());
                        if (downloadListener != null) {
                            downloadListener.onFail();
                        }
                    }
                }
                // Flags are cleared only after the controller is released, so a new download
                // cannot start while this one is still cleaning up.
                rdtController.destroyRDT();
                cancelDownLoadIng = false;
                isDownLoadIng = false;
            }
        }

    }

    /**
     * Logs the close error instead of throwing, so the cleanup steps that follow in the finally
     * block still run.
     */
    private static void closeQuietly(BufferedOutputStream out) {
        try {
            out.close();
        } catch (IOException e) {
            ViseLog.i(e.getMessage());
        }
    }


    /**
     * 通过RDT通道发送文件
     * @param filePath 发送的文件路径
     * @param deviceSendFinishListener 发送回调
     */
    private void loopSend(final RDTController rdtController, final String filePath, final SendListener deviceSendFinishListener) {
        // A rejected call neither destroys this controller nor calls the listener.
        if (isSending) {
            ViseLog.i("now is sending data wait for end");
            return;
        }
        ViseLog.i("sendFilePath = " + filePath);
        isSending = true;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(filePath);
            // available() is taken as the whole file size, and one buffer of that size is
            // allocated. The first read usually fills it, and the second returns -1, which leads
            // into the end branch.
            int fileSize = fileInputStream.available();
            ViseLog.i("available read file size:" + fileSize);
            byte[] readBytes = new byte[fileSize];
            ViseLog.i("start send data: " + filePath);

            int currentAccountSize = 0;
            while (true) {
                if (cancelSendIng) {
                    ViseLog.i("cancel send data");
                    break;
                }

                // An empty file gives a zero-length buffer, so read returns 0 and the end branch
                // runs at once without any send.
                int realReadSize = fileInputStream.read(readBytes);  //实际读取的字节長度
                ViseLog.i("current send data size: " + realReadSize);
                if (realReadSize <= 0) {
                    //將queue現在的內容送出
                    rdtController.flushRDTBuffer();
                    ViseLog.i("start check channel status");

                    // A one-element array lets the scheduled lambda set the flag, since a captured
                    // local must be effectively final.
                    final boolean[] isTimeOut = {false};
                    // TaskKit.reset is called before scheduling and on every way out of the wait
                    // below.
                    TaskKit.reset();
                    TaskKit.schedule(() -> {
                        isTimeOut[0] = true;
                        TaskKit.reset();
                        ViseLog.i("send data timeout");
                    }, checkRDTStatusTimeOut);

                    // Polls checkRDTStatus without any pause until the status reaches -10006, the
                    // timer fires, or the send is cancelled.
                    while (true) {
                        if (isTimeOut[0]) {
                            break;
                        }
                        if (cancelSendIng) {
                            TaskKit.reset();
                            ViseLog.i("cancel send data");
                            break;
                        }
                        St_RDT_Status stRdtStatus = rdtController.checkRDTStatus();
                        ViseLog.i("current RDT channel status: " + stRdtStatus.getStatus() + ", BufSizeInSendQueue: " + stRdtStatus.getBufSizeInSendQueue());
                        // At this status, an empty send queue counts as success; anything still
                        // queued counts as failure, reported with the status value.
                        if (stRdtStatus.getStatus() == -10006) {
                            if (stRdtStatus.getBufSizeInSendQueue() == 0) {
                                if (deviceSendFinishListener != null) {
                                    deviceSendFinishListener.onSuccess();
                                }
                                ViseLog.i("send data success");
                            } else {
                                if (deviceSendFinishListener != null) {
                                    deviceSendFinishListener.onFail(stRdtStatus.getStatus());
                                }
                                ViseLog.i("send data fail");
                            }
                            TaskKit.reset();
                            break;
                        }
                    }

                    //timeOut 還未送完成作用
                    if (isTimeOut[0]) {
                        St_RDT_Status stRdtStatus = rdtController.checkRDTStatus();
                        if (stRdtStatus.getBufSizeInSendQueue() == 0) {
                            if (deviceSendFinishListener != null) {
                                deviceSendFinishListener.onSuccess();
                            }
                            ViseLog.i("send data success");
                        } else {
                            if (deviceSendFinishListener != null) {
                                deviceSendFinishListener.onFail(stRdtStatus.getStatus());
                            }
                            ViseLog.i("send data fail");
                        }
                    }
                    // The end branch always leaves the outer loop, so each call runs at most one
                    // wait.
                    break;
                } else {
                    // A negative return is reported as the failure code. The controller is
                    // destroyed here and again in the finally block.
                    int rdtSendLength = rdtController.sendAudioData(readBytes, realReadSize);
                    if (rdtSendLength < 0) {
                        ViseLog.i("send data fail: " + rdtSendLength);
                        rdtController.destroyRDT();
                        if (deviceSendFinishListener != null) {
                            deviceSendFinishListener.onFail(rdtSendLength);
                        }
                        break;
                    }
                    currentAccountSize += realReadSize;
                    // With a single full read, currentAccountSize equals fileSize and progress is
                    // 100. For an empty file this line is never reached.
                    double currentValue = currentAccountSize * 1.0 / fileSize * 100;
                    int progress = Double.valueOf(currentValue).intValue();
                    if (deviceSendFinishListener != null) {
                        deviceSendFinishListener.onProgress(progress);
                    }
                }
            }

        } catch (Exception e) {
            // Exceptions such as a missing file are only logged. The listener gets no onFail, only
            // an onCancel if the cancel flag is set.
            ViseLog.i(e.getMessage());
        } finally {
            try {
                if (rdtController != null) {
                    ViseLog.i("===destroyRDT===");
                    rdtController.destroyRDT();
                }
                if (fileInputStream != null) {
                    ViseLog.i("===fileInputStream.close===");
                    fileInputStream.close();
                }
                // A cancel during the final wait ends it without onSuccess or onFail, so onCancel
                // here is the listener's only result.
                if (cancelSendIng && deviceSendFinishListener != null) {
                    deviceSendFinishListener.onCancel();
                }

                isSending = false;
                cancelSendIng = false;
            } catch (IOException e) {
                ViseLog.i(e.getMessage());
            }
        }
    }


    /**
     * 向IPC發送新增人臉指令
     * @param tempFileName 上传图片名称 name
     * @param uTime 创建时间
     * @param fileType 图片格式
     * @param deviceSendFinishListener 监听发送状态
     * @param faceIDCallback 取得IPC 回传的状态Callback
     */
    public void addFace(final int channel, final String tempFileName,final String filePath, final long uTime, final short fileType,
                        final SendListener deviceSendFinishListener, final FaceIDCallback faceIDCallback) {
        ViseLog.i("start send addFace add command");
        ViseLog.i("addFace  sendFilePath = " + filePath);
        // Stored before the command is sent, because the connect-success lambda reads mFilePath
        // instead of this argument.
        mFilePath = filePath;
        rdtService.addFace(tempFileName, uTime, fileType, new EmptyPack()).execute(new BriririoCmdCallback<APP_FACE_ID_RET_RESP>() {
            @Override
            public void onResponse(APP_FACE_ID_RET_RESP dataResp) {
                ViseLog.i("dataResp = " + dataResp);
                // reType 0 with result 0 starts the upload. reType 1 hands the response to
                // faceIDCallback. Any other combination produces no callback.
                if ((dataResp.reType.value ==  0) && (dataResp.result.value == 0)) {
                    RDTController rdtController = new RDTController();
                    rdtController.connectRDT(dataResp.channelID.value.shortValue(), channel, () -> {
                        // Runs on the callback thread and blocks it until loopSend finishes.
                        loopSend(rdtController, mFilePath, deviceSendFinishListener);
                        ViseLog.i("RDT Connect Success try to send replyVoice file");
                        return null;
                    }, () -> {
                        if (deviceSendFinishListener != null) {
                            deviceSendFinishListener.onFail(-1);
                        }
                        rdtController.destroyRDT();
                        ViseLog.i("RDT Connect fail");
                        return null;
                    });
                } else if ((dataResp.reType.value ==  1)) {
                    if (faceIDCallback != null) {
                        faceIDCallback.returnData(dataResp);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                if (deviceSendFinishListener != null) {
                    // The command failure code is passed through, while a failed RDT connect
                    // reports -1.
                    deviceSendFinishListener.onFail(code);
                }
                ViseLog.i("send replyVoice add command fail");
            }
        });
    }

    /**
     * 向IPC發送修改人臉照指令
      * @param faceID DeviceFaceID
     * @param uTime 创建时间
     * @param fileType 图片格式
     * @param deviceSendFinishListener 监听发送状态
     * @param faceIDCallback 取得IPC 回传的状态Callback
     */
    public void updateFacePicture(final int channel, final int faceID,final String filePath, final Long uTime, final short fileType,
                        final SendListener deviceSendFinishListener, final FaceIDCallback faceIDCallback) {
        ViseLog.i("start send updateFacePicture add command");
        ViseLog.i("updateFacePicture  sendFilePath = " + filePath);
        mFilePath = filePath;
        // The command identifies the face by faceID instead of a name. The response handling below
        // matches addFace, including reading mFilePath when the upload starts.
        rdtService.updateFacePicture(faceID, uTime, fileType, new EmptyPack()).execute(new BriririoCmdCallback<APP_FACE_ID_RET_RESP>() {
            @Override
            public void onResponse(APP_FACE_ID_RET_RESP dataResp) {
                // reType 0 with result 0 starts the upload; reType 1 goes to faceIDCallback; any
                // other response gets no callback.
                if ((dataResp.reType.value ==  0) && (dataResp.result.value == 0)) {
                    RDTController rdtController = new RDTController();
                    rdtController.connectRDT(dataResp.channelID.value.shortValue(), channel, () -> {
                        loopSend(rdtController, mFilePath, deviceSendFinishListener);
                        ViseLog.i("RDT Connect Success try to send replyVoice file");
                        return null;
                    }, () -> {
                        if (deviceSendFinishListener != null) {
                            deviceSendFinishListener.onFail(-1);
                        }
                        rdtController.destroyRDT();
                        ViseLog.i("RDT Connect fail");
                        return null;
                    });
                } else if ((dataResp.reType.value ==  1)) {
                    if (faceIDCallback != null) {
                        faceIDCallback.returnData(dataResp);
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                if (deviceSendFinishListener != null) {
                    deviceSendFinishListener.onFail(code);
                }
                ViseLog.i("send replyVoice add command fail");
            }
        });
    }


}
