/*
 * Plain holders with public, mutable fields and no logic beyond toString. Their toString prints
 * array lengths instead of contents, which keeps log lines short. A CustomData ties its boxes to a
 * frame through index and currBuff, and a CacheBuffData pairs one BoxFeatureData with the JPEG it
 * came from.
 */
package cn.zendetia.aruvclib;

import android.graphics.Point;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

/**
 * Data holders of the visible AR stream: JPEG frames, the per-frame face data and the pieces the
 * overlay and the best-face cut keep.
 */
public class ARCommon {

    /**
     * One JPEG frame of the visible stream. size is the number of valid bytes in buff; size_ori is
     * the size the device announced (0 = unknown).
     */
    public static class FrameData {
        public byte[] buff;
        public int size;
        public int size_ori;
        public int frame_index;
    }

    /**
     * Face data of one frame. Boxes are in width x height coordinates; index is the frame_index of
     * the frame they belong to and currBuff its JPEG.
     */
    public static class CustomData {
        /**
         * Starts as an empty list, not null, so readers can iterate it without a check unless a
         * caller replaces it.
         */
        public List<BoxFeatureData> boxFeatureDataList = new ArrayList<>();
        public int width;
        public int height;
        public int boxIndex;
        public int index;
        public byte[] currBuff;

        @Override
        public String toString() {
            return "CustomData{index=" + index + ", w=" + width + ", h=" + height
                + ", boxIndex=" + boxIndex + ", boxes=" + boxFeatureDataList + "}";
        }
    }

    /**
     * One tracked face. liveness: 1 = fake, 2 = live, other = unknown; mask: below 0 unknown,
     * 1 = mask on. match_cosdis_max is the similarity in percent once the face is matched.
     */
    public static class BoxFeatureData {
        public int face_id;
        public Rect boxRect;
        public FacePose facePose;
        public int index;
        public float blur;
        public int liveness;
        public boolean bHasLiveness;
        public boolean bHasFeature;
        public float[] feature;
        public int match_cosdis_max;
        public String name;
        /**
         * Starts at -1, the unknown value, so a box that never gets mask data is not read as mask
         * off (0).
         */
        public int mask = -1;

        @Override
        public String toString() {
            return "BoxFeatureData{face_id=" + face_id + ", rect=" + boxRect + ", pose=" + facePose
                + ", blur=" + blur + ", liveness=" + liveness + ", mask=" + mask
                + ", feature=" + (feature == null ? 0 : feature.length)
                + ", name=" + name + ", similarity=" + match_cosdis_max + "}";
        }
    }

    /**
     * Head pose in degrees.
     */
    public static class FacePose {
        public int yaw;
        public int pitch;
        public int roll;

        @Override
        public String toString() {
            return "FacePose{yaw=" + yaw + ", pitch=" + pitch + ", roll=" + roll + "}";
        }
    }

    /**
     * A point temperature to draw at point.
     */
    public static class CustomPointData {
        public String temperature;
        public Point point;
    }

    /**
     * The best snapshot of one face so far: its box, the JPEG of that frame and its score.
     */
    public static class CacheBuffData {
        public BoxFeatureData boxData;
        public byte[] buff;
        /**
         * Defaults to 0. cacheBestFace does not set it, so a face's first snapshot starts with
         * score 0.
         */
        public float face_score;

        @Override
        public String toString() {
            return "CacheBuffData{score=" + face_score + ", box=" + boxData
                + ", buff=" + (buff == null ? 0 : buff.length) + "}";
        }
    }

    /**
     * Private constructor: ARCommon only groups the nested classes and is never instantiated.
     */
    private ARCommon() {
    }
}
