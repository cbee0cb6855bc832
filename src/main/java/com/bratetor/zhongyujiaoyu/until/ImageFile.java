/*
 * Pairs an image's MIME type with its bytes for a form upload.
 */
package com.bratetor.zhongyujiaoyu.until;

/**
 * 随表单上传的一张图片
 */
public class ImageFile {
    private String mimeType;
    private byte[] data;

    public ImageFile(String mimeType, byte[] data) {
        this.mimeType = mimeType;
        // The array is kept by reference, not copied, so later changes by the caller show through.
        this.data = data;
    }

    public String getMimeType() {
        return mimeType;
    }

    public byte[] getData() {
        return data;
    }
}
