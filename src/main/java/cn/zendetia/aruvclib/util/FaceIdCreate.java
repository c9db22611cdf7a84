/*
 * Builds face group ids from a count and a timestamp string taken once, when the first
 * getInstance() call creates the shared instance, so every id ends with that same time.
 */
package cn.zendetia.aruvclib.util;

/**
 *  人脸id生成器
 */
public class FaceIdCreate {
    private FaceIdCreate(){
        time = String.valueOf(System.currentTimeMillis());
    }

    static FaceIdCreate instance;
    public static FaceIdCreate getInstance(){
        if (instance == null ){
            instance = new FaceIdCreate();
        }
        return instance;
    }

    final String time;

    /**
     * 获得人脸组id
     */
    public String getFaceId(int facesize){
        // getFaceId(3) gives "3_" followed by the stored millisecond string.
        return String.format("%d_%s",facesize,time);
    }

}
