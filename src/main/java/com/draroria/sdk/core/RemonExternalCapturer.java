/*
 * Feeds frames from three kinds of source into a WebRTC capturer observer: drawing on a Canvas,
 * ready VideoFrame objects, and YUV_420_888 Image objects. initialize stores the texture helper
 * and observer, and startCapture must come after it; startCapture builds an offscreen Surface on
 * the helper's SurfaceTexture and registers a listener that forwards each texture frame to the
 * observer. mIsStopped gates every willOutputBuffer overload, so input is ignored before
 * startCapture and after stopCapture. Two further methods turn NV21-style data into a Bitmap
 * through a JPEG round trip.
 */
package com.draroria.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.media.Image;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.Surface;

import com.draroria.sdk.util.Logger;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

import org.webrtc.CapturerObserver;
import org.webrtc.JavaI420Buffer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoFrame;

/**
 * Remon External Capturer for webrtc video source.
 * start frame from off screen drawing.
 */
public class RemonExternalCapturer implements VideoCapturer {
    private static final String TAG = "RemonExternalCapturer";

    private CapturerObserver mCapturerObserver;
    private SurfaceTextureHelper mTextureHelper;
    /**
     * Handler of the texture helper's thread; willOutputBuffer(VideoFrame) posts onto it so that
     * those frames reach the observer on the same thread as texture frames.
     */
    private Handler mHelperThreadHandler;
    /**
     * Created anew by each startCapture and released by stopCapture, so a reference from
     * getOffscreenSurface is only usable until the next stop or format change.
     */
    private Surface mOffscreenSurface;
    /**
     * Set to System.nanoTime() each time capture starts successfully; nothing in this class reads
     * it.
     */
    public long startTime = 0;
    /**
     * Starts true, so input handed to willOutputBuffer before a successful startCapture is
     * dropped.
     */
    private boolean mIsStopped = true;

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
        mTextureHelper = surfaceTextureHelper;
        this.mCapturerObserver = capturerObserver;            // obtain observer from peerconnection factory.
        mHelperThreadHandler = (surfaceTextureHelper == null ? null : surfaceTextureHelper.getHandler());
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
        Log.d(TAG, "startCapture: width=" + width + ",height=" + height);

