/*
 * Collects one capture session's results: system and version fields, video size, a base image,
 * per-action frame data and per-lighting frame data. toJson serialises all of it to a JSON string.
 * The two nested types copy one frame's FaceStatus values, plus its landmark and rectangle arrays,
 * into boxed lists, and each turns itself into a JSONObject with snake_case keys. toJson assembles
 * these under fixed keys and skips map entries whose name is null or whose conversion throws.
 */
package com.netease.glfacedetect.bean;

import com.netease.aoe.FaceStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public class FaceInfo {
    public String time;
    public int os;
    public String osVersion;
    public String machine;
    public String version;
    public int videoWidth;
    public int videoHeight;
    public FaceLightingInfo baseInfo;
    public Map<String, FaceActionInfo> faceActionInfo;
    public Map<String, FaceLightingInfo> faceLightingInfo;
    public List<String> optimalFrameList;

    /**
     * One action frame; its JSON uses the lighting keys minus name, rgb and timestamp, and adds
     * face_status.
     */
    public static class FaceActionInfo {
        public List<Float> headPose;
        public List<Float> faceLandMarks;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("head_pose", headPose);
            map.put("face_landmarks", faceLandMarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            map.put("face_status", faceStatus);
            return new JSONObject(map);
        }

        /**
         * faceStatus must not be null, since its fields are read directly. A null array, including
         * faceStatus.headpose, leaves the matching list null. Example: a 4-element faceRect
         * becomes a 4-element List<Float> in the same order.
         */
        public FaceActionInfo(FaceStatus faceStatus, float[] faceLandmark, float[] faceRect) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float f : faceStatus.headpose) {
                    this.headPose.add(f);
                }
            }
            if (faceLandmark != null) {
                this.faceLandMarks = new ArrayList<>(faceLandmark.length);
                for (float f : faceLandmark) {
                    this.faceLandMarks.add(f);
                }
            }
            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float f : faceRect) {
                    this.faceRect.add(f);
                }
            }
            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;
        }
    }

    /**
     * One lighting frame; its JSON leaves out face_status even though the field is set, and toJson
     * adds it back only for the base image.
     */
    public static class FaceLightingInfo {
        public List<Float> headPose;
        public List<Float> faceLandMarks;
        public List<Float> faceRect;
        public float speed;
        public float faceScore;
        public float faceStatus;
        public String name;
        public List<Integer> rgb;
        public long timeStamp;// 闪光采集的时间戳

        public JSONObject toJsonObject() {
            Map<String, Object> map = new HashMap<>();
            map.put("name", name);
            map.put("rgb", rgb);
            map.put("head_pose", headPose);
            map.put("face_landmarks", faceLandMarks);
            map.put("face_rect", faceRect);
            map.put("speed", speed);
            map.put("face_score", faceScore);
            // The JSON key is "timestamp", not the field name.
            map.put("timestamp", timeStamp);
            return new JSONObject(map);
        }

        /**
         * Same copying rules as FaceActionInfo. A non-null rgb becomes the list [r, g, b] in that
         * order, and a null one leaves rgb null.
         */
        public FaceLightingInfo(String name, RgbItem rgb, FaceStatus faceStatus, float[] faceLandmark, float[] faceRect, long timeStamp) {
            if (faceStatus.headpose != null) {
                this.headPose = new ArrayList<>(faceStatus.headpose.length);
                for (float f : faceStatus.headpose) {
                    this.headPose.add(f);
                }
            }
            if (faceLandmark != null) {
                this.faceLandMarks = new ArrayList<>(faceLandmark.length);
                for (float f : faceLandmark) {
                    this.faceLandMarks.add(f);
                }
            }
            if (faceRect != null) {
                this.faceRect = new ArrayList<>(faceRect.length);
                for (float f : faceRect) {
                    this.faceRect.add(f);
                }
            }
            this.speed = faceStatus.speed;
            this.faceScore = faceStatus.face_score;
            this.faceStatus = faceStatus.current_face_status;
            this.name = name;
            if (rgb != null) {
                this.rgb = new ArrayList<>(3);
                this.rgb.add(rgb.r);
                this.rgb.add(rgb.g);
                this.rgb.add(rgb.b);
            }
            this.timeStamp = timeStamp;
        }
    }

    /**
     * Returns "" if building the top-level JSON throws, whereas a failure inside one action or
     * lighting entry only drops that entry.
     */
    public String toJson () {
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("time", time);
            map.put("os", os);
            map.put("os_version", osVersion);
            map.put("machine", machine);
            map.put("version", version);
            map.put("video_width", videoWidth);
            map.put("video_height", videoHeight);
            // The optimal_frame_num key carries the whole optimalFrameList, not a count.
            map.put("optimal_frame_num", optimalFrameList);
            if (baseInfo != null) {
                // This clears name on the baseInfo object itself, so the stored instance loses its
                // name. The base image JSON then has name removed and face_status added.
                baseInfo.name = null;
                JSONObject obj = baseInfo.toJsonObject();
                obj.remove("name");
                obj.put("face_status", baseInfo.faceStatus);
                map.put("base_image", obj);
            }
            if (faceActionInfo != null) {
                JSONObject object = new JSONObject();
                Set<String> faceActionNames = faceActionInfo.keySet();
                for (String name : faceActionNames) {
                    if (name == null) {
                        continue;
                    }
                    try {
                        // A null value under a non-null key throws here and is caught, so that
                        // entry is skipped while the rest are still written.
                        JSONObject job = faceActionInfo.get(name).toJsonObject();
                        if (job == null) {
                            continue;
                        }
                        object.put(name, job);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                map.put("face_action_info_list", object);
            }

            if (faceLightingInfo != null) {
                JSONObject object = new JSONObject();
                Set<String> faceLightingNames = faceLightingInfo.keySet();
                for (String name : faceLightingNames) {
                    if (name == null) {
                        continue;
                    }
                    try {
                        JSONObject job = faceLightingInfo.get(name).toJsonObject();
                        if (job == null) {
                            continue;
                        }
                        object.put(name, job);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // Entries keep their map keys as JSON names; for example, a lighting entry under
                // key k ends up at face_lighting_info_list.k.
                map.put("face_lighting_info_list", object);
            }

            JSONObject result = new JSONObject(map);
            return result.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
