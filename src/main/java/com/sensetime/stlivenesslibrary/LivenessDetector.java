/*
 * Java front end for a native liveness-detection library reached through JNA, with every native
 * call keyed by one handle. The constructor copies the two model files from the app's assets into
 * external storage, and createHandleOrNot then builds the handle from those paths; every later
 * call passes the handle it stores. A session is start, then detectNV21 for each camera frame,
 * then endWrapper, after which getLivenessResult and getImageResult pull the outputs. detectNV21
 * asks the library for the motion at the current position in mMotionList and advances on each
 * pass. Nonzero codes from the result and info calls are thrown as plain Exceptions through
 * sneakyThrow, and finalize destroys the handle.
 */
package com.sensetime.stlivenesslibrary;

import android.content.Context;
import android.util.Log;

import com.sun.jna.Pointer;
import com.sun.jna.ptr.IntByReference;
import com.sun.jna.ptr.PointerByReference;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LivenessDetector
{
    private static final String TAG = LivenessDetector.class.getSimpleName();

    /**
     * Used both as asset names and as file names under the external files directory.
     */
    private static final String TRACK_MODEL_NAME = "track.model";
    private static final String LIVENESS_MODEL_NAME = "liveness.model";

    private Context mContext;
    /**
     * Stays null until createHandleOrNot succeeds.
     */
    private Pointer mHandle = null;

    private static final int GAP_FRAME_SIZE = 0; // 每完成动作后需要跳过的帧数;
    /**
     * Default order; by value this sends 0, 1, 3, 2, since NOD is 3 and YAW is 2.
     */
    private Motion[] mMotionList = { Motion.BLINK, Motion.MOUTH, Motion.NOD, Motion.YAW };
    private int mMotionIndex = 0;
    /**
     * Frames still to skip after a pass; while this is positive, detectNV21 sends motion -1 and
     * decrements it. With GAP_FRAME_SIZE at 0 it stays 0.
     */
    private int mGapFrameCount = 0;

    public LivenessDetector(Context context)
    {
        mContext = context;

        // Locks on the class object so two detectors built at once don't write the same model file
        // together.
        synchronized (getClass())
        {
            copyModelIfNeed(TRACK_MODEL_NAME);
            copyModelIfNeed(LIVENESS_MODEL_NAME);
        }
    }

    /**
     * Returns false when the library gives back no handle; the paths passed are null if external
     * storage is unavailable.
     */
    public boolean createHandleOrNot()
    {
        String trackmodelPath = getModelPath(TRACK_MODEL_NAME);
        String livenessmodelPath = getModelPath(LIVENESS_MODEL_NAME);

        mHandle = LivenessLibrary.INSTANCE.cv_finance_create_wrapper_handle(trackmodelPath, livenessmodelPath);

        return mHandle != null;
    }

    /**
     * Copies only when the file is missing, so an existing model is never overwritten; a null path
     * (no external storage) skips the copy.
     */
    private void copyModelIfNeed(String modelName)
    {
        String modelPath = getModelPath(modelName);

        if (modelPath != null)
        {
            File modelFile = new File(modelPath);
            if (!modelFile.exists())
            {
                try
                {
                    if (modelFile.exists())
                    {
                        modelFile.delete();
                    }
                    modelFile.createNewFile();

                    InputStream is = mContext.getApplicationContext().getAssets().open(modelName);
                    try
                    {
                        OutputStream os = new FileOutputStream(modelFile);
                        try
                        {
                            int readReturn = -1;
                            byte[] buffer = new byte[1024 * 4];
                            // Copies in 4 KB chunks until read returns 0 or -1.
                            while ((readReturn = is.read(buffer)) > 0)
                            {
                                os.write(buffer, 0, readReturn);
                            }
                        }
                        finally
                        {
                            os.close();
                        }
                    }
                    finally
                    {
                        is.close();
                    }
                }
                catch (IOException e)
                {
                    // Removes a partially written file so the next construction retries the copy.
                    modelFile.delete();
                    Log.e(TAG, e.getLocalizedMessage(), e);
                }
            }
        }
    }

    protected String getModelPath(String modelName)
    {
        // For example, a files dir of /x/files gives /x/files/track.model; null means external
        // storage is not available.
        File filesDir = mContext.getApplicationContext().getExternalFilesDir(null);
        if (filesDir != null)
        {
            return filesDir.getAbsolutePath() + File.separator + modelName;
        }

        return null;
    }

    private String getTrackModelVersion()
    {
        StringBuilder versionBuilder = new StringBuilder();
        versionBuilder.append("align_track_2.1_spider_1.0.model.encrypt");
        return versionBuilder.toString();
    }

    private String getLivenessModelVersion()
    {
        StringBuilder versionBuilder = new StringBuilder();
        versionBuilder.append("M_Liveness_CNN_2.0.model");

        return versionBuilder.toString();
    }

    @Override
    protected void finalize() throws Throwable
    {
        super.finalize();
        LivenessLibrary.INSTANCE.cv_finance_destroy_wrapper_handle(mHandle);
    }

    /**
     * Resets the position so the first motion in the list is requested again; detectType goes
     * straight to the library.
     */
    public void start(int detectType)
    {
        mMotionIndex = 0;
        LivenessLibrary.INSTANCE.cv_finance_wrapper_begin(mHandle, detectType);
    }

    /**
     * Returns DETECTING until the library reports that the current motion passed, then PASSED for
     * that one frame. An error of -8 maps to TRACKING_MISSED, and any other nonzero error maps to
     * INTERNAL_ERROR.
     */
    public DetectStatus detectNV21(byte[] data, int width, int height, int rotation, double threshold)
    {
        DetectStatus ret = DetectStatus.DETECTING;

        int motionType = -1;
        PointerByReference frame = new PointerByReference();
        IntByReference detected = new IntByReference();
        IntByReference passed = new IntByReference();

        if (mGapFrameCount <= 0)
        {
            // Past the end of the list the last motion is repeated: with the default four-item
            // list, index 4 still sends YAW's value 2. An empty list would throw an index
            // exception here.
            if (mMotionIndex < mMotionList.length)
            {
                motionType = mMotionList[mMotionIndex].getValue();
            }
            else
            {
                motionType = mMotionList[mMotionList.length - 1].getValue();
            }
        }
        else
        {
            mGapFrameCount--;
        }

        // Converts degrees to quarter turns, e.g. 270 gives 3; the row stride passed is the width.
        int orientation = rotation / 90;
        // 3 为 NV21 像素格式
        int error = LivenessLibrary.INSTANCE.cv_finance_wrapper_input(mHandle, data, 3, width,
                height, width, orientation, motionType,
                frame,
                detected,
                passed,
                threshold);
        // The returned frame is not used, so it is released at once.
        LivenessLibrary.INSTANCE.cv_finance_wrapper_release_frame(frame.getValue());

        switch (error)
        {
        case 0:
            // 1 in passed means the current motion is done. The follow-up call's error code is
            // ignored, and the index advances.
            if (passed.getValue() == 1)
            {
                // 动作检测成功后，再以-1作为motionType调用一次input
                error = LivenessLibrary.INSTANCE.cv_finance_wrapper_input(mHandle, data, 3, width,
                        height, width, orientation, -1,
                        frame,
                        detected,
                        passed,
                        threshold);
                LivenessLibrary.INSTANCE.cv_finance_wrapper_release_frame(frame.getValue());
                // Advances to the next motion and starts the gap count.
                mMotionIndex++;
                ret = DetectStatus.PASSED;
                mGapFrameCount = GAP_FRAME_SIZE;
            }
            break;
        // Tracking was lost; the index stays, so the same motion is asked for on the next frame.
        case -8:
            ret = DetectStatus.TRACKING_MISSED;
            break;
        default:
            ret = DetectStatus.INTERNAL_ERROR;
            break;
        }
        return ret;
    }

    public void endWrapper()
    {
        // Closes the session begun by start; results are read afterwards.
        LivenessLibrary.INSTANCE.cv_finance_wrapper_end(mHandle);
    }

    public byte[] getLivenessResult()
    {
        PointerByReference lpData = new PointerByReference();
        IntByReference len = new IntByReference();

        int error = LivenessLibrary.INSTANCE.cv_finance_wrapper_get_result(mHandle, lpData, len);
        // A nonzero code is thrown as a checked Exception without wrapping, even though the method
        // declares nothing.
        if (error != 0)
        {
            try
            {
                throw new Exception(
                        "Calling cv_finance_wrapper_get_result() method failed! ResultCode = " + error);
            }
            catch (Exception exception)
            {
                throw sneakyThrow(exception);
            }
        }
        // Copies len bytes out of the native buffer into a Java array.
        byte[] result = lpData.getValue().getByteArray(0,len.getValue());
        return result;
    }

    public LivenessBridge.CvFinanceFrame[] getImageResult()
    {
        PointerByReference lpData = new PointerByReference();
        IntByReference len = new IntByReference();

        int error = LivenessLibrary.INSTANCE.cv_finance_wrapper_get_images(mHandle, lpData, len);

        if (error != 0)
        {
            try
            {
                throw new Exception(
                        "Calling cv_finance_wrapper_get_result() method failed! ResultCode = " + error);
            }
            catch (Exception exception)
            {
                throw sneakyThrow(exception);
            }
        }

        // len gives the number of frame structs at the returned pointer; toArray maps them as one
        // contiguous array.
        LivenessBridge.CvFinanceFrame[] frameList = new LivenessBridge.CvFinanceFrame[len.getValue()];
        final Pointer pImgData = lpData.getValue();
        final LivenessBridge.CvFinanceFrame frame = new LivenessBridge.CvFinanceFrame(pImgData);
        frameList = (LivenessBridge.CvFinanceFrame[]) frame.toArray(len.getValue());

        // Native images are released once they have been mapped.
        LivenessLibrary.INSTANCE.cv_finance_wrapper_release_images(pImgData, len.getValue());

        return frameList;
    }

    public static String getSDKVersion()
    {
        // Fixed string, not queried from the library.
        return "2.0.0";
    }

    public void setMotionList(Motion[] motionList)
    {
        // Takes effect on the next detectNV21 call; the current index is not reset, so call start
        // to begin again from the first motion.
        mMotionList = motionList;
    }


    public  void setStaticInfo(int info_type, String info)
	{
        // WrapperStaticInfo values supply info_type; a nonzero code is rethrown the same way as in
        // the result calls.
        int error = LivenessLibrary.INSTANCE.cv_finance_wrapper_set_static_info(mHandle, info_type, info);
        if (error != 0)
        {
            try
            {
                throw new Exception(
                        "Calling cv_finance_wrapper_set_static_info() method failed! ResultCode = " + error);
            }
            catch (Exception exception)
            {
                throw sneakyThrow(exception);
            }
        }
	}
	
   	public  void addSequentialInfo(int info_type, String info)
	{
        // WrapperSequentialInfo values supply info_type; a nonzero code is rethrown without
        // wrapping.
        int error = LivenessLibrary.INSTANCE.cv_finance_wrapper_add_sequential_info(mHandle, info_type, info);
        if (error != 0)
        {
            try
            {
                throw new Exception(
                        "Calling cv_finance_wrapper_add_sequential_info() method failed! ResultCode = " + error);
            }
            catch (Exception exception)
            {
                throw sneakyThrow(exception);
            }
        }
	}

    // 不经包装地抛出受检异常
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
    {
        throw (T) thrown;
    }

    /**
     * Codes for setStaticInfo; the CONTROL_SEQ numbering matches the Motion values below.
     */
    public enum WrapperStaticInfo
    {
        // 静态信息
        DEVICE(0),                          //	设备信息
        OS(1),                              //	操作系统
        SDK_VERSION(2),                     //	Wrapper版本号
        SYS_VERSION(3),                     //	系统版本号
        ROOT(4),                            //	是否root/越狱
        IDFA(5),                            //	iOS广告标识
        CONTROL_SEQ(6),                     //	动作配置的顺序 0=眨眼、1=张嘴、2=摇头、3=点头
        CUSTOMER(7);                        //	客户信息

        private int mValue;

        WrapperStaticInfo(int value)
        {
            this.mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }

    /**
     * Codes for addSequentialInfo.
     */
    public  enum  WrapperSequentialInfo
	{
		// 动态信息
		ACCLERATION(0), //	加速度
		ROTATION_RATE(1), //	陀螺仪的旋转速率
		GRAVITY(2), //	重力加速度
		MAGNETIC_FIELD(3); // 磁场数据

        private int mValue;

        WrapperSequentialInfo(int value)
        {
            this.mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }

    /**
     * detectNV21 can return each of these four.
     */
    public enum DetectStatus
    {
        PASSED(0),
        DETECTING(-1),
        INTERNAL_ERROR(-2),
        TRACKING_MISSED(-3);

        private int mValue;

        DetectStatus(int value)
        {
            this.mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }

    /**
     * Values sent as motionType; detectNV21 uses -1 when no motion is requested.
     */
    public
    enum Motion
    {
        BLINK(0),
        MOUTH(1),
        YAW(2),
        NOD(3);

        private int mValue;

        Motion(int value)
        {
            this.mValue = value;
        }

        public int getValue()
        {
            return mValue;
        }
    }
}
