/*
 * Holds face detection results for one session and serializes them into a single JSON string.
 * FaceLightingInfo and FaceActionInfo copy per-frame data out of a FaceStatus and float arrays
 * into boxed lists when constructed, and each turns itself into a JSONObject with snake_case keys.
 * toJson gathers the session fields, the base frame and the two keyed maps of per-frame entries
 * into one map, then builds the final JSONObject from that map.
 */
package com.netease.gl.glidentify.bean;

import com.netease.aoe.FaceStatus;
import com.netease.glfacedetect.bean.RgbItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FaceInfo {
    public FaceLightingInfo baseInfo;
    public String time;
    public int os;
    public String osVersion;
    public String machine;
    public String version;
    public int videoWidth;
    public int videoHeight;
    public List<String> optimalFrameList;
    public Map<String, FaceActionInfo> faceActionInfo;
    public Map<String, FaceLightingInfo> faceLightingInfo;

    /**
     * Returns the whole record as JSON text, or an empty string if building it throws; an entry
     * that fails inside either map is skipped instead of failing the whole call.
     */
    public String toJson() {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("time", this.time);
            map.put("os", this.os);
            map.put("os_version", this.osVersion);
            map.put("machine", this.machine);
            map.put("version", this.version);
            map.put("video_width", this.videoWidth);
            map.put("video_height", this.videoHeight);
            // The optimal_frame_num key carries the optimalFrameList list itself, which org.json
            // wraps as a JSON array when the object is built from the map.
            map.put("optimal_frame_num", this.optimalFrameList);

            if (this.baseInfo != null) {
                JSONObject baseInfoJson = null;
                // Clearing name and then removing the key keeps the base image free of a name
                // field; the null is written back onto baseInfo, so that object has no name after
                // this call either.
                this.baseInfo.name = null;
                baseInfoJson = this.baseInfo.toJsonObject();
                baseInfoJson.remove("name");
                // FaceLightingInfo.toJsonObject leaves out the face status, so it is added here as
                // a double; a status of 2.0f is written as 2.0.
                baseInfoJson.put("face_status", (double) this.baseInfo.faceStatus);
                map.put("base_image", baseInfoJson);
            }

            if (this.faceActionInfo != null) {
                JSONObject faceActionInfoList = new JSONObject();
                for (String key : this.faceActionInfo.keySet()) {
                    // Null keys are skipped because org.json requires non-null names.
                    if(key == null){
                        continue;
                    }
                    // Each entry is converted in its own try, so a null value, whose call throws
                    // NullPointerException, is logged and left out while the other entries are
                    // kept.
                    try {
                        JSONObject temp = this.faceActionInfo.get(key).toJsonObject();
                        if (temp != null) {
                            faceActionInfoList.put(key, temp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                map.put("face_action_info_list", faceActionInfoList);
            }

            if (this.faceLightingInfo != null) {
                JSONObject faceLightingInfoList = new JSONObject();
                // Same per-entry handling as the action map; these entries carry no face_status,
                // since FaceLightingInfo.toJsonObject does not write one.
                for (String key : this.faceLightingInfo.keySet()) {
                    if(key == null){
                        continue;
                    }
                    try {
                        JSONObject temp = this.faceLightingInfo.get(key).toJsonObject();
                        if (temp != null) {
                            faceLightingInfoList.put(key, temp);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                map.put("face_lighting_info_list", faceLightingInfoList);
            }

            JSONObject res = new JSONObject(map);
            return res.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * One frame's data with its name, RGB color and timestamp, used both as the base frame and as
     * the values of faceLightingInfo.
     */
    public static class FaceLightingInfo {
        public String name;
        public List<Integer> rgb;
        public List<Float> headPose;
        public List<Float> faceLandMarks;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;
        public long timeStamp;

        /**
         * faceStatus must be non-null because its fields are read directly, while a null
         * faceLandMark, faceRect, rgbItem or headpose leaves the matching list null. Arrays are
         * copied element by element into new lists, so later changes to the arrays do not reach
         * this object.
         */
        public FaceLightingInfo(String name, RgbItem rgbItem, FaceStatus faceStatus, float[] faceLandMark, float[] faceRect, long timeStamp) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float temp : faceStatus.headpose) {
                    this.headPose.add(temp);
                }
            }

            if (faceLandMark != null) {
                this.faceLandMarks = new ArrayList<>(faceLandMark.length);
                for (float temp : faceLandMark) {
                    this.faceLandMarks.add(temp);
                }
            }

            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float temp : faceRect) {
                    this.faceRect.add(temp);
                }
            }
            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;

            this.name = name;

            if (rgbItem != null) {
                // Holds exactly three values in r, g, b order.
                this.rgb = new ArrayList<>(3);
                this.rgb.add(rgbItem.r);
                this.rgb.add(rgbItem.g);
                this.rgb.add(rgbItem.b);
            }

            this.timeStamp = timeStamp;
        }

        /**
         * Writes name, RGB and timestamp along with the pose, landmark, rect, speed and score
         * fields, but not faceStatus.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("rgb", rgb);
            map.put("head_pose", headPose);
            map.put("face_landmarks", faceLandMarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("timestamp", timeStamp);

            //map中随便放什么都行，要保证是可以转化为jsonString的map
            return new JSONObject(map);
        }
    }

    /**
     * Like FaceLightingInfo but without name, RGB or timestamp; used as the values of
     * faceActionInfo.
     */
    public static class FaceActionInfo {
        public List<Float> headPose;
        public List<Float> faceLandMarks;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;

        /**
         * Copies the same way as FaceLightingInfo: faceStatus must be non-null, and null arrays
         * leave their lists null.
         */
        public FaceActionInfo(FaceStatus faceStatus, float[] faceLandMark, float[] faceRect) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float temp : faceStatus.headpose) {
                    this.headPose.add(temp);
                }
            }

            if (faceLandMark != null) {
                this.faceLandMarks = new ArrayList<>(faceLandMark.length);
                for (float temp : faceLandMark) {
                    this.faceLandMarks.add(temp);
                }
            }

            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float temp : faceRect) {
                    this.faceRect.add(temp);
                }
            }
            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;

        }

        /**
         * Unlike FaceLightingInfo, this writes face_status from its float field, so action entries
         * carry it directly.
         */
        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("head_pose", headPose);
            map.put("face_landmarks", faceLandMarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("face_status", faceStatus);

            //map中随便放什么都行，要保证是可以转化为jsonString的map
            return new JSONObject(map);
        }
    }
}
