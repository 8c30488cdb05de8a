/*
 * Holds one face-recognition record. Only the name is set at construction; the id, image URL,
 * creator and timestamps start null and are mutable, and Serializable lets instances pass through
 * Java object streams.
 */
package com.briririo.smarthome.data

import java.io.Serializable

class FaceRecognitionModel(var faceName: String) : Serializable {

    var oid: String? = null
    var faceImgUrl: String? = null
    var createUser: String? = null
    var createTime: String? = null
    var modifyTime: String? = null

    /**
     * Wraps each value in single quotes; a null field prints as the text null rather than
     * throwing.
     */
    override fun toString(): String {
        return "FaceRecognitionModel{" +
                "oid='" + oid + '\''.toString() +
                ", faceName='" + faceName + '\''.toString() +
                ", faceImgUrl='" + faceImgUrl + '\''.toString() +
                ", createUser='" + createUser + '\''.toString() +
                ", createTime='" + createTime + '\''.toString() +
                ", modifyTime='" + modifyTime + '\''.toString() +
                '}'.toString()
    }

}
