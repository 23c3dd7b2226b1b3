/*
 * Holds two fixed JSON configuration templates and returns one of them for a region, replacing any
 * "{PROJECTID}" text with the given project id. Both templates have the same FileSplit, Mirror,
 * Removable and MultiRange settings and differ only in their Resolve address lists and Report url.
 * Callers get a plain String and must parse the JSON themselves.
 */
package com.dev.downloader.constant;

public class ConfigConst {

    /**
     * Domestic template. The threshold 104857600 equals 100 × 1024 × 1024, and SlowCDNSpeed 307200
     * equals 300 × 1024.
     */
    private static final String DOMESTIC = "{\n" +
            "    \"FileSplit\": {\n" +
            "        \"threshold\": 104857600\n" +
            "    },\n" +
            "    \"Mirror\": {\n" +
            "        \"gph\": [],\n" +
            "        \"gdl\": [],\n" +
            "        \"update\": [],\n" +
            "        \"gsf\": []\n" +
            "    },\n" +
            "    \"Removable\": {\n" +
            "        \"enable\": false,\n" +
            "        \"SlowCDNPercent\": 0.05,\n" +
            "        \"SlowCDNSpeed\": 307200,\n" +
            "        \"SlowCDNTime\": 15000\n" +
            "    },\n" +
            "    \"Resolve\": {\n" +
            "        \"update\": [\n" +
            "            \"203.0.113.1\",\n" +
            "            \"203.0.113.2\",\n" +
            "            \"203.0.113.2\",\n" +
            "            \"203.0.113.1\"\n" +
            "        ],\n" +
            "        \"httpdns\": [\n" +
            "            \"203.0.113.3\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"Report\": {\n" +
            "        \"enable\": true,\n" +
            "        \"url\": \"https://impression.domestic.example/default\"\n" +
            "    },\n" +
            "    \"MultiRange\": {\n" +
            "        \"enable\": false\n" +
            "    }\n" +
            "}\n";
    /**
     * Oversea template, identical to DOMESTIC except for the Resolve lists and the Report url;
     * getConfig returns it for every positive region.
     */
    private static final String OVERSEA = "{\n" +
            "    \"FileSplit\": {\n" +
            "        \"threshold\": 104857600\n" +
            "    },\n" +
            "    \"Mirror\": {\n" +
            "        \"gph\": [],\n" +
            "        \"gdl\": [],\n" +
            "        \"update\": [],\n" +
            "        \"gsf\": []\n" +
            "    },\n" +
            "    \"Removable\": {\n" +
            "        \"enable\": false,\n" +
            "        \"SlowCDNPercent\": 0.05,\n" +
            "        \"SlowCDNSpeed\": 307200,\n" +
            "        \"SlowCDNTime\": 15000\n" +
            "    },\n" +
            "    \"Resolve\": {\n" +
            "        \"update\": [\n" +
            "            \"203.0.113.4\",\n" +
            "            \"203.0.113.4\"\n" +
            "        ],\n" +
            "        \"httpdns\": [\n" +
            "            \"203.0.113.5\",\n" +
            "            \"203.0.113.6\"\n" +
            "        ]\n" +
            "    },\n" +
            "    \"Report\": {\n" +
            "        \"enable\": true,\n" +
            "        \"url\": \"https://impression.oversea.example/default\"\n" +
            "    },\n" +
            "    \"MultiRange\": {\n" +
            "        \"enable\": false\n" +
            "    }\n" +
            "}\n";

    /**
     * The region is chosen by sign alone: 0 or -3 yields the domestic template, while 1 or 42
     * yields the oversea one. Strings are immutable, so replace returns its result without
     * altering either constant.
     */
    public static String getConfig(String projectId, int region) {
        if (region <= 0) {
            return DOMESTIC.replace("{PROJECTID}", projectId);
        }
        return OVERSEA.replace("{PROJECTID}", projectId);
    }

}
