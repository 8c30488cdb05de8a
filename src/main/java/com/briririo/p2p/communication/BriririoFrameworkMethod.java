/*
 * Turns one call on a command-interface proxy into a RealBriririoCall. invoke walks through the
 * parameters, picks an encoding from each parameter's first annotation, and appends the encoded
 * bytes to one growing list. It then reads the CMD value and the response type from the method.
 * BriririoCmdRequest builds a fresh instance for every call, so no state is kept between
 * invocations.
 */
package com.briririo.p2p.communication;

import androidx.annotation.Nullable;

import com.briririo.fw.annotations.CMD;
import com.briririo.fw.annotations.FWByteOrder;
import com.briririo.fw.annotations._Char;
import com.briririo.fw.annotations._EmptyPack;
import com.briririo.fw.annotations._FWBytes;
import com.briririo.fw.annotations._Int;
import com.briririo.fw.annotations._String;
import com.briririo.fw.annotations._UnsignedChar;
import com.briririo.fw.annotations._UnsignedInt;
import com.briririo.fw.annotations._UnsignedLong;
import com.briririo.fw.annotations._UnsignedShort;
import com.briririo.fw.basictype.FWBasicType;
import com.briririo.fw.basictype.FWChar;
import com.briririo.fw.basictype.FWInt;
import com.briririo.fw.basictype.FWString;
import com.briririo.fw.basictype.FWUnsignedChar;
import com.briririo.fw.basictype.FWUnsignedInt;
import com.briririo.fw.basictype.FWUnsignedLong;
import com.briririo.fw.basictype.FWUnsignedShort;
import com.briririo.p2p.tutk.BaseP2pWrapper;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;


/**
 * Serializes the annotated arguments of a command interface method into a request buffer
 * and wraps it, together with the method's {@link CMD} value, in a {@link RealBriririoCall}.
 */
public class BriririoFrameworkMethod<RESPONSE> extends BriririoMethod<BriririoCall<RESPONSE>>  {


    /**
     * This interface method's annotations and generic return type decide the encoding.
     */
    public final Method mMethod;

    /**
     * Handed unchanged to every call this method produces.
     */
    public final BaseP2pWrapper baseP2pWrapper;


    public BriririoFrameworkMethod(Method method, BaseP2pWrapper baseP2pWrapper) {
        this.mMethod = method;
        this.baseP2pWrapper = baseP2pWrapper;
    }

    public static <RESPONSE> BriririoFrameworkMethod<RESPONSE> create(Method method, BaseP2pWrapper baseP2pWrapper) {

        // Built with a raw constructor, so RESPONSE is fixed only by the caller's declared type
        // and is not checked here.
        return new BriririoFrameworkMethod(method, baseP2pWrapper);
    }


