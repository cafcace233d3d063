/*
 * Mutable holder of optical module temperature, supply voltage and bias current, each kept as the
 * text it was read as, with no unit or parsing applied here; a field left unset stays null.
 */
package com.ralvivan.support.openapi.onu.bean;

/**
 * 光模块温度、电压与偏置电流
 */
public final class OtherStatistics {
    private String temperature;
    private String voltage;
    private String bias;

    public String getTemperature() {
        return temperature;
    }

    public void setTemperature(String temperature) {
        this.temperature = temperature;
    }

    public String getVoltage() {
        return voltage;
    }

    public void setVoltage(String voltage) {
        this.voltage = voltage;
    }

    public String getBias() {
        return bias;
    }

    public void setBias(String bias) {
        this.bias = bias;
    }
}
