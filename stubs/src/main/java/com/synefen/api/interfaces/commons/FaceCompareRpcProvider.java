// 替代品：人脸比对服务的替代，不做识别：同一张图片即同一张脸。
package com.synefen.api.interfaces.commons;

import java.util.Objects;

import org.springframework.stereotype.Component;

/**
 * 人脸比对服务
 */
@Component
public class FaceCompareRpcProvider {

    /**
     * 比对两张人脸图片
     *
     * @return 是否同一人
     */
    public boolean compare(String faceImage, String otherFaceImage) {
        return faceImage != null && Objects.equals(faceImage, otherFaceImage);
    }
}
