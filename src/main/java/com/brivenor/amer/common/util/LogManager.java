package com.brivenor.amer.common.util;

/** Logs the launch flag ("isFirst" on the first launch, else "isNoFirst"). */
public class LogManager {

    private static final LogManager instance = new LogManager();

    public static LogManager getInstance() {
        return instance;
    }

    public void setFlag(String flag) {
        CommonUtils.log("launch:" + flag);
    }
}