    @Nullable
    @Override
    public BriririoCall<RESPONSE> invoke(Object[] argObjs) {
        // Holds one annotation array per parameter, in declaration order, so index i matches
        // argObjs[i].
        Annotation[][] annotations = mMethod.getParameterAnnotations();
        Annotation[] methodAnnotations = mMethod.getAnnotations();

        List<Byte> bytes = new ArrayList<>();
        for (int i = 0; i < annotations.length; i++) {
            Annotation[] parameterAnnotations = annotations[i];
            // Only the first annotation chooses the encoding. A parameter with no annotation makes
            // this indexing throw.
            Annotation annotation = parameterAnnotations[0];
            FWBasicType basicType = null;
            Object argObj = argObjs[i];

            // Each branch casts the argument to the boxed type it expects, so a wrong Java type
            // throws ClassCastException at call time. For example, _UnsignedChar requires a Short
            // and _UnsignedInt requires a Long.
            if (annotation instanceof _Char) {//byte/char
                basicType = new FWChar((byte) argObj);
            } else if (annotation instanceof _Int) {
                basicType = new FWInt((int) argObj);
            } else if (annotation instanceof _UnsignedChar) {
                basicType = new FWUnsignedChar((Short) argObj);
            } else if (annotation instanceof _UnsignedInt) {
                basicType = new FWUnsignedInt((Long) argObj);
            } else if (annotation instanceof _UnsignedShort) {
                basicType = new FWUnsignedShort((int) argObj);
            } else if (annotation instanceof _UnsignedLong) {
                basicType = new FWUnsignedLong((Long) argObj);
            } else if (annotation instanceof _String) {
                _String strAnnotaion = (_String) annotation;
                // The annotation value sets the fixed field length of the FWString.
                basicType = new FWString((String) argObj, strAnnotaion.value());

            } else if (annotation instanceof _EmptyPack) {
                _EmptyPack fill = ((_EmptyPack) annotation);
                // The argument value is ignored and only the annotation counts. For example,
                // _EmptyPack(11) adds 11 zero bytes, and a value of 0 or less adds none.
                if (fill.value() > 0) {
                    for (int ii = 0; ii < fill.value(); ii++) {
                        bytes.add((byte) 0x00);
                    }
                }

            } else if (annotation instanceof com.briririo.fw.annotations.FWObject) {
                // BufferConverter's output is appended exactly as it comes, and no FWByteOrder
                // annotation applies to it.
                byte[] buffer = BufferConverter.getBuffer(argObj);
                for (int ib = 0; ib < buffer.length; ib++) {
                    bytes.add(buffer[ib]);

                }
                continue;
            } else if (annotation instanceof _FWBytes) {
                // The raw bytes are copied in order, and a null array throws here.
                byte[] array = (byte[]) argObj;
                for (byte arrayByte : array) {
                    bytes.add(arrayByte);

                }

            }


            // Only the scalar and string branches set basicType. Byte order comes from an
            // FWByteOrder placed second on the parameter and defaults to little-endian. Any order
            // string other than "LITTLE_ENDIAN" selects big-endian.
            if (null != basicType) {
                Annotation[] parameterAnnotation = annotations[i];
                String byteOrder = "LITTLE_ENDIAN";
                if (parameterAnnotation.length > 1) {
                    Annotation ano = parameterAnnotation[1];
                    if (ano instanceof FWByteOrder) {
                        FWByteOrder orderAno = (FWByteOrder) ano;
                        byteOrder = orderAno.order();
                    }
                }

                if (byteOrder.equals("LITTLE_ENDIAN")) {
                    byte[] bytesLittleOrder = basicType.getBytesLittleOrder();
                    for (byte arrayByte : bytesLittleOrder) {
                        bytes.add(arrayByte);
                    }
                } else {
                    byte[] bytesBigOrder = basicType.getBytesBigOrder();
                    for (byte arrayByte : bytesBigOrder) {
                        bytes.add(arrayByte);
                    }
                }
            }
        }


        // cmd stays 0 if the method carries no CMD annotation.
        int cmd = 0;
        for (int c = 0; c < methodAnnotations.length; c++) {
            Annotation ann = methodAnnotations[c];
            if (ann instanceof CMD) {
                CMD cmdAnno = (CMD) ann;
                cmd = cmdAnno.value();
            }
        }

        // The return type must be parameterized, such as BriririoCall<X>. X becomes the response
        // type, and a raw return type makes this cast throw.
        ParameterizedType genericReturnType = (ParameterizedType) mMethod.getGenericReturnType();


        // Unboxes the list into the request buffer. The buffer is empty when the method has no
        // parameters.
        byte[] out = new byte[bytes.size()];
        for (int i = 0; i < bytes.size(); i++) {
            out[i] = bytes.get(i);
        }
        // Passes on the first type argument of the return type. RealBriririoCall later casts it to
        // Class, so it must be a plain class, not another parameterized type.
        return new RealBriririoCall<RESPONSE>(out, cmd, baseP2pWrapper, genericReturnType.getActualTypeArguments()[0]);
    }
}
