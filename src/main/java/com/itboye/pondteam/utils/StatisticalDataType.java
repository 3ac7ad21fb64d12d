package com.itboye.pondteam.utils;

/**
 * Which measured value a statistics (history) screen shows; passed as an Intent extra.
 */
public enum StatisticalDataType {
    STATISTICAL_DATA_TYPE_TEMPERATURE
}
