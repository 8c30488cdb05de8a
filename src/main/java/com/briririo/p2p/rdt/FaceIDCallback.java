/*
 * Callback whose one method is handed the decoded APP_FACE_ID_RET_RESP reply.
 */
package com.briririo.p2p.rdt;

import com.briririo.p2p.rdt.bean.APP_FACE_ID_RET_RESP;

/** The camera's answer about an uploaded face. */
public interface FaceIDCallback {
    void returnData(APP_FACE_ID_RET_RESP resp);
}
