package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the WeChat SDK's WXMediaMessage: not the real SDK. A shared message: its media
 * object and a thumbnail.
 */
public class WXMediaMessage {

    /** The content of a shared message (an image, ...). */
    public interface IMediaObject {
    }

    public IMediaObject mediaObject;
    /** Thumbnail image bytes. */
    public byte[] thumbData;

    public WXMediaMessage() {
    }
}