        if(mTextureHelper != null) {
            // Whatever is drawn into this Surface lands in the helper's SurfaceTexture, which
            // fires the listener registered below.
            mOffscreenSurface = new Surface(mTextureHelper.getSurfaceTexture());

            // set frame rotation and starts listening.
            mTextureHelper.setFrameRotation(0);
            // Sets the SurfaceTexture buffer size, so a canvas locked on the offscreen Surface is
            // width by height pixels.
            mTextureHelper.setTextureSize(width, height);
            mTextureHelper.startListening((frame) -> {
                if (mCapturerObserver != null) mCapturerObserver.onFrameCaptured(frame);            // pass video frame to observer. (peerconnection factory)
            });
            // Cleared only when a helper exists; with no helper the capturer stays stopped and
            // every willOutputBuffer call returns at once.
            mIsStopped = false;

            if (mCapturerObserver != null) mCapturerObserver.onCapturerStarted(true);          // indicate capturer is started..

            startTime = System.nanoTime();
        } else {
            Log.e(TAG, "startCapture has failed. capturer is not initialized. ");
            Log.e(TAG, "startCapture should be called after onComplete");
        }
    }

    @Override
    public void stopCapture() {
        // Set first so that willOutputBuffer calls arriving during teardown are ignored.
        mIsStopped = true;
        if(mTextureHelper != null) {
            // Listening stops before the Surface is released, so no further texture frames are
            // forwarded.
            mTextureHelper.stopListening();
        }

        if(mOffscreenSurface != null) {
            mOffscreenSurface.release();
            mOffscreenSurface = null;

        }

        // Called even when capture was never started, for example from dispose on an idle
        // capturer.
        if (mCapturerObserver != null) mCapturerObserver.onCapturerStopped();           // indicate capturer is not working.

        Log.i(TAG, "stopCapture");
    }

    @Override
    public void changeCaptureFormat(int width, int height, int framerate) {
        Log.d(TAG, "changeCaptureFormat: width=" + width + ",height=" + height);
        // Restarting releases the old Surface and creates a new one at the new size, so callers
        // must fetch getOffscreenSurface again afterwards.
        stopCapture();
        startCapture(width, height, framerate);
    }

    @Override
    public void dispose() {
        Log.d(TAG, "dispose");
        // Runs before the helper is disposed because stopCapture still calls stopListening on it.
        this.stopCapture();
        if(mTextureHelper != null) {
            mTextureHelper.dispose();
            mTextureHelper = null;
        }

        mCapturerObserver = null;
        mHelperThreadHandler = null;

    }

    @Override
    public boolean isScreencast() {
        return false;
    }

    public Surface getOffscreenSurface() {
        return mOffscreenSurface;
    }

    /**
     * Hands the callback a canvas for the whole offscreen Surface and posts the result, which then
     * travels through the helper's listener to the observer.
     */
    public void willOutputBuffer(OnDrawVideoFrameCallback listener) {
        if (mIsStopped) return;
        // While the helper's texture is still in use by the previous frame, this draw is skipped,
        // so frames are dropped rather than queued.
        if (mOffscreenSurface != null && !mTextureHelper.isTextureInUse() && mOffscreenSurface.isValid()) {
            Canvas canvas;
            try {
                canvas = mOffscreenSurface.lockCanvas(null);
                try {
                    listener.onDrawVideoFrameCallback(canvas);
                } finally {
                    // In finally so the canvas is always unlocked and posted, even when the
                    // callback throws.
                    mOffscreenSurface.unlockCanvasAndPost(canvas);
                }
            } catch (RuntimeException e) {
                // Covers lockCanvas failures as well as runtime errors from the callback; the
                // frame is simply lost.
                Logger.e(TAG, "failed to draw bitmap");
            }
        }
    }

    public void willOutputBuffer(VideoFrame frame) {
        if (mIsStopped) return;
        if (mCapturerObserver != null) {
            if (frame != null) {
                // Delivered asynchronously on the helper thread; the frame is passed on as given,
                // without being retained here.
                mHelperThreadHandler.post(() -> {
                    if (mCapturerObserver != null) mCapturerObserver.onFrameCaptured(frame);
                });
            } else {
                Log.w(TAG, "dropped frame cause of unsupported format");
            }
        }
    }

    public void willOutputBuffer(Image image, int rotation) {
        if (mIsStopped) return;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (mCapturerObserver != null) {
                VideoFrame videoFrame = null;

                // Any other image format leaves videoFrame null and the frame is logged and
                // dropped below.
                if (image.getFormat() == ImageFormat.YUV_420_888) {
                    // copy y, u, v buffer to native side i420 buffer
                    JavaI420Buffer i420Buffer = JavaI420Buffer.allocate(image.getWidth(), image.getHeight());

                    int index = 0;
                    for (Image.Plane plane : image.getPlanes()) {
                        ByteBuffer byteBuffer = plane.getBuffer();

                        ByteBuffer dst = null;
                        switch (index) {
                            case 0:
                                dst = i420Buffer.getDataY();
                                break;
                            case 1:
                                dst = i420Buffer.getDataU();
                                break;
                            case 2:
                                dst = i420Buffer.getDataV();
                                break;
                            default:
                                break;
                        }

                        if (dst != null) {
                            int pixelStride = plane.getPixelStride();
                            int rowStride = plane.getRowStride();
                            // Chroma planes are half size rounded up: a 641 by 481 image gives Y
                            // 641 by 481 and U, V 321 by 241.
                            int planeWidth = index == 0 ? image.getWidth() : (image.getWidth() + 1) / 2;
                            int planeHeight = index == 0 ? image.getHeight() : (image.getHeight() + 1) / 2;

                            // Each row is read up to the plane's width, skipping the padding at
                            // its end. A stride above 1 means chroma bytes are interleaved. With
                            // stride 2 and bytes U0 V0 U1 V1, the bytes at indices 0 and 2 are taken.
                            for (int row = 0; row < planeHeight; row++) {
                                for (int column = 0; column < planeWidth; column++) {
                                    dst.put(byteBuffer.get(row * rowStride + column * pixelStride));
                                }
                            }

                            // Advances only for planes that got a destination, so plane order 0,
                            // 1, 2 maps to Y, U, V.
                            ++index;
                        }
                    }

                    // Rotation is taken from the Surface.ROTATION constant passed in, and the
                    // timestamp comes straight from the Image.
                    videoFrame = new VideoFrame(i420Buffer, getAngle(rotation), image.getTimestamp());
                }

                if (videoFrame != null) {
                    mCapturerObserver.onFrameCaptured(videoFrame);

                    // Drops this method's reference; an observer that keeps the frame beyond the
                    // call must retain it itself.
                    videoFrame.release();
                } else {
                    Log.w(TAG, "dropped frame cause of unsupported format");
                }
            }
        } else {
            Log.e(TAG, "ExternalSampleCapturer is supported currently for android api 19 or higher");
        }
    }

    /**
     * Maps Surface.ROTATION_0/90/180/270 to degrees; any value outside those four yields 0.
     */
    private int getAngle(int rotation) {
        switch (rotation) {
            case Surface.ROTATION_0:
            default:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
    }

    /**
     * Copies the Y bytes, then the V bytes, then the U bytes into one array, labels it NV21,
     * compresses it to JPEG at quality 90 and decodes that back into a Bitmap.
     */
    public Bitmap decodeI420ToBitmap(Image image) {
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuffer = planes[0].getBuffer();
        ByteBuffer uBuffer = planes[1].getBuffer();
        ByteBuffer vBuffer = planes[2].getBuffer();

        int ySize = yBuffer.remaining();
        int uSize = uBuffer.remaining();
        int vSize = vBuffer.remaining();

        byte[] nv21 = new byte[ySize + uSize + vSize];
        yBuffer.get(nv21, 0, ySize);
        vBuffer.get(nv21, ySize, vSize);
        uBuffer.get(nv21, ySize+vSize, uSize);

        YuvImage yuvImage = new YuvImage(nv21, ImageFormat.NV21, image.getWidth(), image.getHeight(), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuvImage.compressToJpeg(new Rect(0, 0, yuvImage.getWidth(), yuvImage.getHeight()), 90, out);
        byte[] imageBytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
    }

    /**
     * Expects NV21 data for width by height; it is compressed to JPEG at quality 50 and decoded,
     * so the Bitmap carries JPEG loss.
     */
    public Bitmap decodeToBitmap(byte[] data, int width, int height) {
        YuvImage yuv = new YuvImage(data, ImageFormat.NV21, width, height, null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        yuv.compressToJpeg(new Rect(0, 0, yuv.getWidth(), yuv.getHeight()), 50, out);
        byte[] bytes = out.toByteArray();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * Called with a locked canvas of the offscreen Surface; the canvas is unlocked and posted as
     * soon as the call returns.
     */
    public interface OnDrawVideoFrameCallback {
        void onDrawVideoFrameCallback(Canvas canvas);
    }
}
