package com.ralvivan.speedtestsdk.bean;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.ralvivan.support.openapi.SpeedTestOpenApi;

/**
 * The "param" object of a speed-test reply (command 0x0C), or {"speedTestResult":"stop"} after a
 * stop. The FF Zhejiang module writes "teststate" and its result text in "zjresult".
 */
public class SpeedTestResultBean {

    @SerializedName(value = "testState", alternate = {"teststate"})
    private int testState;
    @SerializedName("speedTestResult")
    private String speedTestResult;
    @SerializedName("zjresult")
    private String zjresult;
    @SerializedName("result")
    private Result result;

    public static class Result {
        @SerializedName("currentSpeed")
        public String currentSpeed;
        @SerializedName("downAvgSpeed")
        public String downAvgSpeed;
        @SerializedName("peakSpeed")
        public String peakSpeed;
        @SerializedName("upAvgSpeed")
        public String upAvgSpeed;
        @SerializedName("upPeakSpeed")
        public String upPeakSpeed;
        @SerializedName("isCompliance")
        public String isCompliance;
        @SerializedName("id")
        public String id;
    }

    public int getTestState() {
        return testState;
    }

    public String getSpeedTestResult() {
        return speedTestResult;
    }

    public String getCurrentSpeed() {
        return result == null ? null : result.currentSpeed;
    }

    public String getDownAvgSpeed() {
        return result == null ? null : result.downAvgSpeed;
    }

    /**
     * Returns a copy of the bean as it came from the module, for handing on to the managers.
     */
    public SpeedTestResultBean translateHistroyDate(SpeedTestResultBean bean) {
        Gson gson = new Gson();
        return gson.fromJson(gson.toJson(bean), SpeedTestResultBean.class);
    }

    /**
     * The result the UI gets: the bean's JSON text, or the Zhejiang result text when there is one.
     */
    public SpeedTestOpenApi.SpeedTestResult translateToApiSpeedTestResult(SpeedTestResultBean bean) {
        SpeedTestOpenApi.SpeedTestResult apiResult = new SpeedTestOpenApi.SpeedTestResult();
        apiResult.speedResult = bean.zjresult != null ? bean.zjresult : new Gson().toJson(bean);
        return apiResult;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
